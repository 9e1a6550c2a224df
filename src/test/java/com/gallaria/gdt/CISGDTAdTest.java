/*
 * Drives the rewarded video ad plug-in through loading, showing, expiry and the ad service's error
 * codes, and checks what it reports to Unity. Load and show answers go to the GDTAdCISBinding
 * object through UnityPlayer, whose Received list is static. For that reason setUp clears the list
 * and calls Init again before each test. The ad's answers arrive only once the main looper runs,
 * so binding() idles the looper before it reads the list. The last tests reach the same instance
 * through the dispatcher's protocol map, and check that onCreate starts the SDK only when the
 * settings hold an AppId for the class.
 */
package com.gallaria.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.comm.util.AdError;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CISGDTAdTest {
    /**
     * The instance that Init made current for this test.
     */
    private CISGDTAd ad;

    @Before
    public void setUp() {
        // Received is shared by every test, so it is cleared here, before Init can add anything to
        // it.
        UnityPlayer.Received.clear();
        // Each test calls Init with a newly set-up Activity and then takes the instance from
        // getInst(), never from a constructor.
        CISGDTAd.Init("1200000000", Robolectric.buildActivity(Activity.class).setup().get());
        ad = CISGDTAd.getInst();
    }

    /** What GDTAdCISBinding received, as "method arg", after the ad service's callbacks ran. */
    private static List<String> binding() {
        // Without this idle, answers still waiting on the looper would be missing from the list.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        for (String[] call : UnityPlayer.Received) {
            // Each entry holds the receiving object, the method and the argument, and messages to
            // other objects are left out. For example, {"GDTAdCISBinding", "VideoAdLoad", "true"}
            // becomes "VideoAdLoad true".
            if (call[0].equals("GDTAdCISBinding")) {
                calls.add(call[1] + " " + call[2]);
            }
        }
        return calls;
    }

    @Test
    public void loadThenShowAnswersLoadShowAndRewardedFinish() {
        ad.LoadAd("placement-1");
        assertEquals(Arrays.asList("VideoAdLoad true"), binding());
        assertTrue(ad.isVideoReady());

        ad.ShowAd();
        // VideoAdShow carries an empty argument, hence the trailing space; a finished show answers
        // VideoAdFinish true.
        assertEquals(Arrays.asList("VideoAdLoad true", "VideoAdShow ", "VideoAdFinish true"), binding());
        assertFalse("a shown ad is dropped", ad.isVideoReady());
    }

    @Test
    public void loadWhileLoadingOrReadyStartsNoSecondRequest() {
        ad.LoadAd("placement-1");
        // The second call comes while the first load is still waiting on the looper. The third
        // call, after the idle, comes when the ad is already ready. Neither call adds a second
        // VideoAdLoad.
        ad.LoadAd("placement-1");
        binding();
        ad.LoadAd("placement-1");
        assertEquals(Arrays.asList("VideoAdLoad true"), binding());
    }

    @Test
    public void expiredAdIsDroppedAndLoadedAgain() {
        ad.LoadAd("placement-1");
        binding();
        // Moving the looper clock on by RewardVideoAD.VALID_MS lets the ad expire, so the next
        // LoadAd starts a new request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardVideoAD.VALID_MS));
        assertFalse(ad.isVideoReady());
        ad.LoadAd("placement-1");
        assertEquals(Arrays.asList("VideoAdLoad true", "VideoAdLoad true"), binding());
    }

    @Test
    public void showWithNoAdAnswersFailedFinishAndKeepsALoadUnderWay() {
        // The first ShowAd finds no ad at all, and the second finds only a load under way. Both
        // are answered with VideoAdFinish false before the load's result, and the load still
        // completes.
        ad.ShowAd();
        ad.LoadAd("placement-1");
        ad.ShowAd();
        assertEquals(Arrays.asList("VideoAdFinish false", "VideoAdFinish false", "VideoAdLoad true"), binding());
        assertTrue(ad.isVideoReady());
    }

    @Test
    public void errorsAnswerAndClearStateAsListed() {
        // 5004: the load fails, the ad is dropped and a new load may start.
        ad.LoadAd("placement-1");
        binding();
        // onError is called directly, in the way the ad service reports an error.
        ad.onError(new AdError(5004, "no fill"));
        assertFalse(ad.isVideoReady());
        ad.LoadAd("placement-1");
        // The failed load answers VideoAdLoad false, and the ad is cleared so that the next LoadAd
        // starts a new request.
        assertEquals(Arrays.asList("VideoAdLoad true", "VideoAdLoad false", "VideoAdLoad true"), binding());
        UnityPlayer.Received.clear();

        // 4014 only answers: the ready ad stays.
        ad.onError(new AdError(4014, "not ready"));
        // With no show under way, 4014 answers a failed finish but leaves the ready ad in place.
        assertEquals(Arrays.asList("VideoAdFinish false"), binding());
        assertTrue(ad.isVideoReady());

        // 5003 or 4014 while showing: the show fails and a new load may start before the ad closes.
        for (int code : new int[] {5003, 4014}) {
            // Each turn shows the ready ad left by the previous step, fails it with the code, and
            // loads again before any close.
            UnityPlayer.Received.clear();
            ad.ShowAd();
            ad.onError(new AdError(code, "show failed"));
            ad.LoadAd("placement-1");
            List<String> calls = binding();
            // Only the first and last answers are checked, so any answers that come between them
            // do not matter.
            assertEquals("VideoAdFinish false", calls.get(0));
            assertEquals("VideoAdLoad true", calls.get(calls.size() - 1));
        }

        // An unlisted code is only logged, unless it fails a load under way.
        UnityPlayer.Received.clear();
        // With no load under way, 6000 sends nothing to Unity.
        ad.onError(new AdError(6000, "other"));
        assertTrue(binding().isEmpty());
        // This show uses up the ready ad, so the LoadAd below starts a new request that the 6000
        // error can fail.
        ad.ShowAd();
        binding();
        UnityPlayer.Received.clear();
        ad.LoadAd("placement-1");
        ad.onError(new AdError(6000, "network"));
        assertEquals("VideoAdLoad false", binding().get(0));
    }

    @Test
    public void protocolMessagesReachTheInstanceThatInitRegistered() throws Exception {
        // Init registered the ad itself as the protocol handler.
        CISApiDispatcher.CISApiProtocol handler = CISApiDispatcher.Protocols.get(CISGDTProtocol.PROTOCOL);
        assertSame(ad, handler);

        // The SDKInit answer is read at index 0 without an idle, so it is sent at once and is the
        // first entry after setUp cleared the list.
        handler.processMessage("SDKInit", CISApiMessage.create(CISGDTProtocol.PROTOCOL, "SDKInit").putProperty("data", new HashMap<>()));
        String[] sent = UnityPlayer.Received.get(0);
        JSONObject init = new JSONObject(sent[2]);
        assertEquals("SDKInitResult", init.getString("Action"));
        assertEquals("com.gallaria.gdt", init.getJSONObject("Properties").getString("sdkId"));
        assertTrue(init.getJSONObject("Properties").getBoolean("success"));

        // The same message is used for every action below, and it carries the placement and a
        // category.
        CISApiMessage call = CISApiMessage.create(CISGDTProtocol.PROTOCOL, "call").putProperty("placement", "placement-1").putProperty("category", 0);
        assertEquals("com.gallaria.gdt", handler.processMessageCall("GetSDKId", call).getPropertyString("id"));
        assertEquals(false, handler.processMessageCall("IsVideoAdReady", call).getProperty("ready", Boolean.class));
        handler.processMessage("LoadVideoAd", call);
        assertEquals(Arrays.asList("VideoAdLoad true"), binding());
        assertEquals(true, handler.processMessageCall("IsVideoAdReady", call).getProperty("ready", Boolean.class));
        handler.processMessage("ShowVideoAd", call);
        // Index 2 follows "VideoAdLoad true" and "VideoAdShow ".
        assertEquals("VideoAdFinish true", binding().get(2));

        int received = UnityPlayer.Received.size();
        handler.processMessage("Unknown", call);
        assertNull(handler.processMessageCall("Unknown", call));
        // An unknown action sends nothing to Unity, and as a call it returns null.
        assertEquals(received, UnityPlayer.Received.size());

        // Calling Init again with a null Activity still leaves the map pointing at the current
        // instance.
        CISGDTAd.Init("1200000000", null);
        assertSame(CISGDTAd.getInst(), CISApiDispatcher.Protocols.get(CISGDTProtocol.PROTOCOL));
    }

    @Test
    public void sdkStartsWithTheSettingsAppIdAndLogsAFailureWithout() {
        // The settings are read from cis-config.properties on the test class path, with the key
        // made of the class name and the setting name.
        new CISGDTAd().onCreate(RuntimeEnvironment.getApplication());
        assertEquals("GDTAdSdk start success", lastLog());
        // A subclass has no AppId under its own name in the settings.
        new CISGDTAd() { }.onCreate(RuntimeEnvironment.getApplication());
        assertEquals("GDTAdSdk start failed", lastLog());
    }

    private static String lastLog() {
        // Returns the newest message logged under the CISGDT tag, and fails with an exception if
        // nothing has been logged there.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CISGDT");
        return logs.get(logs.size() - 1).msg;
    }
}
