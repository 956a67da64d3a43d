// Stand-in for the Appnext SDK: one ad event callback.
package com.appnext.core.callbacks;

public interface OnAdClosed {

    void onAdClosed();
}
