package com.mellenor.utils.eventbus;

/**
 * 评价订单：data 为订单的信息(oId、uId、pwd 等)
 */
public class CommentsOrderEvent<T> {

    private T data;

    public CommentsOrderEvent(T data) {
        this.data = data;
    }
}
