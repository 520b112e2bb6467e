/*
 * Receives WeChat's reply, decodes it through the SDK and forwards only authorization responses to
 * the login plugin, then closes at once without showing anything.
 */
package com.dalvovel.banxue.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dalvovel.banxue.R;
import com.dalvovel.banxue.WechatLoginPlugin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** 微信授权后由微信拉起，把结果交给 WechatLoginPlugin.handleResp。 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id must match the one the plugin registered; the true argument is the
        // checkSignature flag.
        WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id), true).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {}

    @Override
    public void onResp(BaseResp resp) {
        // Any other response type is dropped.
        if (resp instanceof SendAuth.Resp) {
            WechatLoginPlugin.handleResp((SendAuth.Resp) resp);
        }
    }
}
