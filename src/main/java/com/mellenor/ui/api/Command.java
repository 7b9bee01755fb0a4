/*
 * Single-method callback contract; implementers run their action in execute.
 */
package com.mellenor.ui.api;

public interface Command {

    /**
     * 执行
     */
    void execute();
}
