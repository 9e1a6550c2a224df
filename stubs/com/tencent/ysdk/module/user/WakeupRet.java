// Stand-in for the YSDK platform's wake-up result; the plug-in reads none of its fields.
package com.tencent.ysdk.module.user;

public class WakeupRet {
}
