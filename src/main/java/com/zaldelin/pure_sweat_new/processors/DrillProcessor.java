/*
 * Fetches the drill listing through the shared paged request and upserts each drill as a retrieved
 * row through storeDrill.
 */
package com.zaldelin.pure_sweat_new.processors;

import android.content.Context;

import com.zaldelin.pure_sweat_new.api.v1.rest.Resource;
import com.zaldelin.pure_sweat_new.models.Drill;
import com.zaldelin.pure_sweat_new.providers.DrillProviderContract;

import java.util.Map;

/**
 * Loads every page of the drills.
 */
public class DrillProcessor extends ResourceProcessor {

    private Context mContext;

    public DrillProcessor(Context context) {
        mContext = context;
    }

    @Override
    public void getResources(Map<String, String> params, BasicProcessorCallback callback) {
        // The drills listing takes no scope, so the request params are passed through unchanged.
        getCollection(DrillProviderContract.CONTENT_URI, params, callback);
    }

    @Override
    protected void storeResource(Resource resource) {
        // storeDrill writes every drill field except deleted_at, so a deleted drill is stored like
        // any other.
        storeDrill((Drill) resource);
    }

    @Override
    public boolean supportsMethod(String method) {
        return method.equals("GETMULTI");
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public String getResourceType() {
        return "drills";
    }
}
