// Stand-in for the Facebook Audience Network SDK: a load or display error.
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
