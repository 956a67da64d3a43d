// Stand-in for the Batmobi SDK: what to load and who hears about it.
package com.batmobi;

import android.content.Context;

public class BatAdBuild {

    final String placementId;
    final IAdListener listener;

    private BatAdBuild(String placementId, IAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public static class Builder {

        private final String placementId;
        private final IAdListener listener;

        public Builder(Context context, String placementId, int adType, IAdListener listener) {
            this.placementId = placementId;
            this.listener = listener;
        }

        public BatAdBuild build() {
            return new BatAdBuild(placementId, listener);
        }
    }
}
