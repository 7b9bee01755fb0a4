/*
 * Holds a tag of type T, returned by getData, and a payload of type E from getBean, both fixed at
 * construction. Two flags stay false until their setters run; setId ignores its argument, so getId
 * returns 0.
 */
package com.mellenor.utils.eventbus;

public class EventCloseFM<T , E> implements IEvent<T> {

    private boolean isDestoryAll;
    private boolean isDestory;

    public boolean isDestoryAll() {
        return isDestoryAll;
    }

    public void setDestoryAll(boolean destoryAll) {
        isDestoryAll = destoryAll;
    }

    public boolean isDestory() {
        return isDestory;
    }

    public void setDestory(boolean destory) {
        isDestory = destory;
    }

    /**
     * This constructor leaves the bean null, so getBean returns null.
     */
    public EventCloseFM(T tag) {
        this.fmTag = tag;
    }

    public EventCloseFM(T tag , E bean) {
        this.fmTag = tag;
        this.bean = bean;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public void setId(int id) {

    }

    private T fmTag;
    private E bean;

    @Override
    public T getData() {
        return fmTag;
    }

    public E getBean(){
        return bean;
    }
}
