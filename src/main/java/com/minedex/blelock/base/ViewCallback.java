/*
 * Callback reporting an int result code with any number of extra values.
 */
package com.minedex.blelock.base;

public interface ViewCallback {

    void onResult(int code, Object... args);
}
