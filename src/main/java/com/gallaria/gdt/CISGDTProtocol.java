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
    public static String PROTOCOL = "com.gallaria.gdt";

    public void Log(String tag) {
        Log.d("CISGDT", tag);
    }

    /**
     * Handles actions that need no reply. Unknown actions are ignored. Any exception from a
     * property read or a handler is logged and swallowed, so the caller never sees it.
     */
    public final void processMessage(String action, CISApiMessage message) {
        int c = -1;
        try {
            // match the action by its string hash, then confirm with equals
            int hashCode = action.hashCode();
            // Each hash constant must belong to the exact action string compared next to it, so
            // renaming an action means changing both.
            if (hashCode != -1786157023) {
                if (hashCode != -1628275638) {
                    if (hashCode == 1607874072 && action.equals("LoadVideoAd")) {
                        c = 1;
                    }
                } else if (action.equals("SDKInit")) {
                    c = 0;
                }
            } else if (action.equals("ShowVideoAd")) {
                c = 2;
            }
            // c stays -1 for any other action, including one whose hash matches but whose text
            // differs.
            switch (c) {
                case 0:
                    Receive_SDKInit(message.getProperty("data", HashMap.class));
                    return;
                case 1:
                    Receive_LoadVideoAd(message.getPropertyString("placement"));
                    return;
                case 2:
                    Receive_ShowVideoAd(message.getPropertyString("placement"));
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            Log.e(message.Protocol, "ProcessMsg - " + action + "\n " + e);
            e.printStackTrace();
        }
    }

    /**
     * Handles actions that return a reply. Returns null for an unknown action or when a handler
     * throws.
     */
    public final CISApiMessage processMessageCall(String action, CISApiMessage message) {
        int c = -1;
        try {
            int hashCode = action.hashCode();
            if (hashCode != 1219775663) {
                if (hashCode == 2028774751 && action.equals("GetSDKId")) {
                    c = 0;
                }
            } else if (action.equals("IsVideoAdReady")) {
                c = 1;
            }
            if (c == 0) {
                // category arrives as an int and is converted by ProtocolCategory.fromInteger
                // before dispatch.
                return Receive_GetSDKId(ProtocolCategory.fromInteger(message.getPropertyInt("category")));
            }
            if (c == 1) {
                return Receive_IsVideoAdReady(message.getPropertyString("placement"));
            }
        } catch (Exception e) {
            Log.e(message.Protocol, "ProcessMsg - " + action + "\n " + e);
            e.printStackTrace();
            return null;
        }
        return null;
    }

    abstract CISApiMessage Receive_GetSDKId(ProtocolCategory category);

    abstract CISApiMessage Receive_IsVideoAdReady(String str);

    abstract void Receive_LoadVideoAd(String str);

    abstract void Receive_SDKInit(HashMap hashMap);

    abstract void Receive_ShowVideoAd(String str);

    /**
     * A null sdkId or extra is left out of the message rather than sent as null.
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

    /**
     * Both reply builders use the action "ret" and differ only in their property key.
     */
    public CISApiMessage Ret_GetSDKIdRet(String id) {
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
