package com.minedex.blelock.libs.bluetooth;

import com.minedex.blelock.common.BusinessConstants;

/**
 * Outcome of a lock command: a result code (0 is success) and optional data. Set from the
 * command thread and read after it finishes.
 */
public class Result {
    /**
     * Both fields are volatile, so values set on the command thread are seen by the thread that
     * reads them.
     */
    private volatile int result = BusinessConstants.RESULT_UNKNOWN;
    private volatile Object data;

    /**
     * Starts at RESULT_UNKNOWN, so a fresh result never reads as success.
     */
    public Result() {

    }

    public Result(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Only RESULT_SUCCEED counts. RESULT_UNKNOWN and every other code read as failure.
     */
    public boolean isSucceed() {
        return result == BusinessConstants.RESULT_SUCCEED;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
