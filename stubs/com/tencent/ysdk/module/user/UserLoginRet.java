// Stand-in for the YSDK platform's sign-in result and record.
package com.tencent.ysdk.module.user;

import java.util.ArrayList;
import java.util.List;

public class UserLoginRet {
    public int flag;
    public String msg;
    public int platform;
    public String open_id;
    public String nick_name;
    public String pf;
    public String pf_key;
    public final List<UserToken> token = new ArrayList<>();

    public static class UserToken {
        public int type;
        public String value;
    }

    /** A type that the record lacks gives a token with no value. */
    public UserToken getTokenByType(int type) {
        for (UserToken t : token) {
            if (t.type == type) {
                return t;
            }
        }
        return new UserToken();
    }
}
