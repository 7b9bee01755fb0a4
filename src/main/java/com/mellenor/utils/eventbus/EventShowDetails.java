/*
 * Returns the Goods given to its constructor from getData; getId always returns 0 and setId
 * ignores its argument.
 */
package com.mellenor.utils.eventbus;

import com.mellenor.bean.Goods;

public class EventShowDetails implements IEvent<Goods> {
    @Override
    public int getId() {
        return 0;
    }

    @Override
    public void setId(int id) {

    }

    public EventShowDetails(Goods goods) {
        this.goods = goods;
    }

    private Goods goods;

    @Override
    public Goods getData() {
        return goods;
    }
}
