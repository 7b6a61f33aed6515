/*
 * Builds driver-registration requests. Each one starts from the stored phone number and user id,
 * adds the fields for its step (and two image files for steps one and two), then posts through
 * BaseApi.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.org.tools.ProfileTools;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 司机认证：状态 (driverRegStatus, driverRegStep, driverRegMemo) 与三步提交；提交成功的返回码为 1，其余经 onFailed 返回
 */
public class AuthApi extends BaseApi {

    /**
     * Reads the profile on each call, so a request always carries the current login at the time it
     * is built.
     */
    private static RequestParams driverParams() {
        RequestParams params = new RequestParams();
        params.put("phone_number", ProfileTools.getInstance().getPhoneNumber());
        params.put("user_id", ProfileTools.getInstance().getLoginBean().user_id);
        return params;
    }

    public static void getDriverStatus(BeeApiCallBack callBack) {
        // Plain post, not postCheck: every parsed status reaches onSuccess, and the caller reads
        // the registration fields from the reply.
        post("DriverRegStatus", driverParams(), callBack);
    }

    /** 第一步：姓名、身份证号、身份证正反面 */
    public static void register1(String name, String idNumber, File idFront, File idBack, BeeApiCallBack callBack) {
        RequestParams params = driverParams();
        params.put("name", name);
        params.put("id_number", idNumber);
        postFiles("DriverRegStep1", params, "id_front", idFront, "id_back", idBack, callBack);
    }

    /** 第二步：驾照初次领证日期、驾照正副页 */
    public static void register2(String licenceFirstDate, File licenceFront, File licenceBack, BeeApiCallBack callBack) {
        RequestParams params = driverParams();
        params.put("licence_first_date", licenceFirstDate);
        postFiles("DriverRegStep2", params, "licence_front", licenceFront, "licence_back", licenceBack, callBack);
    }

    /** 第三步：联系电话 */
    public static void register3(String phone, BeeApiCallBack callBack) {
        RequestParams params = driverParams();
        params.put("phone", phone);
        postCheck("DriverRegStep3", params, 1, callBack);
    }

    /**
     * Both files are attached before anything is sent. For example, if idBack does not exist, step
     * one reports onFailed with CODE_NET_FAIL and the file error message, and no request goes out.
     */
    private static void postFiles(String method, RequestParams params, String name1, File file1, String name2, File file2, BeeApiCallBack callBack) {
        try {
            // RequestParams.put throws FileNotFoundException when the file is missing, so the
            // existence check happens here rather than at upload time.
            params.put(name1, file1);
            params.put(name2, file2);
        } catch (FileNotFoundException e) {
            callBack.onFailed(CODE_NET_FAIL, e.getMessage(), null);
            return;
        }
        // These commands succeed with status 1. A reply with status 0 is routed to onFailed like
        // any other refusal.
        postCheck(method, params, 1, callBack);
    }
}
