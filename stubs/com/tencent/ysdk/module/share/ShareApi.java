// Stand-in for the YSDK platform's sharing: answers each share through the registered callback, with
// no service behind it; a share fails when QQ is not installed.
package com.tencent.ysdk.module.share;

import android.graphics.Bitmap;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.share.impl.ShareRet;

public class ShareApi {
    private static final ShareApi s_inst = new ShareApi();
    private ShareCallBack m_callBack;

    public static ShareApi getInstance() {
        return s_inst;
    }

    public void regShareCallBack(ShareCallBack callBack) {
        m_callBack = callBack;
    }

    public void shareToQQFriend(Bitmap image, String title, String desc, String url) {
        share(image);
    }

    public void shareToQZone(Bitmap image, String title, String desc, String url) {
        share(image);
    }

    private void share(Bitmap image) {
        if (image != null && YSDKApi.isPlatformInstalled(ePlatform.QQ)) {
            m_callBack.onSuccess(new ShareRet());
        } else {
            m_callBack.onError(new ShareRet());
        }
    }
}
