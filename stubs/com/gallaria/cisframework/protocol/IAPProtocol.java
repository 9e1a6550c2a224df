// Stand-in for the CIS framework's IAP protocol: the handler interface that a plug-in implements,
// the registry of handlers, the purchase data and the builders of its messages to Unity.
package com.gallaria.cisframework.protocol;

import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.Defines;

import java.util.HashMap;
import java.util.Map;

public class IAPProtocol {
    public static final String PROTOCOL = "IAP";
    public static final Map<String, IIAPProtocol> Handlers = new HashMap<>();

    public interface IIAPProtocol {
        void Receive_SDKInit(HashMap extra, Defines.ProtocolCategory category);

        CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category);

        void Receive_PurchaseProduct(PurchaseRequest request);

        void Receive_ConfirmPurchase(TransactionInfo transactionInfo);

        void Receive_RestorePurchase();
    }

    public enum IAPSDKEnum { YSDKIAPSDKInfo }

    public enum CISIAPRetCode {
        PurchaseFailed, PurchaseCancel;

        public int getValue() {
            return ordinal() + 1;
        }
    }

    public static class PurchaseRequest {
        public String sku;
        public String name;
        public String desc;
        public double price;
        public String cisOrderID;
        public HashMap extra;
    }

    public static class TransactionInfo {
        public PurchaseRequest purchaseRequest;
    }

    public static void RegisterProtocol(String name, IIAPProtocol impl) {
        Handlers.put(name, impl);
    }

    public static void Send_SDKInitResult(String sdkId, boolean success, HashMap extra) {
        CISApiDispatcher.SendMessage(CISApiMessage.create(PROTOCOL, "SDKInitResult").putProperty("sdkId", sdkId).putProperty("success", success).putProperty("extra", extra));
    }

    public static void Send_OnPurchaseResult(APIResult result) {
        CISApiDispatcher.SendMessage(CISApiMessage.create(PROTOCOL, "OnPurchaseResult").putProperty("result", result));
    }

    public static CISApiMessage Ret_GetSDKIdRet(String id) {
        return CISApiMessage.create(PROTOCOL, "ret").putProperty("id", id);
    }
}
