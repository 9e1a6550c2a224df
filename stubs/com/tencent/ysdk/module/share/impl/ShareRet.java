// Stand-in for the YSDK platform's share result; the plug-in reads none of its fields.
package com.tencent.ysdk.module.share.impl;

public class ShareRet {
}
