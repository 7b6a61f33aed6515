/*
 * Stand-in for Alipay's PayTask (a billing service; the SDK is not served). It answers unpaid
 * (resultStatus 6001, the user left the payment). Only code among the tests switches it to paid;
 * then it pays the order string's amount: it sends the payment service's signed notice to the
 * order's notify_url, as the service would, and answers resultStatus={9000}.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PayTask {

    private static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";
    private static final String NOTIFY_KEY = "bee-pay-service-notify";

    /** Whether the payer completes the payment; nothing outside the tests sets it. */
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (!paid) {
            return UNPAID;
        }
        try {
            Map<String, String> order = new HashMap<>();
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            JSONObject biz = new JSONObject(order.get("biz_content"));
            String outTradeNo = biz.getString("out_trade_no");
            String total = biz.getString("total_amount");
            String tradeNo = UUID.randomUUID().toString().replace("-", "");
            String notice = "trade_status=TRADE_SUCCESS&out_trade_no=" + URLEncoder.encode(outTradeNo, "UTF-8")
                    + "&trade_no=" + tradeNo + "&total_amount=" + total
                    + "&sign=" + sign(outTradeNo + "|" + tradeNo + "|" + total);
            HttpURLConnection conn = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(notice.getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != 200) {
                return "resultStatus={4000};memo={订单支付失败};result={}";
            }
            conn.getInputStream().close();
            return "resultStatus={9000};memo={};result={\"out_trade_no\":\"" + outTradeNo + "\",\"trade_no\":\"" + tradeNo + "\"}";
        } catch (Exception e) {
            return "resultStatus={6002};memo={网络连接出错};result={}";
        }
    }

    private static String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(NOTIFY_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
