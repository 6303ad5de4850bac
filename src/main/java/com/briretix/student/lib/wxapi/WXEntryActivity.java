package com.briretix.student.lib.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.pad.WebFragment;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The activity the WeChat app calls back with a share's answer. A picture shared from a page
 * (WebFragment.imageData set) that went through is announced with "share_picture_success", which
 * the pages' fragments turn into the page's callback.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), true);
        if (!api.handleIntent(getIntent(), this)) finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && !"".equals(WebFragment.imageData)) {
            sendBroadcast(new Intent(WebFragment.SHARE_PICTURE_SUCCESS));
        }
        finish();
    }
}
