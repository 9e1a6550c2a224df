// Stand-in for the CIS framework's Login protocol: the handler interfaces that a plug-in implements,
// the registry of handlers, the data it sends and the builders of its messages to Unity.
package com.gallaria.cisframework.protocol;

import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.Defines;

import java.util.HashMap;
import java.util.Map;

public class LoginProtocol {
    public static final String PROTOCOL = "Login";
    public static final Map<String, ILoginProtocol> Handlers = new HashMap<>();

    public interface ILoginProtocol {
        void Receive_SDKInit(HashMap extra, Defines.ProtocolCategory category);

        CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category);

        void Receive_LoginRequest(HashMap extraData);

        void Receive_Logout();

        CISApiMessage Receive_GetLoginUserData(HashMap extraData);
    }

    public interface ISDKConfigProtocol {
        CISApiMessage Receive_GetSDKConfig(String key);

        void Receive_SetSDKConfig(HashMap<String, String> config);
    }

    public interface ILoginExtProtocol {
        void Receive_AntiAddictionConfirm(HashMap extraData);

        void Receive_ReportUserInfo(HashMap userinfo);
    }

    public interface IRealNameExtProtocol {
        void Receive_RequestRealNameVerify();

        void Receive_GetRealNameUserInfo();

        void Receive_NotifyUserAgreed();
    }

    public enum LoginSDKEnum { YsdkLoginSDKInfo }

    public enum CISAntiAddictionMsgType { Tips, Exit }

    public enum CISLoginRetCode {
        SDK_AUTH_FAILED;

        public int getValue() {
            return ordinal() + 1;
        }
    }

    public static class CISLoginUserData {
        public String ptype;
        public String userid;
        public String token;
        public String username;
        public String provider;
        public HashMap<String, String> extra;
    }

    public static class CISAntiAddictionMsg {
        public String title;
        public String content;
        public LoginSDKEnum sdk;
        public CISAntiAddictionMsgType type;
    }

    public static void RegisterProtocol(String name, ILoginProtocol impl) {
        Handlers.put(name, impl);
    }

    public static void Send_SDKInitResult(String sdkId, boolean success, HashMap extra) {
        CISApiDispatcher.SendMessage(CISApiMessage.create(PROTOCOL, "SDKInitResult").putProperty("sdkId", sdkId).putProperty("success", success).putProperty("extra", extra));
    }

    public static void Send_LoginRequestResult(APIResult result) {
        CISApiDispatcher.SendMessage(CISApiMessage.create(PROTOCOL, "LoginRequestResult").putProperty("result", result));
    }

    public static void Send_AntiAddictionMessage(CISAntiAddictionMsg msg) {
        CISApiDispatcher.SendMessage(CISApiMessage.create(PROTOCOL, "AntiAddictionMessage").putProperty("msg", msg));
    }

    public static CISApiMessage Ret_GetSDKIdRet(String id) {
        return CISApiMessage.create(PROTOCOL, "ret").putProperty("id", id);
    }

    public static CISApiMessage Ret_GetLoginUserDataRet(APIResult result) {
        return CISApiMessage.create(PROTOCOL, "ret").putProperty("result", result);
    }

    public static CISApiMessage Ret_GetSDKConfigRet(String value) {
        return CISApiMessage.create(PROTOCOL, "ret").putProperty("value", value);
    }
}
