// Stand-in for the CIS framework's dispatcher, which loads the plug-ins in the game: it keeps the
// registered protocol handlers and the request being handled, and sends messages to Unity as JSON.
package com.gallaria.cisframework;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class CISApiDispatcher {
    public static final Map<String, CISApiProtocol> Protocols = new HashMap<>();
    private static final MsgContext s_msgCtx = new MsgContext();
    private static Long s_nextSendMsgId;

    public interface CISApiProtocol {
        void processMessage(String action, CISApiMessage message);

        CISApiMessage processMessageCall(String action, CISApiMessage message);
    }

    public static class MsgContext {
        public Long MessageId;
    }

    public static class CISApiMessage {
        public String Protocol;
        public String Action;
        public Long MessageId;
        public final Map<String, Object> Properties = new HashMap<>();

        public static CISApiMessage create(String protocol, String action) {
            CISApiMessage message = new CISApiMessage();
            message.Protocol = protocol;
            message.Action = action;
            return message;
        }

        /** A null value is left out. */
        public CISApiMessage putProperty(String key, Object value) {
            if (value != null) {
                Properties.put(key, value);
            }
            return this;
        }

        public <T> T getProperty(String key, Class<T> type) {
            return type.cast(Properties.get(key));
        }

        public String getPropertyString(String key) {
            return getProperty(key, String.class);
        }

        public int getPropertyInt(String key) {
            return getProperty(key, Number.class).intValue();
        }
    }

    public static void RegisterProtocol(String name, CISApiProtocol protocol) {
        Protocols.put(name, protocol);
    }

    public static MsgContext MsgCtx() {
        return s_msgCtx;
    }

    /** The next message sent answers the request with this id. */
    public static void SetNextSendMsgId(Long id) {
        s_nextSendMsgId = id;
    }

    public static void SendMessage(CISApiMessage message) {
        message.MessageId = s_nextSendMsgId;
        s_nextSendMsgId = null;
        UnityPlayer.UnitySendMessage("CISApiDispatcher", "OnApiMessage", CISApplication.JSONEncode(message));
    }
}
