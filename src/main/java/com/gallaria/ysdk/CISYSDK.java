/*
 * Bridges the app's CIS protocol layer to the YSDK platform SDK for login, anti-addiction notices,
 * in-app payment and QQ image sharing. onActivityCreated must run first: it reads the Midas app
 * key, initialises YSDK with this object as user, crash and anti-addiction listener, registers
 * this object with the login, IAP, social and generic dispatchers, and hooks the share callback.
 * Each request handler saves the dispatcher message id of the incoming call into a per-feature
 * field, then starts an asynchronous YSDK operation. The matching YSDK callback later restores
 * that id with SetNextSendMsgId before sending the result. Clearing the id on send means each
 * request is answered at most once, and callbacks with no pending request send nothing.
 */
package com.gallaria.ysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;
import com.gallaria.cisframework.ICIScustomSDK;
import com.gallaria.cisframework.ICIScustomSDK1;
import com.gallaria.cisframework.protocol.IAPProtocol;
import com.gallaria.cisframework.protocol.LoginProtocol;
import com.gallaria.cisframework.protocol.SocialProtocol;
import com.gallaria.cisframework.utility.CISImageCompress;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * One object implements every framework and YSDK listener interface, so the same instance receives
 * framework requests and SDK callbacks and shares the pending-id fields between them. The activity
 * and anti-addiction state are static and therefore shared by all instances.
 */
public class CISYSDK implements ICIScustomSDK, ICIScustomSDK1, CISApiDispatcher.CISApiProtocol, LoginProtocol.ILoginProtocol, LoginProtocol.ISDKConfigProtocol, LoginProtocol.ILoginExtProtocol, LoginProtocol.IRealNameExtProtocol, IAPProtocol.IIAPProtocol, SocialProtocol.ISocialProtocol, UserListener, BuglyListener, AntiAddictListener, PayListener {
    public static final String LOG_TAG = "CISYSDK";
    private static final String PROTOCOL = "com.gallaria.ysdk";
    /**
     * Set in onActivityCreated. It is the dialog context for anti-addiction notices and the source
     * of the cache directory when share images are compressed, so both paths need that call to
     * have run.
     */
    protected static Activity mMainActivity;
    /**
     * Read from config in onActivityCreated and passed as is to buyGoods; stays empty until that
     * call runs.
     */
    public static String MIDAS_APPKEY = "";
    
    /**
     * Last anti-addiction notice from YSDK, kept so Receive_AntiAddictionConfirm can report it
     * again.
     */
    private static AntiAddictRet m_AntiRet;
    /**
     * Gate for that later report; the confirm handler clears it after one report.
     */
    private static boolean m_AntiAddictState = false;

    /**
     * Maps each supported social type to two names: the public static install-check method on this
     * class, invoked by reflection in TryShare, and the ShareApi method picked by the switch in
     * TryShare. Its key set is also the answer to Receive_GetSupportedSocialTypes, so a new entry
     * needs a matching switch case in TryShare, or no share call is made and no result is sent.
     */
    private final static Map<SocialProtocol.CISSocialType, CISYSDKShareMethodData> shareMethodMap = new HashMap<SocialProtocol.CISSocialType, CISYSDKShareMethodData>() {
        {
            put(SocialProtocol.CISSocialType.QQ, new CISYSDKShareMethodData("IsQQInstalled", "shareToQQFriend"));
            put(SocialProtocol.CISSocialType.QZone, new CISYSDKShareMethodData("IsQQInstalled", "shareToQZone"));
        }
    };

    /**
     * Dispatcher message id of the pending login request, or null when none is pending. Set by
     * Receive_LoginRequest and consumed by OnLoginNotify or SendLoginResultFailed.
     */
    private Long msgIdLogin = null;

    /**
     * Pending purchase id, consumed by OnPayNotify or SendPayFailed.
     */
    private Long msgIdPurchase = null;
    /**
     * Request echoed back inside the success TransactionInfo; cleared together with the purchase
     * id.
     */
    IAPProtocol.PurchaseRequest m_PurchaseReq;

    /**
     * Pending share id, set by Receive_ShareContent and consumed by SendShareResult.
     */
    private Long msgIdSocial = null;

