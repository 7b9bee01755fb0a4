/*
 * Base class that holds one IStrategy and delegates every operate call to it.
 */
package com.mellenor.ui.api;

/**
 * 策略模式,便于后续扩展功能
 *
 */
public abstract class StrategyHandler {
    protected IStrategy mStrategy;

    public StrategyHandler(IStrategy stategy) {
        this.mStrategy = stategy;
    }

    public void operate() {
        mStrategy.operate();
    }
}
