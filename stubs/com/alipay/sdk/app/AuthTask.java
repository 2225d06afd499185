// Stand-in for the Alipay SDK's authorisation call (com.alipay.sdk.app.AuthTask; the served SDK waits on
// the Alipay app or its page). There is no Alipay app here, so every authorisation comes back not
// authorised (resultStatus 4000, memo: Alipay not installed), unless a test sets another answer with setAnswer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AuthTask {
    /** The auth strings handed to authV2, in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static Map<String, String> answer;

    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests: the result map the next authorisations answer with (keys resultStatus, result, memo); null resets. */
    public static synchronized void setAnswer(Map<String, String> result) {
        answer = result == null ? null : new LinkedHashMap<>(result);
    }

    /**
     * Returns at once and ignores isShowLoading; the Alipay SDK's authV2 waits for the user's
     * authorisation.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        requests.add(authInfo);
        synchronized (AuthTask.class) {
            if (answer != null) return new LinkedHashMap<>(answer);
        }
        Map<String, String> result = new LinkedHashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "未安装支付宝: the Alipay app is not installed, not authorised");
        return result;
    }
}
