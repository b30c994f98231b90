/*
 * Fetches each page of a paged listing and merges the pages into one result. On every pass it
 * builds, authorizes and sends a request for one page through the inherited steps, then parses the
 * reply with buildResult. The first page becomes the result, and each later page is appended to
 * its collection.
 */
package com.zaldelin.pure_sweat_new.api.v1.methods;

import com.zaldelin.pure_sweat_new.api.v1.rest.Request;
import com.zaldelin.pure_sweat_new.api.v1.rest.Response;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodResult;
import com.zaldelin.pure_sweat_new.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat_new.models.ResourceCollection;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractCollectionRestMethod<T> extends AbstractRestMethod<ResourceCollection> {
    @Override
    public RestMethodResult<ResourceCollection> execute(Map params) {
        RestMethodResult<ResourceCollection> result = null;
        // The loop ends only when the merged collection's current page is no longer below its
        // total page count, for example at page 3 of 3.
        while (result == null || result.getResource().getCurrentPage() < result.getResource().getTotalPages()) {
            // params may be null. It is copied on each pass so the caller's map never gains a page
            // entry.
            Map<String, String> paramsCopy = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
            // Asks for the page after the one the result now holds, so after page 2 has been
            // merged the request carries page=3.
            paramsCopy.put("page", Integer.valueOf(result == null ? 1 : result.getResource().getCurrentPage() + 1).toString());

            Request request = this.buildRequest(paramsCopy);
            AuthorizationManager.getInstance(getContext()).authorize(request);
            Response response = doRequest(request);
            
            if (result == null) {
                result = buildResult(response);
                // Only a first page with status 200 goes on to paging. Any other status, 201
                // included, breaks out of the loop and is returned as it is.
                if (result.getStatusCode() == 200) continue;
            } else {
                try {
                    result.getResource().appendPage(buildResult(response).getResource());
                    continue;
                } catch (Exception ex) {
                    // A later page that failed is returned as it came, so no partial listing
                    // passes for the whole.
                    return buildResult(response);
                }
            }
            break;
        }
        return result;
    }
    private RestMethodResult<ResourceCollection> appendResult(RestMethodResult<ResourceCollection> oresult, Response response) {
        return null;
    }
}
