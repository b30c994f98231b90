/*
 * Checks the drill selector end to end. The fake server holds two drills in different categories.
 * The test waits for the category spinner to list both, selects the strength category, waits for
 * the drill spinner to narrow to one enabled entry, and checks the positive button hands that
 * drill's id and name to the listener.
 */
package com.zaldelin.pure_sweat_new.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Spinner;

import com.zaldelin.pure_sweat_new.AppTestBase;
import com.zaldelin.pure_sweat_new.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class DrillSelectorDialogFragmentTest extends AppTestBase {

    /**
     * The spinners fill outside the test's direct control. This polls up to 200 times, idling the
     * main looper and sleeping 10 ms each time (about 2 seconds), then idles once more. It never
     * fails on its own; the assertion that follows does.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsDrillsAndHandsOnTheOneChosenInACategory() throws Exception {
        startServer(10);
        server.addDrill("Sprint", "speed", "time");
        String squat = server.addDrill("Squat", "strength", "reps");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DrillSelectorDialogFragment fragment = new DrillSelectorDialogFragment();
        final List<String> added = new ArrayList<String>();
        fragment.setDrillAddedListener((drillId, drillName) -> {
            added.add(drillId);
            added.add(drillName);
        });
        fragment.show(activity.getSupportFragmentManager(), "drills");
        activity.getSupportFragmentManager().executePendingTransactions();
        // Running services fetches the drills from the fake server.
        runServices();

        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        Spinner categories = (Spinner) dialog.findViewById(R.id.drill_category_spinner);
        Spinner drills = (Spinner) dialog.findViewById(R.id.drill_spinner);
        // Two categories are expected: speed and strength.
        settle(() -> categories.getCount() == 2);
        assertEquals(2, categories.getCount());

        for (int i = 0; i < categories.getCount(); i++) {
            // Column 0 of each category row holds the category name.
            if (((Cursor) categories.getItemAtPosition(i)).getString(0).equals("strength")) {
                categories.setSelection(i);
            }
        }
        // Waits both for the list to reload for the new category and for the spinner to be
        // enabled.
        settle(() -> drills.getCount() == 1 && drills.isEnabled());
        assertEquals(1, drills.getCount());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener receives the id first and the name second.
        assertEquals(List.of(squat, "Squat"), added);
    }
}
