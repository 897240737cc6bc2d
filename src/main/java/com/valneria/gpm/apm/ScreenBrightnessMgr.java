package com.valneria.gpm.apm;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.valneria.gpm.utils.GPMLogger;

/** Logs changes of the screen brightness setting. */
public class ScreenBrightnessMgr implements ActivityStatusChangedInterface {
    private final Context mContext;
    private final ContentObserver mObserver;

    public ScreenBrightnessMgr(Context context) {
        mContext = context.getApplicationContext();
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                GPMLogger.i("screen brightness " + Settings.System.getInt(mContext.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, -1));
            }
        };
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, mObserver);
    }

    @Override
    public void backgroud() {
    }

    @Override
    public void foreground() {
    }

    @Override
    public void onDestroy() {
        mContext.getContentResolver().unregisterContentObserver(mObserver);
    }
}
