/*
 * Places banner ads for a Unity game on Android in two floating window slots, one at the top of
 * the screen and one at the bottom. A single shared instance keeps a map of wrappers keyed by
 * placement id, plus one lazily created FrameLayout window per slot whose tag records the
 * placement that currently owns it. showBanner(String,int) creates or reuses a wrapper, ensures
 * the slot window exists, and either attaches the ad view at once or only makes the slot visible.
 * When the ad later reports display, the inner callback attaches it only if the slot's tag still
 * names that placement. setGameActivity must run first, because every path returns early without a
 * live activity; view changes are posted to that activity's UI thread.
 */
package com.beldedor.ads.unity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.beldedor.ads.wrapper.banner.BeldedorBannerAdListener;
import com.beldedor.ads.wrapper.banner.StandardBannerAd;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fields are read and written both by callers of the protected methods and by runnables posted to
 * the activity's UI thread.
 */
public class BeldedorAdSDKUnityBannerImpl {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BeldedorAdSDKUnityBannerImpl instance;

    /**
     * Message names passed to invokeUnitySendMessage for show, click and removal events, each
     * together with a text and the placement id.
     */
    protected static final String Function_Banner_DidShow = "banner_didshow";
    protected static final String Function_Banner_DidClick = "banner_didclick";
    private static final String Function_Banner_DidRemove = "banner_didremove";


    /**
     * Slot codes used as the type or layout argument; a value other than 0 or 1 still creates a
     * wrapper but never gets a slot window or an attached view.
     */
    protected static final int Banner_Layout_Top = 0;
    protected static final int Banner_Layout_Bottom = 1;
    /**
     * 已创建的Banner, 以cpPlaceId为键
     */
    private Map<String, BeldedorInnerBannerWrapper> mWrappers;

    /**
     * Held weakly so the activity can be collected; once it is cleared, every view operation
     * returns without doing anything.
     */
    private WeakReference<Activity> mGameActivity;
    /**
     * Each slot is built on the UI thread by createFrameView and reset to null if adding it to the
     * window fails; its tag holds the owning placement id.
     */
    private FrameLayout topFrameLayout;
    private FrameLayout bottomFrameLayout;

    /**
     * Receives show, click and remove events; while it is null, those events are dropped.
     */
    private PolyProxyCallback polyProxyCallback;

    /**
     * The class lock makes concurrent first calls share one instance.
     */
    protected static BeldedorAdSDKUnityBannerImpl getInstance() {
        synchronized (BeldedorAdSDKUnityBannerImpl.class) {
            if (instance == null) instance = new BeldedorAdSDKUnityBannerImpl();
        }
        return instance;
    }


    /**
     * Frame layouts already built stay tied to the activity they were created with; replacing the
     * activity does not rebuild them.
     */
    protected void setGameActivity(Activity gameActivity) {
        if (mGameActivity != null) mGameActivity.clear();
        mGameActivity = new WeakReference<>(gameActivity);
    }

    protected void setPolyProxyCallback(PolyProxyCallback polyProxyCallback) {
        this.polyProxyCallback = polyProxyCallback;
    }

