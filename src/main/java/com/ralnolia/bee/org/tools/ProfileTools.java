/*
 * Keeps the signed-in user's profile, wallet and settings in the SharedPreferences store that
 * Globals supplies, through a lazily created singleton whose getters and setters each read or
 * commit one key. The login bean is parsed from JSON on first access and cached in memory, and
 * logout clears both. Balance, per-order price and insurance price are kept as strings and parsed
 * back to double. cast and returnCast deduct or refund through getBalance and setInitBalance,
 * while setRecharge stamps a time that needUpdateChargeValue checks against a 30-minute window.
 */
package com.ralnolia.bee.org.tools;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralnolia.bee.entry.LoginBean;

import java.util.Date;

public class ProfileTools {

    /**
     * Volatile and created under the synchronized getInstance, so every caller shares one object
     * and therefore one cached mLoginBean.
     */
    private static volatile ProfileTools instance;
    private SharedPreferences store;

    private ProfileTools() {
        // Captured once here; getLoginBean and setLoginBean instead ask Globals for the store on
        // each call.
        store = Globals.getUserPreferencesStore();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ProfileTools getInstance() {
        if (instance == null) {
            instance = new ProfileTools();
        }
        return instance;
    }

    /**
     * Removes every key, including balance, insurance data, settings and the saved login JSON, and
     * the cached mLoginBean with them.
     */
    public void logout() {
        store.edit().clear().commit();
        mLoginBean = null;
    }

    /**
     * Written in the same commit as the recharge value, so the two always change together.
     */
    public static final String CHARGE_VALUE_UPDATE_TIME = "charge_key_update_time";
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the span after a setRecharge during which
     * needUpdateChargeValue returns false.
     */
    private static final long CHARGE_FLAG_UPDATE_MAX_TIME = 30 * 60 * 1000; // 30分钟

    /**
     * Null until getLoginBean parses stored JSON or setLoginBean assigns a bean, and reset to null
     * by logout.
     */
    private LoginBean mLoginBean;

    /**
     * Returns the cached bean when there is one, otherwise parses the JSON saved under the login
     * key with Gson. When nothing is stored it returns null and tries the store again on the next
     * call.
     */
    public LoginBean getLoginBean() {
        if (mLoginBean == null) {
            String loginBeanKey = "glk";
            if (!TextUtils.isEmpty(loginBeanKey)) {
                String loginBeanJson = Globals.getUserPreferencesStore().getString(loginBeanKey, "");
                if (!TextUtils.isEmpty(loginBeanJson)) {
                    mLoginBean = new Gson().fromJson(loginBeanJson, LoginBean.class);
                }
            }
        }
        return mLoginBean;
    }

    /**
     * Sets the cache first, then commits the Gson JSON form so that a later process start can
     * restore the same bean through getLoginBean.
     */
    public void setLoginBean(LoginBean loginBean) {
        this.mLoginBean = loginBean;
        String loginBeanKey = "glk";
        if (!TextUtils.isEmpty(loginBeanKey)) {
            String loginBeanJson = new Gson().toJson(loginBean);
            Globals.getUserPreferencesStore().edit().putString(loginBeanKey, loginBeanJson).commit();
        }
    }

    public static final String SERVICE_NUMBER = "service_number";

    public String getServiceNumber() {
        return store.getString(SERVICE_NUMBER, "");
    }

    public void setServiceNumber(String serviceNumber) {
        store.edit().putString(SERVICE_NUMBER, serviceNumber).commit();
    }

    public static final String SERVICE_WX = "service_wx";

    public String getServiceWX() {
        return store.getString(SERVICE_WX, "");
    }

    public void setServiceWX(String serviceWx) {
        store.edit().putString(SERVICE_WX, serviceWx).commit();
    }

    /**
     * Key names are instance constants. Renaming one leaves values already committed under the old
     * name unread.
     */
    public final String SP_PHONENUMBER = "SP_Account";
    public final String SP_CITY_NO = "SP_CITY_NO";
    public final String SP_CITY = "SP_CITY";
    public final String SP_SERIAL = "SP_SERIAL";
    public final String SP_SHOW_HISTORY = "SP_History";
    public final String SP_CRASH_INDENT = "SP_CrashIndent";
    public final String SP_AUTOBUYINSURANCE = "SP_AutoBuyInsurance";
    public final String SP_TTS = "SP_tts";
    public final String SP_RULES = "SP_rules";

    public final String SP_INSURANCEBUYTIME = "InsuranceBuyTime";
    public final String SP_INSURANCESTARTTIME = "InsuranceStartTime";
    public final String SP_INSURANCEENDTIME = "InsuranceEndTime";
    public final String SP_INSURANCENAME = "InsuranceName";
    public final String SP_IDNUMBER = "IdNumber";
    public final String SP_INSURANCEPRICE = "InsurancePrice";
    public final String SP_INSURANCEURL = "InsuranceUrl";
    public final String SP_SHOW_INSURANCE_YEAR = "show_insurance_year";
    public final String SP_INSURANCE_MEMO = "sp_insurance_memo";
    public final String SP_INSURANCE_COMPANY = "sp_insurance_company";
    public final String SP_SETTING_HOME_SKIN = "sp_setting_home_skin";
    public final String SP_SETTING_HOME_TITLE = "sp_setting_home_title";
    public final String SP_SETTING_HOTLINE = "sp_setting_hotline";


    public final String SP_USEINSURANCE = "useinsurance";
    public final static String BUSINESS = "business";
    /**
     * Key whose value cast and returnCast compare with the exact string "true" before charging or
     * refunding the order price.
     */
    public final static String RECHARGE = "recharge";

    public final String SP_BALANCE = "balance";

    public final String SP_INDENTPRICE = "indent_price";

    public String getCityno() {
        return store.getString(SP_CITY_NO, "");
    }

    public void setCityno(String cityno) {
        store.edit().putString(SP_CITY_NO, cityno).commit();
    }

    public String getCity() {
        return store.getString(SP_CITY, "");
    }

    public void setCity(String city) {
        store.edit().putString(SP_CITY, city).commit();
    }

    public String getPhoneNumber() {
        return store.getString(SP_PHONENUMBER, "");
    }

    public void setPhoneNumber(String phone) {
        store.edit().putString(SP_PHONENUMBER, phone).commit();
    }


    /**
     * A missing key yields "", which fails to parse, so a new user's balance reads as 0 and the
     * stack trace is printed.
     */
    public double getBalance() {
        try {
            return Double.parseDouble(store.getString(SP_BALANCE, ""));
        } catch (Exception e) {
            e.printStackTrace();
            // 默认余额为0
            return 0;
        }
    }

    public String getSerial() {
        return store.getString(SP_SERIAL, "");
    }

    public void setSerial(String serial) {
        store.edit().putString(SP_SERIAL, serial).commit();
    }

    public static final String DEFAULT_QR_CODE_TYPE = "default_qr_code_type";

    public String getRecharge() {
        return store.getString(RECHARGE, "");
    }

    public void setRecharge(String recharge) {
        // 增加充值时间，用于控制充值状态在一段时间内不刷新
        store.edit().putString(RECHARGE, recharge).putLong(CHARGE_VALUE_UPDATE_TIME, System.currentTimeMillis()).commit();
    }

    /**
     * Before any setRecharge the stored time defaults to 0, so the difference is the whole current
     * time and this returns true.
     */
    public boolean needUpdateChargeValue() {
        // 已经超过30分钟了
        return (System.currentTimeMillis() - store.getLong(CHARGE_VALUE_UPDATE_TIME, 0)) > CHARGE_FLAG_UPDATE_MAX_TIME;
    }


    /**
     * Stored as text by concatenation, for example 2.5 becomes "2.5", which getIndentPrice parses
     * back.
     */
    public void setIndentPrice(double price) {
        store.edit().putString(SP_INDENTPRICE, "" + price).commit();
    }

    /**
     * Only a missing or unparsable value falls back to 2; a stored 0 is returned as 0, which
     * getLeftTimes handles separately.
     */
    public double getIndentPrice() {
        try {
            return Double.parseDouble(store.getString(SP_INDENTPRICE, ""));
        } catch (Exception e) {
            // 单笔2元
            return 2;
        }
    }

    /**
     * Adds a top-up to the current balance: a balance of 10.0 plus 5.0 commits "15.0".
     */
    public void setRechangeSuccess(double price) {
        double b = getBalance();
        setInitBalance(b + price);
    }

    /**
     * Counts how many orders the balance covers, truncated by the int cast: balance 7 at price 2
     * gives 3. When the price is 0 it returns the balance itself instead of dividing.
     */
    public int getLeftTimes() {
        return (int) (getIndentPrice() == 0 ? getBalance() : getBalance() / getIndentPrice());
    }

    /**
     * Undoes cast in the same two steps. It adds back one order price when the recharge flag is
     * "true", then adds back the insurance price unless year cover is active or insurance use is
     * off. The second step rereads the balance, so it builds on what the first step committed.
     */
    public void returnCast() {
        double price = getBalance();
        if ("true".equals(getRecharge())) {
            price = price + getIndentPrice();
            setInitBalance(price);
        }

        price = getBalance() + (isYearInsurance() ? 0 : isUseinsurance() ? getInsurancePrice() : 0);
        setInitBalance(price);
    }

    /**
     * Charges one order in two commits. With balance 10, recharge "true", order price 2, insurance
     * price 1 in use and no year cover, the balance goes 10 to 8 to 7. With year cover or
     * insurance off, the second step subtracts 0 and rewrites the same balance.
     */
    public void cast() {
        double price = getBalance();
        if ("true".equals(getRecharge())) {
            price = price - getIndentPrice();
            setInitBalance(price);
        }
        price = getBalance() - ((isYearInsurance()) ? 0 : isUseinsurance() ? getInsurancePrice() : 0);
        setInitBalance(price);
    }

    /**
     * Overwrites the balance outright; setRechangeSuccess, cast and returnCast all write the
     * balance through this method.
     */
    public void setInitBalance(double money) {
        store.edit().putString(SP_BALANCE, "" + money).commit();
    }

    public boolean getHistory() {
        return store.getBoolean(SP_SHOW_HISTORY, true);
    }

    public void setHistory(boolean aBoolean) {
        store.edit().putBoolean(SP_SHOW_HISTORY, aBoolean).commit();
    }

    public boolean getTTS() {
        return store.getBoolean(SP_TTS, true);
    }

    public void setTTS(boolean aBoolean) {
        store.edit().putBoolean(SP_TTS, aBoolean).commit();
    }

    public boolean getAutoBuyInsurance() {
        return store.getBoolean(SP_AUTOBUYINSURANCE, false);
    }

    public void setAutoBuyInsurance(boolean aBoolean) {
        store.edit().putBoolean(SP_AUTOBUYINSURANCE, aBoolean).commit();
    }

    /**
     * Returns null, not "", when nothing is stored, because setCrashIndent removes the key for
     * null or empty input.
     */
    public String getCrashIndent() {
        return store.getString(SP_CRASH_INDENT, null);
    }

    public void setCrashIndent(String indentid) {
        if (indentid == null || indentid.equals("")) {
            store.edit().remove(SP_CRASH_INDENT).commit();
        } else {
            store.edit().putString(SP_CRASH_INDENT, indentid).commit();
        }
    }

    public long getInsuranceBuyTime() {
        return store.getLong(SP_INSURANCEBUYTIME, 0);
    }

    public void setInsuranceBuyTime(long time) {
        store.edit().putLong(SP_INSURANCEBUYTIME, time).commit();
    }

    public long getInsuranceStartTime() {
        return store.getLong(SP_INSURANCESTARTTIME, 0);
    }

    public void setInsuranceStartTime(long time) {
        store.edit().putLong(SP_INSURANCESTARTTIME, time).commit();
    }

    public long getInsuranceEndTime() {
        return store.getLong(SP_INSURANCEENDTIME, 0);
    }

    public void setInsuranceEndTime(long time) {
        store.edit().putLong(SP_INSURANCEENDTIME, time).commit();
    }

    public String getInsuranceName() {
        return store.getString(SP_INSURANCENAME, "");
    }

    public void setInsuranceName(String name) {
        store.edit().putString(SP_INSURANCENAME, name).commit();
    }

    public String getIdNumber() {
        return store.getString(SP_IDNUMBER, "");
    }

    public void setIdNumber(String idNumber) {
        store.edit().putString(SP_IDNUMBER, idNumber).commit();
    }

    public String getInsuranceUrl() {
        return store.getString(SP_INSURANCEURL, "");
    }

    public void setInsuranceUrl(String url) {
        store.edit().putString(SP_INSURANCEURL, url).commit();
    }

    /**
     * The default "0" makes a missing key parse to 0, and unparsable text also yields 0, so cast
     * and returnCast then move the balance by nothing for insurance.
     */
    public double getInsurancePrice() {
        try {
            return Double.parseDouble(store.getString(SP_INSURANCEPRICE, "0"));
        } catch (Exception e) {
            return 0;
        }
    }

    public void setInsurancePrice(double price) {
        store.edit().putString(SP_INSURANCEPRICE, "" + price).commit();
    }

    // 用保险标示
    public boolean isUseinsurance() {
        return store.getBoolean(SP_USEINSURANCE, false);
    }

    // 用保险标示
    public void setUseinsurance(boolean bool) {
        store.edit().putBoolean(SP_USEINSURANCE, bool).commit();
    }

    // 是否显示每日保险还是年保险
    public boolean isShowInsuranceYear() {
        // Any nonzero stored int counts as true; an absent key reads as 0, giving false.
        int year = store.getInt(SP_SHOW_INSURANCE_YEAR, 0);
        return year == 0 ? false : true;
    }

    // 是否显示每日保险还是年保险
    public void setShowInsuranceYear(int year) {
        store.edit().putInt(SP_SHOW_INSURANCE_YEAR, year).commit();
    }

    public String getCompany() {
        return store.getString(SP_INSURANCE_COMPANY, "");
    }

    public void setCompany(String company) {
        store.edit().putString(SP_INSURANCE_COMPANY, company).commit();
    }

    public String getInsuranceMemo() {
        return store.getString(SP_INSURANCE_MEMO, "");
    }

    public void setInsuranceMemo(String memo) {
        store.edit().putString(SP_INSURANCE_MEMO, memo).commit();
    }

    /**
     * True when the current time lies strictly between the stored start and end times, or whenever
     * a nonzero buy time is stored, whatever that window says. With nothing stored, start and end
     * are both 0, so the window test fails and the result is false. While this is true, cast and
     * returnCast skip the insurance price.
     */
    public boolean isYearInsurance() {
        boolean isYearBeforeEnd = false;
        boolean isYearAfterStart = false;
        boolean returnBool = false;
        Date date = new Date();
        Date endDate = new Date(getInsuranceEndTime());
        Date startDate = new Date(getInsuranceStartTime());
        isYearBeforeEnd = date.before(endDate);
        isYearAfterStart = date.after(startDate);
        if (isYearBeforeEnd && isYearAfterStart) {
            returnBool = true;
        }
        long insurenceStart = getInsuranceBuyTime();
        if (returnBool == false && insurenceStart != 0) {
            returnBool = true;
        }
        return returnBool;
    }

    public void setTitle(String title) {
        store.edit().putString(SP_SETTING_HOME_TITLE,
                title).commit();
    }

    public void setHomeSkin(String skin) {
        store.edit().putString(SP_SETTING_HOME_SKIN,
                skin).commit();
    }

    public void setHotLine(String hotline) {
        store.edit().putString(SP_SETTING_HOTLINE,
                hotline).commit();
    }

    /**
     * Returns null when no title is stored, unlike the skin and hotline, which default to "".
     */
    public String getTitle() {
        return store.getString(SP_SETTING_HOME_TITLE, null);
    }

    public String getHomeSkin() {
        return store.getString(SP_SETTING_HOME_SKIN, "");
    }

    public String getHotLine() {
        return store.getString(SP_SETTING_HOTLINE, "");
    }

    public final String SP_CUSTOMER_PHONE = "customer_phone";

    public void setCustomerPhone(String customerPhone) {
        store.edit().putString(SP_CUSTOMER_PHONE, customerPhone).commit();
    }

    public String getCustomerPhone() {
        return store.getString(SP_CUSTOMER_PHONE, "");
    }

    public final String SP_NEED_SEND = "need_send";

    public void setNeedSend(String needSend) {
        store.edit().putString(SP_NEED_SEND, needSend).commit();
    }

    /**
     * The three send flags are strings that default to "0" when unset.
     */
    public String getNeedSend() {
        return store.getString(SP_NEED_SEND, "0");
    }

    public final String SP_START_NEED_SEND = "start_need_send";

    public void setStartNeedSend(String startNeedSend) {
        store.edit().putString(SP_START_NEED_SEND, startNeedSend).commit();
    }

    public String getStartNeedSend() {
        return store.getString(SP_START_NEED_SEND, "0");
    }

    public final String SP_START_SEND_STATUS = "start_send_status";

    public void setStartSendStatus(String startSendStatus) {
        store.edit().putString(SP_START_SEND_STATUS, startSendStatus).commit();
    }

    public String getStartSendStatus() {
        return store.getString(SP_START_SEND_STATUS, "0");
    }


    public static final String IS_OPEN_QR_CODE = "is_open_qr_code";

    public void setIsOpenQRCode(boolean isOpenQR) {
        store.edit().putBoolean(IS_OPEN_QR_CODE, isOpenQR).commit();
    }

    /**
     * QR display defaults to on and its type to "wx" until a setter commits another value.
     */
    public boolean isOpenQRCode() {
        return store.getBoolean(IS_OPEN_QR_CODE, true);
    }

    public void setDefaultQrCodeType(String qrCodeType) {
        store.edit().putString(DEFAULT_QR_CODE_TYPE, qrCodeType).commit();
    }

    public String getDefaultQRCodeType() {
        return store.getString(DEFAULT_QR_CODE_TYPE, "wx");
    }
}
