/*
 * A pair of method names fixed once by the constructor; nothing here checks them, so a null or
 * unknown name is kept unchanged.
 */
package com.gallaria.ysdk;

/**
 * Names, for one social type, the install check and the share call that CISYSDK.TryShare uses.
 */
public class CISYSDKShareMethodData {
    public final String InstallMethodName;
    public final String ShareMethodName;

    public CISYSDKShareMethodData(String installMethodName, String shareMethodName) {
        InstallMethodName = installMethodName;
        ShareMethodName = shareMethodName;
    }
}
