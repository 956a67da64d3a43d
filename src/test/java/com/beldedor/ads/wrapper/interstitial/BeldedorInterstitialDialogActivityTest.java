/*
 * Robolectric test that starts BeldedorInterstitialDialogActivity and checks that its
 * ad_dialog_msg text equals the ad_close_tip string and that tapping ad_dialog_ok finishes the
 * activity. Ids and strings are looked up by name through Helper.getResId, not through R
 * constants.
 */
package com.beldedor.ads.wrapper.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.beldedor.ads.tool.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeldedorInterstitialDialogActivityTest {

    @Test
    public void showsTheCloseTipAndOkFinishes() {
        BeldedorInterstitialDialogActivity activity =
                Robolectric.buildActivity(BeldedorInterstitialDialogActivity.class).setup().get();
        TextView msg = activity.findViewById(Helper.getResId(activity, "id", "ad_dialog_msg"));
        assertEquals(activity.getString(Helper.getResId(activity, "string", "ad_close_tip")), msg.getText().toString());
        Button ok = activity.findViewById(Helper.getResId(activity, "id", "ad_dialog_ok"));
        ok.performClick();
        assertTrue(activity.isFinishing());
    }
}