    /**
     * Example: the first showBanner("A", 1) creates wrapper A with readyToShow false and posts
     * creation of the bottom slot, which may still be null on the next lines. The call then falls
     * through to showBanner(1), which does nothing while the slot is missing. Later, onDisplayed
     * sets readyToShow and the callback attaches A's view once the slot's tag equals "A".
     */
    protected void showBanner(String cpPlaceId, int type) {
        if (mGameActivity == null || mGameActivity.get() == null) return;

        BeldedorInnerBannerWrapper bannerWrapper = null;

        // The map is concurrent; the synchronized blocks keep each containsKey/get pair and each
        // put together.
        if (mWrappers == null) mWrappers = new ConcurrentHashMap<>(4);
        synchronized (mWrappers) {
            if (mWrappers.containsKey(cpPlaceId))
                bannerWrapper = mWrappers.get(cpPlaceId);
        }
        // Layout is fixed at creation, so a later call with the same id but another type checks
        // and retags the new slot yet attaches into the wrapper's original slot.
        if (bannerWrapper == null) {
            PolyProxy.unityLogi("banner ====>", "create bannerWrapper" + " cpPlaceId:" + cpPlaceId + ", type: " + type);

            bannerWrapper = new BeldedorInnerBannerWrapper(mGameActivity.get(), cpPlaceId);
            bannerWrapper.placeId = cpPlaceId;
            bannerWrapper.layout = type;
            bannerWrapper.callback = innerCallback;

            synchronized (mWrappers) {
                mWrappers.put(cpPlaceId, bannerWrapper);
            }
        }

        // Creation is posted to the UI thread, so right after this call the slot field may still
        // be null, leaving tagValue null.
        createFrameView(type, cpPlaceId);

        Object tagValue = null;
        if (type == Banner_Layout_Top) {
            if (topFrameLayout != null) tagValue = topFrameLayout.getTag();
        } else {
            if (bottomFrameLayout != null) tagValue = bottomFrameLayout.getTag();
        }

        // Takes over a slot owned by another placement when this wrapper has not displayed yet.
        // Example: bottom is tagged "A" and showBanner("B", 1) runs with B's view loaded, so the
        // tag becomes "B" and B's view replaces A's below. If B has no view yet, the tag still
        // moves to "B", so B's later onBannerDisplayed passes the tag check.
        if (tagValue != null && tagValue instanceof String) {
            String tagid = (String) tagValue;
            if (tagid.equals(cpPlaceId) == false) {
                if (bannerWrapper.readyToShow == false) {

                    PolyProxy.unityLogi("banner ====>", "show bannerWrapper from cpid:" + tagid + ", changed to : " + cpPlaceId);

                    if (type == Banner_Layout_Top) {
                        topFrameLayout.setTag(cpPlaceId);
                    } else {
                        bottomFrameLayout.setTag(cpPlaceId);
                    }
                    bannerWrapper.readyToShow = bannerWrapper.getBannerView() != null;
                }
            }
        }

        // Consumes the ready flag and attaches into the wrapper's own slot; otherwise the slot is
        // only made visible with whatever it already holds, which may be empty or another
        // placement's view.
        if (bannerWrapper.readyToShow) {
            bannerWrapper.readyToShow = false;
            if (bannerWrapper.layout == Banner_Layout_Top) {
                addAdView(topFrameLayout, bannerWrapper.getBannerView(), Banner_Layout_Top, cpPlaceId);
                updateWindowViewToTop(topFrameLayout, Gravity.TOP | Gravity.LEFT);
            } else if (bannerWrapper.layout == Banner_Layout_Bottom) {
                addAdView(bottomFrameLayout, bannerWrapper.getBannerView(), Banner_Layout_Bottom, cpPlaceId);
                updateWindowViewToBottom(bottomFrameLayout, Gravity.BOTTOM | Gravity.LEFT);
            }
        } else {
            showBanner(type);
        }
    }

    protected void onApplicationFocus(boolean hasFocus) {

    }

    /**
     * Only toggles visibility; nothing happens before the slot window has been created.
     */
    protected void showBanner(int type) {
        if (type == Banner_Layout_Top && topFrameLayout != null) {
            boolean isShow = topFrameLayout.getVisibility() == View.VISIBLE;
            PolyProxy.unityLogi("banner ====>", "show top Banner, view is shown: " + isShow);
            if (isShow == false)
                showBannerView(topFrameLayout);
        } else if (type == Banner_Layout_Bottom && bottomFrameLayout != null) {
            boolean isShow = bottomFrameLayout.getVisibility() == View.VISIBLE;
            PolyProxy.unityLogi("banner ====>", "show bottom Banner, view is shown: " + isShow);
            if (isShow == false)
                showBannerView(bottomFrameLayout);
        } else {
            PolyProxy.unityLogi("banner ====>", "showBanner do nothing, maybe the parent view is null.");
        }
    }

    /**
     * Hiding uses INVISIBLE, whereas removeAdViewFrom uses GONE; showBannerView brings back either
     * state.
     */
    protected void hideBanner(int type) {
        if (type == Banner_Layout_Top && topFrameLayout != null) {
            boolean isShow = topFrameLayout.getVisibility() == View.VISIBLE;
            PolyProxy.unityLogi("banner ====>", "hide top Banner, view is shown: " + isShow);
            if (isShow == true)
                hideBannerView(topFrameLayout);
        } else if (type == Banner_Layout_Bottom && bottomFrameLayout != null) {
            boolean isShow = bottomFrameLayout.getVisibility() == View.VISIBLE;
            PolyProxy.unityLogi("banner ====>", "hide bottom Banner, view is shown: " + isShow);
            if (isShow == true)
                hideBannerView(bottomFrameLayout);
        } else {
            PolyProxy.unityLogi("banner ====>", "hideBanner do nothing, maybe the parent view is null.");
        }
    }

