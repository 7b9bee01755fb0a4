/*
 * Raw IEvent returning fixed values: id 0, setId ignored, getData a constant String.
 */
package com.mellenor.utils.eventbus;

public class EventInfoSetup implements IEvent {
    @Override
    public int getId() {
        return 0;
    }

    @Override
    public void setId(int id) {

    }

    @Override
    public String getData() {
        return "";
    }
}