    @Override
    public void onCreate(Application application) {

    }

    @Override
    public void onCreateInAllProcesses(Application application, boolean b) {
    }


    @Override
    public void onActivityCreated(Activity activity) {
        // The key is looked up under this class's runtime name.
        MIDAS_APPKEY = CISApplication.GetConfigData(getClass().getName(), "MIDAS_APPKEY");
        // An empty key still counts as not null here, so the log reads "is not null" for it.
        String tips = (MIDAS_APPKEY == null) ? "" : "not";
        CISApplication.LogD(LOG_TAG, "MIDAS_APPKEY is " + tips + " null");
        mMainActivity = activity;

        // Init runs before the listeners are attached; every listener is this object, so login,
        // crash and anti-addiction callbacks land in the methods below.
        YSDKApi.init();
        YSDKApi.setMainActivity(activity.getClass().getName());
        YSDKApi.setUserListener(this);
        YSDKApi.setBuglyListener(this);
        YSDKApi.setAntiAddictListener(this);
        // Anti-addiction logging follows the framework's SDK debug switch, as does the debug icon
        // in onActivityResumed.
        YSDKApi.setAntiAddictLogEnable(CISApplication.getSDKDbg());

        // Registration happens here rather than in onCreate, so the protocols reach this SDK only
        // after an activity has been created.
        LoginProtocol.RegisterProtocol(PROTOCOL, (LoginProtocol.ILoginProtocol) this);
        IAPProtocol.RegisterProtocol(PROTOCOL, (IAPProtocol.IIAPProtocol) this);
        SocialProtocol.RegisterProtocol(PROTOCOL, (SocialProtocol.ISocialProtocol) this);
        CISApiDispatcher.RegisterProtocol(PROTOCOL, this);

        // The callback answers whichever share request is pending when YSDK reports an outcome.
        RegisterShareCallback();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (CISApplication.getSDKDbg()){
            YSDKApi.showDebugIcon(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to YSDK without filtering.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
    }

    // implement CISApiProtocol
    @Override
    public void processMessage(String name, CISApiDispatcher.CISApiMessage message) {
    }

    @Override
    public CISApiDispatcher.CISApiMessage processMessageCall(String Action, CISApiDispatcher.CISApiMessage Message)
    {
        // Answers only the two install queries; any other action returns null. A null Action
        // throws NullPointerException, because a switch on a String dereferences it.
        switch (Action)
        {
            case "IsWXAppInstalled":
                return Receive_IsWXAppInstalled();
            case "IsQQInstalled":
                return Receive_IsQQAppInstalled();
        }
        return null;
    }


    @Override
    public void Receive_SDKInit(HashMap extra, Defines.ProtocolCategory category) {
        // Reports success at once for each of the three categories, since YSDK was already set up
        // in onActivityCreated; any other category gets no reply.
        switch (category) {
            case Login: {
                LoginProtocol.Send_SDKInitResult(LoginProtocol.LoginSDKEnum.YsdkLoginSDKInfo.toString(), true, null);
                break;
            }
            case IAP: {
                IAPProtocol.Send_SDKInitResult(IAPProtocol.IAPSDKEnum.YSDKIAPSDKInfo.toString(), true, null);
                break;
            }
            case Social: {
                SocialProtocol.Send_SDKInitResult(SocialProtocol.SocialSDKEnum.YSDKSocialSDKInfo.toString(), true, null);
                break;
            }
        }
    }


    //ISocialProtocol
    @Override
    public CISApiDispatcher.CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category) {
        // Returns the YSDK id string for the asked category, or null for any other category.
        switch (category) {
            case Login: {
                return LoginProtocol.Ret_GetSDKIdRet(LoginProtocol.LoginSDKEnum.YsdkLoginSDKInfo.toString());
            }
            case IAP: {
                return IAPProtocol.Ret_GetSDKIdRet(IAPProtocol.IAPSDKEnum.YSDKIAPSDKInfo.toString());
            }
            case Social: {
                return SocialProtocol.Ret_GetSDKIdRet(SocialProtocol.SocialSDKEnum.YSDKSocialSDKInfo.toString());
            }
        }
        return null;
    }

    @Override
    public CISApiDispatcher.CISApiMessage Receive_GetSupportedShareTypes(SocialProtocol.CISSocialType SocialType) {
        // Image is the only share type offered, matching the check in Receive_ShareContent.
        return SocialProtocol.Ret_GetSupportedShareTypesRet(APIResult.Success(new SocialProtocol.CISShareType[] { SocialProtocol.CISShareType.Image }));
    }

    /**
     * Builds the framework user record from a YSDK login result. Platform 1 takes token type 1 and
     * provider "qq"; platform 2 takes token type 3 and provider "wx"; any other platform leaves
     * token and provider null, so openkey and access_token are null as well.
     */
    private LoginProtocol.CISLoginUserData convertUserData(UserLoginRet userLoginRet) {
        LoginProtocol.CISLoginUserData result = new LoginProtocol.CISLoginUserData();
        result.ptype = "ysdk";
        result.userid = userLoginRet.open_id;

        int platform = userLoginRet.platform;
        String tokenKey = null;
        switch (platform) {
            case 1:
                tokenKey = userLoginRet.getTokenByType(1).value;
                break;
            case 2:
                tokenKey = userLoginRet.getTokenByType(3).value;
                break;
        }

        HashMap<String, String> tokenMap = new HashMap<String, String>();
        // token becomes a JSON string of openid and openkey, while extra carries the same token as
        // access_token plus pf and pfkey.
        tokenMap.put("openid", userLoginRet.open_id);
        tokenMap.put("openkey", tokenKey);
        result.token = CISApplication.JSONEncode(tokenMap);

        result.username = userLoginRet.nick_name;

        String provider = null;

        switch (platform)
        {
            case 1: {
                provider = "qq";
                break;
            }

            case 2: {
                provider = "wx";
                break;
            }
        }

        result.provider = provider;

        HashMap<String, String> extMap = new HashMap<String, String>();
        extMap.put("openid", userLoginRet.open_id);
        extMap.put("pf", userLoginRet.pf);
        extMap.put("pfkey", userLoginRet.pf_key);
        extMap.put("access_token", tokenKey);
        result.extra = extMap;
        return result;
    }

    @Override
    public void OnLoginNotify(UserLoginRet userLoginRet) {
        int flag = userLoginRet.flag;
        CISApplication.LogD(LOG_TAG, "loginNotify:" + flag);
        // Flag 3103 returns with no reply, leaving any pending login id in place for a later
        // notification.
        if (flag == 3103) {
            return;
        }

        if (flag == 0) {
            CISApplication.LogD(LOG_TAG, "antiaddition start");
            // Anti-addiction tracking starts on every successful login, even when no request is
            // pending.
            YSDKApi.setAntiAddictGameStart();
            LoginProtocol.CISLoginUserData cisLoginUserData = convertUserData(userLoginRet);
            // A successful login with no pending request is converted but not sent.
            if (msgIdLogin != null) {
                CISApiDispatcher.SetNextSendMsgId(msgIdLogin);
                msgIdLogin = null;
                LoginProtocol.Send_LoginRequestResult(APIResult.Success(cisLoginUserData));
            }
        }
        else {
            // Any other nonzero flag fails the pending login, with the flag passed as the error
            // type.
            SendLoginResultFailed(LoginProtocol.CISLoginRetCode.SDK_AUTH_FAILED.getValue(), userLoginRet.msg, flag);
        }
    }

    @Override
    public void onLoginLimitNotify(AntiAddictRet ret) {

        // Both limit notifications store the notice for Receive_AntiAddictionConfirm and share one
        // display path.
        m_AntiRet = ret;
        SendAntiAddictRet(ret);
    }

    @Override
    public void onTimeLimitNotify(final AntiAddictRet ret) {
        m_AntiRet = ret;
        SendAntiAddictRet(ret);
    }

    private void SendAntiAddictRet(final AntiAddictRet ret)
    {
        // Only ret == 0 shows anything; other values are dropped. The dialog can only be closed
        // with its button, and the execution is reported to YSDK as soon as the dialog is shown,
        // not when the player presses OK.
        if(ret.ret == 0)
        {
            CISApplication.LogD(LOG_TAG, "onTimeLimitNotify");
            AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
            builder.setTitle(ret.title);
            builder.setMessage(ret.content);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    LoginProtocol.CISAntiAddictionMsg antiMsg = new LoginProtocol.CISAntiAddictionMsg();
                    antiMsg.title = ret.title;
                    antiMsg.content = ret.content;
                    antiMsg.sdk = LoginProtocol.LoginSDKEnum.YsdkLoginSDKInfo;
                    // Type 1 is forwarded as Tips and type 2 as Exit; any other type closes the
                    // dialog without telling the framework.
                    switch (ret.type) {
                        case 1: {
                            antiMsg.type = LoginProtocol.CISAntiAddictionMsgType.Tips;
                            LoginProtocol.Send_AntiAddictionMessage(antiMsg);
                            break;
                        }
                        case 2: {
                            antiMsg.type = LoginProtocol.CISAntiAddictionMsgType.Exit;
                            LoginProtocol.Send_AntiAddictionMessage(antiMsg);
                            break;
                        }
                    }
                }
            });

