/*
 * Wraps one public int id, set at construction and still writable.
 */
package com.mellenor.utils.eventbus;

public class EventShowBar {
    public int id;

    public EventShowBar(int id){
        this.id = id;
    }
}
