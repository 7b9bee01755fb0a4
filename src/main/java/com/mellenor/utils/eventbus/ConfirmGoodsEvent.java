package com.mellenor.utils.eventbus;

/**
 * 确认收货：data 为订单的信息(oId、uId、pwd 等)
 */
public class ConfirmGoodsEvent<T> {

    private T data;

    public ConfirmGoodsEvent(T data) {
        this.data = data;
    }
}
