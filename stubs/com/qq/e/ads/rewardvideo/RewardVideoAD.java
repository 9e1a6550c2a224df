// Stand-in for the ad service's rewarded video, with no ad server: a load is cached at once and a show
// plays through to the reward, each callback posted to the main thread as the service does.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;

public class RewardVideoAD {
    /** How long a loaded ad stays valid. */
    public static final long VALID_MS = 30 * 60 * 1000L;
    private final RewardVideoADListener m_listener;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private long m_expireAt;
    private boolean m_shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        m_listener = listener;
    }

    public void loadAD() {
        m_handler.post(() -> {
            m_expireAt = SystemClock.elapsedRealtime() + VALID_MS;
            m_listener.onADLoad();
            m_listener.onVideoCached();
        });
    }

    public void showAD() {
        m_shown = true;
        m_handler.post(() -> {
            m_listener.onADShow();
            m_listener.onADExpose();
            m_listener.onVideoComplete();
            m_listener.onReward(new HashMap<>());
            m_listener.onADClose();
        });
    }

    public boolean isValid() {
        return SystemClock.elapsedRealtime() < m_expireAt;
    }

    public boolean hasShown() {
        return m_shown;
    }
}
