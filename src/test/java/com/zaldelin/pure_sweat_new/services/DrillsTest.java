/*
 * Checks loading the whole drill catalogue across pages, once through the service helper, which
 * fills the categories list and per-category drill lists in the provider, and once by running the
 * REST method for the drills URI directly.
 */
package com.zaldelin.pure_sweat_new.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.zaldelin.pure_sweat_new.AppTestBase;
import com.zaldelin.pure_sweat_new.api.v1.methods.AbstractRestMethod;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat_new.api.v1.rest.RestMethodResult;
import com.zaldelin.pure_sweat_new.models.ResourceCollection;
import com.zaldelin.pure_sweat_new.providers.DrillProviderContract;

import org.junit.Test;

import java.util.List;

public class DrillsTest extends AppTestBase {

    @Test
    public void loadsEveryPageOfDrillsByCategoryEvenWhileRunsArePending() throws Exception {
        startServer(2);
        String sprint = server.addDrill("Sprint", "speed", "time");
        server.addDrill("Squat", "strength", "reps");
        String shuttle = server.addDrill("Shuttle", "speed", "time");

        // The completed-runs load is queued first, and the two requests must get different ids
        // because the drills result is read by its own id.
        long runs = helper.loadCompletedDrills();
        long drills = helper.loadDrills();
        assertNotEquals(runs, drills);
        runServices();

        assertEquals(200, resultOf(drills));
        // Each category appears once, though two speed drills exist.
        assertEquals(List.of("speed", "strength"), column(DrillProviderContract.CATEGORIES_CONTENT_URI, "_id"));
        assertEquals(List.of(sprint, shuttle), column(DrillProviderContract.buildCategoryScopedUri("speed"), "_id"));
    }

    @Test
    public void theDrillsMethodLoadsEveryPageWithoutParameters() throws Exception {
        startServer(2);
        for (String name : new String[] {"Sprint", "Squat", "Shuttle"}) {
            server.addDrill(name, "speed", "time");
        }
        // The factory picks the method from the content URI and HTTP verb; the cast to the
        // collection type is unchecked.
        AbstractRestMethod<ResourceCollection> method = (AbstractRestMethod<ResourceCollection>) RestMethodFactory.getInstance(app)
                .getRestMethod(DrillProviderContract.CONTENT_URI, RestMethodFactory.Method.GET);

        // execute runs here outside the service; three items at a page size of 2 show that it
        // followed the second page.
        RestMethodResult<ResourceCollection> result = method.execute();

        assertEquals(200, result.getStatusCode());
        assertEquals(3, result.getResource().getItems().size());
    }
}
