/*
 * Part of the stand-in server (stubs/server): the catalogue (cards, VIP and insurance prices), pay
 * orders with their order strings, and the payment service's notices, which credit balance, VIP
 * days, insurance or agent status once per paid order.
 */
package beeserver;

import static beeserver.BeeServer.error;
import static beeserver.BeeServer.money;
import static beeserver.BeeServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Purchases {

    static final String NOTIFY = "/bee/Pay/";
    static final String NOTIFY_HOST = "http://app.payservice.example";
    /** The key the payment service signs its notices with (the PayTask stand-in holds it too). */
    static final String NOTIFY_KEY = "bee-pay-service-notify";
    private static final long DAY = 24L * 3600 * 1000;

    /** A pending or paid order: what it buys and what it costs. */
    static class PayOrder {
        String id;
        String phone;
        String kind;
        double price;
        JsonObject item;
        boolean paid;
    }

    static final Map<String, PayOrder> orders = new ConcurrentHashMap<>();

    private Purchases() {
    }

    static void register(BeeServer s) {
        s.put("ProductList", form -> {
            String type = form.get("product_type");
            JsonArray list = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("products")) {
                String t = e.getAsJsonObject().get("product_type").getAsString();
                if (type != null ? t.equals(type) : !t.equals("agent_card")) {
                    list.add(e.deepCopy());
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("list", list);
            return ok(reply);
        });
        s.put("VipPrices", form -> prices(s.data.getAsJsonArray("vip_prices")));
        s.put("InsurancePrices", form -> prices(s.data.getAsJsonArray("insurance_prices")));
        s.put("GetPayInfo", form -> {
            if (!"alipay".equals(form.get("pay"))) {
                return error(10, "不支持的支付方式");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("sale_id", "S" + s.newId());
            return ok(reply);
        });
        s.put("GetOrderInfo", form -> payOrder(s, form, "products", "id", form.get("product_id"), "PayResultNewApi"));
        s.put("GetMonthOrderInfo", form -> payOrder(s, form, "products", "id", form.get("product_id"), "MonthCardPayResult"));
        s.put("GetVipOrderInfo", form -> payOrder(s, form, "vip_prices", "product", form.get("description"), "PayResultNewApi"));
        s.put("GetInsuranceOrderInfo", form -> payOrder(s, form, "insurance_prices", "product", form.get("description"), "PayResultNewApi"));
    }

    private static JsonObject prices(JsonArray prices) {
        JsonObject reply = new JsonObject();
        reply.add("prices", prices.deepCopy());
        return ok(reply);
    }

    /** A pending order for a catalogue item, priced by the catalogue, and its order string. */
    private static JsonObject payOrder(BeeServer s, Map<String, String> form, String catalogue, String key, String value, String notify) {
        Driver d = s.driver(form.get("phone_number"));
        if (d == null) {
            return error(1, "请先登录");
        }
        JsonObject item = null;
        for (JsonElement e : s.data.getAsJsonArray(catalogue)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                item = e.getAsJsonObject();
            }
        }
        if (item == null) {
            return error(10, "商品不存在");
        }
        PayOrder o = new PayOrder();
        o.id = "P" + s.newId();
        o.phone = d.phone_number;
        o.kind = catalogue.equals("products") ? item.get("product_type").getAsString() : catalogue;
        o.price = item.get("price").getAsDouble();
        o.item = item;
        orders.put(o.id, o);
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", o.id);
        biz.addProperty("total_amount", String.format("%.2f", o.price));
        biz.addProperty("subject", form.getOrDefault("product", ""));
        // This order string carries no sign, sign_type, timestamp or version field, unlike the
        // order string that Alipay's app payment (alipay.trade.app.pay) expects, which the
        // merchant signs over all its sorted parameters.
        String info = "app_id=bee&method=alipay.trade.app.pay&charset=utf-8"
                + "&notify_url=" + URLEncoder.encode(NOTIFY_HOST + NOTIFY + "AlipayAsyncNotify" + notify, StandardCharsets.UTF_8)
                + "&biz_content=" + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8);
        JsonObject reply = new JsonObject();
        reply.addProperty("order_id", o.id);
        reply.addProperty("order_info", info);
        return ok(reply);
    }

    /**
     * The notices are checked with an HMAC-SHA256 over out_trade_no, trade_no and total_amount
     * joined by "|", under a fixed shared key. Alipay instead signs its asynchronous notices with
     * its own RSA private key over all the sorted parameters except sign and sign_type, and the
     * merchant checks them with Alipay's public key.
     */
    static String sign(String outTradeNo, String tradeNo, String totalAmount) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(NOTIFY_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal((outTradeNo + "|" + tradeNo + "|" + totalAmount).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The payment service's notice: a signed TRADE_SUCCESS for the order's amount credits it once. */
    static synchronized JsonObject notice(BeeServer s, Map<String, String> form) throws Exception {
        PayOrder o = orders.get(form.getOrDefault("out_trade_no", ""));
        String total = form.getOrDefault("total_amount", "");
        if (o == null || !"TRADE_SUCCESS".equals(form.get("trade_status"))
                || !total.equals(String.format("%.2f", o.price))
                || !sign(o.id, form.getOrDefault("trade_no", ""), total).equals(form.get("sign"))) {
            return error(10, "fail");
        }
        if (!o.paid) {
            o.paid = true;
            credit(s, s.driver(o.phone), o);
        }
        return ok();
    }

    private static void credit(BeeServer s, Driver d, PayOrder o) {
        long now = s.now();
        JsonObject item = o.item;
        switch (o.kind) {
            case "sale_card":
                d.account_balance = money(d.account_balance + (item.has("coins") ? item.get("coins").getAsDouble() : o.price));
                break;
            case "month_card":
                d.vip_end_time = Math.max(now, d.vip_end_time) + item.get("day").getAsInt() * DAY;
                break;
            case "vip_prices":
                d.vip_end_time = Math.max(now, d.vip_end_time) + item.get("monthes").getAsInt() * 30 * DAY;
                break;
            case "agent_card":
                d.bee_agent = "1";
                d.agent_expired_time = Math.max(now, d.agent_expired_time) + item.get("day").getAsInt() * DAY;
                if (d.wallet_id == null) {
                    d.wallet_id = "W" + s.newId();
                    d.wallet_created = now;
                }
                break;
            case "insurance_prices":
                if (item.get("monthes").getAsInt() == 12) {
                    d.insurance_buy_time = now;
                    d.insurance_start_time = now;
                    d.insurance_end_time = now + 365 * DAY;
                } else {
                    d.insurance_times += item.get("times").getAsInt();
                }
                break;
            default:
                break;
        }
    }
}
