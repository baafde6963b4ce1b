// Replacement of the maker's library, standing in for the Pusher realtime service: keeps the
// subscribed private channels, and sends each client event published on one of them to the
// replacement server (POST /pusher/events, {"channel", "event", "data"}). The code names no Pusher
// host, so the events URL is the plain EVENTS_URL below, through ServerUrl.map.
package com.pusher;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.utilities.ServerUrl;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PusherHandler {

    static final String EVENTS_URL = "http://pusher.example/pusher/events";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static PusherHandler instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    private final Set<String> channels = new HashSet<>();
    private boolean connected;

    public static synchronized PusherHandler getInstance() {
        if (instance == null) instance = new PusherHandler();
        return instance;
    }

    public synchronized void connectPusher() {
        connected = PusherConfig.getInstance().isSetUp();
    }

    public synchronized void subscribePrivateChannelWithEvent(String channel, String event) {
        if (connected && channel != null) channels.add(channel);
    }

    public synchronized void unSubscribePrivateChannel(String channel) {
        channels.remove(channel);
    }

    public synchronized void destroyPusher() {
        channels.clear();
        connected = false;
    }

    /**
     * Sent only on a subscribed channel of a connected pusher; the send runs in the background
     * and its outcome is not reported.
     */
    public synchronized void publishMessageOnPrivateChannel(String channel, String event, Object data) {
        if (!connected || !channels.contains(channel)) return;
        JsonObject body = new JsonObject();
        body.addProperty("channel", channel);
        body.addProperty("event", event);
        body.add("data", gson.toJsonTree(data));
        Request request = new Request.Builder().url(ServerUrl.map(EVENTS_URL))
                .post(RequestBody.create(JSON, body.toString())).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
