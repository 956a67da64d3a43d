package com.beldedor.ads.adapter.exit;

/**
 * Events an exit ad reports to the wrapper that shows it.
 */
public interface ExitListener {

    void onDisplayed();

    void onClosed();

    void onClicked();

    void onClickMore();

    /**
     * In the inner exit dialog, exit and cancel each come before closed.
     */
    void onExit();

    void onCancel();
}
