// Stand-in for the Appnext SDK: called when the video has played to its end.
package com.appnext.core.callbacks;

public interface OnVideoEnded {

    void videoEnded();
}
