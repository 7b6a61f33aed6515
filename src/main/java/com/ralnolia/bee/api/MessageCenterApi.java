/*
 * Fetches message-center entries for the phone number stored in ProfileTools, sending the given
 * time with the request, and hands the caller a list of MessageBean. The read state comes from
 * local MessageTools records rather than from the reply. Messages recorded locally as deleted are
 * dropped from the list.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.entry.MessageBean;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.util.MessageTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterApi extends BaseApi {

   public static void getMessages(String time, final BeeApiCallBack callBack) {
      RequestParams params = new RequestParams();
      params.put("phone_number", ProfileTools.getInstance().getPhoneNumber());
      params.put("time", time);
      post("MessageCenter", params, new BeeApiCallBack() {
         @Override
         public void onSuccess(int code, String msg, Object data) {
            JSONObject order_list = (JSONObject) data;
            List<MessageBean> result = new ArrayList<>();
            // A missing messages key gives an empty list. If an entry lacks any of the six
            // required string fields, the loop stops there with the error swallowed, and the
            // caller gets only the messages collected before it.
            try {
               if (order_list.has("messages")) {
                  JSONArray jsonArray = order_list.getJSONArray("messages");
                  for (int i = 0; i < jsonArray.length(); i++) {
                     JSONObject jsonObject = jsonArray.getJSONObject(i);
                     MessageBean messageBean = new MessageBean();
                     messageBean.Id = jsonObject.getString("id");
                     messageBean.type = jsonObject.getString("type");
                     messageBean.category = jsonObject.getString("category");
                     messageBean.title = jsonObject.getString("title");
                     messageBean.content = jsonObject.getString("content");
                     messageBean.time = jsonObject.getString("time");
                     // isRead is stored as 1 or 0 from the local read record, regardless of
                     // anything the server sends.
                     messageBean.isRead = MessageTools.isMessageRead(messageBean.Id) ? 1 : 0;
                     if (!MessageTools.isMessageDelete(messageBean.Id)){

                        result.add(messageBean);
                     }
                  }
               }
            } catch (JSONException e) {
            }
            // onSuccess always receives a list, possibly empty but never null.
            if (callBack != null) {
               callBack.onSuccess(code, msg, result);
            }
         }

         @Override
         public void onFailed(int code, String msg, Object data) {
            if (callBack != null) {
               callBack.onFailed(code, msg, data);
            }
         }

      });

   }

}
