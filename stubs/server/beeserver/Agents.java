/*
 * Part of the stand-in server (stubs/server): driver verification (three steps, then review) and
 * the agent wallet (totals, income and withdrawal records, withdrawals on Thursdays, Alipay
 * binding).
 */
package beeserver;

import static beeserver.BeeServer.error;
import static beeserver.BeeServer.money;
import static beeserver.BeeServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers the verification and agent wallet commands; its driver lookup also requires the form's
 * user_id to match the stored driver, else status 1 (2 for the step commands). Each verification
 * step validates its fields, stores them and calls step, which raises regStep to at least that
 * step and moves a rejected driver (regStatus -1) back to 0; steps two and three need the one
 * before unless the driver was rejected. DriverRegStatus reports -10 while fewer than
 * ORDERS_FOR_VERIFICATION orders are finished, unless the status is already 1, and gives a
 * rejected driver's step as negative, e.g. regStep 0 gives -1. No balance is stored: it is derived
 * from the records on each call as income ("add") minus withdrawals ("take") not failed, rounded
 * to cents, so 50 added and 20 taken allows 30. take is synchronized so two withdrawals cannot
 * both pass that check, and it needs a one-time SMS code, a Thursday on the server's clock, an
 * amount with at most two decimals and a bound Alipay account.
 */
final class Agents {

    private static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    /** Verification needs this many finished orders. */
    static final int ORDERS_FOR_VERIFICATION = 3;

    private Agents() {
    }

    private static Driver driver(BeeServer s, Map<String, String> form) {
        Driver d = s.driver(form.get("phone_number"));
        return d != null && d.user_id.equals(form.get("user_id")) ? d : null;
    }

