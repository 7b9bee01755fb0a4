/*
 * An event that carries the item to open, an accompanying value, and a transparency flag. The flag
 * is set after construction and defaults to false.
 */
package com.mellenor.utils.eventbus;

/**
 * 打开界面的事件：data 为要打开的 Fragment 类，bean 为传给它的信息；
 * transparent 为 true 时打开后不隐藏下面的界面
 */
public class EventOpenFM<T, E> implements IEvent<T> {

    private T data;
    private E bean;
    private boolean isTransparent;

    /**
     * Both values are stored as given, and either one may be null.
     */
    public EventOpenFM(T data, E bean) {
        this.data = data;
        this.bean = bean;
    }

    public void setTransparent(boolean transparent) {
        isTransparent = transparent;
    }

    public boolean isTransparent() {
        return isTransparent;
    }

    @Override
    public int getId() {
        // The ID is always 0 and setId discards its argument, so every instance reports the same
        // ID.
        return 0;
    }

    @Override
    public void setId(int id) {

    }

    @Override
    public T getData() {
        return data;
    }

    public E getBean() {
        return bean;
    }
}
