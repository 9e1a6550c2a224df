// Stand-in for the YSDK platform's payment result.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    public int payState;
    public int errorCode;
    public String msg;
    public int realSaveNum;
    public int payChannel;
    public int provideState;
    public String extendInfo;
}
