/*
 * Builds and runs one signed HTTP request per named command and hands the response text to
 * JSONParser. executeJSONConnection is the entry point: getURL appends the command to a fixed base
 * path, getParams turns the command and caller values into an ordered form list, getHttpPostClient
 * opens the connection through getURLConnection and writes the body, and getHttpPostResponse reads
 * the reply. getURLConnection adds version, device and time-signature headers to every request. A
 * failure at any of these steps surfaces as a null string rather than an exception. Much of the
 * form data is read from shared singletons and Globals, so what is sent depends on state left
 * behind by earlier parses.
 */
package com.ralnolia.bee.org.urlconnection;

import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.org.tools.MD5Utils;
import com.ralnolia.bee.org.tools.MessageTools;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.base.NavigationActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JSONConnection
{
    /**
     * Connect timeout in milliseconds, 15 * 1000 = 15000; it is applied only to the connect phase
     * through setConnectTimeout, and no read timeout is set here.
     */
    public static final int CONNECTION_TIME_OUT = 15 * 1000;
    /**
     * Secret appended to the timestamp before hashing in getURLConnection; the hash and the plain
     * time header are sent together, so the receiver can recompute the hash from the time value.
     */
    private static final String key = "YOUR_SIGN_KEY";
    
    /**
     * @param urlString
     *            the url string
     * @return URLConnection object, or null on failure
     */
    public static URLConnection getURLConnection(String urlString)
    {
        URLConnection conn = null;
        try
        {
            // 创建url链接
            URL url = new URL(urlString);
            // 打开链接
            conn = url.openConnection();
            // Input and output are both enabled because getHttpPostClient writes the form body to
            // this connection and getHttpPostResponse then reads from it; for an HTTP URL, writing
            // a body makes the request a POST.
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(CONNECTION_TIME_OUT);
            // 设置请求属性
            conn.setRequestProperty("app_version", Globals.getApplicationVersion());
            conn.setRequestProperty("device_pin", Globals.DevicePIN);
            // One timestamp feeds both the sign and time headers, so the two always match; sign is
            // the MD5 of the decimal millisecond value followed by key, e.g. time 12345 hashes the
            // string "12345" + key.
            long time = System.currentTimeMillis();
            String timeSignString = time + key;
            conn.setRequestProperty("sign", MD5Utils.MD5(timeSignString));
            conn.setRequestProperty("time", String.valueOf(time));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Globals.Log("Http Connection", "Exception creating URLConnection object");
            // On the executeJSONConnection path a null here never reaches a caller as an
            // exception: getHttpPostClient either throws on it and returns null or returns it
            // unchanged, getHttpPostResponse turns null into null, and JSONParser reports status
            // -1.
            return null;
        }
        return conn;
    }
    
    /**
     * This function make a http POST request.
     * 
     * @param urlString
     *            the url string
     * @param params
     *            the form parameters to write to the request body
     * @return URLConnection - URLConnection, or null on failure
     */
    public static URLConnection getHttpPostClient(String command, String urlString, ArrayList<NameValuePair> params, Hashtable<String, String> headers)
    {
        URLConnection client = null;
        try
        {
            // The base connection with its signature headers is built first and caller headers are
            // layered on top, so a caller header named app_version, device_pin, sign or time
            // replaces the generated one, because setRequestProperty overwrites.
            client = getURLConnection(urlString);
            if (headers != null)
            {
                Enumeration<String> keys = headers.keys();
                while (keys.hasMoreElements())
                {
                    // Inside this loop, key is the header name and shadows the static sign key.
                    String key = keys.nextElement();
                    client.setRequestProperty(key, headers.get(key));
                }
            }
            if (params != null)
            {
                // Pairs are joined in list order, each formatted by getFormatString and followed
                // by '&'; the trailing separator is cut below, so two pairs give "p1&p2&" and then
                // "p1&p2".
                String parmas = "";
                for (NameValuePair param : params)
                {
                    parmas += param.getFormatString() + "&";
                }
                // An empty or absent parameter list writes no body at all, so the output stream is
                // never opened and nothing is sent until getHttpPostResponse connects.
                if (!parmas.equals(""))
                {
                    parmas = parmas.substring(0, parmas.length() - 1);
                    OutputStream os = client.getOutputStream();
                    // getBytes encodes the body with the platform default charset.
                    os.write(parmas.getBytes());
                    // The stream is closed here, before the response is read, so the body is
                    // complete by the time getHttpPostResponse reads the reply.
                    os.close();
                }
            }
        }
        catch (Exception e)
        {
            Globals.Log("Http Connection", "Get Http Post Client Error = " + e.getMessage());
            return null;
        }
        return client;
    }
    
    /**
     * Reads the response body, or the location header when the body is empty.
     * 
     * @param client
     *            - An URLConnection class object
     * @return String - the response text, or null on failure
     */
    public static String getHttpPostResponse(URLConnection client)
    {
        // Lines are appended without separators, so a multi-line body becomes one string with its
        // line breaks dropped.
        String result = "";
        if (client != null)
        {
            try
            {
                // This connects requests that wrote no body; it has no effect when writing the
                // body has already opened the connection.
                client.connect();
                BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream()));
                String inputLine;
                while ((inputLine = br.readLine()) != null)
                {
                    result += inputLine;
                }
                if (result != null && !result.equals(""))
                {
                    Globals.Log("Http Result", result);
                }
                else
                {
                    // An empty body falls back to the location header, which is null when the
                    // server sent none, and JSONParser then reports status -1.
                    result = client.getHeaderField("location");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Read errors return null rather than an empty string, including HTTP error
                // statuses that make getInputStream throw.
                return null;
            }
        }
        else
        {
            result = null;
        }
        return result;
    }
    
    /**
     * Get Json Result With URL
     * 
     * @param parmas
     *            the form parameters
     * @return String - Request Result
     */
    public static String getJSONResultWithPost(String command, String urlString, ArrayList<NameValuePair> parmas, Hashtable<String, String> headers)
    {
        // Get Response String
        return getHttpPostResponse(getHttpPostClient(command, urlString, parmas, headers));
    }
    
    public static String getURL(String command)
    {
        // Every command posts to this base path with the command name appended, e.g. "Login" gives
        // .../API/Login.
        String url = "http://app.example/service/API/";
        return url + command;
    }
    
    public static ArrayList<NameValuePair> getParams(String command, Hashtable<String, String> params)
    {
        // Parameters are added in a fixed order per command, and that order becomes the order of
        // the form body. A command with no branch here, such as PatchInfo, produces an empty list
        // and therefore a request with no body.
        ArrayList<NameValuePair> parms = new ArrayList<NameValuePair>();
        if (command.equals("GetAppInfo"))
        {
            // This branch reads nothing from params, so params may be null for GetAppInfo and for
            // Profile, Statistics, MessageCenter, CancelOrder, Update and GetPayInfo, which read
            // only Globals or stored state.
            parms.add(new NameValuePair("app_key", Globals.ApplicationKey));
            parms.add(new NameValuePair("device_os", Globals.DeviceOS));
        }
        else if (command.equals("GetSecurityCode"))
        {
            parms.add(new NameValuePair("phone_number", params.get("phone_number")));
        }
        else if (command.equals("Login"))
        {
            parms.add(new NameValuePair("phone_number", params.get("phone_number")));
            // security_code is sent only when the caller supplied it, while the other Login keys
            // are always added even if they are absent from params.
            if (params.containsKey("security_code"))
            {
                parms.add(new NameValuePair("security_code", params.get("security_code")));
            }
            parms.add(new NameValuePair("longitude", params.get("longitude")));
            parms.add(new NameValuePair("latitude", params.get("latitude")));
            parms.add(new NameValuePair("city", params.get("city")));
            parms.add(new NameValuePair("city_code", params.get("city_code")));
        }
        else if (command.equals("Profile"))
        {
            // The phone number here comes from the stored profile, which parserLoginInfo sets
            // after a successful Login, not from params.
            parms.add(new NameValuePair("phone_number", ProfileTools.getInstance().getAccount()));
            parms.add(new NameValuePair("nick_name", ProfileTools.getInstance().getName()));
        }
        else if (command.equals("Statistics"))
        {
            parms.add(new NameValuePair("phone_number", ProfileTools.getInstance().getAccount()));
        }
        else if (command.equals("MessageCenter"))
        {
            parms.add(new NameValuePair("phone_number", ProfileTools.getInstance().getAccount()));
            // Sends the time that parserMessageInfo stored from the previous MessageCenter
            // response, which links successive message requests.
            parms.add(new NameValuePair("time", MessageTools.getInstance().getMessageTime()));
        }
        else if (command.equals("Message"))
        {
            parms.add(new NameValuePair("phone_number", ProfileTools.getInstance().getAccount()));
            parms.add(new NameValuePair("message_id", params.get("message_id")));
        }
        else if (command.equals("CancelOrder"))
        {
            parms.add(new NameValuePair("phone_number", ProfileTools.getInstance().getAccount()));
        }
        else if (command.equals("FeedBack"))
        {
            parms.add(new NameValuePair("phone_number", ProfileTools.getInstance().getAccount()));
            try
            {
                // The try guards only this step; if it throws, for example when params is null,
                // the request goes out with phone_number alone.
                parms.add(new NameValuePair("content", params.get("content")));
            }
            catch (Exception e)
            {
            }
        }
        else if (command.equals("Upload"))
        {
            parms.add(new NameValuePair("phone_number", ProfileTools.getInstance().getAccount()));
            parms.add(new NameValuePair("amount", params.get("amount")));
            parms.add(new NameValuePair("mileage", params.get("mileage")));
            parms.add(new NameValuePair("wait_time", params.get("wait_time")));
            parms.add(new NameValuePair("start_lat", params.get("start_lat")));
            parms.add(new NameValuePair("start_lon", params.get("start_lon")));
            parms.add(new NameValuePair("end_lat", params.get("end_lat")));
            parms.add(new NameValuePair("end_lon", params.get("end_lon")));
            parms.add(new NameValuePair("start_time", params.get("start_time")));
            parms.add(new NameValuePair("end_time", params.get("end_time")));
            parms.add(new NameValuePair("recharge", params.get("recharge")));
            parms.add(new NameValuePair("rule", params.get("rule")));
            parms.add(new NameValuePair("track", params.get("track")));
            parms.add(new NameValuePair("isBdLocation", params.get("isBdLocation")));
        }
        else if (command.equals("History"))
        {
            parms.add(new NameValuePair("phone_number", ProfileTools.getInstance().getAccount()));
            parms.add(new NameValuePair("page", params.get("page")));
        }
        else if (command.equals("Update"))
        {
            parms.add(new NameValuePair("app_key", Globals.ApplicationKey));
            parms.add(new NameValuePair("device_os", Globals.DeviceOS));
            parms.add(new NameValuePair("version", Globals.getApplicationVersion()));
            parms.add(new NameValuePair("phone_number", ProfileTools.getInstance().getAccount()));
        }
        else if (command.equals("League"))
        {
            parms.add(new NameValuePair("presenter", params.get("presenter")));
            parms.add(new NameValuePair("phone_number", ProfileTools.getInstance().getAccount()));
        }
        else if (command.equals("GetPayInfo"))
        {
            parms.add(new NameValuePair("app_key", Globals.ApplicationKey));
            // The pay type is fixed in code; callers cannot choose it.
            parms.add(new NameValuePair("pay", "alipay"));
        }
        else if (command.equals("GetOrderInfo"))
        {
            parms.add(new NameValuePair("sale_id", params.get("sale_id")));
            parms.add(new NameValuePair("product", params.get("product")));
            parms.add(new NameValuePair("description", params.get("description")));
            parms.add(new NameValuePair("price", params.get("price")));
            parms.add(new NameValuePair("phone_number", ProfileTools.getInstance().getAccount()));
        }
        else if (command.equals("NotifyPayResult"))
        {
            parms.add(new NameValuePair("sale_id", params.get("sale_id")));
            parms.add(new NameValuePair("order_id", params.get("order_id")));
        }
        Globals.Log("Http Parameters", parms.toString());
        return parms;
    }
    
    public static Hashtable<String, String> getHeaders(String command)
    {
        Hashtable<String, String> headers = null;
        // Always null, so getHttpPostClient adds no headers beyond those set in getURLConnection.
        return headers;
    }
    
    public static void executeJSONConnection(NavigationActivity activity, String command, Hashtable<String, String> params, Hashtable<String, Object> _data)
    {
        // Runs the whole exchange synchronously on the calling thread: URL, form body, POST, then
        // parsing into _data. A network failure still reaches the parser, as a null response.
        String url = getURL(command);
        ArrayList<NameValuePair> parms = getParams(command, params);
        String _json = getJSONResultWithPost(command, url, parms, getHeaders(command));
        JSONParser.parser(activity, command, _json, _data);
    }
}
