/*
 * Asks for a new password twice and hands it to a listener only when both entries match and are
 * not empty. The positive button's handler is attached in onShow, so a failed check shows an error
 * and keeps the dialog open.
 */
package com.zaldelin.pure_sweat_new.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldelin.pure_sweat_new.R;

public class PasswordEntryDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {

    private EditText mPasswordField;
    private EditText mConfirmationField;
    private TextView mErrorText;
    private OnPasswordEnteredListener mOnPasswordEnteredListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_password_entry, null);
        mPasswordField = (EditText) v.findViewById(R.id.password_field);
        mConfirmationField = (EditText) v.findViewById(R.id.password_confirmation_field);
        mErrorText = (TextView) v.findViewById(R.id.error_text);
        // Passing null keeps the button from dismissing on its own; validation in onShow decides
        // when to close.
        builder.setView(v).setPositiveButton(R.string.save_password, null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    public void setOnPasswordEnteredListener(OnPasswordEnteredListener onPasswordEnteredListener) {
        mOnPasswordEnteredListener = onPasswordEnteredListener;
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = mPasswordField.getText().toString();
                String confirmation = mConfirmationField.getText().toString();

                // Emptiness is checked before matching, so two empty fields show the presence
                // error and not the confirmation error.
                if(password.length() > 0) {
                    if (password.equals(confirmation)) {
                        if (mOnPasswordEnteredListener != null) {
                            mOnPasswordEnteredListener.onPasswordEntered(password);
                        }
                        // Dismissed even when no listener is set, in which case the password is
                        // dropped.
                        dismiss();
                    } else {
                        mErrorText.setText(getResources().getString(R.string.confirmation_error));
                    }
                } else {
                    mErrorText.setText(getResources().getString(R.string.presence_error));
                }


            }
        });
    }

    /**
     * Receives only a password that has passed both checks.
     */
    public interface OnPasswordEnteredListener {
        public void onPasswordEntered(String password);
    }
}
