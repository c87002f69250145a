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
     * Joins the base URL and the api path. The path is quoted by URI; the query is used as given,
     * so callers URL-encode the values they put in it.
     */
    private static URI toUri(String api) throws IOException {
        URI base = URI.create(PropertyManager.getProperty("ATServerUrl"));
        int q = api.indexOf('?');
        String path = base.getPath().replaceAll("/$", "") + "/" + (q < 0 ? api : api.substring(0, q));
        try {
            return URI.create(new URI(base.getScheme(), base.getAuthority(), path, null, null) + (q < 0 ? "" : api.substring(q)));
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
