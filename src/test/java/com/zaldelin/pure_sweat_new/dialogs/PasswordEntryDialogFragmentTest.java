/*
 * Runs the password dialog through its three outcomes in order on one dialog. Empty fields show
 * the presence error. A confirmation that differs shows the confirmation error and hands nothing
 * on. Matching fields pass the password to the listener and close the dialog.
 */
package com.zaldelin.pure_sweat_new.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldelin.pure_sweat_new.AppTestBase;
import com.zaldelin.pure_sweat_new.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PasswordEntryDialogFragmentTest extends AppTestBase {

    @Test
    public void checksThePasswordAndItsConfirmationBeforeHandingItOn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PasswordEntryDialogFragment fragment = new PasswordEntryDialogFragment();
        // A one-element array lets the lambda record the password, since the local itself must
        // stay effectively final.
        final String[] entered = new String[1];
        fragment.setOnPasswordEnteredListener(password -> entered[0] = password);
        fragment.show(activity.getSupportFragmentManager(), "password");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        EditText password = (EditText) dialog.findViewById(R.id.password_field);
        EditText confirmation = (EditText) dialog.findViewById(R.id.password_confirmation_field);
        TextView error = (TextView) dialog.findViewById(R.id.error_text);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.presence_error), error.getText().toString());

        password.setText("secret");
        // Differs from the password by one trailing character.
        confirmation.setText("secrets");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.confirmation_error), error.getText().toString());
        // Still null, so the listener was not called on a mismatch.
        assertNull(entered[0]);

        confirmation.setText("secret");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling processes the dismissal before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("secret", entered[0]);
        assertFalse(dialog.isShowing());
    }
}
