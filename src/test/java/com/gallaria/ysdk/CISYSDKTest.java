/*
 * Tests the YSDK plug-in for login, purchase, sharing, anti-addiction and crash callbacks against
 * a YSDKApi whose static fields decide and record the platform's answers. These fields include the
 * installed platforms, the payment answer, the debug icon, the reported anti-addiction result and
 * the listeners. Because they are static, setUp resets them and runs the host's lifecycle calls
 * again before each test. Each request gets a new id through request(), and answer() then checks
 * that the last message sent to Unity has that id and the expected action. Results returned rather
 * than sent are encoded with the framework's JSONEncode, so they are checked in the form Unity
 * reads.
 */
package com.gallaria.ysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines.ProtocolCategory;
import com.gallaria.cisframework.protocol.IAPProtocol;
import com.gallaria.cisframework.protocol.LoginProtocol;
import com.gallaria.cisframework.protocol.SocialProtocol;
import com.gallaria.cisframework.protocol.SocialProtocol.CISShareContent;
import com.gallaria.cisframework.protocol.SocialProtocol.CISShareType;
import com.gallaria.cisframework.protocol.SocialProtocol.CISSocialType;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayRet;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CISYSDKTest {
    private static final String PROTOCOL = "com.gallaria.ysdk";
    /**
     * The counter is static and is only ever incremented, so request ids never repeat during a
     * run; the first id is 101.
     */
    private static long s_lastMsgId = 100;

    /**
     * Holds the image files made by image(), which JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity activity;
    private CISYSDK sdk;

    @Before
    public void setUp() {
        UnityPlayer.Received.clear();
        // These YSDKApi fields keep their values between tests, so each one is put back to its
        // starting value; logout clears any signed-in user.
        YSDKApi.installedPlatforms.clear();
        YSDKApi.payAnswer = null;
        YSDKApi.debugIconShown = false;
        YSDKApi.reportedAntiAddict = null;
        YSDKApi.logout();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new CISYSDK();
        // This follows the host's order, so the handlers are registered and the debug icon is
        // shown before any test runs.
        sdk.onCreate(RuntimeEnvironment.getApplication());
        sdk.onActivityCreated(activity);
        sdk.onActivityResumed(activity);
    }

    /** Sets a new request id, as the framework does before it calls a handler, and returns it. */
    private static long request() {
        CISApiDispatcher.MsgCtx().MessageId = ++s_lastMsgId;
        return s_lastMsgId;
    }

    private static JSONObject lastSent() throws Exception {
        // The third element is the JSON text that was sent. The call throws if nothing has been
        // sent.
        return new JSONObject(UnityPlayer.Received.get(UnityPlayer.Received.size() - 1)[2]);
    }

    /** The result of the last message, checked to answer the request with this id. */
    private static JSONObject answer(String action, long msgId) throws Exception {
        JSONObject sent = lastSent();
        assertEquals(action, sent.getString("Action"));
        // Matching MessageId shows that the answer belongs to this request and not to an earlier
        // one.
        assertEquals(msgId, sent.getLong("MessageId"));
        return sent.getJSONObject("Properties").getJSONObject("result");
    }

    /** The properties of a returned answer, as Unity would read them. */
    private static JSONObject properties(CISApiDispatcher.CISApiMessage ret) throws Exception {
        // Calls that return a message are encoded here in the same way as sent messages, so both
        // are read alike.
        return new JSONObject(CISApplication.JSONEncode(ret.Properties));
    }

    private static void assertError(JSONObject result, int code, int type) throws Exception {
        assertFalse(result.getBoolean("success"));
        assertEquals(code, result.getInt("code"));
        assertEquals(type, result.getInt("type"));
    }

    private static LoginProtocol.ILoginProtocol login() {
        return LoginProtocol.Handlers.get(PROTOCOL);
    }

    private static HashMap<String, Object> platform(String name) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("ysdk_platform", name);
        return extra;
    }

    @Test
    public void activityCreationRegistersEveryHandlerAndResumeShowsDebugIcon() {
        assertSame(sdk, LoginProtocol.Handlers.get(PROTOCOL));
        assertSame(sdk, IAPProtocol.Handlers.get(PROTOCOL));
        assertSame(sdk, SocialProtocol.Handlers.get(PROTOCOL));
        assertSame(sdk, CISApiDispatcher.Protocols.get(PROTOCOL));
        assertTrue(YSDKApi.debugIconShown);
    }

    @Test
    public void sdkInitAndSdkIdAnswerEachCategory() throws Exception {
        // The expected values are indexed by ordinal, so they depend on ProtocolCategory declaring
        // Login, IAP and Social in that order.
        String[][] expected = {{"Login", "YsdkLoginSDKInfo"}, {"IAP", "YSDKIAPSDKInfo"}, {"Social", "YSDKSocialSDKInfo"}};
        for (ProtocolCategory category : ProtocolCategory.values()) {
            String[] want = expected[category.ordinal()];
            // The Social and IAP maps give the same handler, which answers for any category it is
            // asked about.
            SocialProtocol.Handlers.get(PROTOCOL).Receive_SDKInit(null, category);
            JSONObject sent = lastSent();
            assertEquals(want[0], sent.getString("Protocol"));
            assertEquals(want[1], sent.getJSONObject("Properties").getString("sdkId"));
            assertTrue(sent.getJSONObject("Properties").getBoolean("success"));
            assertEquals(want[1], IAPProtocol.Handlers.get(PROTOCOL).Receive_GetSDKId(category).getPropertyString("id"));
        }
    }

    @Test
    public void loginAnswersUserDataOfEachPlatform() throws Exception {
        YSDKApi.installedPlatforms.add(ePlatform.QQ);
        YSDKApi.installedPlatforms.add(ePlatform.WX);
        // Each case gives the platform name and the provider expected in return. Guest expects no
        // provider, and its token has no openkey.
        String[][] cases = {{"wechat", "wx"}, {"qq", "qq"}, {"guest", null}};
        for (String[] c : cases) {
            long id = request();
            login().Receive_LoginRequest(platform(c[0]));
            JSONObject result = answer("LoginRequestResult", id);
            assertTrue(result.getBoolean("success"));
            JSONObject user = result.getJSONObject("data");
            assertEquals("ysdk", user.getString("ptype"));
            assertEquals(c[1], user.isNull("provider") ? null : user.getString("provider"));
            // The token is a JSON string nested inside the user data, and its openid repeats the
            // userid.
            JSONObject token = new JSONObject(user.getString("token"));
            assertEquals(user.getString("userid"), token.getString("openid"));
            assertEquals(c[1] == null, token.isNull("openkey"));
        }
    }

    @Test
    public void loginErrorsAnswerTheRequest() throws Exception {
        long id = request();
        login().Receive_LoginRequest(null);
        // With no extra map at all, the answer has code 2 and type 0.
        assertError(answer("LoginRequestResult", id), 2, 0);

        id = request();
        // With an empty platform name, the answer has code 1 and type 1.
        login().Receive_LoginRequest(platform(""));
        assertError(answer("LoginRequestResult", id), 1, 1);

        id = request();
        // With an unknown platform name, the answer has code 2 and type 2.
        login().Receive_LoginRequest(platform("facebook"));
        assertError(answer("LoginRequestResult", id), 2, 2);

        id = request();
        // QQ is not installed in this test, so the login fails, with the platform's not-installed
        // flag as the type.
        login().Receive_LoginRequest(platform("qq"));
        assertError(answer("LoginRequestResult", id), LoginProtocol.CISLoginRetCode.SDK_AUTH_FAILED.getValue(), YSDKApi.FLAG_NOT_INSTALLED);
    }

    @Test
    public void loginUserDataIsTheStoredRecordUntilLogout() throws Exception {
        long id = request();
        login().Receive_LoginRequest(platform("guest"));
        String userId = answer("LoginRequestResult", id).getJSONObject("data").getString("userid");

        // The stored record holds the same userid that the login answer held.
        JSONObject stored = properties(login().Receive_GetLoginUserData(null));
        assertEquals(userId, stored.getJSONObject("result").getJSONObject("data").getString("userid"));

        login().Receive_Logout();
        JSONObject none = properties(login().Receive_GetLoginUserData(null));
        // After logout there is no user, so the answer has code 3 and the platform's not-signed-in
        // flag as the type.
        assertError(none.getJSONObject("result"), 3, YSDKApi.FLAG_NOT_SIGNED_IN);
    }

    @Test
    public void installChecksAnswerThroughConfigAndCall() {
        // The login handler also answers configuration keys, so it is cast to that interface.
        LoginProtocol.ISDKConfigProtocol config = (LoginProtocol.ISDKConfigProtocol) login();
        CISApiDispatcher.CISApiProtocol calls = CISApiDispatcher.Protocols.get(PROTOCOL);
        // The two paths answer the same check in different forms: the config gives the text "true"
        // or "false", and the call gives a Boolean isInstalled.
        assertEquals("false", config.Receive_GetSDKConfig("IsWXAppInstalled").getPropertyString("value"));
        assertEquals(false, calls.processMessageCall("IsQQInstalled", null).getProperty("isInstalled", Boolean.class));
        YSDKApi.installedPlatforms.add(ePlatform.WX);
        YSDKApi.installedPlatforms.add(ePlatform.QQ);
        assertEquals("true", config.Receive_GetSDKConfig("IsQQInstalled").getPropertyString("value"));
        assertEquals(true, calls.processMessageCall("IsWXAppInstalled", null).getProperty("isInstalled", Boolean.class));
        // An unknown key gives null on both paths.
        assertNull(config.Receive_GetSDKConfig("Other"));
        assertNull(calls.processMessageCall("Other", null));
    }

    private static IAPProtocol.PurchaseRequest purchase() {
        IAPProtocol.PurchaseRequest req = new IAPProtocol.PurchaseRequest();
        req.sku = "gems_60";
        // The name has padding, spaces and full-width parentheses. The test expects "礼包(大)60",
        // with every space removed and the parentheses turned into ASCII ones.
        req.name = " 礼包（大） 60 ";
        req.desc = " 60 gems ";
        // The item sent to the platform is expected to carry 9 for this price of 0.99.
        req.price = 0.99;
        req.cisOrderID = "order-1";
        return req;
    }

    @Test
    public void purchaseCleansTheItemAndAnswersUnpaidByDefault() throws Exception {
        long id = request();
        IAPProtocol.Handlers.get(PROTOCOL).Receive_PurchaseProduct(purchase());
        // When payAnswer is null the platform gives no pay result, and the purchase is answered as
        // cancelled with type 0.
        assertError(answer("OnPurchaseResult", id), IAPProtocol.CISIAPRetCode.PurchaseCancel.getValue(), 0);

        // The item sent to the platform is taken from the first log line that begins "BuyGoods:",
        // followed by JSON. get() throws if no such line was logged.
        String buy = ShadowLog.getLogsForTag("CISYSDK").stream().map(log -> log.msg).filter(msg -> msg.startsWith("BuyGoods:")).findFirst().get();
        JSONObject item = new JSONObject(buy.substring("BuyGoods:".length()));
        assertEquals("礼包(大)60", item.getString("name"));
        assertEquals("60gems", item.getString("desc"));
        assertEquals(9, item.getInt("price"));
        assertEquals("1", item.getString("zoneId"));
        assertEquals("midas-test-appkey", item.getString("MIDAS_APPKEY"));
    }

    @Test
    public void paidPurchaseAnswersTheRequestAndFailuresAnswerErrors() throws Exception {
        // A PayRet with its default fields counts as paid, and the answer echoes the request with
        // its cisOrderID.
        YSDKApi.payAnswer = new PayRet();
        long id = request();
        IAPProtocol.Handlers.get(PROTOCOL).Receive_PurchaseProduct(purchase());
        JSONObject paid = answer("OnPurchaseResult", id);
        assertTrue(paid.getBoolean("success"));
        assertEquals("order-1", paid.getJSONObject("data").getJSONObject("purchaseRequest").getString("cisOrderID"));

        // A nonzero ret with flag 3100 answers PurchaseFailed, with the flag as the type.
        YSDKApi.payAnswer.ret = 1;
        YSDKApi.payAnswer.flag = 3100;
        id = request();
        IAPProtocol.Handlers.get(PROTOCOL).Receive_PurchaseProduct(purchase());
        assertError(answer("OnPurchaseResult", id), IAPProtocol.CISIAPRetCode.PurchaseFailed.getValue(), 3100);

        // With flag 4001 the same nonzero ret answers PurchaseCancel instead, again with the flag
        // as the type.
        YSDKApi.payAnswer.flag = 4001;
        id = request();
        IAPProtocol.Handlers.get(PROTOCOL).Receive_PurchaseProduct(purchase());
        assertError(answer("OnPurchaseResult", id), IAPProtocol.CISIAPRetCode.PurchaseCancel.getValue(), 4001);
    }

    private CISShareContent image(int bytes, Double maxPhotoSize) throws Exception {
        CISShareContent content = new CISShareContent();
        File file = folder.newFile();
        // The file holds the given number of zero bytes. A null maxPhotoSize leaves extra unset,
        // so there is no size limit.
        Files.write(file.toPath(), new byte[bytes]);
        content.imagePath = file.getPath();
        content.title = "title";
        if (maxPhotoSize != null) {
            content.extra = new HashMap();
            content.extra.put("maxPhotoSize", maxPhotoSize);
        }
        return content;
    }

    @Test
    public void supportedTypesAndImageShareToQQAndQZone() throws Exception {
        SocialProtocol.ISocialProtocol social = SocialProtocol.Handlers.get(PROTOCOL);
        JSONObject types = properties(social.Receive_GetSupportedSocialTypes());
        // Two social types are supported, and QQ offers only Image sharing.
        assertEquals(2, types.getJSONObject("result").getJSONArray("data").length());
        JSONObject shares = properties(social.Receive_GetSupportedShareTypes(CISSocialType.QQ));
        assertEquals("[\"Image\"]", shares.getJSONObject("result").getJSONArray("data").toString());

        YSDKApi.installedPlatforms.add(ePlatform.QQ);
        for (CISSocialType type : new CISSocialType[] {CISSocialType.QQ, CISSocialType.QZone}) {
            long id = request();
            // A 100-byte image with no limit, shared to QQ or to QZone, succeeds once QQ is
            // installed.
            social.Receive_ShareContent(type, CISShareType.Image, image(100, null));
            JSONObject result = answer("ShareContentResult", id);
            assertTrue(result.getBoolean("success"));
            assertEquals("Success", result.getString("data"));
        }
    }

    @Test
    public void shareErrorsStopTheShareAndLargeImagesAreCompressedFirst() throws Exception {
        SocialProtocol.ISocialProtocol social = SocialProtocol.Handlers.get(PROTOCOL);
        long id = request();
        social.Receive_ShareContent(CISSocialType.WeChat, CISShareType.Image, image(100, null));
        // WeChat is not a supported target, so the share is answered NotSupported with type 1.
        assertError(answer("ShareContentResult", id), SocialProtocol.CISSocialRetCode.NotSupported.getValue(), 1);

        id = request();
        // QQ with a share type other than Image also answers NotSupported with type 1.
        social.Receive_ShareContent(CISSocialType.QQ, CISShareType.Text, image(100, null));
        assertError(answer("ShareContentResult", id), SocialProtocol.CISSocialRetCode.NotSupported.getValue(), 1);

        // Not installed: answered, and the image is not even prepared for sharing.
        File compressed = new File(activity.getExternalCacheDir(), "compress_output.jpg");
        // The old compressed output is deleted first, so its presence later can only come from
        // this test.
        compressed.delete();
        id = request();
        // The 5000-byte image is over its 4000 limit, but QQ is not installed. The share fails
        // before compression, so the output file is never written.
        social.Receive_ShareContent(CISSocialType.QQ, CISShareType.Image, image(5000, 4000.0));
        assertError(answer("ShareContentResult", id), SocialProtocol.CISSocialRetCode.AppNotInstalled.getValue(), 0);
        assertFalse(compressed.exists());

        YSDKApi.installedPlatforms.add(ePlatform.QQ);
        id = request();
        social.Receive_ShareContent(CISSocialType.QQ, CISShareType.Image, image(5000, 4000.0));
        assertTrue(answer("ShareContentResult", id).getBoolean("success"));
        // Once QQ is installed, the image is compressed into the cache file, which ends up no
        // larger than the limit and not empty.
        assertTrue(compressed.length() > 0 && compressed.length() <= 4000);

        id = request();
        // A limit of 1 byte cannot be met, so the share answers Failed with type 2.
        social.Receive_ShareContent(CISSocialType.QQ, CISShareType.Image, image(5000, 1.0));
        assertError(answer("ShareContentResult", id), SocialProtocol.CISSocialRetCode.Failed.getValue(), 2);
    }

    @Test
    public void antiAddictionDialogReportsAndItsOkSendsTipsOrExit() throws Exception {
        String[] types = {"Tips", "Exit"};
        // Type 1 arrives through the time-limit notice and expects "Tips"; type 2 arrives through
        // the login-limit notice and expects "Exit".
        for (int type = 1; type <= 2; type++) {
            AntiAddictRet ret = new AntiAddictRet();
            ret.type = type;
            ret.title = "Time limit";
            ret.content = "Play time is over";
            if (type == 1) {
                YSDKApi.antiAddictListener.onTimeLimitNotify(ret);
            } else {
                YSDKApi.antiAddictListener.onLoginLimitNotify(ret);
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // The dialog cannot be cancelled, so only its OK button closes it.
            assertFalse(shadowOf(dialog).isCancelable());
            assertSame(ret, YSDKApi.reportedAntiAddict);

            // The message is sent only after OK is clicked and the looper runs; before that,
            // nothing reaches Unity.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject sent = lastSent();
            assertEquals("AntiAddictionMessage", sent.getString("Action"));
            JSONObject msg = sent.getJSONObject("Properties").getJSONObject("msg");
            assertEquals(types[type - 1], msg.getString("type"));
            assertEquals("Play time is over", msg.getString("content"));
        }

        AntiAddictRet other = new AntiAddictRet();
        // A nonzero ret shows no dialog and is not reported, so reportedAntiAddict still holds the
        // previous result.
        other.ret = 1;
        YSDKApi.antiAddictListener.onTimeLimitNotify(other);
        assertNotSame(other, YSDKApi.reportedAntiAddict);
    }

    @Test
    public void crashReportCallbacksAnswerNoExtraData() {
        // The crash report asks for extra data, and the plug-in gives an empty array and a null
        // message.
        assertEquals(0, YSDKApi.buglyListener.OnCrashExtDataNotify().length);
        assertNull(YSDKApi.buglyListener.OnCrashExtMessageNotify());
    }
}
