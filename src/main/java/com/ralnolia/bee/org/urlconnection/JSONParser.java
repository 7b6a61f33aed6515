/*
 * Turns the response text of a command into entries in a caller-supplied Hashtable and, for some
 * commands, into shared application state. parser always sets the status and command keys and
 * checks the server status. On success it dispatches by command name to one helper, which copies
 * present fields into values or writes them to Globals, ProfileTools, AppInfoTools, MessageTools
 * or the message store. Helpers throw on malformed data, and parser turns that into status -2.
 * Callers read results back by the same string keys, with list results stored as data0, data1, ...
 * plus a size entry.
 */
package com.ralnolia.bee.org.urlconnection;

import com.ralnolia.bee.data.MessageDTO;
import com.ralnolia.bee.org.tools.AppInfoTools;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.org.tools.MessageTools;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.base.NavigationActivity;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser
{
    public static void parser(NavigationActivity activity, String command, String json, Hashtable<String, Object> values)
    {
        // values always receives KEY_STATUS and KEY_COMMAND: -1 when there is no response, -2 for
        // any exception while parsing, 0 on success, or otherwise the server's own status string.
        if (json == null)
        {
            Globals.Log("Parser", "Response is null");
            values.put("KEY_STATUS", "-1");
            values.put("KEY_COMMAND", command);
        }
        else
        {
            try
            {
                // Get Json Object
                JSONObject jsonObject = new JSONObject(json);
                // A missing status field throws and ends in status -2.
                String state = jsonObject.getString("status");
                // OK
                if (state.equals("0"))
                {
                    // Status 0 is written before the command helper runs; if the helper throws,
                    // the catch overwrites it with -2, but any keys or global state the helper
                    // already set are kept.
                    values.put("KEY_STATUS", "0");
                    values.put("KEY_COMMAND", command);
                    
                    // Commands without a branch here, such as Profile, FeedBack or Upload, receive
                    // only status and command on success.
                    if (command.equals("GetAppInfo"))
                    {
                        parserAppInfo(jsonObject, values);
                    }
                    else if (command.equals("GetSecurityCode"))
                    {
                        parserSecurityCode(jsonObject, values);
                    }
                    else if (command.equals("Login"))
                    {
                        parserLoginInfo(jsonObject, values);
                    }
                    else if (command.equals("Statistics"))
                    {
                        parserStatisticsInfo(jsonObject, values);
                    }
                    else if (command.equals("MessageCenter"))
                    {
                        parserMessageInfo(jsonObject, values);
                    }
                    else if (command.equals("History"))
                    {
                        parserHistoryInfo(jsonObject, values);
                    }
                    else if (command.equals("Update"))
                    {
                        parserUpdateInfo(jsonObject, values);
                    }
                    else if (command.equals("PatchInfo"))
                    {
                        parserPatchInfo(jsonObject, values);
                    }
                    else if (command.equals("GetPayInfo"))
                    {
                        parserPayInfo(jsonObject, values);
                    }
                    else if (command.equals("GetOrderInfo"))
                    {
                        parserOrderInfo(jsonObject, values);
                    }
                }
                // Error
                else
                {
                    values.put("KEY_STATUS", state);
                    values.put("KEY_COMMAND", command);
                    // The error message is passed on only when the field is present and not JSON
                    // null.
                    if (!jsonObject.isNull("message"))
                    {
                        values.put("KEY_ERROR_MESSAGE", jsonObject.getString("message"));
                    }
                }
            }
            catch (Exception e)
            {
                values.put("KEY_STATUS", "-2");
                values.put("KEY_COMMAND", command);
            }
        }
    }
    
    public static void parserAppInfo(JSONObject json, Hashtable<String, Object> values) throws Exception
    {
        // Fills global app info rather than values; the response key business_url is stored under
        // the name business.
        if (!json.isNull("service_number"))
        {
            AppInfoTools.setAppInfoByKey("service_number", json.getString("service_number"));
        }
        if (!json.isNull("business_url"))
        {
            AppInfoTools.setAppInfoByKey("business", json.getString("business_url"));
        }
    }
    
    public static void parserSecurityCode(JSONObject json, Hashtable<String, Object> values) throws Exception
    {
        if (!json.isNull("phone_number"))
        {
            // Only the phone number echoed by the server is returned to the caller.
            values.put("phone_number", json.getString("phone_number"));
        }
    }
    
    public static void parserLoginInfo(JSONObject json, Hashtable<String, Object> values) throws Exception
    {
        // Profile
        if (!json.isNull("phone_number"))
        {
            // Profile fields update the shared ProfileTools singleton one at a time, so a later
            // exception in this method leaves the earlier fields already changed.
            ProfileTools.getInstance().setAccount(json.getString("phone_number"));
        }
        if (!json.isNull("serial_number"))
        {
            ProfileTools.getInstance().setSerial(json.getString("serial_number"));
        }
        if (!json.isNull("nick_name"))
        {
            ProfileTools.getInstance().setName(json.getString("nick_name"));
        }
        if (!json.isNull("account_balance"))
        {
            // The balance arrives as a string and is parsed as a double; a non-numeric value
            // throws and the login is reported as -2.
            ProfileTools.getInstance().setInitBalance(Double.parseDouble(json.getString("account_balance")));
        }
        if (!json.isNull("cityno"))
        {
            ProfileTools.getInstance().setCityno(json.getString("cityno"));
        }
        if (!json.isNull("thumbnail"))
        {
            values.put("thumbnail", json.getString("thumbnail"));
        }
        if (!json.isNull("qr_url"))
        {
            values.put("qr_url", json.getString("qr_url"));
        }
        if (!json.isNull("recharge"))
        {
            // Recharge
            AppInfoTools.setAppInfoByKey("recharge", json.getString("recharge"));
        }
        // Rule
        if (!json.isNull("rule"))
        {
            // Each rule becomes a display string and a 10-slot array at the same index in two
            // global lists. The lists are cleared first, so the rule set is replaced rather than
            // appended to, but an error partway through the array leaves a partial list.
            JSONArray ruleArray = json.getJSONArray("rule");
            int size = ruleArray.length();
            Globals.DisplayInitiateTime.clear();
            Globals.InitiatePrice.clear();
            for (int i = 0; i < size; i++)
            {
                JSONObject rule = ruleArray.getJSONObject(i);
                // Slot layout: 0 start hour, 1 end hour, 2 to 6 the price and mileage values, 7 to
                // 9 the three time-based values.
                double[] item = new double[10];
                // Start Time && End Time
                String startTime = rule.getString("start_time");
                // Only the hour before the first colon is kept, e.g. "07:30" gives 7; a time with
                // no colon makes substring(0, -1) throw.
                item[0] = Integer.parseInt(startTime.substring(0, startTime.indexOf(":")));
                String endTime = rule.getString("end_time");
                item[1] = Integer.parseInt(endTime.substring(0, endTime.indexOf(":")));
                // The display text keeps the full strings, e.g. "07:30 - 09:00".
                Globals.DisplayInitiateTime.add(startTime + " - " + endTime);
                // Initiate Price
                item[2] = rule.getDouble("initiate_price");
                // Float Price
                item[3] = rule.getDouble("float_price");
                // Initiate Mileage
                item[4] = rule.getDouble("initiate_mileage");
                // Overstep Mileage
                item[5] = rule.getDouble("overstep_mileage");
                // Overstep Mileage Price
                item[6] = rule.getDouble("overstep_mileage_price");
                // Initiate Time
                if (Globals.getInitiate_time() == -1 || Globals.getOverstep_time() == -1 || Globals.getOverstep_time_price() == -1)
                {
                    // The three time-based values come from the server only when at least one of
                    // the three Globals values is -1; otherwise all three local values override
                    // the server's for every rule.
                    item[7] = rule.getDouble("initiate_time");
                    // Overstep Time
                    item[8] = rule.getDouble("overstep_time");
                    // Overstep Time Price
                    item[9] = rule.getDouble("overstep_time_price");
                }
                else
                {
                    item[7] = Globals.getInitiate_time();
                    // Overstep Time
                    item[8] = Globals.getOverstep_time();
                    // Overstep Time Price
                    item[9] = Globals.getOverstep_time_price();
                }
                
                Globals.InitiatePrice.add(item);
            }
        }
    }
    
    public static void parserStatisticsInfo(JSONObject json, Hashtable<String, Object> values) throws Exception
    {
        // Statistics are copied as strings under the same names; absent fields are simply left out
        // of values, so readers must check that the keys exist.
        if (!json.isNull("day_of_times"))
        {
            values.put("day_of_times", json.getString("day_of_times"));
        }
        if (!json.isNull("day_of_amount"))
        {
            values.put("day_of_amount", json.getString("day_of_amount"));
        }
        if (!json.isNull("month_of_times"))
        {
            values.put("month_of_times", json.getString("month_of_times"));
        }
        if (!json.isNull("month_of_amount"))
        {
            values.put("month_of_amount", json.getString("month_of_amount"));
        }
        if (!json.isNull("total_of_times"))
        {
            values.put("total_of_times", json.getString("total_of_times"));
        }
        if (!json.isNull("total_of_amount"))
        {
            values.put("total_of_amount", json.getString("total_of_amount"));
        }
    }
    
    public static void parserMessageInfo(JSONObject json, Hashtable<String, Object> values) throws Exception
    {
        // A null or missing messages array reports size 0 and leaves the stored message time
        // unchanged.
        if (json.isNull("messages"))
        {
            values.put("size", "0");
        }
        else
        {
            JSONArray messageArray = json.getJSONArray("messages");
            int size = messageArray.length();
            // An empty array sets no size key at all, but the message time below is still updated.
            if (size > 0)
            {
                values.put("size", String.valueOf(size));
                // Each message is returned to the caller and also saved through MessageDTO as a
                // 7-string array whose last slot marks it unread.
                MessageDTO sql = new MessageDTO(Globals.getAppContext());
                for (int i = 0; i < size; i++)
                {
                    JSONObject messageItem = messageArray.getJSONObject(i);
                    String[] message = new String[7];
                    // ID
                    message[0] = messageItem.getString("id");
                    // Type
                    message[1] = messageItem.getString("type");
                    // Category
                    message[2] = messageItem.getString("category");
                    // Title
                    message[3] = messageItem.getString("title");
                    // Content
                    message[4] = messageItem.getString("content");
                    // Time
                    message[5] = messageItem.getString("time");
                    // Is Read
                    message[6] = "false";
                    // Keys run from data0 to data(size-1), matching the size entry; e.g. size 3
                    // gives data0, data1 and data2.
                    values.put("data" + i, message);
                    sql.add(message);
                }
                // The unread count is set from this batch's size.
                MessageTools.getInstance().setUnreadMessage(size);
            }
            // getParams sends this time with the next MessageCenter request; a missing time field
            // throws and reports -2 after the messages have already been saved.
            MessageTools.getInstance().setMessageTime(json.getString("time"));
        }
    }
    
    public static void parserHistoryInfo(JSONObject json, Hashtable<String, Object> values) throws Exception
    {
        if (json.isNull("histories"))
        {
            values.put("size", "0");
        }
        else
        {
            JSONArray messageArray = json.getJSONArray("histories");
            int size = messageArray.length();
            // Unlike parserMessageInfo, this sets size even when the array is empty.
            values.put("size", String.valueOf(size));
            for (int i = 0; i < size; i++)
            {
                JSONObject messageItem = messageArray.getJSONObject(i);
                // Slots 0 to 7 hold the order fields and slots 8 to 15 the nested rule, all as
                // strings; a missing field or rule object throws, and the whole result becomes
                // status -2.
                String[] message = new String[16];
                // Order Number
                message[0] = messageItem.getString("order_number");
                // Amount
                message[1] = messageItem.getString("amount");
                // Mileage
                message[2] = messageItem.getString("mileage");
                // Wait Time
                message[3] = messageItem.getString("wait_time");
                // Start Loaction
                message[4] = messageItem.getString("start_location");
                // end Loaction
                message[5] = messageItem.getString("end_location");
                // Time
                // Start Time
                message[6] = messageItem.getString("start_time");
                // End Time
                message[7] = messageItem.getString("end_time");
                // Rule
                JSONObject rule = messageItem.getJSONObject("rule");
                // Initiate Price
                message[8] = rule.getString("initiate_price");
                // Float Price
                message[9] = rule.getString("float_price");
                // Initiate Mileage
                message[10] = rule.getString("initiate_mileage");
                // Overstep Mileage
                message[11] = rule.getString("overstep_mileage");
                // Overstep Mileage Price
                message[12] = rule.getString("overstep_mileage_price");
                // Initiate Time
                message[13] = rule.getString("initiate_time");
                // Overstep Time
                message[14] = rule.getString("overstep_time");
                // Overstep Time Price
                message[15] = rule.getString("overstep_time_price");
                values.put("data" + i, message);
            }
        }
    }
    
    public static void parserPatchInfo(JSONObject json, Hashtable<String, Object> values) throws Exception
    {
        if (!json.isNull("patchVersion"))
        {
            // PatchInfo returns only the patch version string.
            values.put("patchVersion", json.getString("patchVersion"));
        }
    }
    
    public static void parserUpdateInfo(JSONObject json, Hashtable<String, Object> values) throws Exception
    {
        if (!json.isNull("update"))
        {
            // Update fields are copied as strings only when present, so callers must check which
            // keys exist.
            values.put("update", json.getString("update"));
        }
        if (!json.isNull("last_version"))
        {
            values.put("last_version", json.getString("last_version"));
        }
        if (!json.isNull("download_url"))
        {
            values.put("download_url", json.getString("download_url"));
        }
        if (!json.isNull("file_size"))
        {
            values.put("file_size", json.getString("file_size"));
        }
    }
    
    public static void parserPayInfo(JSONObject json, Hashtable<String, Object> values) throws Exception
    {
        if (!json.isNull("sale_id"))
        {
            // getParams for GetOrderInfo and NotifyPayResult sends a sale_id taken from params,
            // which is where a value returned here can be passed back.
            values.put("sale_id", json.getString("sale_id"));
        }
    }
    
    public static void parserOrderInfo(JSONObject json, Hashtable<String, Object> values) throws Exception
    {
        if (!json.isNull("order_id"))
        {
            // Both order fields are optional and are copied as strings only when present.
            values.put("order_id", json.getString("order_id"));
        }
        if (!json.isNull("order_info"))
        {
            values.put("order_info", json.getString("order_info"));
        }
    }
}
