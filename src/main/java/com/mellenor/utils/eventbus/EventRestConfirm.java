package com.mellenor.utils.eventbus;

//修改商家确认状态
public class EventRestConfirm {
}
