/*
 * Sends every command as a form POST to the base URL plus the command name, through one shared
 * async client. ReplyHandler parses the body as JSON and passes its status and message to the
 * callback. postCheck narrows which statuses count as success. The post overloads all end in
 * postTest, so logging and error notification happen in one place.
 */
package com.ralnolia.bee.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ralnolia.bee.util.CodeUtil;
import com.ralnolia.bee.util.LogUtil;
import com.ralnolia.bee.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Posts a command to the server and hands the parsed reply to the callback on the main thread:
 * every reply goes to onSuccess(status, message, reply); network and parse failures go to
 * onFailed.
 */
public class BaseApi {

    private static final String TAG = "BaseApi";

    public static final String BASE_URL = "http://app.example/service/API/";

    /** 网络或解析失败时的返回码 */
    public static final int CODE_NET_FAIL = -1;
    /**
     * Also used as the status when a JSON reply has no "status" field, so callers see -2 for both
     * unreadable bodies and incomplete ones.
     */
    public static final int CODE_PARSE_FAIL = -2;

    /**
     * Each request gets its own context over the client's shared one: with a single context,
     * concurrent requests read each other's connection (ExecutionContext.HTTP_CONNECTION) and one
     * fails as "Connection has been shut down".
     */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
                String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // BasicHttpContext with a parent reads through to the shared context for attributes it
            // doesn't hold, but keeps the attributes each request sets to itself.
            return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    static {
        // Applies to both connecting and waiting for the response: 15000 ms each.
        client.setTimeout(15 * 1000);
    }

    protected static void post(String method, RequestParams params, BeeApiCallBack callBack) {
        // notifyError defaults to true, so a failure also broadcasts the common error message as
        // well as calling onFailed.
        post(method, params, true, callBack);
    }

    /**
     * @param notifyError 失败时另外发出通用错误消息 (CodeUtil.CmdCode.MSG_COMMON_ERROR)
     */
    protected static void post(String method, RequestParams params, boolean notifyError, BeeApiCallBack callBack) {
        postTest(BASE_URL + method, params, notifyError, callBack);
    }

    /**
     * For checks whose callers read the refusal codes in onFailed: only code 0 reaches onSuccess.
     */
    protected static void postCheck(String method, RequestParams params, final BeeApiCallBack callBack) {
        postCheck(method, params, 0, callBack);
    }

    /** As above, for commands whose success code is okCode. */
    protected static void postCheck(String method, RequestParams params, final int okCode, final BeeApiCallBack callBack) {
        post(method, params, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                // For example, with okCode 1, a reply with status 1 goes to onSuccess, while
                // status 0 or 19 goes to onFailed with the same message and reply.
                if (code == okCode) {
                    callBack.onSuccess(code, msg, data);
                } else {
                    callBack.onFailed(code, msg, data);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object data) {
                callBack.onFailed(code, msg, data);
            }
        });
    }

    /**
     * A reply that says 0 but can't be read is a parse failure: it goes to onFailed, and true
     * tells the wrapper that the reply is handled.
     */
    protected static boolean unreadable(int code, String msg, Object reply, BeeApiCallBack callBack) {
        // A nonzero code, or no callback, is left for the caller to handle. That is what the false
        // return means.
        if (code != 0 || callBack == null) {
            return false;
        }
        callBack.onFailed(CODE_PARSE_FAIL, msg, reply);
        return true;
    }

    protected static void postTest(String url, RequestParams params, boolean notifyError, BeeApiCallBack callBack) {
        LogUtil.d(TAG, "post " + url + " " + params);
        // A null params becomes an empty set, so the request is still sent as a form POST.
        client.post(url, params == null ? new RequestParams() : params, new ReplyHandler(notifyError, callBack));
    }

    protected static void postFile(Context context, String method, File file, String phone, BeeApiCallBack callBack) {
        postFile(context, method, file, phone, null, callBack);
    }

    /**
     * Sends phone_number, then any extra fields, then the file under the name "file". A missing
     * file reports CODE_NET_FAIL without sending anything. A null callBack is allowed on both
     * paths here and in ReplyHandler.
     */
    protected static void postFile(Context context, String method, File file, String phone, HashMap<String, String> fields, BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("phone_number", phone);
        if (fields != null) {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
        }
        try {
            params.put("file", file);
        } catch (FileNotFoundException e) {
            if (callBack != null) {
                callBack.onFailed(CODE_NET_FAIL, e.getMessage(), null);
            }
            return;
        }
        post(method, params, callBack);
    }

    /**
     * Bridges loopj's text callbacks to BeeApiCallBack. notifyError affects only network and parse
     * failures. A parsed reply with a nonzero status is not broadcast.
     */
    private static class ReplyHandler extends TextHttpResponseHandler {
        private final boolean notifyError;
        private final BeeApiCallBack callBack;

        ReplyHandler(boolean notifyError, BeeApiCallBack callBack) {
            this.notifyError = notifyError;
            this.callBack = callBack;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String body) {
            LogUtil.d(TAG, "reply " + body);
            JSONObject json;
            try {
                // A body that is not a JSON object, such as an HTML error page, fails here as
                // CODE_PARSE_FAIL, and the raw body is passed as data.
                json = new JSONObject(body);
            } catch (Exception e) {
                fail(CODE_PARSE_FAIL, "", body);
                return;
            }
            if (callBack != null) {
                // Missing fields fall back to status -2 and an empty message. data is the parsed
                // JSONObject that the wrappers read.
                callBack.onSuccess(json.optInt("status", CODE_PARSE_FAIL), json.optString("message", ""), json);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
            LogUtil.e(TAG, "failure " + statusCode + " " + error);
            // Status 0 means no HTTP response arrived (timeout, no network), so it becomes
            // CODE_NET_FAIL. A real HTTP status such as 500 is passed through as the code.
            fail(statusCode == 0 ? CODE_NET_FAIL : statusCode, "", body);
        }

        private void fail(int code, String msg, Object data) {
            if (notifyError) {
                // The broadcast goes out before the callback, and it carries the body or null as
                // its data.
                Utils.notifyMessage(CodeUtil.CmdCode.MSG_COMMON_ERROR, data);
            }
            if (callBack != null) {
                callBack.onFailed(code, msg, data);
            }
        }
    }
}
