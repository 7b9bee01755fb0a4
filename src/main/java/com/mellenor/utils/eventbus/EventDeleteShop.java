/*
 * Implements raw IEvent with fixed results: getId gives 0, setId ignores its argument, getData
 * returns a constant String.
 */
package com.mellenor.utils.eventbus;

public class EventDeleteShop  implements IEvent {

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
