/*
 * Callback whose operate method StrategyHandler forwards each call to.
 */
package com.mellenor.ui.api;

/**
 * 回调
 *
 */
public interface IStrategy {

    void operate();
}
