// Stand-in for the ad service's SDK start: it starts when an app id was given, and fails otherwise.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private static String s_appId;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String appId) {
        s_appId = appId;
    }

    public static void start(OnStartListener listener) {
        if (s_appId == null || s_appId.isEmpty()) {
            listener.onStartFailed(new IllegalStateException("no app id"));
        } else {
            listener.onStartSuccess();
        }
    }
}
