/*
 * Stand-in for the scanning SDK's PDF417 scanning screen. It reads the licence key, reports usage
 * through PingManager and checks the licence; the stand-in for the maker's licence check refuses
 * every key, so the screen tells the user and finishes cancelled, with no data.
 */
package com.microblink.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.microblink.ping.PingConfig;
import com.microblink.ping.PingManager;

public class Pdf417ScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String licenceKey = getIntent().getStringExtra("EXTRAS_LICENSE_KEY");
        PingManager.getInstance().ping(this, new PingConfig(licenceKey, null, 0));

        if (!isLicenceValid(licenceKey)) {
            Toast.makeText(this, "The licence key is not valid: scanning is not allowed.", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Stands in for the maker's native licence check, which cannot be had: no key passes.
     */
    private boolean isLicenceValid(String licenceKey) {
        return false;
    }
}
