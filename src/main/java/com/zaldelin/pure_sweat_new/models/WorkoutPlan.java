/*
 * Reads one workout plan from the API's JSON, with its name, owner, publicity, password, age and
 * category fields nullable, and builds an Allocation for each entry of the optional allocations
 * array. The no-argument constructor yields a plan whose fields are null and whose allocation list
 * is empty.
 */
package com.zaldelin.pure_sweat_new.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WorkoutPlan extends JsonResource {
    private String mName;
    private String mUserId;
    private String mPublicity;
    private String mPassword;
    private String mAge;
    private String mCategory;
    private String mSubcategory;
    /**
     * Set here and never reassigned, so getAllocations never returns null, even for a plan built
     * with the empty constructor.
     */
    private List<Allocation> mAllocations = new ArrayList<Allocation>();

    public WorkoutPlan() {
    }

    public WorkoutPlan(JSONObject json) throws JSONException {
        super(json);
        mName = string(json, "name");
        mUserId = string(json, "user_id");
        mPublicity = string(json, "publicity");
        mPassword = string(json, "password");
        mAge = string(json, "age");
        mCategory = string(json, "category");
        mSubcategory = string(json, "subcategory");
        // optJSONArray returns null for a missing key, a JSON null or a value that is not an
        // array, so the loop's null test lets a plan come without allocations.
        JSONArray allocations = json.optJSONArray("allocations");
        for (int i = 0; allocations != null && i < allocations.length(); i++) {
            mAllocations.add(new Allocation(allocations.getJSONObject(i)));
        }
    }

    public String getName() {
        return mName;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getPublicity() {
        return mPublicity;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getAge() {
        return mAge;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getSubcategory() {
        return mSubcategory;
    }

    public List<Allocation> getAllocations() {
        return mAllocations;
    }
}
