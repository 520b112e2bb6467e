/*
 * Drives MainActivity's Capacitor bridge as a page would: call posts a message to the
 * androidBridge interface, and expect looks for the answer in the last script the WebView
 * evaluated. WeChat is faked by adding a com.tencent.mm activity to the shadow package manager and
 * by building WXEntryActivity with reply extras. Answers can come after the call returns, so await
 * idles the main looper and polls.
 */
package com.dalvovel.banxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dalvovel.banxue.wxapi.WXEntryActivity;
import com.getcapacitor.MessageHandler;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setup takes the activity through create, start and resume, and JUnit makes a new instance
     * per test, so each test starts with a fresh activity and counters.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private int callbackId;
    private String sentState;

    @Test
    public void startLoadsBothPluginsAndRegistersWechatClient() {
        assertNotNull(activity.getBridge().getPlugin("WechatLogin"));
        assertNotNull(activity.getBridge().getPlugin("Alipay"));
        // The app id is expected in the first broadcast, which the stub's registerApp sends.
        assertEquals(activity.getString(R.string.wechat_app_id),
            shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getStringExtra("appId"));
    }

    @Test
    public void wechatLoginHandsCodeAndStateToPage() throws Exception {
        installWechat(true);
        // The reply echoes the state sent to WeChat, so the answer must carry both the code and
        // that state.
        expect(wechatAnswers(login(), 0, null, "the-code"), "\"code\":\"the-code\"", sentState);
    }

    @Test
    public void wechatLoginRejections() throws Exception {
        expect(login(), "未安装微信");
        // WeChat is installed but has no launcher filter, so sendReq finds no launch intent and
        // fails.
        installWechat(false);
        expect(login(), "拉起微信失败");
        installWechat(true);
        // This login stays pending, so the next one is rejected as in progress.
        login();
        expect(login(), "正在进行");
        // Discards the pending login's start so that wechatAnswers reads the next one.
        shadowOf(activity.getApplication()).getNextStartedActivity();
        // With no reply, a pause and resume must leave the plugin accepting a new login.
        controller.pause().resume();
        expect(wechatAnswers(login(), -2, "用户取消", null), "用户取消");
        // An empty errStr falls back to the error-code message, and errCode 0 with an empty code
        // still counts as a failure.
        expect(wechatAnswers(login(), -4, "", null), "错误码 -4");
        expect(wechatAnswers(login(), 0, null, ""), "错误码 0");
    }

    @Test
    public void alipayPayResolvesEveryFieldOfTheAnswer() throws Exception {
        // The stub PayTask always answers 6001; memo comes back as a nested object, and an empty
        // result is still sent.
        expect(call("Alipay", "{orderString:'a=1'}"), "\"resultStatus\":\"6001\",\"memo\":{", "用户中途取消", "\"result\":\"\"");
    }

    @Test
    public void alipayPayRejectsMissingOrBlankOrderString() throws Exception {
        expect(call("Alipay", "{}"), "MISSING_ORDER_STRING");
        expect(call("Alipay", "{orderString:' '}"), "MISSING_ORDER_STRING");
    }

    /**
     * Adding the activity makes the package count as installed; only the MAIN/LAUNCHER filter lets
     * getLaunchIntentForPackage find it.
     */
    private void installWechat(boolean launchable) {
        ComponentName main = new ComponentName("com.tencent.mm", "Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        if (launchable) shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private String login() {
        return call("WechatLogin", "{}");
    }

    private String call(String pluginId, String options) {
        // The pre-increment makes the ids call1, call2 and so on; the method is pay for Alipay and
        // login for any other plugin.
        String id = "call" + ++callbackId;
        ((MessageHandler) shadowOf(activity.getBridge().getWebView()).getJavascriptInterface("androidBridge")).postMessage(
            "{callbackId:'" + id + "',pluginId:'" + pluginId + "',methodName:'"
                + (pluginId.equals("Alipay") ? "pay" : "login") + "',options:" + options + "}");
        return id;
    }

    private String wechatAnswers(String id, int errCode, String errStr, String code) throws Exception {
        // Takes the state from the activity that sendReq started, so the reply can echo it as
        // WeChat would.
        sentState = await(() -> shadowOf(activity.getApplication()).getNextStartedActivity()).getStringExtra("state");
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", errCode)
            .putExtra("errStr", errStr).putExtra("code", code).putExtra("state", sentState)).setup();
        return id;
    }

    private void expect(String id, String... parts) throws Exception {
        // Only the newest evaluated script is checked, so the answer for id must be the latest
        // one.
        String js = await(() -> {
            String last = shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript();
            return last != null && last.contains("\"" + id + "\"") ? last : null;
        });
        for (String part : parts) assertTrue(js, js.contains(part));
    }

    private static <T> T await(Supplier<T> poll) throws InterruptedException {
        // 500 rounds with 10 ms sleeps allow roughly five seconds before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = poll.get();
            if (value != null) return value;
            Thread.sleep(10);
        }
        throw new AssertionError("no answer");
    }
}
