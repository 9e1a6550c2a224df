// Stand-in for the CIS framework's Social protocol: the handler interface that a plug-in implements,
// the registry of handlers, the share data and the builders of its messages to Unity.
package com.gallaria.cisframework.protocol;

import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.Defines;

import java.util.HashMap;
import java.util.Map;

public class SocialProtocol {
    public static final String PROTOCOL = "Social";
    public static final Map<String, ISocialProtocol> Handlers = new HashMap<>();

    public interface ISocialProtocol {
        void Receive_SDKInit(HashMap extra, Defines.ProtocolCategory category);

        CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category);

        CISApiMessage Receive_GetSupportedSocialTypes();

        CISApiMessage Receive_GetSupportedShareTypes(CISSocialType socialType);

        void Receive_ShareContent(CISSocialType socialType, CISShareType shareType, CISShareContent content);
    }

    public enum SocialSDKEnum { YSDKSocialSDKInfo }

    public enum CISSocialType { QQ, QZone, WeChat }

    public enum CISShareType { Image, Text }

    public enum CISSocialRetCode {
        Success, Failed, NotSupported, AppNotInstalled;

        public int getValue() {
            return ordinal();
        }
    }

    public static class CISShareContent {
        public String title;
        public String text;
        public String site;
        public String imagePath;
        public HashMap extra;
    }

    public static void RegisterProtocol(String name, ISocialProtocol impl) {
        Handlers.put(name, impl);
    }

    public static void Send_SDKInitResult(String sdkId, boolean success, HashMap extra) {
        CISApiDispatcher.SendMessage(CISApiMessage.create(PROTOCOL, "SDKInitResult").putProperty("sdkId", sdkId).putProperty("success", success).putProperty("extra", extra));
    }

    public static void Send_ShareContentResult(APIResult result) {
        CISApiDispatcher.SendMessage(CISApiMessage.create(PROTOCOL, "ShareContentResult").putProperty("result", result));
    }

    public static CISApiMessage Ret_GetSDKIdRet(String id) {
        return CISApiMessage.create(PROTOCOL, "ret").putProperty("id", id);
    }

    public static CISApiMessage Ret_GetSupportedSocialTypesRet(APIResult result) {
        return CISApiMessage.create(PROTOCOL, "ret").putProperty("result", result);
    }

    public static CISApiMessage Ret_GetSupportedShareTypesRet(APIResult result) {
        return CISApiMessage.create(PROTOCOL, "ret").putProperty("result", result);
    }
}
