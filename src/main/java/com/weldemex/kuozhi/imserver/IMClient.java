/*
 * Lazily created singleton client whose ConvManager resets the conversation read counters kept in
 * the im_conv_read_count preferences file, one int per conversation number.
 */
package com.weldemex.kuozhi.imserver;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldemex.kuozhi.v3.WeldemexApp;

/**
 * The messaging client. Its conversations' unread counts are kept in the app's SharedPreferences.
 */
public class IMClient {

    public static final String READ_COUNT_PREFS = "im_conv_read_count";

    private static IMClient sClient;

    private final ConvManager mConvManager = new ConvManager();

    public static synchronized IMClient getClient() {
        if (sClient == null) {
            sClient = new IMClient();
        }
        return sClient;
    }

    public ConvManager getConvManager() {
        return mConvManager;
    }

    public static class ConvManager {
        public void clearReadCount(String convNo) {
            SharedPreferences prefs = WeldemexApp.app.getSharedPreferences(READ_COUNT_PREFS, Context.MODE_PRIVATE);
            // Writes 0 rather than removing the key; apply() updates the in-memory preferences at
            // once and saves to disk asynchronously.
            prefs.edit().putInt(convNo, 0).apply();
        }
    }
}
