// Stand-in for the YSDK platform's sign-in platforms.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ(1), WX(2), Guest(3);

    public final int value;

    ePlatform(int value) {
        this.value = value;
    }
}
