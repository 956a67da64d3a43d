/*
 * Shows an ad in a full-screen activity and reports what happens on it to an
 * InnerInterstitialListener. show puts the listener in a static slot and starts the activity with
 * the texts and click url as intent extras. onCreate takes the listener out of that slot and
 * clears it, fills the views, wires both buttons, then reports displayed. The action button
 * reports a click and opens the url; close goes through finish, which reports dismissed and drops
 * the listener. The handoff is a single static slot, so a second show before the first screen's
 * onCreate replaces the first listener.
 */
package com.beldedor.ads.adapter.interstitial.inner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;

/**
 * The full-screen ad screen of the in-house (InnerInterstitial) and Fbn interstitials: a title, a
 * body, an action button that opens the ad's click url, and a close button. It reports displayed
 * when created, clicked on the action, and dismissed when it finishes. One ad screen at a time.
 */
public class InnerAdActivity extends Activity {

    /**
     * Extra keys written by show and read back in onCreate; both sides must use the same names.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_BODY = "body";
    private static final String EXTRA_ACTION = "action";
    private static final String EXTRA_CLICK_URL = "click_url";

    /**
     * Listener handoff from show to the next onCreate, since the listener interface cannot travel
     * in the intent extras; onCreate nulls it so a later screen never picks up an old listener.
     */
    private static InnerInterstitialListener pendingListener;

    private InnerInterstitialListener listener;

    public static void show(Context context, String title, String body, String action, String clickUrl,
                            InnerInterstitialListener listener) {
        // Stored before startActivity because onCreate runs later and reads the slot then.
        pendingListener = listener;
        Intent intent = new Intent(context, InnerAdActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_BODY, body);
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_CLICK_URL, clickUrl);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Helper.getResId(this, "layout", "ad_activity_inner"));
        // Takes ownership of the pending listener; from here only this screen reports to it.
        listener = pendingListener;
        pendingListener = null;

        final Intent intent = getIntent();
        ((TextView) findViewById(Helper.getResId(this, "id", "ad_inner_title"))).setText(intent.getStringExtra(EXTRA_TITLE));
        ((TextView) findViewById(Helper.getResId(this, "id", "ad_inner_body"))).setText(intent.getStringExtra(EXTRA_BODY));
        Button action = findViewById(Helper.getResId(this, "id", "ad_inner_action"));
        // A null or empty action keeps the button's label from the layout; InnerInterstitial
        // always passes null, so its screens show that label.
        if (!TextUtils.isEmpty(intent.getStringExtra(EXTRA_ACTION))) {
            action.setText(intent.getStringExtra(EXTRA_ACTION));
        }
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener can be null when show got none or the slot was overwritten; the url
                // is still opened.
                if (listener != null) {
                    listener.onClicked();
                }
                String clickUrl = intent.getStringExtra(EXTRA_CLICK_URL);
                // Without a url the click is still reported, but nothing is opened.
                if (!TextUtils.isEmpty(clickUrl)) {
                    // Opening fails, for example, when no app handles the url; the failure is
                    // logged and the ad screen stays open.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
                    } catch (Exception e) {
                        Logger.debug("InnerAdActivity cannot open " + clickUrl, e);
                    }
                }
            }
        });
        findViewById(Helper.getResId(this, "id", "ad_inner_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through finish so that dismissed is reported on this path as well.
                finish();
            }
        });

        // Displayed is reported last, once the views hold the ad's texts.
        if (listener != null) {
            listener.onDisplayed();
        }
    }

    /**
     * Close and back both end here; dismissed is reported once.
     */
    @Override
    public void finish() {
        super.finish();
        if (listener != null) {
            // The field is cleared before the callback, so a second finish, or one triggered from
            // inside onDismissed, finds null and reports nothing.
            InnerInterstitialListener dismissed = listener;
            listener = null;
            dismissed.onDismissed();
        }
    }
}
