/*
 * Shows a dialog-styled screen with a close tip and an OK button that finishes it.
 */
package com.beldedor.ads.wrapper.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldedor.ads.tool.Helper;

public class BeldedorInterstitialDialogActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, view ids and string are looked up by name at runtime through
        // Helper.getResId, not through R constants.
        setContentView(Helper.getResId(this,"layout","ad_activity_dialog"));
        TextView tvMsg = (TextView)findViewById(Helper.getResId(this,"id","ad_dialog_msg"));
        tvMsg.setText(getString(Helper.getResId(this, "string", "ad_close_tip")));
        Button ok = (Button)findViewById(Helper.getResId(this, "id", "ad_dialog_ok"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
