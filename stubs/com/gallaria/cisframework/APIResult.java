// Stand-in for the CIS framework's result of a request: success with its data, or an error.
package com.gallaria.cisframework;

public class APIResult {
    public boolean success;
    public Object data;
    public long code;
    public String msg;
    public int type;

    public static APIResult Success(Object data) {
        APIResult result = new APIResult();
        result.success = true;
        result.data = data;
        return result;
    }

    public static APIResult Error(long code, String msg, int type) {
        APIResult result = new APIResult();
        result.code = code;
        result.msg = msg;
        result.type = type;
        return result;
    }
}
