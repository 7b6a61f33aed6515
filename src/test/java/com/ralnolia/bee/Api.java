/*
 * Turns the app's callback-style API wrappers into blocking calls for tests. call hands a fresh
 * Api to a request as its callback, waits until onSuccess or onFailed has run, and returns the Api
 * holding the outcome. signIn chains two such calls to log a phone number in and stores the
 * resulting profile. payerPays sets a static flag on the PayTask class.
 */
package com.ralnolia.bee;

import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.GetSecurityCodeApi;
import com.ralnolia.bee.api.LoginApi;
import com.ralnolia.bee.entry.LoginBean;
import com.ralnolia.bee.org.tools.ProfileTools;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import beeserver.BeeServer;

/** One wrapper call against the in-process server, waited for on the main looper. */
public class Api implements BeeApiCallBack {

    public boolean done;
    public boolean success;
    public int code;
    public String msg;
    public Object data;

    @Override
    public void onSuccess(int code, String msg, Object data) {
        finish(true, code, msg, data);
    }

    @Override
    public void onFailed(int code, String msg, Object data) {
        finish(false, code, msg, data);
    }

    private void finish(boolean success, int code, String msg, Object data) {
        this.success = success;
        this.code = code;
        this.msg = msg;
        this.data = data;
        // done is written after the other fields, so a waiter that sees it true finds the whole
        // reply already stored.
        this.done = true;
    }

    public static Api call(Consumer<BeeApiCallBack> request) throws InterruptedException {
        Api api = new Api();
        request.accept(api);
        // Waits on the flag rather than on the return of accept, since the reply arrives later
        // through the callback.
        TestSupport.await(() -> api.done);
        return api;
    }

    /** Logs in through the wrappers, as Login does, and keeps the profile. */
    public static LoginBean signIn(BeeServer server, String phone) throws InterruptedException {
        call(cb -> GetSecurityCodeApi.getSecurityCode(phone, "login", cb));
        // The security code is requested first, so the server holds a login code for this phone
        // that smsCode can hand back.
        Api login = call(cb -> LoginApi.login(phone, server.smsCode(phone, "login"), "116.4", "39.9", null, null, "1", "test", cb));
        LoginBean bean = (LoginBean) login.data;
        ProfileTools.getInstance().setLoginBean(bean);
        ProfileTools.getInstance().setPhoneNumber(bean.phone_number);
        return bean;
    }

    /** The payer completes Alipay payments (test-only switch of the billing stand-in). */
    public static void payerPays(boolean paid) throws Exception {
        Field f = com.alipay.sdk.app.PayTask.class.getDeclaredField("paid");
        f.setAccessible(true);
        // The target is null because the field is static, so the value holds for every PayTask in
        // the process until it is set again.
        f.set(null, paid);
    }
}