            builder.setCancelable(false);
            builder.show();
            YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
        }
    }

    @Override
    public void Receive_AntiAddictionConfirm(HashMap extraData) {
        // Reports the stored notice only while the state flag is set and a notice exists, then
        // clears the flag so repeated confirms report once.
        if(m_AntiAddictState && m_AntiRet != null)
        {
            CISApplication.LogD(LOG_TAG, "ReportAntiAddictExecute");
            YSDKApi.reportAntiAddictExecute(m_AntiRet, System.currentTimeMillis());
            m_AntiAddictState = false;
        }
    }

    @Override
    public void Receive_ReportUserInfo(HashMap userinfo) {
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        // No extra data is attached to crash reports.
        return new byte[0];
    }

    /**
     * Public and static because TryShare finds the install checks by name through getMethod, which
     * sees only public methods; renaming them breaks the names stored in shareMethodMap.
     */
    public static boolean IsWeChatInstalled(){
        return YSDKApi.isPlatformInstalled(ePlatform.WX);
    }

    public static boolean IsQQInstalled(){
        return YSDKApi.isPlatformInstalled(ePlatform.QQ);
    }

    /**
     * Both install replies use action "ret" with a boolean isInstalled property.
     */
    CISApiDispatcher.CISApiMessage Receive_IsWXAppInstalled() {
        CISApiDispatcher.CISApiMessage ret = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        boolean isInstalled = IsWeChatInstalled();
        ret.putProperty("isInstalled", isInstalled);
        return ret;
    }

    CISApiDispatcher.CISApiMessage Receive_IsQQAppInstalled() {
        CISApiDispatcher.CISApiMessage ret = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        boolean isInstalled = IsQQInstalled();
        ret.putProperty("isInstalled", isInstalled);
        return ret;
    }
    @Override
    public String OnCrashExtMessageNotify() {
        return null;
    }

    @Override
    public CISApiDispatcher.CISApiMessage Receive_GetSupportedSocialTypes() {
        // HashMap key order is unspecified, so callers get the types in no fixed order.
        final Set<SocialProtocol.CISSocialType> keys = shareMethodMap.keySet();
        SocialProtocol.CISSocialType[] array = keys.toArray(new SocialProtocol.CISSocialType[keys.size()]);
        return SocialProtocol.Ret_GetSupportedSocialTypesRet(APIResult.Success(array));
    }

    @Override
    public void Receive_ShareContent(SocialProtocol.CISSocialType SocialType, SocialProtocol.CISShareType ShareType, SocialProtocol.CISShareContent ShareContent) {
        // The id is saved before validation so that the unsupported-type failures below still
        // answer this request. A new share overwrites an older pending id, so only the latest
        // request gets a reply.
        msgIdSocial = CISApiDispatcher.MsgCtx().MessageId;
        if (SocialProtocol.CISShareType.Image != ShareType) {
            SendShareFailedResult(SocialProtocol.CISSocialRetCode.NotSupported, "ShareType not supported", 1);
            return;
        }
        if (!shareMethodMap.containsKey(SocialType)) {
            SendShareFailedResult(SocialProtocol.CISSocialRetCode.NotSupported, "SocialType not supported", 1);
            return;
        }
        CISYSDKShareMethodData methodData = shareMethodMap.get(SocialType);
        TryShare(methodData, ShareContent);
    }

    private void TryShare(CISYSDKShareMethodData methodData, SocialProtocol.CISShareContent shareContent) {
        // Only the install check sits in the try: a missing method or any exception from it
        // reports Failed with the exception message, while exceptions from GetBitmap or ShareApi
        // propagate to the caller.
        try {
            // the install check is looked up by name on this class
            boolean isInstalled = (Boolean) getClass().getMethod(methodData.InstallMethodName).invoke(this);
            if (!isInstalled) {
                SendShareFailedResult(SocialProtocol.CISSocialRetCode.AppNotInstalled, "App not installed", 0);
                return;
            }
        } catch (Exception e) {
            SendShareFailedResult(SocialProtocol.CISSocialRetCode.Failed, "TryShare failed: " + e.getMessage(), 2);
            return;
        }

        // Only an installed app is shared to. An error above has already answered the request.
        Bitmap bitmap = GetBitmap(shareContent);
        if (bitmap != null) {
            // The method is chosen by name. The share outcome arrives later through the callback
            // from RegisterShareCallback, not from these calls.
            switch (methodData.ShareMethodName){
                case "shareToQQFriend":
                    ShareApi.getInstance().shareToQQFriend(bitmap, shareContent.title, shareContent.text, shareContent.site);
                    break;
                case "shareToQZone":
                    ShareApi.getInstance().shareToQZone(bitmap, shareContent.title, shareContent.text, shareContent.site);
                    break;
            }
        } else {
            // When GetBitmap has already reported a compression failure, the id is already
            // cleared, so this second failure sends nothing.
            SendShareFailedResult(SocialProtocol.CISSocialRetCode.Failed, "Get bitmap failed", 2);
        }
    }

    /**
     * Picks a byte limit: the caller's extra maxPhotoSize when present, else 0x64000 above API
     * level 29 and 0x1900000 otherwise. A larger file is compressed into one fixed cache file,
     * which each oversized share overwrites. Returns null after reporting a compression failure,
     * or when BitmapFactory cannot decode the file.
     */
    private Bitmap GetBitmap(SocialProtocol.CISShareContent shareContent) {
        String imagePath = shareContent.imagePath;
        HashMap extra = shareContent.extra;
        File file = new File(imagePath);
        // The long length passes through float rounding into an int. A missing file has length 0,
        // so it skips compression and goes straight to decodeFile, which yields null.
        int fileSize = Math.round(file.length());
        int maxPhotoSize;
        if (extra != null && extra.containsKey("maxPhotoSize")) {
            // maxPhotoSize must be a Double; any other boxed type throws ClassCastException out of
            // Receive_ShareContent.
            maxPhotoSize = (int) (double) (Double) extra.get("maxPhotoSize");
        } else {
            int apiLevel = Build.VERSION.SDK_INT;
            // Example: a 1,000,000-byte file on API 30 exceeds 0x64000 (409,600) and is
            // compressed; on API 29 it is under 0x1900000 (26,214,400) and is decoded as is.
            maxPhotoSize = (apiLevel > 29) ? 0x64000 : 0x1900000;
        }
        if (fileSize > maxPhotoSize) {
            String outputPath = mMainActivity.getExternalCacheDir().getAbsolutePath() + "/compress_output.jpg";
            boolean isCompressSuccess = CISImageCompress.compressImage(imagePath, outputPath, maxPhotoSize, mMainActivity);
            if (!isCompressSuccess) {
                SendShareFailedResult(SocialProtocol.CISSocialRetCode.Failed, "Compress failed", 2);
                return null;
            }
            imagePath = outputPath;
        }
        return BitmapFactory.decodeFile(imagePath);
    }

    private void RegisterShareCallback() {
        ShareApi.getInstance().regShareCallBack(new ShareCallBack() {
            @Override
            public void onSuccess(ShareRet shareRet) {
                // Each outcome answers the pending share id; a cancel is reported as Failed, the
                // same as an error.
                SendShareResult(APIResult.Success(SocialProtocol.CISSocialRetCode.Success));
            }

            @Override
            public void onError(ShareRet shareRet) {
                SendShareFailedResult(SocialProtocol.CISSocialRetCode.Failed, "Share failed onError", 2);
            }

            @Override
            public void onCancel(ShareRet shareRet) {
                SendShareFailedResult(SocialProtocol.CISSocialRetCode.Failed, "Share failed onCancel", 2);
            }
        });
    }

    private void SendShareFailedResult(SocialProtocol.CISSocialRetCode retCode, String errorMsg, int errType) {
        SendShareResult(APIResult.Error(retCode.getValue(), errorMsg, errType));
    }

    /**
     * Shared by all share outcomes: restores the saved id so the dispatcher routes the reply to
     * the original call, then clears it so a second outcome sends nothing.
     */
    private void SendShareResult(APIResult apiResult) {
        if (msgIdSocial != null) {
            CISApiDispatcher.SetNextSendMsgId(msgIdSocial);
            msgIdSocial = null;
            SocialProtocol.Send_ShareContentResult(apiResult);
        }
    }


    //ILoginProtocol
    @Override
    public void Receive_LoginRequest(HashMap extraData) {
        // Only the id is stored here; the result comes later from OnLoginNotify, or at once from
        // SendLoginResultFailed on bad input.
        msgIdLogin = CISApiDispatcher.MsgCtx().MessageId;
        if (extraData != null)
        {
            // ysdk_platform must be a String. "wechat", "qq" or "guest" start a YSDK login; any
            // other value fails with ParamInvalid, an empty or absent value with ParamMissing, and
            // a null map with ParamInvalid.
            String platform = (String)extraData.get("ysdk_platform");
            if (platform != null && !platform.isEmpty()) {
                switch (platform) {
                    case "wechat":
                        YSDKApi.login(ePlatform.WX);
                        break;
                    case "qq":
                        YSDKApi.login(ePlatform.QQ);
                        break;
                    case "guest":
                        YSDKApi.login(ePlatform.Guest);
                        break;
                    default:
                        SendLoginResultFailed(Defines.APICommonError.ParamInvalid.getValue(), "platform invalid", 2);
                }
            } else {
                SendLoginResultFailed(Defines.APICommonError.ParamMissing.getValue(), "platform missing", 1);
            }
        } else {
            SendLoginResultFailed(Defines.APICommonError.ParamInvalid.getValue(), "platform missing", 0);
        }
    }

    /**
     * Sends only while a login is pending and then clears the id, so a failure after a success, or
     * a second failure, is dropped.
     */
    private void SendLoginResultFailed(long errorCode, String errorMsg, int errType) {
        if (msgIdLogin != null) {
            CISApiDispatcher.SetNextSendMsgId(msgIdLogin);
            msgIdLogin = null;
            LoginProtocol.Send_LoginRequestResult(APIResult.Error(errorCode, errorMsg, errType));
        }
    }

    @Override
    public void Receive_Logout() {
        // Logout sends no reply to the framework.
        YSDKApi.logout();
    }

    @Override
    public CISApiDispatcher.CISApiMessage Receive_GetLoginUserData(HashMap extraData) {
        // Reads the stored login synchronously. Flag 0 gives a usable record; any other flag is
        // returned as an OperationFailed error carrying YSDK's message and that flag.
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        APIResult apiResult;
        if (ret.flag == 0) {
            apiResult = APIResult.Success(convertUserData(ret));
        } else {
            apiResult = APIResult.Error(Defines.APICommonError.OperationFailed.getValue(), ret.msg, ret.flag);
        }
        return LoginProtocol.Ret_GetLoginUserDataRet(apiResult);
    }

    //ISDKConfigProtocol
    @Override
    public CISApiDispatcher.CISApiMessage Receive_GetSDKConfig(String key) {
        // Same install checks as processMessageCall, but returned as the strings "true" or
        // "false"; other keys return null.
        switch (key)
        {
            case "IsWXAppInstalled":
                return  LoginProtocol.Ret_GetSDKConfigRet(IsWeChatInstalled() ? "true" : "false");
            case "IsQQInstalled":
                return LoginProtocol.Ret_GetSDKConfigRet(IsQQInstalled() ? "true" : "false");
        }
        return null;
    }

    @Override
    public void Receive_SetSDKConfig(HashMap<String, String> config) {
    }

    //IRealNameExtProtocol
    @Override
    public void Receive_RequestRealNameVerify() {
    }

    @Override
    public void Receive_GetRealNameUserInfo() {
    }

    @Override
    public void Receive_NotifyUserAgreed() {
    }

    //IIAPProtocol
    @Override
    public void Receive_PurchaseProduct(IAPProtocol.PurchaseRequest PurchaseRequest) {
        // Saves the request and its id; the outcome arrives in OnPayNotify, since this object is
        // passed to buyGoods as the pay listener.
        m_PurchaseReq = PurchaseRequest;
        msgIdPurchase = CISApiDispatcher.MsgCtx().MessageId;

        // zoneId defaults to "1" unless extra holds a zoneId, which must then be a String.
        String zoneId = "1";
        HashMap extra = PurchaseRequest.extra;
        if (null != extra && extra.containsKey("zoneId")){
            zoneId = (String) extra.get("zoneId");
        }
        // The framework order id fills both the Midas extension and the saved value.
        String sMidasExt = PurchaseRequest.cisOrderID;
        String sSaveValue = PurchaseRequest.cisOrderID;
        String payName = PurchaseRequest.name;
        String payDesc = PurchaseRequest.desc;
        // Full-width parentheses become ASCII and spaces are removed from the name. Name and desc
        // must not be null, or replace throws NullPointerException.
        payName = payName.replace('（', '(');
        payName = payName.replace('）', ')');
        payName = payName.replace(" ", "");
        payName = payName.trim();
        payDesc = payDesc.replace(" ", "");
        payDesc = payDesc.replace(" ", "");
        payDesc = payDesc.replace("-", "-");
        payDesc = payDesc.trim();
        PayItem item = new PayItem(); //物品信息
        item.id = PurchaseRequest.sku; //物品ID
        item.name = payName; //物品名称
        item.desc = payDesc; //物品描述
        // The price is multiplied by ten and truncated toward zero: 6.0 gives 60, and 0.99 gives
        // 9.
        item.price = (int) (PurchaseRequest.price * 10); //物品价格(游戏币)
        item.num = 1; //物品数量
        // No goods metadata is sent.
        byte[] goodsMeta = new byte[0];
        // This map is built only for the debug log; buyGoods receives the same values directly.
        HashMap<String, Object> buyGoodsStrMap = new HashMap<String, Object>();
        buyGoodsStrMap.put("id", item.id);
        buyGoodsStrMap.put("name", payName);
        buyGoodsStrMap.put("desc", payDesc);
        buyGoodsStrMap.put("price", item.price);
        buyGoodsStrMap.put("num", item.num);
        buyGoodsStrMap.put("zoneId", zoneId);
        buyGoodsStrMap.put("MIDAS_APPKEY", MIDAS_APPKEY); //应用的米大师APPKEY
        buyGoodsStrMap.put("midasExt", sMidasExt);
        buyGoodsStrMap.put("ysdkExt", sSaveValue);
        CISApplication.LogD(LOG_TAG, "BuyGoods:" + CISApplication.JSONEncode(buyGoodsStrMap));

        YSDKApi.buyGoods(false, zoneId, item, MIDAS_APPKEY, goodsMeta, sMidasExt, sSaveValue, this);
    }

    /**
     * Answers the pending purchase with an error and drops the saved request; does nothing when no
     * purchase is pending.
     */
    private void SendPayFailed(int errorCode, String errorMsg, int errType) {
        if (msgIdPurchase != null) {
            CISApiDispatcher.SetNextSendMsgId(msgIdPurchase);
            msgIdPurchase = null;
            IAPProtocol.Send_OnPurchaseResult(APIResult.Error(errorCode, errorMsg, errType));
            m_PurchaseReq = null;
        }
    }

    @Override
    public void OnPayNotify(PayRet payRet) {
        CISApplication.LogD(LOG_TAG, "Pay ret: " + payRet.ret + "  payState: " + payRet.payState);
        // When ret is 0, payState decides: 0 sends success with the saved request, 1 reports
        // PurchaseCancel, and -1 or 2 report PurchaseFailed with YSDK's error code as the error
        // type. Any other payState sends nothing and leaves the purchase pending.
        if (payRet.ret == 0) {
            switch (payRet.payState) {
                case 0: {
                    CISApplication.LogD(LOG_TAG, "用户支付成功，支付金额" + payRet.realSaveNum + ";使用渠道：" + payRet.payChannel + ";发货状态：" + payRet.provideState + ";业务类型：" + payRet.extendInfo + ";建议查询余额：" + payRet.toString());
                    if (msgIdPurchase != null) {
                        CISApiDispatcher.SetNextSendMsgId(msgIdPurchase);
                        msgIdPurchase = null;
                        IAPProtocol.TransactionInfo transactionInfo = new IAPProtocol.TransactionInfo();
                        transactionInfo.purchaseRequest = m_PurchaseReq;
                        IAPProtocol.Send_OnPurchaseResult(APIResult.Success(transactionInfo));
                        m_PurchaseReq = null;
                    }
                    break;
                }
                case -1: {
                    CISApplication.LogD(LOG_TAG, "用户支付结果未知，建议查询余额：" + payRet.toString());
                    SendPayFailed(IAPProtocol.CISIAPRetCode.PurchaseFailed.getValue(), payRet.msg, payRet.errorCode);
                    break;
                }
                case 1: {
                    CISApplication.LogD(LOG_TAG, "用户取消支付：" + payRet.toString());
                    SendPayFailed(IAPProtocol.CISIAPRetCode.PurchaseCancel.getValue(), payRet.msg, payRet.errorCode);
                    break;
                }
                case 2: {
                    CISApplication.LogD(LOG_TAG, "支付异常" + payRet.toString());
                    SendPayFailed(IAPProtocol.CISIAPRetCode.PurchaseFailed.getValue(), payRet.msg, payRet.errorCode);
                    break;
                }
            }
            return;
        }
        // When ret is nonzero, flag decides: 4001 reports PurchaseCancel, while 3100, 4002 and
        // every other flag report PurchaseFailed with the flag as the error type.
        switch (payRet.flag) {
            case 3100: {
                CISApplication.LogD(LOG_TAG, "登陆态过期，请重新登陆：" + payRet.toString());
                SendPayFailed(IAPProtocol.CISIAPRetCode.PurchaseFailed.getValue(), payRet.msg, payRet.flag);

                break;
            }
            case 4001: {
                CISApplication.LogD(LOG_TAG, "用户取消支付：" + payRet.toString());
                SendPayFailed(IAPProtocol.CISIAPRetCode.PurchaseCancel.getValue(), payRet.msg, payRet.flag);
                break;
            }
            case 4002: {
                CISApplication.LogD(LOG_TAG, "支付失败，参数错误" + payRet.toString());
                SendPayFailed(IAPProtocol.CISIAPRetCode.PurchaseFailed.getValue(), payRet.msg, payRet.flag);
                break;
            }
            // Case -1 has no break and falls into default; its SendPayFailed has already cleared
            // the id, so the call in default only logs.
            case -1: {
                SendPayFailed(IAPProtocol.CISIAPRetCode.PurchaseFailed.getValue(), payRet.msg, payRet.errorCode);
            }
            default:
                CISApplication.LogD(LOG_TAG, "支付异常" + payRet.toString());
                SendPayFailed(IAPProtocol.CISIAPRetCode.PurchaseFailed.getValue(), payRet.msg, payRet.flag);
                break;
        }
    }

    /**
     * Confirm and restore are accepted without any action or reply.
     */
    @Override
    public void Receive_ConfirmPurchase(IAPProtocol.TransactionInfo transactionInfo) {
    }


    @Override
    public void Receive_RestorePurchase() {
    }
}
