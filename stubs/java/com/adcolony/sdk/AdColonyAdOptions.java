// Stand-in for the AdColony SDK: ad options (the dialogs they turn on or off are not shown).
package com.adcolony.sdk;

public class AdColonyAdOptions {

    /**
     * Ignored in this stub; AdColony applies these options to the ad.
     */
    public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enable) {
        return this;
    }
}
