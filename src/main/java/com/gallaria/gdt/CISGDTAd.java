/*
 * Connects a rewarded video ad SDK to both the CIS framework dispatcher and Unity. Framework
 * actions reach the Receive_ handlers, which call LoadAd, ShowAd and isVideoReady. SDK listener
 * callbacks then update three shared flags and report results to the Unity object GDTAdCISBinding
 * through UnitySendMessage. Only one ad object is held at a time: a load must cache before a show
 * can start, and a show must end through onADClose or a show error before the next load can begin.
 * onCreate starts the SDK with an AppId read from framework config.
 */
package com.gallaria.gdt;

import android.app.Activity;
import android.app.Application;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines.ProtocolCategory;
import com.gallaria.cisframework.ICIScustomSDK;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CISGDTAd extends CISGDTProtocol implements RewardVideoADListener, ICIScustomSDK {
    private static final String TAG = "CISGDT";
    /**
     * Set only by Init, so getInst returns null until Init has run.
     */
    private static CISGDTAd s_inst;
    private Activity m_activity;
    private String m_appid;
    /**
     * True from onVideoCached until LoadAd starts a new load or isVideoReady drops an expired or
     * already-shown ad.
     */
    private boolean m_onLoaded = false;
    /**
     * True from LoadAd until onVideoCached or a load error clears it.
     */
    private boolean m_onLoading = false;
    /**
     * True from ShowAd until onADClose or show error 4014, 4015 or 5003 clears it.
     */
    private boolean m_onShowing = false;
    private RewardVideoAD m_rewardVideoAD;

    public static CISGDTAd getInst() {
        return s_inst;
    }

    /**
     * Each call replaces the earlier instance, so its ad object and flags are dropped, and
     * registers the new one as the handler of the com.gallaria.gdt protocol.
     */
    public static void Init(String appid, Activity activity) {
        CISGDTAd inst = new CISGDTAd();
        inst.m_appid = appid;
        inst.m_activity = activity;
        s_inst = inst;
        CISApiDispatcher.RegisterProtocol(PROTOCOL, inst);
    }

    CISApiMessage Receive_GetSDKId(ProtocolCategory category) {
        // The category is not read; the reply carries this protocol's id.
        return Ret_GetSDKIdRet(PROTOCOL);
    }

    CISApiMessage Receive_IsVideoAdReady(String placement) {
        // The placement is not read; readiness refers to the single ad held.
        return Ret_IsVideoAdReadyRet(isVideoReady());
    }

    void Receive_LoadVideoAd(String placement) {
        LoadAd(placement);
    }

    void Receive_SDKInit(HashMap extra) {
        // Reports success at once. The SDK itself is started in onCreate.
        Send_SDKInitResult(PROTOCOL, true, null);
    }

    void Receive_ShowVideoAd(String placement) {
        ShowAd();
    }

    public void LoadAd(String placement) {
        // Skips the load when a cached ad is still usable.
        if (isVideoReady()) {
            return;
        }
        // Keeps a load or show under way from replacing the ad object.
        if (m_onLoading || m_onShowing) {
            return;
        }
        m_onLoading = true;
        // The new ad is not ready until onVideoCached runs.
        m_onLoaded = false;
        // Passes this as the listener, so SDK callbacks for the new ad arrive in the methods
        // below.
        m_rewardVideoAD = new RewardVideoAD(m_activity, placement, this);
        m_rewardVideoAD.loadAD();
    }

    public void ShowAd() {
        if (isVideoReady()) {
            // Set before showAD so that isVideoReady returns false and LoadAd is blocked while the
            // ad is on screen.
            m_onShowing = true;
            m_rewardVideoAD.showAD();
            return;
        }
        // A load under way keeps its ad, so the ad is there when it caches.
        if (!m_onLoading) {
            m_rewardVideoAD = null;
        }
        // With no ready ad, Unity gets a failed finish at once, so no reward is granted.
        UnityPlayer.UnitySendMessage("GDTAdCISBinding", "VideoAdFinish", "false");
    }

    public boolean isVideoReady() {
        // Checks that an ad exists, that no load or show is under way, and that the ad has cached.
        // Only then does it ask the SDK about expiry and prior showing.
        if (m_rewardVideoAD == null) {
            return false;
        }
        if (m_onLoading || m_onShowing) {
            return false;
        }
        if (!m_onLoaded) {
            return false;
        }
        if (!m_rewardVideoAD.isValid()) {
            // Dropping an expired ad lets the next LoadAd create a fresh one.
            m_rewardVideoAD = null;
            m_onLoaded = false;
            return false;
        } else if (!m_rewardVideoAD.hasShown()) {
            return true;
        } else {
            // After a show and close, m_onShowing is false and m_onLoaded is still true, but
            // hasShown is true. The ad is dropped and false is returned, so LoadAd can proceed.
            m_rewardVideoAD = null;
            m_onLoaded = false;
            return false;
        }
    }

    public void onADLoad() {
        // Only logs. Readiness waits for onVideoCached.
        CISApplication.LogD(TAG, "onAdLoaded");
    }

    public void onVideoCached() {
        // Marks the ad ready and ends the load in one step, before Unity is told the load
        // succeeded.
        m_onLoaded = true;
        m_onLoading = false;
        CISApplication.LogD(TAG, "onVideoCached");
        UnityPlayer.UnitySendMessage("GDTAdCISBinding", "VideoAdLoad", "true");
    }

    public void onADShow() {
        CISApplication.LogD(TAG, "onADShow");
        UnityPlayer.UnitySendMessage("GDTAdCISBinding", "VideoAdShow", "");
    }

    public void onADExpose() {
        CISApplication.LogD(TAG, "onADExpose");
    }

    public void onReward(Map<String, Object> m) {
        CISApplication.LogD(TAG, "onReward");
        // Unity's successful finish comes only from here, not from onVideoComplete or onADClose.
        UnityPlayer.UnitySendMessage("GDTAdCISBinding", "VideoAdFinish", "true");
    }

    public void onADClick() {
        CISApplication.LogD(TAG, "onADClick");
    }

    public void onVideoComplete() {
        CISApplication.LogD(TAG, "onVideoComplete");
    }

    /**
     * Clears only the showing flag. LoadAd stays blocked until this or a show error arrives.
     */
    public void onADClose() {
        CISApplication.LogD(TAG, "onADClose");
        m_onShowing = false;
    }

    /**
     * Listed codes report to Unity, and some also clear the loading or showing flag or drop the ad
     * so LoadAd can run again. Other codes fail a load under way and are otherwise only logged.
     */
    public void onError(AdError e) {
        CISApplication.LogD(TAG, String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s", e.getErrorCode(), e.getErrorMsg()));
        switch (e.getErrorCode()) {
            // Show failures clear the showing flag and report a finish with no reward.
            case 4014:
            case 4015:
                m_onShowing = false;
                UnityPlayer.UnitySendMessage("GDTAdCISBinding", "VideoAdFinish", "false");
                return;
            case 5002:
            // These load failures drop the ad and report a failed load.
            case 5004:
                m_onLoading = false;
                m_rewardVideoAD = null;
                UnityPlayer.UnitySendMessage("GDTAdCISBinding", "VideoAdLoad", "false");
                return;
            case 5003:
                m_onShowing = false;
                UnityPlayer.UnitySendMessage("GDTAdCISBinding", "VideoAdFinish", "false");
                return;
            case 5012:
                // This code ends the load but keeps the ad object, and reports through
                // VideoAdFinish instead of VideoAdLoad.
                m_onLoading = false;
                UnityPlayer.UnitySendMessage("GDTAdCISBinding", "VideoAdFinish", "false");
                return;
            case 5013:
                m_onLoading = false;
                m_rewardVideoAD = null;
                UnityPlayer.UnitySendMessage("GDTAdCISBinding", "VideoAdLoad", "false");
                return;
            default:
                // Any other failure of a load under way ends it, so Unity gets an answer and
                // LoadAd can run again.
                if (m_onLoading) {
                    m_onLoading = false;
                    m_rewardVideoAD = null;
                    UnityPlayer.UnitySendMessage("GDTAdCISBinding", "VideoAdLoad", "false");
                }
                return;
        }
    }

    public void onCreate(Application application) {
        // The config key is this class's runtime name, so the value is read by class rather than
        // from Init's appid.
        String appID = CISApplication.GetConfigData(getClass().getName(), "AppId");
        CISApplication.LogD(TAG, "appID = " + appID);
        // The SDK is set up first and then started. Both outcomes of start are only logged.
        GDTAdSdk.initWithoutStart(application, appID);
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            public void onStartSuccess() {
                CISApplication.LogD(TAG, "GDTAdSdk start success");
            }

            public void onStartFailed(Exception e) {
                CISApplication.LogE(TAG, "GDTAdSdk start failed", e);
            }
        });
    }

    public void onActivityCreated(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
