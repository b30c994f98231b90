/*
 * Shows a password dialog that authorizes one workout plan through the service helper and waits
 * for the result. Clicking the positive button sends the request and keeps its id. A receiver,
 * registered only between onResume and onPause, handles result broadcasts that carry that id. A
 * 403 shows an error, while a 201 notifies the listener, marks success and dismisses. If the
 * dialog is cancelled without success, the host activity is finished.
 */
package com.zaldelin.pure_sweat_new.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldelin.pure_sweat_new.R;
import com.zaldelin.pure_sweat_new.services.PuresweatServiceHelper;

public class AuthorizationDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {
    private EditText mPasswordField;
    private TextView mErrorText;

    private PuresweatServiceHelper mPuresweatServiceHelper;
    private BroadcastReceiver mBroadcastReceiver;
    private OnAuthorizationChangeListener mOnAuthorizationChangeListener;
    private long mRequestId;
    private String mWorkoutPlanId;
    private boolean mAuthorized;

    private static final String ARG_WORKOUT_PLAN_ID = "workout_plan_id";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_authorization, null);
        mPasswordField = (EditText) v.findViewById(R.id.password_field);
        mErrorText = (TextView) v.findViewById(R.id.error_text);
        // No click listener is set here because builder buttons dismiss the dialog; onShow
        // attaches the real one so the dialog stays open after an error.
        builder.setView(v).setPositiveButton(R.string.authorize_button, null);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(this);

        mBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                long resultRequestId=intent.getLongExtra(PuresweatServiceHelper.EXTRA_REQUEST_ID, 0);
                // Only the result for the most recent request sent from this dialog is handled;
                // broadcasts for other requests are ignored.
                if(resultRequestId==mRequestId) {
                    int resultCode = intent.getIntExtra(PuresweatServiceHelper.EXTRA_RESULT_CODE, 0);
                    // Any other result code leaves the dialog unchanged and shows no message.
                    if (resultCode == 403) {
                        mErrorText.setText(getResources().getString(R.string.invalid_password_error));
                    } else if (resultCode == 201) {
                        if(mOnAuthorizationChangeListener != null) {
                            mOnAuthorizationChangeListener.onAuthorizationSuccess(mWorkoutPlanId);
                        }
                        // Set before dismissing, so onCancel does not finish the activity after a
                        // successful authorization.
                        mAuthorized = true;
                        dismiss();
                    }
                }
            }
        };
        return dialog;
    }

    @Override
    public void onResume() {
        //register/init REQUEST_RESULT receiver

        IntentFilter filter = new IntentFilter(PuresweatServiceHelper.ACTION_REQUEST_RESULT);
        // Paired with the unregister in onPause; results broadcast while the fragment is paused
        // are not received.
        getActivity().registerReceiver(mBroadcastReceiver, filter);
        super.onResume();
    }

    @Override
    public void onPause() {
        //unregister app receiver
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        mPuresweatServiceHelper = PuresweatServiceHelper.getInstance(getActivity());
        // The plan id comes from the arguments set in getInstance, so this fragment has to be
        // created through that factory.
        mWorkoutPlanId = getArguments().getString(ARG_WORKOUT_PLAN_ID);
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = mPasswordField.getText().toString();
                if(password.length() > 0) {
                    // Each click overwrites the request id, so only the latest request's result is
                    // acted on.
                    mRequestId = mPuresweatServiceHelper.authorizeWorkoutPlan(mWorkoutPlanId, password);
                } else {
                    mErrorText.setText(getResources().getString(R.string.presence_error));
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(!mAuthorized) {
            getActivity().finish();
        }
    }

    public void setOnAuthorizationChangeListener(OnAuthorizationChangeListener onAuthorizationChangeListener) {
        mOnAuthorizationChangeListener = onAuthorizationChangeListener;
    }

    /**
     * Stores the plan id in the fragment arguments so that it is restored when the fragment is
     * recreated.
     */
    public static AuthorizationDialogFragment getInstance(String workoutPlanId) {
        AuthorizationDialogFragment authorizationDialogFragment = new AuthorizationDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_WORKOUT_PLAN_ID, workoutPlanId);
        authorizationDialogFragment.setArguments(args);

        return authorizationDialogFragment;
    }

    public interface OnAuthorizationChangeListener {
        public void onAuthorizationSuccess(String workoutPlanId);
        public void onAuthorizationFailure(String workoutPlanId);
    }
}
