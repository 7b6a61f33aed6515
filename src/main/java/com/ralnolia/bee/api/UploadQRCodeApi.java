/*
 * Uploads a QR code image to "updateQrCode" together with the user id and the given qr_code_type,
 * then hands the caller just the returned image URL. It follows the thumbnail upload but sends
 * form fields alongside the file.
 */
package com.ralnolia.bee.api;

import android.content.Context;

import com.ralnolia.bee.org.tools.ProfileTools;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadQRCodeApi extends BaseApi {
    public static void upload(Context context, String absoluteFilePath, String qr_code_type, final BeeApiCallBack callBack) {
        File file = new File(absoluteFilePath);

        HashMap<String, String> params = new HashMap<>();
        // user_id is read from the profile's login bean, which must already be set; a null bean
        // throws here before any request is made.
        params.put("user_id", ProfileTools.getInstance().getLoginBean().user_id);
        params.put("qr_code_type", qr_code_type);

        postFile(context, "updateQrCode", file, ProfileTools.getInstance().getPhoneNumber(), params, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object result) {
                JSONObject jsonObject = (JSONObject) result;
                // Empty string unless "imgURL" is present and readable as a string, as in the
                // thumbnail upload.
                String url = "";
                try {
                    if (jsonObject.has("imgURL")) {
                        url = jsonObject.getString("imgURL");
                    }
                } catch (JSONException ignored) {
                }
                if (callBack != null) {
                    callBack.onSuccess(code, msg, url);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object result) {
                if (callBack != null) {
                    callBack.onFailed(code, msg, result);
                }
            }
        });
    }
}
