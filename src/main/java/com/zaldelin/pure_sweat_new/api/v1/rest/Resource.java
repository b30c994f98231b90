/*
 * Shared string constants for resources: the key "id", plus state markers for pending and
 * completed creation, update and deletion, failed deletion and sync, retrieval, and pending
 * construction.
 */
package com.zaldelin.pure_sweat_new.api.v1.rest;

public interface Resource {
    public static final String RESOURCE_KEY_ID = "id";

    public static final String PENDING_CREATION = "pending_creation";
    public static final String CREATED = "created";

    public static final String UPDATED = "updated";
    public static final String PENDING_UPDATE = "pending_update";

    public static final String DELETED = "deleted";
    public static final String PENDING_DELETE = "pending_delete";
    public static final String FAILED_DELETE = "failed_delete";
    public static final String FAILED_SYNC = "failed_sync";

    public static final String RETRIEVED = "retrieved";

    public static final String PENDING_CONSTRUCTION = "pending_construction";
}
