/*
 * Part of the stand-in server (stubs/server): whether an order may open, its fee, the orders
 * themselves (pre-create, upload, history, delete, customer phone), SMS to the car owner and the
 * statistics.
 */
package beeserver;

import static beeserver.BeeServer.error;
import static beeserver.BeeServer.money;
import static beeserver.BeeServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Orders {

    static final int PAGE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Orders() {
    }

    /** An order can be paid by VIP, a free order, or the balance. */
    static boolean canPayOrder(BeeServer s, Driver d) {
        return d.isVip(s.now()) || d.gift_use_total > 0 || d.account_balance >= d.indent_price;
    }

    static Driver.Order order(Driver d, String number) {
        for (Driver.Order o : d.orders) {
            if (o.order_number.equals(number)) {
                return o;
            }
        }
        return null;
    }

    static void register(BeeServer s) {
        s.put("CheckCanOrder", form -> {
            Driver d = s.driver(form.get("phone"));
            if (d == null || !d.user_id.equals(form.get("user_id"))) {
                return error(1, "请先登录");
            }
            return canPayOrder(s, d) ? ok() : error(19, "余额不足，请充值");
        });
        s.put("crtPreorder", form -> {
            Driver d = s.driver(form.get("phone"));
            if (d == null || !d.user_id.equals(form.get("user_id"))) {
                return error(1, "请先登录");
            }
            Driver.Order o = new Driver.Order();
            o.order_number = "D" + s.newId();
            o.create_time = s.clock.instant().atZone(BeeServer.ZONE).format(TIME);
            o.isUseInsurance = "1".equals(form.get("use_insurance")) ? 1 : 0;
            o.customer_phone = form.getOrDefault("customer_phone", "");
            o.need_send = form.getOrDefault("need_send", "0");
            // 开单费在建单前已扣
            o.fee_paid = !d.pendingFee.isEmpty();
            o.deduction = d.pendingFee;
            d.pendingFee = "";
            d.orders.add(o);
            JsonObject reply = new JsonObject();
            reply.addProperty("orderId", o.order_number);
            return ok(reply);
        });
        s.put("CanOrderFee", form -> {
            Driver d = s.driver(form.get("phone"));
            if (d == null || !d.user_id.equals(form.get("user_id"))) {
                return error(1, "请先登录");
            }
            return chargeFee(s, d);
        });
        s.put("CancelOrder", form -> {
            Driver d = s.driver(form.get("phone_number"));
            if (d == null) {
                return error(1, "请先登录");
            }
            Driver.Order o = order(d, form.getOrDefault("order_id", ""));
            if (o == null) {
                // 还没建单：退回已扣的开单费
                refund(d, d.pendingFee);
                d.pendingFee = "";
                return ok();
            }
            if (!o.status.equals("pending")) {
                return error(10, "订单已结束");
            }
            if (o.fee_paid) {
                refund(d, o.deduction);
                o.fee_paid = false;
            }
            o.status = "cancelled";
            return ok();
        });
        s.put("startOrderSend", form -> {
            Driver d = s.driver(form.get("phone"));
            if (d == null) {
                return error(1, "请先登录");
            }
            JsonObject reply = new JsonObject();
            boolean sent = "1".equals(form.get("start_need_send")) && sendOwnerSms(d, form.get("customer_phone"));
            reply.addProperty("start_send_status", sent ? 1 : 0);
            return ok(reply);
        });
        s.put("Upload", form -> upload(s, form));
        s.put("History", form -> {
            Driver d = s.driver(form.get("phone_number"));
            if (d == null) {
                return error(1, "请先登录");
            }
            List<Driver.Order> done = listed(d);
            int page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1")));
            JsonArray histories = new JsonArray();
            for (int i = (page - 1) * PAGE; i < Math.min(done.size(), page * PAGE); i++) {
                histories.add(history(done.get(done.size() - 1 - i)));
            }
            JsonObject reply = new JsonObject();
            reply.add("histories", histories);
            return ok(reply);
        });
        s.put("DeleteOrder", form -> {
            for (Driver d : s.drivers.values()) {
                if (d.orders.removeIf(o -> o.order_number.equals(form.get("order_id")))) {
                    return ok();
                }
            }
            return error(10, "订单不存在");
        });
        s.put("DeleteAllOrders", form -> {
            Driver d = s.driver(form.get("phone"));
            if (d == null) {
                return error(1, "请先登录");
            }
            d.orders.removeIf(o -> !o.status.equals("cancelled"));
            return ok();
        });
        s.put("customerPhone", form -> {
            for (Driver d : s.drivers.values()) {
                Driver.Order o = order(d, form.getOrDefault("order_id", ""));
                if (o != null) {
                    JsonObject reply = new JsonObject();
                    if (!o.customer_phone.isEmpty()) {
                        reply.addProperty("phone", o.customer_phone);
                    }
                    return ok(reply);
                }
            }
            return error(10, "订单不存在");
        });
        s.put("Statistics", form -> {
            Driver d = s.driver(form.get("phone_number"));
            if (d == null) {
                return error(1, "请先登录");
            }
            LocalDate today = LocalDate.now(s.clock);
            int dayTimes = 0, monthTimes = 0, totalTimes = 0;
            double dayAmount = 0, monthAmount = 0, totalAmount = 0;
            for (Driver.Order o : finished(d)) {
                if (o.ended <= d.statsSince) {
                    continue;
                }
                LocalDate day = java.time.Instant.ofEpochMilli(o.ended).atZone(BeeServer.ZONE).toLocalDate();
                totalTimes++;
                totalAmount += o.amount;
                if (day.getYear() == today.getYear() && day.getMonth() == today.getMonth()) {
                    monthTimes++;
                    monthAmount += o.amount;
                    if (day.equals(today)) {
                        dayTimes++;
                        dayAmount += o.amount;
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("day_of_times", String.valueOf(dayTimes));
            reply.addProperty("day_of_amount", String.format("%.2f", dayAmount));
            reply.addProperty("month_of_times", String.valueOf(monthTimes));
            reply.addProperty("month_of_amount", String.format("%.2f", monthAmount));
            reply.addProperty("total_of_times", String.valueOf(totalTimes));
            reply.addProperty("total_of_amount", String.format("%.2f", totalAmount));
            return ok(reply);
        });
        s.put("CleanStat", form -> {
            Driver d = s.driver(form.get("phone_number"));
            if (d == null) {
                return error(1, "请先登录");
            }
            d.statsSince = s.now();
            return ok();
        });
    }

    /**
     * Charges the fee of the order about to open, once: VIP and free orders first, else the
     * balance. crtPreorder then attaches it to the new order.
     */
    private static synchronized JsonObject chargeFee(BeeServer s, Driver d) {
        if (!d.pendingFee.isEmpty()) {
            return ok();
        }
        if (d.isVip(s.now())) {
            d.pendingFee = "会员";
        } else if (d.gift_use_total > 0) {
            d.gift_use_total--;
            d.pendingFee = "免费";
        } else if (d.account_balance >= d.indent_price) {
            d.account_balance = money(d.account_balance - d.indent_price);
            d.pendingFee = String.format("%.2f", d.indent_price);
        } else {
            return d.account_balance <= 0 ? error(19, "余额不足，请充值") : error(20, "余额不足以支付本单，请充值");
        }
        return ok();
    }

    private static synchronized void refund(Driver d, String deduction) {
        if (deduction.equals("免费")) {
            d.gift_use_total++;
        } else if (!deduction.isEmpty() && !deduction.equals("会员")) {
            d.account_balance = money(d.account_balance + Double.parseDouble(deduction));
        }
    }

    /** An SMS to the car owner costs 0.1 bee coin. */
    private static synchronized boolean sendOwnerSms(Driver d, String customerPhone) {
        if (customerPhone == null || !customerPhone.matches("\\d{11}") || d.account_balance < 0.1) {
            return false;
        }
        d.account_balance = money(d.account_balance - 0.1);
        d.sentSms.add(customerPhone);
        System.out.println("SMS-OWNER " + d.phone_number + " " + customerPhone);
        return true;
    }

    private static JsonObject upload(BeeServer s, Map<String, String> form) {
        Driver d = s.driver(form.get("phone_number"));
        if (d == null) {
            return error(1, "请先登录");
        }
        Driver.Order o = order(d, form.getOrDefault("orderId", ""));
        if (o == null) {
            o = new Driver.Order();
            o.order_number = "D" + s.newId();
            d.orders.add(o);
        } else if (!o.status.equals("pending")) {
            return ok(wrap(o));
        }
        o.amount = Double.parseDouble(form.getOrDefault("amount", "0"));
        o.mileage = Double.parseDouble(form.getOrDefault("mileage", "0"));
        o.wait_time = (int) Double.parseDouble(form.getOrDefault("wait_time", "0"));
        o.start_location = form.getOrDefault("start_lat", "") + "," + form.getOrDefault("start_lon", "");
        o.end_location = form.getOrDefault("end_lat", "") + "," + form.getOrDefault("end_lon", "");
        o.start_time = form.getOrDefault("start_time", o.start_time);
        o.end_time = form.getOrDefault("end_time", "");
        if (o.create_time.isEmpty()) {
            o.create_time = s.clock.instant().atZone(BeeServer.ZONE).format(TIME);
        }
        o.track = form.getOrDefault("track", "");
        o.isBdLocation = "1".equals(form.get("isBdLocation")) ? 1 : 0;
        o.isUseInsurance = "1".equals(form.get("use_insurance")) ? 1 : o.isUseInsurance;
        if (form.containsKey("customer_phone")) {
            o.customer_phone = form.get("customer_phone");
        }
        o.need_send = form.getOrDefault("need_send", o.need_send);
        String rule = form.get("rule");
        if (rule != null && !rule.isEmpty()) {
            o.rule = JsonParser.parseString(rule).getAsJsonObject();
        }
        o.status = "done";
        o.ended = s.now();
        if ("1".equals(o.need_send)) {
            sendOwnerSms(d, o.customer_phone);
        }
        return ok(wrap(o));
    }

    private static JsonObject wrap(Driver.Order o) {
        JsonObject reply = new JsonObject();
        reply.add("order", history(o));
        return reply;
    }

    /** Finished orders and those still open (unfinished: no start time yet), oldest first. */
    static List<Driver.Order> listed(Driver d) {
        List<Driver.Order> shown = new ArrayList<>();
        for (Driver.Order o : d.orders) {
            if (!o.status.equals("cancelled")) {
                shown.add(o);
            }
        }
        return shown;
    }

    static List<Driver.Order> finished(Driver d) {
        List<Driver.Order> done = new ArrayList<>();
        for (Driver.Order o : d.orders) {
            if (o.status.equals("done")) {
                done.add(o);
            }
        }
        return done;
    }

    static JsonObject history(Driver.Order o) {
        JsonObject h = new JsonObject();
        h.addProperty("order_number", o.order_number);
        h.addProperty("amount", o.amount);
        h.addProperty("mileage", o.mileage);
        h.addProperty("wait_time", o.wait_time);
        h.addProperty("start_location", o.start_location);
        h.addProperty("end_location", o.end_location);
        h.addProperty("start_time", o.start_time);
        h.addProperty("end_time", o.end_time);
        h.addProperty("create_time", o.create_time);
        h.addProperty("deduction", o.deduction);
        h.addProperty("isUseInsurance", o.isUseInsurance);
        h.addProperty("track", o.track);
        h.addProperty("isBdLocation", o.isBdLocation);
        h.add("rule", o.rule.deepCopy());
        return h;
    }
}