    /**
     * Removes the wrapper from the map and clears its slot if the slot still belongs to it; Unity
     * always gets a didremove message, with "success" or "fail" in the text depending on whether
     * the placeId was known.
     */
    protected void removeBanner(String cpPlaceId) {
        PolyProxy.unityLogi("banner ====>", "removeBanner cpPlaceId:" + cpPlaceId);
        // Before any showBanner call the map is null, and the method returns here before any
        // message is sent.
        if (mWrappers == null) return;

        BeldedorInnerBannerWrapper wrapper = null;
        synchronized (mWrappers) {
            if (mWrappers.containsKey(cpPlaceId)) {
                wrapper = mWrappers.remove(cpPlaceId);
                PolyProxy.unityLogi("banner ====>", "removeBanner :" + (wrapper != null));
            }
        }

        // The slot is cleared only if its tag still names this id; that check happens inside
        // removeAdViewFrom.
        if (wrapper != null) {
            if (wrapper.layout == Banner_Layout_Top) {
                removeAdViewFrom(topFrameLayout, cpPlaceId);
            } else if (wrapper.layout == Banner_Layout_Bottom) {
                removeAdViewFrom(bottomFrameLayout, cpPlaceId);
            }
            if (polyProxyCallback != null)
                polyProxyCallback.invokeUnitySendMessage(Function_Banner_DidRemove,
                        "removeBanner() success, at:" + cpPlaceId, cpPlaceId);
        } else {
            if (polyProxyCallback != null)
                polyProxyCallback.invokeUnitySendMessage(Function_Banner_DidRemove,
                        "removeBanner() fail, at:" + cpPlaceId, cpPlaceId);
        }
    }

