/*
 * Stores a new allocation as a pending_creation row through AllocationProvider and returns its id.
 * It has no sync methods of its own and accepts only POST_DELAYED.
 */
package com.zaldelin.pure_sweat_new.processors;

import android.content.ContentValues;
import android.content.Context;

import com.zaldelin.pure_sweat_new.api.v1.rest.Resource;
import com.zaldelin.pure_sweat_new.providers.AllocationProvider;

import java.util.Map;

/**
 * Keeps a new allocation locally until its workout plan is sent, with the allocation nested.
 */
public class AllocationProcessor extends ResourceProcessor {

    private Context mContext;

    public AllocationProcessor(Context context) {
        mContext = context;
    }

    @Override
    public String insertPending(Map<String, String> params) {
        ContentValues values = new ContentValues();
        // The caller supplies the _id, so the row can be referred to before the server has seen
        // it.
        String allocationId = params.get("_id");

        values.put("_id", allocationId);
        values.put("workout_plan_id", params.get("workout_plan_id"));
        values.put("drill_id", params.get("drill_id"));
        values.put("pos", params.get("pos"));
        values.put("_status", Resource.PENDING_CREATION);
        mContext.getContentResolver().insert(AllocationProvider.CONTENT_URI, values);

        // Returns the same id the caller passed in, so the caller can track the row it just added.
        return allocationId;
    }

    @Override
    public boolean supportsMethod(String method) {
        return method.equals("POST_DELAYED");
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public String getResourceType() {
        return "allocations";
    }
}
