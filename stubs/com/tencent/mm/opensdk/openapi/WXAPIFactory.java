// WeChat OpenSDK stand-in, not the real SDK: it talks to com.tencent.mm through plain intents.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    private static final String WECHAT = "com.tencent.mm";

    /**
     * checkSignature is ignored here; the real SDK uses it to verify WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                context.sendBroadcast(new Intent(WECHAT + ".REGISTER_APP").setPackage(WECHAT).putExtra("appId", id));
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return context.getPackageManager().getInstalledPackages(0).stream().anyMatch(p -> WECHAT.equals(p.packageName));
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT);
                if (intent == null) return false;
                // Only SendAuth.Req works here; unlike the real SDK, any other request throws
                // ClassCastException.
                SendAuth.Req auth = (SendAuth.Req) req;
                context.startActivity(intent.putExtra("scope", auth.scope).putExtra("state", auth.state));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("errCode")) return false;
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("errCode", 0);
                resp.errStr = intent.getStringExtra("errStr");
                resp.code = intent.getStringExtra("code");
                resp.state = intent.getStringExtra("state");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
