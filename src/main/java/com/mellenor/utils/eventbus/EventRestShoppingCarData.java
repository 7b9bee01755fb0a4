package com.mellenor.utils.eventbus;

//更新一下购物车
public class EventRestShoppingCarData {
}
