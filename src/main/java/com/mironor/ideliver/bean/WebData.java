/*
 * Generic message carrier pairing a message type string with a typed params payload.
 */
package com.mironor.ideliver.bean;

public class WebData<T> {
    public String messageType;

    public T params;

    public WebData(String messageType, T params) {
        this.messageType = messageType;
        this.params = params;
    }
}