    static void register(BeeServer s) {
        s.put("DriverRegStatus", form -> {
            Driver d = driver(s, form);
            if (d == null) {
                return error(1, "请先登录");
            }
            JsonObject reply = new JsonObject();
            int status = d.regStatus;
            if (status != 1 && Orders.finished(d).size() < ORDERS_FOR_VERIFICATION) {
                status = -10;
                d.regMemo = "完成" + ORDERS_FOR_VERIFICATION + "单后才能认证";
            }
            reply.addProperty("driverRegStatus", status);
            reply.addProperty("driverRegStep", d.regStatus == -1 ? -Math.max(1, d.regStep) : d.regStep);
            reply.addProperty("driverRegMemo", d.regMemo);
            return ok(reply);
        });
        // The steps answer 1 on success (see step), so their refusals use other codes.
        s.put("DriverRegStep1", form -> {
            Driver d = driver(s, form);
            if (d == null) {
                return error(2, "请先登录");
            }
            if (form.getOrDefault("name", "").isEmpty() || !form.getOrDefault("id_number", "").matches("\\d{17}[\\dXx]")) {
                return error(10, "姓名或身份证号不正确");
            }
            if (!form.containsKey("id_front") || !form.containsKey("id_back")) {
                return error(10, "请上传身份证正反面照片");
            }
            d.name = form.get("name");
            d.id_number = form.get("id_number");
            d.regFiles.put("id_front", form.get("id_front"));
            d.regFiles.put("id_back", form.get("id_back"));
            return step(d, 1);
        });
        s.put("DriverRegStep2", form -> {
            Driver d = driver(s, form);
            if (d == null) {
                return error(2, "请先登录");
            }
            if (d.regStep < 1 && d.regStatus != -1) {
                return error(10, "请先完成第一步");
            }
            if (form.getOrDefault("licence_first_date", "").isEmpty() || !form.containsKey("licence_front") || !form.containsKey("licence_back")) {
                return error(10, "请填写领证日期并上传驾驶证照片");
            }
            d.licence_first_date = form.get("licence_first_date");
            d.regFiles.put("licence_front", form.get("licence_front"));
            d.regFiles.put("licence_back", form.get("licence_back"));
            return step(d, 2);
        });
        s.put("DriverRegStep3", form -> {
            Driver d = driver(s, form);
            if (d == null) {
                return error(2, "请先登录");
            }
            if (d.regStep < 2 && d.regStatus != -1) {
                return error(10, "请先完成前两步");
            }
            if (!form.getOrDefault("phone", "").matches("\\d{11}")) {
                return error(10, "手机号码不正确");
            }
            d.regPhone = form.get("phone");
            return step(d, 3);
        });
        s.put("WalletInfo", form -> {
            Driver d = driver(s, form);
            if (d == null) {
                return error(1, "请先登录");
            }
            if (!"1".equals(d.bee_agent)) {
                return error(10, "您还不是代理");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("id", d.wallet_id == null ? "W" + d.user_id : d.wallet_id);
            reply.addProperty("totalAmount", money(totalAdded(d, null)));
            reply.addProperty("totalTakedAmount", money(totalTaken(d)));
            reply.addProperty("allowTakeAmount", money(totalAdded(d, null) - totalTaken(d)));
            reply.addProperty("month_offer_price", money(totalAdded(d, YearMonth.now(s.clock))));
            reply.addProperty("alipayId", d.alipay_id);
            reply.addProperty("alipayName", d.alipay_name);
            reply.add("createTime", time(d.wallet_created));
            reply.add("updateTime", time(s.now()));
            reply.add("expiredTime", time(d.agent_expired_time));
            return ok(reply);
        });
        s.put("wallectList", form -> {
            Driver d = driver(s, form);
            if (d == null) {
                return error(1, "请先登录");
            }
            String type = form.getOrDefault("type", "add");
            YearMonth month = "1".equals(form.get("current_month")) ? YearMonth.now(s.clock) : null;
            List<Driver.Record> picked = new ArrayList<>();
            double recharge = 0, added = 0;
            for (Driver.Record r : d.records) {
                if (r.type.equals(type) && (month == null || inMonth(r, month))) {
                    picked.add(0, r);
                    recharge += r.recharge_amount;
                    added += r.add_amount;
                }
            }
            int start = Integer.parseInt(form.getOrDefault("start", "0"));
            int length = Integer.parseInt(form.getOrDefault("length", "10"));
            JsonArray list = new JsonArray();
            for (int i = start; i < Math.min(picked.size(), start + length); i++) {
                list.add(record(d, picked.get(i)));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("list_count", picked.size());
            reply.addProperty("total_recharge_amount", money(recharge));
            reply.addProperty("total_add_amount", money(added));
            reply.add("list", list);
            return ok(reply);
        });
        s.put("weekday", form -> {
            if (driver(s, form) == null) {
                return error(1, "请先登录");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("week_day", WEEKDAYS[LocalDate.now(s.clock).getDayOfWeek().getValue() - 1]);
            return ok(reply);
        });
        s.put("takeAmount", form -> take(s, form));
        s.put("BindAlipay", form -> {
            Driver d = driver(s, form);
            if (d == null) {
                return error(1, "请先登录");
            }
            if (form.getOrDefault("alipay_id", "").trim().isEmpty() || form.getOrDefault("alipay_name", "").trim().isEmpty()) {
                return error(10, "请填写支付宝账号和姓名");
            }
            d.alipay_id = form.get("alipay_id").trim();
            d.alipay_name = form.get("alipay_name").trim();
            return ok();
        });
    }

    private static JsonObject step(Driver d, int step) {
        d.regStep = Math.max(d.regStep, step);
        if (d.regStatus == -1) {
            d.regStatus = 0;
            d.regMemo = "";
        }
        return BeeServer.error(1, "提交成功");
    }

    private static synchronized JsonObject take(BeeServer s, Map<String, String> form) {
        Driver d = driver(s, form);
        if (d == null) {
            return error(1, "请先登录");
        }
        if (!s.takeSmsCode(d.phone_number, "take", form.get("security_code"))) {
            return error(11, "验证码错误");
        }
        if (LocalDate.now(s.clock).getDayOfWeek() != DayOfWeek.THURSDAY) {
            return error(21, "仅在星期四可以提现");
        }
        String price = form.getOrDefault("take_price", "");
        if (!price.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(price) <= 0) {
            return error(22, "提现金额不正确");
        }
        double amount = Double.parseDouble(price);
        if (amount > money(totalAdded(d, null) - totalTaken(d))) {
            return error(23, "提现金额超过可提现金额");
        }
        if (d.alipay_id.isEmpty()) {
            return error(24, "请先绑定支付宝");
        }
        Driver.Record r = new Driver.Record();
        r.id = "R" + s.newId();
        r.type = "take";
        r.take_plan_amount = amount;
        r.take_amount = amount;
        r.take_status = "processing";
        r.create_time = s.now();
        r.plan_received_time = r.create_time + 3L * 24 * 3600 * 1000;
        d.records.add(r);
        return ok(record(d, r));
    }

    /** The income records' sum, of one month or (null) of all time. */
    private static double totalAdded(Driver d, YearMonth month) {
        double sum = 0;
        for (Driver.Record r : d.records) {
            sum += r.type.equals("add") && (month == null || inMonth(r, month)) ? r.add_amount : 0;
        }
        return sum;
    }

    private static boolean inMonth(Driver.Record r, YearMonth month) {
        return YearMonth.from(java.time.Instant.ofEpochMilli(r.create_time).atZone(BeeServer.ZONE)).equals(month);
    }

    private static double totalTaken(Driver d) {
        double sum = 0;
        for (Driver.Record r : d.records) {
            sum += r.type.equals("take") && !r.take_status.equals("fail") ? r.take_plan_amount : 0;
        }
        return sum;
    }

    private static JsonObject time(long millis) {
        JsonObject t = new JsonObject();
        t.addProperty("time", millis);
        return t;
    }

    private static JsonObject record(Driver d, Driver.Record r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("user_id", d.user_id);
        o.addProperty("cityno", d.cityno);
        o.addProperty("userno", d.serial_number);
        o.addProperty("user_id_or_phone", d.phone_number);
        o.addProperty("alipay_id", d.alipay_id);
        o.addProperty("alipay_name", d.alipay_name);
        o.addProperty("type", r.type);
        o.addProperty("add_amount", r.add_amount);
        o.addProperty("recharge_amount", r.recharge_amount);
        o.addProperty("recharge_user_phone", r.recharge_user_phone);
        o.addProperty("take_tax", r.take_tax);
        o.addProperty("take_plan_amount", r.take_plan_amount);
        o.addProperty("take_amount", r.take_amount);
        o.addProperty("take_status", r.take_status);
        o.addProperty("pay_source", "alipay");
        o.addProperty("trade_no", r.trade_no);
        o.add("create_time", time(r.create_time));
        o.add("update_time", time(r.create_time));
        if (r.plan_received_time > 0) {
            o.add("plan_received_time", time(r.plan_received_time));
        }
        return o;
    }
}
