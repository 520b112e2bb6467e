/*
 * Launches the app's Capacitor bridge activity with the WeChat login and Alipay plugins
 * registered, so the web layer can call them by name.
 */
package com.dalvovel.banxue;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 在 super.onCreate 之前注册自定义插件
        registerPlugin(WechatLoginPlugin.class);
        // 支付宝 SDK App 支付
        registerPlugin(AlipayPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
