/*
 * Sets the authority, table name, path patterns and listing URI for authorizations content URIs.
 */
package com.zaldelin.pure_sweat_new.providers;

import android.net.Uri;

public final class AuthorizationProviderContract {

    static final String SCHEME = "content://";
    public static final String AUTHORITY = "com.zaldelin.pure_sweat_new.providers.authorizations";
    public static final String TABLE_NAME = "authorizations";
    public static final String URI_PREFIX = SCHEME + AuthorizationProviderContract.AUTHORITY;
    public static final String CONTENT_URI_PATTERN = TABLE_NAME;
    /**
     * The "*" matches one path segment, the item id.
     */
    public static final String CONTENT_ID_URI_PATTERN = TABLE_NAME + "/*";

    public static final Uri CONTENT_URI = Uri.parse(URI_PREFIX + "/" + CONTENT_URI_PATTERN);

    private AuthorizationProviderContract() {}
}
