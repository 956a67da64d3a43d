/*
 * Fetches in-house ads through InnerAdRequest and shows them in a dialog whose controls drive the
 * ExitListener. load stores the fetched list and records the time. isReady needs a non-empty list.
 * show rebuilds the dialog on every call after closing any previous one, then reports displayed.
 * close and destroy tear the dialog down.
 */
package com.beldedor.ads.adapter.exit.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.exit.base.ExitAdapter;
import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.request.InnerAdRequest;
import com.beldedor.ads.request.callback.Callback;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;

import java.util.ArrayList;

/**
 * Exit adapter for the in-house networks exit_inner_single (one ad) and exit_inner_list (a list of
 * ads). It loads the ads of affInfo's appId and placementId from the maker's server and shows them
 * in a plain dialog, on the SDK's current context, with exit, cancel and "more" controls.
 */
public class InnerExitAdapter extends ExitAdapter {

    /**
     * Starts as the factory's context and is replaced by the SDK's current context on each show.
     * open launches URLs from whichever context is current.
     */
    private Context context;
    private String network;
    /**
     * Null until a load succeeds, and null again after destroy.
     */
    private ArrayList<AffInfo> ads;
    /**
     * The dialog currently up, or null once it is closed.
     */
    private Dialog dialog;

    public static InnerExitAdapter create(Context context, String network) {
        return new InnerExitAdapter(context, network);
    }

    private InnerExitAdapter(Context context, String network) {
        this.context = context;
        this.network = network;
    }

    @Override
    public String getType() {
        return network;
    }

    @Override
    public void load(final LoadCallback callback) {
        // Without affInfo the callback is never invoked, so a caller waiting on it gets no result
        // at all.
        if (affInfo == null) {
            Logger.warn("InnerExitAdapter mAffInfo == null");
            return;
        }
        InnerAdRequest.fetch(affInfo.appId, affInfo.placementId, AdFormat.EXIT, new Callback<ArrayList<AffInfo>>() {
            @Override
            public void onSuccess(ArrayList<AffInfo> result) {
                ads = result;
                // Stamps the successful load's time in the inherited loadTime field.
                loadTime = System.currentTimeMillis();
                if (callback != null) {
                    // Both outcomes are keyed by affInfo's cache key, so the caller can match them
                    // to this entry.
                    callback.onLoaded(affInfo.getCacheKey());
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (callback != null) {
                    callback.onError(affInfo.getCacheKey(), "InnerExitAdapter failed: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        // A successful but empty result still counts as not ready.
        return ads != null && !ads.isEmpty();
    }

    /**
     * Shows the dialog: the first ad for the single network, every ad for the list one. Cancel (or
     * back) reports cancel, exit reports exit; either closes the dialog, which reports closed.
     */
    @Override
    public void show() {
        if (!isReady()) {
            return;
        }
        // Closing first dismisses any earlier dialog, and its dismiss listener reports onClosed
        // before the new dialog appears.
        close();
        // Uses the context the SDK holds at show time, not the one given at creation.
        context = BeldedorAdsSdk.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(Helper.getResId(context, "layout", "ad_exit_dialog"), null);
        ViewGroup adsView = root.findViewById(Helper.getResId(context, "id", "ad_exit_ads"));
        // With three fetched ads, the list network shows three items while the single network
        // shows only ads.get(0).
        int count = network.equals(AdNetwork.EXIT_INNER_LIST.getKey()) ? ads.size() : 1;
        for (int i = 0; i < count; i++) {
            final AffInfo ad = ads.get(i);
            View item = inflater.inflate(Helper.getResId(context, "layout", "ad_exit_item"), adsView, false);
            ((TextView) item.findViewById(Helper.getResId(context, "id", "ad_exit_item_label"))).setText(ad.label);
            ((TextView) item.findViewById(Helper.getResId(context, "id", "ad_exit_item_desc"))).setText(ad.description);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(ad.clickUrl);
                    if (exitListener != null) {
                        exitListener.onClicked();
                    }
                }
            });
            adsView.addView(item);
        }

        // Dialog.cancel runs the cancel listener and then dismisses, so cancel and back report
        // onCancel then onClosed. The exit button reports onExit and then onClosed.
        final Dialog exitDialog = new Dialog(context);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(root);
        exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (exitListener != null) {
                    exitListener.onCancel();
                }
            }
        });
        exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (exitListener != null) {
                    exitListener.onClosed();
                }
            }
        });
        // "More" only reports. It leaves the dialog open.
        root.findViewById(Helper.getResId(context, "id", "ad_exit_more")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitListener != null) {
                    exitListener.onClickMore();
                }
            }
        });
        root.findViewById(Helper.getResId(context, "id", "ad_exit_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.cancel();
            }
        });
        root.findViewById(Helper.getResId(context, "id", "ad_exit_exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitListener != null) {
                    exitListener.onExit();
                }
                exitDialog.dismiss();
            }
        });
        // Stored before show, so close can find and dismiss the dialog.
        dialog = exitDialog;
        exitDialog.show();
        if (exitListener != null) {
            exitListener.onDisplayed();
        }
    }

    private void open(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable e) {
            Logger.warn("InnerExitAdapter cannot open " + url + ": " + e);
        }
    }

    /**
     * Dismisses the dialog if it is still up; the wrapper calls this once the dialog reported closed.
     */
    @Override
    public void close() {
        if (dialog != null) {
            // The field is cleared before dismissing, so a close that re-enters from the onClosed
            // chain finds nothing left to do.
            Dialog d = dialog;
            dialog = null;
            if (d.isShowing()) {
                d.dismiss();
            }
        }
    }

    /**
     * Both preload hooks do nothing here.
     */
    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void destroy() {
        // Closes any visible dialog, which reports closed, and drops the ads, so isReady stays
        // false until the next load.
        close();
        ads = null;
    }
}
