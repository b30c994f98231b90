/*
 * Declares one call that takes string parameters and returns a typed RestMethodResult.
 */
package com.zaldelin.pure_sweat_new.api.v1.rest;

import java.util.Map;

public interface RestMethod<T extends Resource> {
    public RestMethodResult<T> execute(Map<String, String> params);
}
