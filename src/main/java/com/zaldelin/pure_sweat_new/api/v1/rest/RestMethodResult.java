/*
 * Carries the outcome of a RestMethod call: a status code and message, plus either a resource or a
 * map of error lists depending on which constructor is used. The one that is not set stays null.
 */
package com.zaldelin.pure_sweat_new.api.v1.rest;

import java.util.List;
import java.util.Map;

public class RestMethodResult<T extends Resource> {
    /**
     * Every constructor overwrites this initial 0.
     */
    private int mStatusCode = 0;
    private String mStatusMsg;
    private T mResource;
    private Map<String, List<String>> mErrors;

    public RestMethodResult(int statusCode, String statusMsg) {
        mStatusCode = statusCode;
        mStatusMsg = statusMsg;
    }

    public RestMethodResult(int statusCode, String statusMsg, T resource) {
        mStatusCode = statusCode;
        mStatusMsg = statusMsg;
        mResource = resource;
    }

    public RestMethodResult(int statusCode, String statusMsg, Map<String, List<String>> errors) {
        mStatusCode = statusCode;
        mStatusMsg = statusMsg;
        mErrors = errors;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMsg() {
        return mStatusMsg;
    }

    public T getResource() {
        return mResource;
    }

    /**
     * Only 200 and 201 count as success, so 204 or any 3xx status returns false.
     */
    public boolean isSuccess() {
        return mStatusCode == 200 || mStatusCode == 201;
    }

    public Map<String, List<String>> getErrors() {
        return mErrors;
    }
}
