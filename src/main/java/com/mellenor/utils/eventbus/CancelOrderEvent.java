package com.mellenor.utils.eventbus;

/**
 * 取消订单：data 为订单的信息(oId、uId、pwd 等)
 */
public class CancelOrderEvent<T> {

    private T data;

    public CancelOrderEvent(T data) {
        this.data = data;
    }
}