    /**
     * Runs on the UI thread; the slot is set to GONE so showBanner(int) can later make it visible
     * again. A slot whose tag names another placement is left as it is.
     */
    protected void removeAdViewFrom(final ViewGroup viewGroup, final String cpPlaceId) {
        Activity act = mGameActivity == null ? null : mGameActivity.get();
        if (viewGroup != null && act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!cpPlaceId.equals(viewGroup.getTag())) return;
                    try {
                        PolyProxy.unityLogi("banner ====>", "removeAdViewFrom getChildCount:" + viewGroup.getChildCount());
                        // Detaching the ad view lets the same view be added to a slot again later
                        // without already having a parent.
                        viewGroup.removeAllViews();
                        viewGroup.setVisibility(View.GONE);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * INVISIBLE keeps the slot's size in layout, unlike GONE, and the visibility is checked again
     * on the UI thread when the runnable runs.
     */
    private void hideBannerView(final ViewGroup viewGroup) {
        if (mGameActivity == null || mGameActivity.get() == null) return;

        Activity act = mGameActivity.get();
        if (viewGroup != null && mGameActivity != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (viewGroup.getVisibility() == View.VISIBLE)
                        viewGroup.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Visibility is re-read on the UI thread, so a slot that is already visible is left unchanged.
     */
    private void showBannerView(final ViewGroup viewGroup) {
        if (mGameActivity == null || mGameActivity.get() == null) return;

        Activity act = mGameActivity.get();
        if (viewGroup != null && mGameActivity != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (viewGroup.getVisibility() == View.INVISIBLE || viewGroup.getVisibility() == View.GONE)
                        viewGroup.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Tag is set first, so callbacks that arrive later see the new owner; then the previous ad is
     * removed, the slot made visible and the ad added centred horizontally. Because removeAllViews
     * runs first, re-adding the same view to the same slot does not fail on its existing parent;
     * any other failure is caught and printed.
     */
    private void addAdView(final ViewGroup groupView, final View adView, final int layout, final String cpPlaceId) {

        PolyProxy.unityLogi("banner ====>", "addAdView adView is null:" + (adView == null) + " at cpId:" + cpPlaceId);
        if (mGameActivity == null || mGameActivity.get() == null) return;

        Activity act = mGameActivity.get();
        // With a null ad view nothing is posted, so the slot's tag and contents stay as they were.
        if (groupView != null && adView != null && mGameActivity != null) {

            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;

            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PolyProxy.unityLogi("banner ====>", "addAdView groupView removeAllViews, type:" + layout);

                    try {
                        groupView.setTag(cpPlaceId);
                        groupView.removeAllViews();
                        PolyProxy.unityLogi("banner ====>", "addAdView groupView groupView");
                        if (groupView.getVisibility() == View.INVISIBLE || groupView.getVisibility() == View.GONE) {
                            groupView.setVisibility(View.VISIBLE);
                        }
                        groupView.addView(adView, params);
                        groupView.requestLayout();
                        groupView.postInvalidate();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * The null check before posting avoids needless runnables, and the check inside the runnable
     * stops a second posted runnable from building a duplicate window. A new slot starts GONE and
     * tagged with the requesting id.
     */
    private void createFrameView(int type, final String cpPlaceId) {
        if (mGameActivity == null || mGameActivity.get() == null) return;

        final Activity act = mGameActivity.get();

        if (type == Banner_Layout_Top) {
            if (topFrameLayout == null) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (topFrameLayout != null) return;
                        topFrameLayout = new FrameLayout(act);
                        try {
                            addToWindow(topFrameLayout, Gravity.TOP | Gravity.LEFT);
                            topFrameLayout.setTag(cpPlaceId);
                        } catch (Throwable t) {
                            // Resetting the field lets the next createFrameView call try again;
                            // the finally block then skips the GONE step because the field is
                            // null.
                            topFrameLayout = null;
                            t.printStackTrace();
                        } finally {
                            if (topFrameLayout != null) {
                                topFrameLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        } else if (type == Banner_Layout_Bottom) {
            if (bottomFrameLayout == null) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bottomFrameLayout != null) return;
                        bottomFrameLayout = new FrameLayout(act);
                        try {
                            addToWindow(bottomFrameLayout, Gravity.BOTTOM | Gravity.LEFT);
                            bottomFrameLayout.setTag(cpPlaceId);
                        } catch (Throwable t) {
                            bottomFrameLayout = null;
                            t.printStackTrace();
                        } finally {
                            if (bottomFrameLayout != null) {
                                bottomFrameLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Each slot is a separate panel window over the activity, not a child of its content view; an
     * exception from addView propagates to createFrameView's catch.
     */
    private void addToWindow(View view, int alignment) {
        if (mGameActivity == null || mGameActivity.get() == null) return;

        Activity act = mGameActivity.get();
        WindowManager windowMgr = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
        windowMgr.addView(view, createWindowParams(alignment));
    }

    private boolean isFullScreen(Activity ctx) {
        return (ctx.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * On API 17 and above this returns the full display size including system bars; on 14 to 16 it
     * reads the raw size by reflection, leaving 0 if that fails; below 14 it returns (0, 0).
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Point getRealScreenSize(Context ctx) {
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point realScreenSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(realScreenSize);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                realScreenSize.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                realScreenSize.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }

        return realScreenSize;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getNavBarHeight(Context ctx) {
        int result = 0;
        boolean hasMenuKey;
        boolean hasBackKey;
        //check hardware devices
        hasMenuKey = ViewConfiguration.get(ctx).hasPermanentMenuKey();
        hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        //if any of these two types are available, there is not nav bar.
        if (hasMenuKey == false && hasBackKey == false) {
            Resources resources = ctx.getResources();
            int orientation = resources.getConfiguration().orientation;
            int resourceId;
            if (isTablet(ctx)) {
                resourceId = resources.getIdentifier(
                        orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape",
                        "dimen", "android");
            } else {
                resourceId = resources.getIdentifier(
                        orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width",
                        "dimen", "android");
            }

            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }

        return result;
    }

    /**
     * True for the large and xlarge screen size classes.
     */
    private boolean isTablet(Context ctx) {
        return (ctx.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Posts the width check twice, at 100 ms and 1200 ms, so a width that changes after the first
     * layout pass is still caught by the second.
     */
    private void updateWindowViewToTop(final View view, int alignment) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTopViewLayout(view);
            }
        }, 100);

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTopViewLayout(view);
            }
        }, 1200);
    }

    /**
     * Same two-pass pattern for the bottom slot, at 100 ms and 1500 ms, each pass moving the
     * window to the bottom edge again.
     */
    private void updateWindowViewToBottom(final View view, int alignment) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateBottomViewLayout(view);
            }
        }, 100);

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateBottomViewLayout(view);
            }
        }, 1500);
    }


    /**
     * Only narrows the window, and only when it is wider than the real display. Example: a
     * 1080-pixel display and a 1200-pixel view give a width of 1080; a view of 1080 or less
     * triggers no update.
     */
    private void updateTopViewLayout(View view) {
        if (mGameActivity == null || mGameActivity.get() == null) return;
        Activity act = mGameActivity.get();
        WindowManager windowMgr = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
        Point point = getRealScreenSize(act);
        int screen_wd = point.x;

        if (view.getWidth() > screen_wd) {
            WindowManager.LayoutParams param = createWindowParams(Gravity.TOP | Gravity.LEFT);
            param.width = screen_wd;
            try {
                windowMgr.updateViewLayout(view, param);
                PolyProxy.unityLogi("banner ====>", "updateTopViewLayout ok");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        PolyProxy.unityLogi("banner ====>", "updateTopViewLayout, screen:" + screen_wd + ", view wd: " + view.getWidth());
    }

    /**
     * Re-anchors the slot from the top-left corner of the physical display instead of relying on
     * bottom gravity; the navigation bar height is only logged.
     */
    private void updateBottomViewLayout(View view) {
        if (mGameActivity == null || mGameActivity.get() == null) return;
        Activity act = mGameActivity.get();
        WindowManager windowMgr = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
        final Point point = getRealScreenSize(act);
        int screen_wd = point.x;
        int navBarHeight = getNavBarHeight(act);

        if (navBarHeight >= 0) {
            // 以左上角为原点, 把窗口移到屏幕底部
            WindowManager.LayoutParams param = createWindowParams(Gravity.TOP | Gravity.LEFT);
            // Example: a real display height of 2340 and a view height of 150 give y = 2190, so
            // the window's bottom edge meets the display's bottom edge.
            param.y = point.y - view.getHeight();
            if (view.getWidth() > screen_wd) {
                param.width = screen_wd;
            }

            int[] sposition = new int[2];
            view.getLocationOnScreen(sposition);

            try {
                // The update is skipped when the window already sits at that y, so repeated passes
                // do not relayout needlessly.
                if (param.y != sposition[1]) {
                    windowMgr.updateViewLayout(view, param);
                    PolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom ok");
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            PolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, params.y:" + param.y + ", type: " + 16843169);
            PolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, wd:" + screen_wd + ",view wd: " + view.getWidth());
            PolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, measureht:" + view.getHeight());
            PolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, spositation[1]:" + sposition[1]);
        }
        PolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, screenHt:" + point.y + ", navht: " + navBarHeight);
    }

    /**
     * Full-width, content-height translucent panel above the activity. NOT_TOUCH_MODAL lets
     * touches outside it reach the windows behind, NOT_FOCUSABLE leaves key input with the game,
     * and LAYOUT_IN_SCREEN positions it against the whole screen.
     */
    private WindowManager.LayoutParams createWindowParams(int alignment) {
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        param.format = PixelFormat.TRANSLUCENT;
        param.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        param.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        param.gravity = alignment;
        return param;
    }

    /**
     * Bridges wrapper events back to the slots and to polyProxyCallback; the wrapper calls it only
     * while its id is still in the map.
     */
    private BeldedorInnerBannerWrapper.InnerCallback innerCallback = new BeldedorInnerBannerWrapper.InnerCallback() {
        @Override
        public void onBannerClick(BeldedorInnerBannerWrapper wrapper) {
            if (polyProxyCallback != null)
                polyProxyCallback.invokeUnitySendMessage(Function_Banner_DidClick,
                        "Banner Ad onBannerClick(), at:" + wrapper.placeId, wrapper.placeId);
        }

        @Override
        public void onBannerDisplayed(BeldedorInnerBannerWrapper wrapper) {
            // Attaches only when the slot's tag names this placement; otherwise readyToShow stays
            // true. Example: the top slot is tagged "A" and "B" displays, so nothing is attached;
            // a later showBanner("B", 0) sees the flag and attaches B, retagging the slot inside
            // addAdView.
            if (wrapper.readyToShow) {

                if (wrapper.layout == Banner_Layout_Top && topFrameLayout != null) {
                    Object tag = topFrameLayout.getTag();
                    if (tag == null || (tag instanceof String == false)) {
                        PolyProxy.unityLogi("banner ====>", "onBannerDisplayed not exist tag value at cpid:" + wrapper.placeId);
                        return;
                    }

                    if (((String) tag).equals(wrapper.placeId) == false) {
                        PolyProxy.unityLogi("banner ====>", "onBannerDisplayed don't addAdView tagid" + tag + " unequals " + " cpid:" + wrapper.placeId);
                        return;
                    }
                    wrapper.readyToShow = false;
                    addAdView(topFrameLayout, wrapper.getBannerView(), Banner_Layout_Top, wrapper.placeId);
                    updateWindowViewToTop(topFrameLayout, Gravity.TOP | Gravity.LEFT);
                } else if (wrapper.layout == Banner_Layout_Bottom && bottomFrameLayout != null) {
                    Object tag = bottomFrameLayout.getTag();
                    if (tag == null || (tag instanceof String == false)) {
                        PolyProxy.unityLogi("banner ====>", "onBannerDisplayed not exist tag value at cpid:" + wrapper.placeId);
                        return;
                    }

                    if (((String) tag).equals(wrapper.placeId) == false) {
                        PolyProxy.unityLogi("banner ====>", "onBannerDisplayed don't addAdView tagid" + tag + " unequals " + " cpid:" + wrapper.placeId);
                        return;
                    }
                    wrapper.readyToShow = false;
                    addAdView(bottomFrameLayout, wrapper.getBannerView(), Banner_Layout_Bottom, wrapper.placeId);
                    updateWindowViewToBottom(bottomFrameLayout, Gravity.BOTTOM | Gravity.LEFT);
                }

                // DidShow is sent only if the view was attached above; if the slot was missing,
                // the flag stays set and no message is sent.
                if (polyProxyCallback != null && wrapper.readyToShow == false) {
                    polyProxyCallback.invokeUnitySendMessage(Function_Banner_DidShow, "Banner Ad onBannerDisplayed(), at:" + wrapper.placeId, wrapper.placeId);
                }
            }
        }


        @Override
        public boolean existWrapperByPlaceid(String cpPlaceId) {
            // The id must still be in the map, so a wrapper dropped by removeBanner no longer
            // triggers attachment when its ad displays.
            boolean exist = mWrappers != null && cpPlaceId != null && mWrappers.get(cpPlaceId) != null;
            PolyProxy.unityLogi("banner ====>", "exist cpPlaceId:" + cpPlaceId + ",exist: " + exist);
            return exist;
        }
    };

    /**
     * One ad object per placement, acting as its own listener; the outer class sets placeId,
     * layout and callback right after construction.
     */
    private static class BeldedorInnerBannerWrapper extends StandardBannerAd implements BeldedorBannerAdListener {

        String placeId;
        InnerCallback callback;
        int layout;
        /**
         * Set on each display report and cleared whenever the view is attached to a slot.
         */
        boolean readyToShow;

        public BeldedorInnerBannerWrapper(Context context, String placeId) {
            super(context, placeId);
            setBeldedorBannerAdListener(this);
        }

        @Override
        public void onClicked() {
            if (callback != null) callback.onBannerClick(this);
        }

        @Override
        public void onDisplayed() {
            // Set before the callback check, so even when the callback declines, a later
            // showBanner for this id can still attach the view.
            readyToShow = true;
            if (callback != null && callback.existWrapperByPlaceid(placeId))
                callback.onBannerDisplayed(this);
        }

        /**
         * Implemented only by innerCallback, which gives the wrapper access to the outer
         * instance's slots and map.
         */
        protected interface InnerCallback {
            void onBannerClick(BeldedorInnerBannerWrapper wrapper);

            void onBannerDisplayed(BeldedorInnerBannerWrapper wrapper);

            boolean existWrapperByPlaceid(String cpPlaceId);
        }

    }

}
