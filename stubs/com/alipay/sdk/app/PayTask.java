// Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask; the served SDK waits on the
// Alipay app or its pay page). There is no Alipay app here, so every payment comes back unpaid
// (resultStatus 4000, memo: Alipay not installed), unless a test sets another answer with setAnswer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PayTask {
    /** The order strings handed to payV2, in order. */
    public static final List<String> orders = Collections.synchronizedList(new ArrayList<String>());
    private static Map<String, String> answer;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests: the result map the next payments answer with (keys resultStatus, result, memo); null resets to unpaid. */
    public static synchronized void setAnswer(Map<String, String> result) {
        answer = result == null ? null : new LinkedHashMap<>(result);
    }

    /**
     * Answers at once without blocking or showing anything; showLoading is ignored, unlike the
     * real call, which waits for the payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        orders.add(orderInfo);
        synchronized (PayTask.class) {
            if (answer != null) return new LinkedHashMap<>(answer);
        }
        Map<String, String> result = new LinkedHashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "未安装支付宝: the Alipay app is not installed, the order was not paid");
        return result;
    }
}
