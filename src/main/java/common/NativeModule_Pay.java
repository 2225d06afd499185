/*
 * Sends a payment either to PayUtils.payV2 or to the WeChat SDK, chosen by a numeric type from JS.
 * For WeChat, the order JSON is copied field by field into a PayReq and sent through an IWXAPI
 * created and registered on each call.
 */
package common;

import android.os.Handler;
import android.widget.Toast;

import com.elnora.teach.JSBridge;
import com.elnora.teach.auth.PayUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 支付相关
 */
public class NativeModule_Pay {
    public static int ALIPAY_FLAG = 0;
    public static int WXPAY_FLAG = 1;
    private static final int SDK_PAY_FLAG = 1;
    private static Handler mHandler=null;

    /**
     * 支付
     * @param json  数据
     * @param payType  支付类型：0=支付宝支付，1=微信支付
     */
    public static void pay(String json,double payType) throws JSONException {
        // payType is a double compared with int flags, so 0.0 takes the first branch and 1.0 the
        // second; any other value, such as 2.0 or 0.5, does nothing.
        if(payType == ALIPAY_FLAG){//支付宝
            PayUtils.payV2(json);
        }else if(payType == WXPAY_FLAG){
            wxPay(json);
        }

    }

    /**
     * 微信支付
     * @param json
     */
    public static void wxPay(String json) throws JSONException {
        JSONObject payParams = new JSONObject(json);
        final PayReq req = new PayReq();
        // getString throws JSONException when any of the seven keys is missing, so nothing is sent
        // and the exception reaches pay's caller; key names differ from PayReq fields, e.g. mch_id
        // fills partnerId.
        req.appId = payParams.getString("appid");
        req.partnerId = payParams.getString("mch_id");
        req.prepayId = payParams.getString("prepay_id");
        req.packageValue = payParams.getString("package");
        req.nonceStr = payParams.getString("nonce_str");
        req.timeStamp = payParams.getString("timestamp");
        req.sign = payParams.getString("sign");
        sendReq(req);
    }
    public static void sendReq(BaseReq req) {
        //appId 替换成你的应用id
        IWXAPI api = WXAPIFactory.createWXAPI(JSBridge.mMainActivity, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        // Without the WeChat app, a toast is shown and the request is dropped with no callback to
        // JS.
        if (!api.isWXAppInstalled()) {
            //提醒用户没有按照微信
            Toast.makeText(JSBridge.mMainActivity, "请安装微信客户端", Toast.LENGTH_SHORT).show();
            return;

        }
        api.sendReq(req);
    }



}
