// Stand-in setting (not the maker's library): where the servers are. When the Java system property
// "taxi.server" is set (for example http://127.0.0.1:8089), every URL the app or its library sends to
// goes to that server instead, keeping its path and query. Unset, the code's own URLs stand.
package com.utilities;

public class ServerUrl {

    public static String map(String url) {
        String server = System.getProperty("taxi.server");
        if (server == null || server.isEmpty() || url == null) return url;
        int start = url.indexOf("://");
        if (start < 0) return url;
        int path = url.indexOf('/', start + 3);
        String rest = path < 0 ? "" : url.substring(path);
        return server.replaceAll("/+$", "") + rest;
    }
}
