/*
 * Single-method callback invoked to request another attempt.
 */
package com.mellenor.ui.api;

public interface TryAgain {
    void tryAgain();
}
