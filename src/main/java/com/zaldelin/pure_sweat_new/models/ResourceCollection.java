package com.zaldelin.pure_sweat_new.models;

import com.zaldelin.pure_sweat_new.api.v1.rest.Resource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged listing, {"page":1,"total_pages":3,"items":[...]}, each item built by T's
 * JSONObject constructor. appendPage adds a later page's items and takes over its page number.
 */
public class ResourceCollection<T> implements Resource {
    private int mCurrentPage;
    private int mTotalPages;
    private List<T> mItems = new ArrayList<T>();

    public ResourceCollection(JSONObject json, Class<T> type) throws Exception {
        mCurrentPage = json.getInt("page");
        mTotalPages = json.getInt("total_pages");
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            mItems.add(type.getConstructor(JSONObject.class).newInstance(items.getJSONObject(i)));
        }
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getTotalPages() {
        return mTotalPages;
    }

    public List<T> getItems() {
        return mItems;
    }

    public void appendPage(ResourceCollection<T> page) {
        mItems.addAll(page.mItems);
        mCurrentPage = page.mCurrentPage;
        mTotalPages = page.mTotalPages;
    }
}
