// Replacement of the maker's library, standing in for the Pusher client's set-up: keeps the app
// key and the private-channel auth endpoint; PusherHandler connects only once they are set.
package com.pusher;

public class PusherConfig {

    private static PusherConfig instance;
    private String apiKey;
    private String authEndpoint;

    public static synchronized PusherConfig getInstance() {
        if (instance == null) instance = new PusherConfig();
        return instance;
    }

    public void setupPusher(String apiKey, String authEndpoint) {
        this.apiKey = apiKey;
        this.authEndpoint = authEndpoint;
    }

    boolean isSetUp() {
        return apiKey != null && authEndpoint != null;
    }
}
