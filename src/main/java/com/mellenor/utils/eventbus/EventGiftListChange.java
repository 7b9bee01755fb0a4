/*
 * Empty type with no members; an instance carries only its class.
 */
package com.mellenor.utils.eventbus;

public class EventGiftListChange {
}
