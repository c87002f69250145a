package com.evdera.admintool.Network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP calls to the WMS server named by the setting ATServerUrl. Every status comes back
 * as an HTTPResponse; an IOException means no answer came. The cookie manager keeps the session
 * that the login opens for every later request.
 */
public class NetworkHelper {
    private static final NetworkHelper instance = new NetworkHelper();

    static {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    private NetworkHelper() {
    }

    public static NetworkHelper getInstance() {
        return instance;
    }

    public static HTTPResponse makeGetRequest(String api) throws IOException {
        return send("GET", api, null);
    }

    public static HTTPResponse makePostRequest(String api, String jsonBody) throws IOException {
        return send("POST", api, jsonBody);
    }

    private static HTTPResponse send(String method, String api, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) toUri(api).toURL().openConnection();
        try {
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int statusCode = connection.getResponseCode();
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            String responseBody = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new HTTPResponse(statusCode, responseBody);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Joins the base URL and the api path. The query, which may hold typed text, is quoted by URI so
     * that spaces and other characters reach the server intact.
     */
    private static URI toUri(String api) throws IOException {
        URI base = URI.create(PropertyManager.getProperty("ATServerUrl"));
        int q = api.indexOf('?');
        String path = base.getPath().replaceAll("/$", "") + "/" + (q < 0 ? api : api.substring(0, q));
        try {
            return new URI(base.getScheme(), base.getAuthority(), path, q < 0 ? null : api.substring(q + 1), null);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
