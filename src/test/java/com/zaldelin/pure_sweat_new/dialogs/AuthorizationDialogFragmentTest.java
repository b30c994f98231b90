/*
 * Drives AuthorizationDialogFragment through its positive button on one dialog. An empty password
 * shows the presence error and starts no service. A wrong password shows the invalid-password
 * error and keeps the dialog open. The right password reports success, closes the dialog, and
 * leaves both the plan and its drill stored locally. A second test checks that cancelling finishes
 * the host activity and reports no success.
 */
package com.zaldelin.pure_sweat_new.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldelin.pure_sweat_new.AppTestBase;
import com.zaldelin.pure_sweat_new.R;
import com.zaldelin.pure_sweat_new.providers.DrillProviderContract;
import com.zaldelin.pure_sweat_new.providers.WorkoutPlanProviderContract;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class AuthorizationDialogFragmentTest extends AppTestBase {
    private FragmentActivity mActivity;
    private AuthorizationDialogFragment mFragment;
    /**
     * Records only success callbacks; failures are not recorded.
     */
    private final List<String> mAuthorized = new ArrayList<String>();

    /**
     * Each call builds a fresh activity and attaches the listener before showing, so no callback
     * is missed.
     */
    private AlertDialog show(String planId) {
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mFragment = AuthorizationDialogFragment.getInstance(planId);
        mFragment.setOnAuthorizationChangeListener(new AuthorizationDialogFragment.OnAuthorizationChangeListener() {
            @Override
            public void onAuthorizationSuccess(String workoutPlanId) {
                mAuthorized.add(workoutPlanId);
            }

            @Override
            public void onAuthorizationFailure(String workoutPlanId) {
            }
        });
        mFragment.show(mActivity.getSupportFragmentManager(), "authorization");
        // Runs the show transaction now so the dialog exists before getDialog is called.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) mFragment.getDialog();
    }

    private void authorize(AlertDialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.password_field)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running services after the click completes any request the click started and delivers
        // its result broadcast.
        runServices();
    }

    @Test
    public void theRightPasswordStoresThePlanAndCloses() throws Exception {
        startServer(10);
        String drillId = server.addDrill("Sprint", "speed", "time");
        // The drill's duration of 30 on the server is checked in local storage at the end, which
        // shows the drill details were fetched too.
        server.drill(drillId).put("duration", 30);
        // The plan is guarded by the password the test later enters successfully.
        String planId = server.addPlan(null, "Private", "12", "basketball", "shooting", "letmein", drillId);
        AlertDialog dialog = show(planId);
        TextView error = (TextView) dialog.findViewById(R.id.error_text);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(mActivity.getString(R.string.presence_error), error.getText().toString());
        // An empty password is rejected before any request is made.
        assertTrue(runServices().isEmpty());

        authorize(dialog, "wrong");
        assertEquals(mActivity.getString(R.string.invalid_password_error), error.getText().toString());
        assertTrue(dialog.isShowing());

        // Success must both call the listener with this plan id and close the dialog.
        authorize(dialog, "letmein");
        assertEquals(List.of(planId), mAuthorized);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("Private"), column(WorkoutPlanProviderContract.CONTENT_URI.buildUpon().appendPath(planId).build(), "name"));
        assertEquals(List.of("30"), column(DrillProviderContract.CONTENT_URI.buildUpon().appendPath(drillId).build(), "duration"));
    }

    @Test
    public void cancellingFinishesTheActivity() {
        // The id "1" is never on any server, and no server is started, since cancelling needs no
        // request.
        AlertDialog dialog = show("1");
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.isFinishing());
        assertTrue(mAuthorized.isEmpty());
    }
}
