// Stand-in for the YSDK platform's relation result; the plug-in reads none of its fields.
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
