package com.zaldelin.pure_sweat_new.api.v1.rest;

import java.util.List;
import java.util.Map;

/**
 * What came back from one Request: the HTTP status, the headers and the raw body.
 */
public class Response {
    private int mStatus;
    private Map<String, List<String>> mHeaders;
    private byte[] mBody;

    public Response(int status, Map<String, List<String>> headers, byte[] body) {
        mStatus = status;
        mHeaders = headers;
        mBody = body;
    }

    public int getStatus() {
        return mStatus;
    }

    public byte[] getBody() {
        return mBody;
    }
}
