/*
 * Part of the stand-in server (stubs/server): app info, ads, SMS codes, login and the driver's
 * profile, messages, reports and uploads.
 */
package beeserver;

import static beeserver.BeeServer.error;
import static beeserver.BeeServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * Registers the account commands on the server's command table, each a lambda over the form
 * fields. Most of them look up the driver by phone_number and answer status 1 when none is stored,
 * and many then overwrite Driver fields from the form, defaulting to an empty string. SMS codes
 * are kept per phone and source: GetSecurityCode stores a random six-digit code, and Login and
 * ChangePhone consume it through takeSmsCode, so each code works once. Login without a code only
 * succeeds for a driver already in the table, while a valid code creates the driver on first use.
 * profile builds the reply for Login and UserInfo, reads data.json's insurance block each time and
 * leaves out QR codes that were never uploaded.
 */
final class Accounts {

    private Accounts() {
    }

    static void register(BeeServer s) {
        s.put("GetAppInfo", form -> ok(s.data.getAsJsonObject("app_info").deepCopy()));
        s.put("GetAds", form -> ok(s.data.getAsJsonObject("ads").deepCopy()));
        s.put("GetSecurityCode", form -> {
            String phone = form.get("phone_number");
            if (phone == null || !phone.matches("\\d{11}")) {
                return error(10, "手机号码不正确");
            }
            String source = form.getOrDefault("source", "login");
            String code = String.format("%06d", s.random.nextInt(1000000));
            s.smsCodes.put(phone + "|" + source, code);
            System.out.println("SMS " + phone + " " + source + " " + code);
            JsonObject reply = new JsonObject();
            reply.addProperty("phone_number", phone);
            return ok(reply);
        });
        s.put("Login", form -> login(s, form));
        s.put("UserInfo", form -> {
            Driver d = s.driver(form.get("phone_number"));
            return d == null ? error(1, "请先登录") : ok(profile(s, d));
        });
        s.put("Profile", form -> {
            Driver d = s.driver(form.get("phone_number"));
            if (d == null) {
                return error(1, "请先登录");
            }
            d.nick_name = form.getOrDefault("nick_name", "");
            return ok();
        });
        s.put("userTitle", form -> {
            Driver d = s.driver(form.get("phone_number"));
            if (d == null) {
                return error(1, "请先登录");
            }
            d.title = form.getOrDefault("title", "");
            return ok();
        });
        s.put("ChangePhone", form -> {
            Driver d = s.driver(form.get("phone_number"));
            String to = form.get("new_phone_number");
            if (d == null) {
                return error(1, "请先登录");
            }
            if (to == null || !to.matches("\\d{11}")) {
                return error(10, "手机号码不正确");
            }
            if (s.driver(to) != null) {
                return error(12, "该手机号已注册");
            }
            if (!s.takeSmsCode(to, "change_phone", form.get("sms_code"))) {
                return error(11, "验证码错误");
            }
            s.drivers.remove(d.phone_number);
            d.phone_number = to;
            s.drivers.put(to, d);
            return ok();
        });
        s.put("MessageCenter", form -> {
            Driver d = s.driver(form.get("phone_number"));
            if (d == null) {
                return error(1, "请先登录");
            }
            JsonObject reply = new JsonObject();
            reply.add("messages", s.data.getAsJsonArray("messages").deepCopy());
            return ok(reply);
        });
        s.put("ReportMsgRead", form -> {
            Driver d = s.driver(form.get("phone_number"));
            if (d == null) {
                return error(1, "请先登录");
            }
            if (!d.readMessages.contains(form.get("msg_id"))) {
                d.readMessages.add(form.get("msg_id"));
            }
            return ok();
        });
        s.put("ReportApps", form -> {
            Driver d = s.driver(form.get("phone_number"));
            if (d == null) {
                return error(1, "请先登录");
            }
            d.apps = form.getOrDefault("apps", "");
            return ok();
        });
        s.put("FeedBack", form -> {
            Driver d = s.driver(form.get("phone_number"));
            String content = form.getOrDefault("content", "").trim();
            if (d == null) {
                return error(1, "请先登录");
            }
            if (content.isEmpty()) {
                return error(10, "请输入反馈内容");
            }
            d.feedback.add(content);
            return ok();
        });
        s.put("userIdInfoUpload", form -> {
            Driver d = s.driver(form.get("phone_number"));
            if (d == null) {
                return error(1, "请先登录");
            }
            d.name = form.getOrDefault("name", "");
            d.id_number = form.getOrDefault("id_number", "");
            return ok();
        });
        s.put("Thumbnail", form -> upload(s, form, "thumbnail"));
        s.put("updateQrCode", form -> upload(s, form, "wx".equals(form.get("qr_code_type")) ? "wx" : "alipay"));
    }

