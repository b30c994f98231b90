/*
 * Holds what one HTTP call needs (verb, target URI, string parameters, headers and optional OAuth
 * consumer credentials) and turns it into an Apache HttpClient request on demand. Callers build
 * it, may add parameters and call sign, then call getRawRequest, which encodes the parameters,
 * picks the request class for the verb and signs the result. sign only stores the credentials, so
 * it must be called before getRawRequest to have any effect.
 */
package com.zaldelin.pure_sweat_new.api.v1.rest;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class Request {
    public static final String TAG = "Request";

    private String mConsumerSecret;
    private String mConsumerKey;

    private RestMethodFactory.Method mMethod;

    private Map<String, List<String>> mHeaders;
    /**
     * When the constructor gets a non-null map it keeps that same map, so addParameter also writes
     * into the caller's map.
     */
    private Map<String, String> mParams;

    private URI mRequestUri;

    public Request(RestMethodFactory.Method method, URI requestUri, Map<String, String> params) {
        mMethod = method;
        mRequestUri = requestUri;
        mHeaders = new HashMap<String, List<String >>();

        if (params != null) {
            mParams = params;
        } else {
            mParams = new HashMap<String, String>();
        }
    }

    public RestMethodFactory.Method getMethod() {
        return mMethod;
    }

    public URI getRequestUri() {
        return mRequestUri;
    }

    public Map<String, List<String>> getHeaders() {
        return mHeaders;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    /**
     * POST and PUT carry the parameters as a UTF-8 form body, while GET and DELETE append them to
     * the URI as a query string. Each call builds and signs a new request object.
     */
    public HttpRequestBase getRawRequest() {
        HttpRequestBase request;
        List<NameValuePair> lParams = new ArrayList<NameValuePair>();

        // Pairs follow the HashMap's iteration order, so the order of parameters in the body or
        // query is not fixed.
        for (String key : mParams.keySet()) {
            lParams.add(new BasicNameValuePair(key, mParams.get(key)));
        }

        if (mMethod.equals(RestMethodFactory.Method.POST) || mMethod.equals(RestMethodFactory.Method.PUT)) {
            if (mMethod.equals(RestMethodFactory.Method.POST)) {
                request = new HttpPost(getRequestUri());
            } else {
                request = new HttpPut(getRequestUri());
            }

            try {
                ((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(lParams, "UTF-8"));
            } catch (UnsupportedEncodingException e) {

            }
        } else {
            String paramsString = "";

            // An empty map leaves the URI as it is. With params {page=2} on .../runs, the GET goes
            // to .../runs?page=2.
            if (!mParams.isEmpty()) {
                paramsString = "?" + URLEncodedUtils.format(lParams, "UTF-8");
            }

            if (mMethod.equals(RestMethodFactory.Method.DELETE)) {
                request = new HttpDelete(getRequestUri().toString() + paramsString);
            } else {
                request = new HttpGet(getRequestUri().toString() + paramsString);
            }
        }

        // Signing runs last so that the signature covers the finished URI and form body.
        doSign(request);

        return request;
    }

    /**
     * Only records the credentials; nothing is signed until getRawRequest runs.
     */
    public void sign(String consumerKey, String consumerSecret) {
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
    }

    /**
     * With no consumer key the request is left unsigned. If signing throws, the exception is
     * logged at debug level and the request is still returned, unsigned.
     */
    private void doSign(HttpRequestBase rawRequest) {
        if (mConsumerKey != null) {
            CommonsHttpOAuthConsumer choConsumer = new CommonsHttpOAuthConsumer(mConsumerKey, mConsumerSecret);

            try {
                choConsumer.sign(rawRequest);
            } catch (OAuthMessageSignerException e) {
                Log.d(TAG, "Oauth message signer exception", e);
            } catch (OAuthCommunicationException e) {
                Log.d(TAG, "Oauth communication exception", e);
            } catch (OAuthExpectationFailedException e) {
                Log.d(TAG, "Oauth expectation failed exception", e);
            }
        }
    }

    public void addHeader(String key, List<String> value) {
        if (mHeaders == null) {
            mHeaders = new HashMap<String, List<String>>();
        }

        mHeaders.put(key, value);
    }

    public void addParameter(String key, String value) {
        mParams.put(key, value);
    }
}
