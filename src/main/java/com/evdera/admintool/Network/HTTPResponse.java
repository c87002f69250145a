package com.evdera.admintool.Network;

/**
 * The status code and body of one answer from the WMS server.
 */
public class HTTPResponse {
    private final int statusCode;
    private final String responseBody;

    public HTTPResponse(int statusCode, String responseBody) {
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
