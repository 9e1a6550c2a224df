// Stand-in for the YSDK platform's API: sign-in, billing and anti-addiction answered on this machine,
// with no service behind them. Billing answers unpaid unless a test sets payAnswer.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class YSDKApi {
    public static final int FLAG_NOT_INSTALLED = 1001;
    public static final int FLAG_NOT_SIGNED_IN = 1002;
    /** The platforms whose app is on this device: none unless a test adds them. */
    public static final Set<ePlatform> installedPlatforms = new HashSet<>();
    /** The payment's answer when a test sets one; unpaid otherwise. */
    public static PayRet payAnswer;
    public static String mainActivity;
    public static UserListener userListener;
    public static BuglyListener buglyListener;
    public static AntiAddictListener antiAddictListener;
    public static boolean antiAddictLogEnabled;
    public static boolean antiAddictGameStarted;
    public static boolean debugIconShown;
    public static AntiAddictRet reportedAntiAddict;
    private static ePlatform s_platform;
    private static String s_openId;
    private static String s_token;

    public static void init() {
    }

    public static void setMainActivity(String activityName) {
        mainActivity = activityName;
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiAddictLogEnable(boolean enable) {
        antiAddictLogEnabled = enable;
    }

    public static void setAntiAddictGameStart() {
        antiAddictGameStarted = true;
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long timestamp) {
        reportedAntiAddict = ret;
    }

    public static void showDebugIcon(Activity activity) {
        debugIconShown = true;
    }

    /** No sign-in screen is started here, so no result is waited for. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static boolean isPlatformInstalled(ePlatform platform) {
        return installedPlatforms.contains(platform);
    }

    /** Signs in at once; QQ and WX need their app installed, Guest needs none. */
    public static void login(ePlatform platform) {
        UserLoginRet ret = new UserLoginRet();
        if (platform != ePlatform.Guest && !isPlatformInstalled(platform)) {
            ret.flag = FLAG_NOT_INSTALLED;
            ret.msg = platform + " app not installed";
        } else {
            s_platform = platform;
            s_openId = UUID.randomUUID().toString();
            s_token = UUID.randomUUID().toString();
            getLoginRecord(ret);
        }
        userListener.OnLoginNotify(ret);
    }

    public static void logout() {
        s_platform = null;
    }

    public static void getLoginRecord(UserLoginRet ret) {
        if (s_platform == null) {
            ret.flag = FLAG_NOT_SIGNED_IN;
            ret.msg = "not signed in";
            return;
        }
        ret.flag = 0;
        ret.platform = s_platform.value;
        ret.open_id = s_openId;
        ret.nick_name = s_platform + " player";
        ret.pf = "ysdk_" + s_platform;
        ret.pf_key = s_token.substring(0, 8);
        UserLoginRet.UserToken token = new UserLoginRet.UserToken();
        token.type = s_platform == ePlatform.WX ? 3 : 1;
        token.value = s_token;
        ret.token.add(token);
    }

    /** Answers a cancelled payment unless a test has set payAnswer. */
    public static void buyGoods(boolean isCanChange, String zoneId, PayItem item, String midasAppKey, byte[] appResData, String midasExt, String ysdkExt, PayListener listener) {
        PayRet ret = payAnswer;
        if (ret == null) {
            ret = new PayRet();
            ret.payState = 1;
            ret.msg = "cancelled";
        }
        listener.OnPayNotify(ret);
    }
}
