/*
 * Declares an int id getter and setter and a getData payload of type T.
 */
package com.mellenor.utils.eventbus;

public interface IEvent<T> {
    int getId();

    void setId(int id);

    T getData();
}
