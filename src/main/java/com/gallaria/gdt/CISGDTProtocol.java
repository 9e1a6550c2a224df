/*
 * Splits framework traffic by action name. processMessage handles actions that need no reply, and
 * processMessageCall handles actions that return a message. Each reads its arguments from message
 * properties and passes them to an abstract Receive_ handler that a subclass implements. Send_
 * methods build event messages and push them through CISApiDispatcher.SendMessage. Ret_ methods
 * build the "ret" replies that processMessageCall hands back.
 */
package com.gallaria.gdt;

import android.util.Log;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.CISApiDispatcher.CISApiProtocol;
import com.gallaria.cisframework.Defines.ProtocolCategory;

import java.util.HashMap;

/**
 * Routes framework messages for protocol "com.gallaria.gdt" to the abstract Receive_ handlers and
 * builds the outgoing messages.
 */
abstract class CISGDTProtocol implements CISApiProtocol {
    /**
     * Names every message built here. CISGDTAd also uses it as its registration key and as the SDK
     * id it reports.
     */
    public static String PROTOCOL = "com.gallaria.gdt";

    public void Log(String msg) {
        Log.d("CISGDT", msg);
    }

    public final void processMessage(String action, CISApiMessage message) {
        try {
            // An unrecognised action falls to default and is ignored without any log.
            switch (action) {
                case "SDKInit":
                    Receive_SDKInit(message.getProperty("data", HashMap.class));
                    return;
                case "LoadVideoAd":
                    Receive_LoadVideoAd(message.getPropertyString("placement"));
                    return;
                case "ShowVideoAd":
                    Receive_ShowVideoAd(message.getPropertyString("placement"));
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            // A failing handler is logged with the message's protocol as the tag, and nothing is
            // sent back.
            Log.e(message.Protocol, "ProcessMsg - " + action + "\n " + e);
            e.printStackTrace();
        }
    }

    public final CISApiMessage processMessageCall(String action, CISApiMessage message) {
        try {
            switch (action) {
                case "GetSDKId":
                    // The category arrives as an int and is converted with
                    // ProtocolCategory.fromInteger before the handler sees it.
                    return Receive_GetSDKId(ProtocolCategory.fromInteger(message.getPropertyInt("category")));
                case "IsVideoAdReady":
                    return Receive_IsVideoAdReady(message.getPropertyString("placement"));
            }
        } catch (Exception e) {
            Log.e(message.Protocol, "ProcessMsg - " + action + "\n " + e);
            e.printStackTrace();
            return null;
        }
        // Null means either an unknown action or a handler exception, so callers must allow for a
        // null reply.
        return null;
    }

    abstract CISApiMessage Receive_GetSDKId(ProtocolCategory category);

    abstract CISApiMessage Receive_IsVideoAdReady(String placement);

    abstract void Receive_LoadVideoAd(String placement);

    abstract void Receive_SDKInit(HashMap extra);

    abstract void Receive_ShowVideoAd(String placement);

    /**
     * success is always set, while sdkId and extra are added only when non-null.
     */
    public void Send_SDKInitResult(String sdkId, boolean success, HashMap extra) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "SDKInitResult");
        if (sdkId != null) {
            message.putProperty("sdkId", sdkId);
        }
        message.putProperty("success", success);
        if (extra != null) {
            message.putProperty("extra", extra);
        }
        CISApiDispatcher.SendMessage(message);
    }

    public void Send_OnVideoAdFinish(boolean success, String placement) {
        // placement is added only when non-null, here and in the two Send_ methods below.
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "OnVideoAdFinish");
        message.putProperty("success", success);
        if (placement != null) {
            message.putProperty("placement", placement);
        }
        CISApiDispatcher.SendMessage(message);
    }

    public void Send_OnVideoAdLoad(boolean success, String placement) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "OnVideoAdLoad");
        message.putProperty("success", success);
        if (placement != null) {
            message.putProperty("placement", placement);
        }
        CISApiDispatcher.SendMessage(message);
    }

    public void Send_OnVideoAdShow(String placement) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "OnVideoAdShow");
        if (placement != null) {
            message.putProperty("placement", placement);
        }
        CISApiDispatcher.SendMessage(message);
    }

    public CISApiMessage Ret_GetSDKIdRet(String id) {
        // Both replies use the action "ret" and differ only in their property: "id" here and
        // "ready" below.
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        if (id != null) {
            message.putProperty("id", id);
        }
        return message;
    }

    public CISApiMessage Ret_IsVideoAdReadyRet(boolean ready) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("ready", ready);
        return message;
    }
}
