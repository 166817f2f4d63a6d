/*
 * Shows the logo layout and passes itself to the shared BleTimer through startTimerCloseLogo. The
 * static mlogo field exposes the live instance and is cleared on destroy.
 */
package com.ixmetra.blebatteryplugin;

import android.app.Activity;
import android.os.Bundle;

import com.ixmetra.blebatteryplugin.utils.BleTimer;

public class LogoActivity extends Activity {
    protected BleTimer mBleTimer;
    public static LogoActivity mlogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        mBleTimer = BleTimer.getInstance();
        mlogo = LogoActivity.this;
        // Stops any timer already running on the shared instance, so only the logo-close task
        // remains.
        mBleTimer.stopTimer();
        mBleTimer.startTimerCloseLogo(1000, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBleTimer.stopTimer();
        // Cleared so the static field does not keep a destroyed activity.
        mlogo = null;
    }


}
