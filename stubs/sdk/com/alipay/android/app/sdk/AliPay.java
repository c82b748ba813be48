/*
 * Stand-in for Alipay's payment client (com.alipay.android.app.sdk), a billing service that can't
 * be had here. It takes no money: every order is answered as not paid, in the client's result
 * format (resultStatus 4000, the order failed to pay).
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

    public AliPay(Activity activity, Handler handler) {
    }

    /**
     * Blocks like the real client, and answers with the payment's result.
     */
    public String pay(String orderInfo) {
        return "resultStatus={4000};memo={订单支付失败};result={}";
    }
}
