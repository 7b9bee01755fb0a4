/*
 * Wraps one public int id, set by the constructor and writable afterward.
 */
package com.mellenor.utils.eventbus;

public class EventHideUpdate {

    public int id;

    public EventHideUpdate(int id){
        this.id = id;
    }
}
