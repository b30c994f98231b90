/*
 * Reads one drill from the API's JSON into nullable fields through JsonResource's readers, so a
 * missing or null key yields null instead of an exception; the id comes from the base constructor.
 */
package com.zaldelin.pure_sweat_new.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Drill extends JsonResource {
    private String mName;
    private String mDescription;
    private String mVideoId;
    private String mCategory;
    private String mDatatype;
    private Integer mDuration;
    private Long mDeletedAt;

    public Drill(JSONObject json) throws JSONException {
        super(json);
        mName = string(json, "name");
        mDescription = string(json, "description");
        mVideoId = string(json, "video_id");
        mCategory = string(json, "category");
        mDatatype = string(json, "datatype");
        mDuration = integer(json, "duration");
        // Only the presence of deleted_at matters to isDeleted; its value is kept as a long for
        // getDeletedAt.
        mDeletedAt = number(json, "deleted_at");
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getDatatype() {
        return mDatatype;
    }

    public Integer getDuration() {
        return mDuration;
    }

    public Long getDeletedAt() {
        return mDeletedAt;
    }

    /**
     * True for any deleted_at value, zero included; only an absent or null key counts as not
     * deleted.
     */
    public boolean isDeleted() {
        return mDeletedAt != null;
    }
}
