// Stand-in for the Batmobi SDK: a load error.
package com.batmobi;

public class AdError {

    private final String msg;

    AdError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
