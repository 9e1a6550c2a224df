// Stand-in for the CIS framework's shared definitions.
package com.gallaria.cisframework;

public class Defines {
    public enum ProtocolCategory {
        Login, IAP, Social;

        public static ProtocolCategory fromInteger(int value) {
            return values()[value];
        }
    }

    public enum APICommonError {
        ParamMissing, ParamInvalid, OperationFailed;

        public int getValue() {
            return ordinal() + 1;
        }
    }
}
