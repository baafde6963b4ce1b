// Replacement of the maker's library: one HTTP request of the app, sent with OkHttp to
// ServerUrl.map(url). send() calls the listener's onWebRequestCall at once (headers, basic auth),
// sends on OkHttp's threads and calls onWebRequestResponse on the main looper for every outcome
// (response code 0 when the server could not be reached). A POST body is the request model as
// JSON with the addParam values added; GET sends no body; extras stay on the client. Replies are
// {"error": bool, "code": int, "message": str, "data": ...}: success is HTTP 2xx and error false.
package com.medy.retrofitwrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.utilities.ServerUrl;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WebRequest {

    /** One request at a time, in the order sent, so their answers come back in that order too. */
    private static final Dispatcher DISPATCHER = new Dispatcher();
    static {
        DISPATCHER.setMaxRequests(1);
    }
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().dispatcher(DISPATCHER).build();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    public boolean isDebug;

    private final int webRequestId;
    private final String url;
    private final String method;
    private Object requestModel;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, Object> extras = new HashMap<>();
    private Context context;
    private WebServiceResponseListener listener;
    private int responseCode;
    private String responseBody;
    private boolean errorShown;

    /** The id only tells the listener which call answered; method is "GET" or "POST". */
    public WebRequest(int webRequestId, String url, String method) {
        this.webRequestId = webRequestId;
        this.url = url;
        this.method = method;
    }

    public WebRequest(int webRequestId, String url) {
        this(webRequestId, url, "GET");
    }

    public void setRequestModel(Object requestModel) {
        this.requestModel = requestModel;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addExtra(String key, Object value) {
        extras.put(key, value);
    }

    public Object getExtraData(String key) {
        return extras.get(key);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBasicAuth(String username, String password) {
        headers.put("Authorization", Credentials.basic(username, password));
    }

    public void send(Context context, WebServiceResponseListener listener) {
        this.context = context;
        this.listener = listener;
        listener.onWebRequestCall(this);
        Request.Builder builder = new Request.Builder().url(ServerUrl.map(url));
        for (Map.Entry<String, String> header : headers.entrySet()) builder.header(header.getKey(), header.getValue());
        if ("POST".equals(method)) {
            JsonObject body = requestModel == null ? new JsonObject() : GSON.toJsonTree(requestModel).getAsJsonObject();
            for (Map.Entry<String, String> param : params.entrySet()) body.addProperty(param.getKey(), param.getValue());
            builder.post(RequestBody.create(JSON, body.toString()));
        }
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onRequestCompleted(call, 0, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String text = null;
                try {
                    text = response.body().string();
                } catch (IOException e) {
                    code = 0;
                }
                onRequestCompleted(call, code, text);
            }
        });
    }

    /** Keeps the outcome and, once sent, hands the request to its listener on the main looper. */
    public void onRequestCompleted(Object call, int responseCode, String responseBody) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWebRequestResponse(WebRequest.this);
            }
        });
    }

    public int getWebRequestId() {
        return webRequestId;
    }

    /** The HTTP status; 0 when no answer came. 401 and 412 mean the login no longer holds. */
    public int getResponseCode() {
        return responseCode;
    }

    public boolean isSuccess() {
        JsonElement error = field("error");
        return responseCode >= 200 && responseCode < 300 && error != null && !error.getAsBoolean();
    }

    public boolean checkSuccess() {
        return isSuccess();
    }

    /** The body, error bodies too, parsed as cls; null when it does not parse. */
    public <T> T getResponsePojo(Class<T> cls) {
        try {
            return GSON.fromJson(responseBody, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** Never null: an empty model when the body does not parse. */
    public WebServiceBaseResponseModel getBaseResponsePojo() {
        WebServiceBaseResponseModel model = getResponsePojo(WebServiceBaseResponseModel.class);
        return model != null ? model : new WebServiceBaseResponseModel();
    }

    public String getErrorMessageFromResponse() {
        JsonElement message = field("message");
        if (message != null) return message.getAsString();
        return responseCode == 0 ? "Could not reach the server, please try again." : "The server answered with an error (" + responseCode + ").";
    }

    /** Shows msg in an alert over the activity that sent the request, at most once a request. */
    public void showInvalidResponse(String msg) {
        if (errorShown || !(context instanceof Activity) || ((Activity) context).isFinishing()) return;
        errorShown = true;
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
    }

    public void printRequestFullLog() {
        if (isDebug) Log.d("WebRequest", webRequestId + " " + method + " " + url + " " + params + " -> " + responseCode + " " + responseBody);
    }

    private JsonElement field(String name) {
        JsonObject body = getResponsePojo(JsonObject.class);
        JsonElement value = body == null ? null : body.get(name);
        return value == null || value.isJsonNull() ? null : value;
    }
}
