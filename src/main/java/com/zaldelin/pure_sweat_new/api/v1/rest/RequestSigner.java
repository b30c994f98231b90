/*
 * Declares one operation that receives a Request to authorize.
 */
package com.zaldelin.pure_sweat_new.api.v1.rest;

public interface RequestSigner {
    public void authorize(Request request);
}
