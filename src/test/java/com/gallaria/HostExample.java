/*
 * Shows, as a Robolectric test, the order a host drives both plug-ins in: each plug-in gets
 * onCreate with the application before any activity callback, then onActivityCreated and
 * onActivityResumed with the same set-up Activity. The ad plug-in is then initialised and asked to
 * load and show, with the main looper idled after each step so that posted callbacks run. Last
 * come the login and purchase requests, sent straight to the handlers that CISYSDK registered
 * under "com.gallaria.ysdk". Each of these requests first gets its own MessageId in the shared
 * message context.
 */
package com.gallaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.Defines.ProtocolCategory;
import com.gallaria.cisframework.protocol.IAPProtocol;
import com.gallaria.cisframework.protocol.LoginProtocol;
import com.gallaria.gdt.CISGDTAd;
import com.gallaria.ysdk.CISYSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

/**
 * The host's part, as the game's CIS framework and Unity do it: creates the plug-ins, runs their
 * lifecycle and relays a few of Unity's requests; each "Unity <-" line is what Unity receives.
 * Run it with: mvn -B -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private static void host(String step) {
        System.out.println("Host -> " + step);
    }

    @Test
    public void run() {
        Application application = RuntimeEnvironment.getApplication();
        // setup() takes the Activity through create, start and resume, so the plug-ins receive an
        // Activity that is already showing.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();

        host("plug-ins created, onCreate and activity callbacks");
        CISGDTAd gdt = new CISGDTAd();
        CISYSDK ysdk = new CISYSDK();
        gdt.onCreate(application);
        // onCreate runs for both plug-ins before any activity callback, which is the same order
        // that CISYSDKTest.setUp uses.
        ysdk.onCreate(application);
        gdt.onActivityCreated(activity);
        ysdk.onActivityCreated(activity);
        gdt.onActivityResumed(activity);
        ysdk.onActivityResumed(activity);

        host("CISGDTAd.Init, LoadAd(\"reward\")");
        // Init makes a current instance and registers it; from here on, getInst() returns that
        // instance rather than the gdt object created above.
        CISGDTAd.Init("1200000000", activity);
        CISGDTAd.getInst().LoadAd("reward");
        // Idling the main looper runs the ad's queued callbacks, so the load answer is sent before
        // ShowAd is called.
        shadowOf(Looper.getMainLooper()).idle();
        host("CISGDTAd.ShowAd()");
        CISGDTAd.getInst().ShowAd();
        shadowOf(Looper.getMainLooper()).idle();

        host("Login SDKInit (message 1)");
        // The handler reads the request id from this shared context, so the id must be set before
        // each call for the answer to carry it.
        CISApiDispatcher.MsgCtx().MessageId = 1L;
        // This entry is only there because ysdk.onActivityCreated registered the handlers; without
        // that call, get returns null.
        LoginProtocol.ILoginProtocol login = LoginProtocol.Handlers.get("com.gallaria.ysdk");
        // SDKInit is sent with no data.
        login.Receive_SDKInit(null, ProtocolCategory.Login);
        host("Login LoginRequest as guest (message 2)");
        CISApiDispatcher.MsgCtx().MessageId = 2L;
        HashMap<String, Object> guest = new HashMap<>();
        guest.put("ysdk_platform", "guest");
        // Guest login needs no installed app, so it works even though no platform was added.
        login.Receive_LoginRequest(guest);

        host("IAP PurchaseProduct (message 3)");
        CISApiDispatcher.MsgCtx().MessageId = 3L;
        IAPProtocol.PurchaseRequest purchase = new IAPProtocol.PurchaseRequest();
        purchase.sku = "gems_60";
        purchase.name = "60 gems";
        purchase.desc = "A bag of gems";
        purchase.price = 6.0;
        purchase.cisOrderID = "order-1";
        IAPProtocol.Handlers.get("com.gallaria.ysdk").Receive_PurchaseProduct(purchase);
    }
}
