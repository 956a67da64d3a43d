package com.beldedor.ads.adapter.exit.base;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.exit.ExitListener;
import com.beldedor.ads.adapter.network.AdFormat;

/**
 * Shared base for exit-ad adapters: they report to an ExitListener and can be closed by their
 * wrapper.
 */
public abstract class ExitAdapter extends AdAdapter {

    protected ExitListener exitListener;

    @Override
    public AdFormat getAdType() {
        return AdFormat.EXIT;
    }

    public void setListener(ExitListener listener) {
        exitListener = listener;
    }

    /**
     * InnerExitAdapter also calls this before each show, so only one of its dialogs is held at a
     * time.
     */
    public abstract void close();
}
