/*
 * Checks the order string on the calling thread, runs the blocking Alipay payment on a worker
 * thread, and turns the map the SDK returns into a result with a status and a memo copy.
 */
package com.dalvovel.banxue;

import com.alipay.sdk.app.PayTask;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 支付宝 SDK 支付插件（App 支付）。
 *
 * 流程：JS 侧传入完整 orderString，调本插件 pay({orderString})，
 * 本插件在后台线程用 PayTask(Activity).payV2 拉起支付，结果 resolve 给 JS。
 * 支付返回后一律 resolve（带 resultStatus），只有拉起失败才 reject。
 */
@CapacitorPlugin(name = "Alipay")
public class AlipayPlugin extends Plugin {

    /**
     * One worker thread, so overlapping pay calls run one after another, each waiting until the
     * previous payV2 returns.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @PluginMethod
    public void pay(final PluginCall call) {
        final String orderString = call.getString("orderString");
        // Whitespace-only strings are rejected too, but a valid string is sent untrimmed.
        if (orderString == null || orderString.trim().isEmpty()) {
            call.reject("缺少 orderString", "MISSING_ORDER_STRING");
            return;
        }

        // 拉支付宝要阻塞直到支付结束，丢到后台线程，别占主线程。
        executor.execute(() -> {
            Map<String, String> result;
            try {
                // PayTask 绑定当前 Activity。
                PayTask alipay = new PayTask(getActivity());
                result = alipay.payV2(orderString, true);
            } catch (Exception e) {
                // Falls back to the exception's class name when it has no message.
                call.reject("拉起支付宝失败：" + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage()),
                    "ALIPAY_LAUNCH_FAILED");
                return;
            }

            // A null map still resolves, giving resultStatus "" and an empty memo.
            String resultStatus = (result == null) ? null : result.get("resultStatus");
            JSObject memo = new JSObject();
            if (result != null) {
                for (Map.Entry<String, String> entry : result.entrySet()) {
                    // Copies every SDK key as is, so memo repeats resultStatus alongside the other
                    // fields.
                    memo.put(entry.getKey(), entry.getValue());
                }
            }

            JSObject ret = new JSObject();
            ret.put("resultStatus", resultStatus == null ? "" : resultStatus);
            ret.put("memo", memo);
            // 一律 resolve，由 JS 按 resultStatus 判断结果。
            call.resolve(ret);
        });
    }
}
