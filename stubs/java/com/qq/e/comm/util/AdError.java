// Stand-in for the GDT (Tencent) ad SDK: a load error.
package com.qq.e.comm.util;

public class AdError {

    private final String errorMsg;

    /**
     * Message only, unlike GDT's AdError, which also carries an error code.
     */
    public AdError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