    private static JsonObject upload(BeeServer s, Map<String, String> form, String what) {
        Driver d = s.driver(form.get("phone_number"));
        String path = form.get("file");
        if (d == null) {
            return error(1, "请先登录");
        }
        if (path == null) {
            return error(10, "没有收到图片");
        }
        if (what.equals("thumbnail")) {
            d.thumbnail = path;
        } else if (what.equals("wx")) {
            d.wx_qr_code = path;
        } else {
            d.alipay_qr_code = path;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("imgURL", path);
        return ok(reply);
    }

    private static JsonObject login(BeeServer s, Map<String, String> form) {
        String phone = form.get("phone_number");
        String code = form.get("security_code");
        String city = form.get("city");
        JsonArray cities = s.data.getAsJsonArray("service_cities");
        if (city != null && !city.isEmpty() && cities != null && !cities.contains(new JsonPrimitive(city))) {
            return error(24, "所在城市未开通服务");
        }
        Driver d = s.driver(phone);
        if (code == null) {
            // 自动登录：只认已登录过的司机
            if (d == null) {
                return error(102, "登录已失效，请重新登录");
            }
        } else {
            if (s.smsCode(phone, "login") == null) {
                return error(10, "请先获取验证码");
            }
            if (!s.takeSmsCode(phone, "login", code)) {
                return error(11, "验证码错误");
            }
            if (d == null) {
                d = new Driver();
                d.phone_number = phone;
                d.user_id = s.newId();
                d.serial_number = "BEE" + d.user_id;
                s.drivers.put(phone, d);
            }
        }
        return ok(profile(s, d));
    }

    static JsonObject profile(BeeServer s, Driver d) {
        JsonObject p = new JsonObject();
        p.addProperty("phone_number", d.phone_number);
        p.addProperty("user_id", d.user_id);
        p.addProperty("serial_number", d.serial_number);
        p.addProperty("nick_name", d.nick_name);
        p.addProperty("thumbnail", d.thumbnail);
        p.addProperty("cityno", d.cityno);
        p.addProperty("account_balance", d.account_balance);
        p.addProperty("gift_use_total", d.gift_use_total);
        p.addProperty("vip_end_time", d.vip_end_time);
        p.addProperty("bee_agent", d.bee_agent);
        p.addProperty("indent_price", d.indent_price);
        p.addProperty("recharge", d.recharge);
        p.addProperty("qr_url", "http://app.host.example/bee/spread?uid=" + d.user_id);
        p.addProperty("name", d.name);
        p.addProperty("id_number", d.id_number);
        p.addProperty("insurance_buy_time", d.insurance_buy_time);
        p.addProperty("insurance_start_time", d.insurance_start_time);
        p.addProperty("insurance_end_time", d.insurance_end_time);
        p.addProperty("insurance_price", d.insurance_price);
        JsonObject insurance = s.data.getAsJsonObject("insurance");
        p.addProperty("insurance_url", insurance.get("insurance_url").getAsString());
        p.addProperty("insurance_company", insurance.get("company").getAsString());
        p.addProperty("insurance_memo", insurance.get("memo").getAsString());
        p.addProperty("insurance_year_package", insurance.get("year_package").getAsInt());
        // 没有上传的收款码不返回
        if (!d.wx_qr_code.isEmpty()) {
            p.addProperty("wx_qr_code", d.wx_qr_code);
        }
        if (!d.alipay_qr_code.isEmpty()) {
            p.addProperty("alipay_qr_code", d.alipay_qr_code);
        }
        return p;
    }
}
