package com.dalvovel.banxue;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 微信登录插件：用微信 SDK 拉起微信授权，把 code 交回网页。
 *
 * 流程：网页调 login() → 插件拉起微信 App → 用户授权 → 结果交给
 * handleResp 静态方法 → resolve 给网页。
 *
 * 等待中的回调存在静态变量里，供 handleResp 取用。
 */
@CapacitorPlugin(name = "WechatLogin")
public class WechatLoginPlugin extends Plugin {

    /** 微信 API 客户端（用来拉起微信 App） */
    private IWXAPI api;

    /** 等待中的登录回调（静态，供 handleResp 在微信返回后取用） */
    private static PluginCall pendingCall;

    @Override
    public void load() {
        // The app id comes from the wechat_app_id string resource and is used both to create and
        // to register the client.
        String appId = getContext().getString(R.string.wechat_app_id);
        api = WXAPIFactory.createWXAPI(getContext(), appId, true);
        api.registerApp(appId);
    }

    @PluginMethod
    public void login(PluginCall call) {
        // pendingCall is static, so only one login can be in flight across all plugin instances.
        if (pendingCall != null) {
            call.reject("微信登录正在进行，请稍候");
            return;
        }
        if (api == null) {
            call.reject("微信 SDK 未初始化");
            return;
        }
        if (!api.isWXAppInstalled()) {
            call.reject("未安装微信，请先安装微信");
            return;
        }

        // Stored before sendReq so the call is already waiting when the result comes back.
        pendingCall = call;

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A fresh random state per request; it is handed back to the page in the result.
        req.state = UUID.randomUUID().toString();
        boolean sent = api.sendReq(req);
        if (!sent) {
            // Cleared on failure, or every later login would be rejected as already in progress.
            pendingCall = null;
            call.reject("拉起微信失败，请重试");
        }
    }

    // Back from WeChat with no answer (e.g. via the task switcher): the login is over.
    @Override
    protected void handleOnResume() {
        if (pendingCall != null) pendingCall.reject("微信登录已取消");
        pendingCall = null;
    }

    /**
     * 微信授权结果回到这里。
     * 拿到 code 后 resolve 给网页；用户取消/失败则 reject 并附带微信返回的 errStr。
     */
    public static void handleResp(SendAuth.Resp resp) {
        // Taken and cleared first so a repeated response cannot settle the same call twice; a
        // response with no waiting call is dropped.
        PluginCall call = pendingCall;
        pendingCall = null;
        if (call == null) return;

        // errCode 0 with a missing or empty code still counts as a failure.
        if (resp.errCode == 0 && resp.code != null && !resp.code.isEmpty()) {
            JSObject ret = new JSObject();
            ret.put("code", resp.code);
            ret.put("state", resp.state == null ? "" : resp.state);
            call.resolve(ret);
            return;
        }

        String errStr = resp.errStr;
        String message = (errStr == null || errStr.isEmpty())
            ? ("微信登录失败（错误码 " + resp.errCode + "）")
            : errStr;
        call.reject(message);
    }
}
