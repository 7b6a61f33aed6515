/*
 * Uploads a local image file to the "Thumbnail" endpoint under the current user's phone number and
 * reports back only the stored image URL. The callback receives a String on success and the
 * untouched failure details otherwise.
 */
package com.ralnolia.bee.api;

import android.content.Context;

import com.ralnolia.bee.org.tools.ProfileTools;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageApi extends BaseApi {
    public static void uploadFile(Context context, String absoluteFilePath, final BeeApiCallBack callBack) {
        File file = new File(absoluteFilePath);
        postFile(context, "Thumbnail", file, ProfileTools.getInstance().getPhoneNumber(), new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object result) {
                // The URL defaults to an empty string, so a success response without a readable
                // "imgURL" still reaches the caller, as "".
                JSONObject jsonObject = (JSONObject) result;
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
