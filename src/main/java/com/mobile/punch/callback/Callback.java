/*
 * Single-method completion hook. It reports that the work finished, with no result and no error.
 */
package com.mobile.punch.callback;

public interface Callback {
    void onComplete();
}
