/*
 * Collects a first name, last name and email and subscribes them to a MailChimp list. A click on
 * the sign-up button checks the email format, then shows a progress dialog and calls listSubscribe
 * on a new thread. The worker stores the outcome text in mMessage and posts the run Runnable
 * through mHandler. On the main thread, run shows that text and dismisses this dialog. mContext
 * and mHandler come from onAttach, and both threads use them and mMessage.
 */
package com.lansarex.free.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.lansarex.free.R;

import rsg.mailchimp.api.MailChimpApiException;
import rsg.mailchimp.api.lists.ListMethods;
import rsg.mailchimp.api.lists.MergeFieldListUtil;

public class SignForUpdatesDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText mFirstNameEdit;
    private EditText mSecondNameEdit;
    private EditText mEmailEdit;
    /**
     * Set in onAttach. The worker uses it for the error text, and run uses it to build the result
     * dialog.
     */
    private Context mContext;
    private String mMessage;
    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing null as the root means the layout parameters of the layout's root element are
        // not applied.
        return inflater.inflate(R.layout.sign_for_updates_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFirstNameEdit = (EditText) view.findViewById(R.id.sign_mail_first_name_et);
        mSecondNameEdit = (EditText) view.findViewById(R.id.sign_mail_last_name_et);
        mEmailEdit = (EditText) view.findViewById(R.id.sign_mail_email_et);
        view.findViewById(R.id.close_sign_dialog_button).setOnClickListener(this);
        view.findViewById(R.id.sign_up_for_mail_button).setOnClickListener(this);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        // Bound to the main looper, so work posted from the subscribe thread runs on the UI
        // thread.
        mHandler = new Handler(activity.getMainLooper());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the dialog gets its content, which
        // DialogFragment sets after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_sign_dialog_button:
                dismiss();
                break;
            case R.id.sign_up_for_mail_button:
                String email = String.valueOf(mEmailEdit.getText());
                // An invalid address shows a failure alert and leaves this dialog open so the user
                // can correct it.
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    tryToSubscribe();
                } else {
                    createWarning(getActivity(), getString(R.string.sign_mail_error_text)).show();
                }
                break;
        }
    }


    private void tryToSubscribe() {
        // The fields are read on the main thread and captured as finals, so the worker never
        // touches the views.
        final String email = String.valueOf(mEmailEdit.getText());
        final String firstName = String.valueOf(mFirstNameEdit.getText());
        final String lastName = String.valueOf(mSecondNameEdit.getText());
        // The progress dialog is indeterminate and cannot be cancelled. It stays up until the
        // finally block in addToList closes it.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Sending...", "Signing up", true, false);
        Runnable r = new Runnable() {

            @Override
            public void run() {
                addToList(email, firstName, lastName, progressDialog);
            }
        };
        new Thread(r).start();
    }

    /**
     * Static, so it can build the alert from any Context without an attached fragment.
     */
    public static Dialog createWarning(Context context, String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(context.getString(R.string.subscr_fail));
        adb.setMessage(message);
        adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return adb.create();
    }

    // runs on a worker thread; the result is shown on the main thread via mHandler
    private void addToList(String emailAddy, String fName, String lName, ProgressDialog progressDialog) {

        MergeFieldListUtil member = new MergeFieldListUtil();
        // The names are sent as the FNAME and LNAME merge fields of the list.
        member.addField("FNAME", fName);
        member.addField("LNAME", lName);
        ListMethods listMethods = new ListMethods(getString(R.string.mailchimp_api_key));
        // The success text is the default. It is replaced only when listSubscribe throws
        // MailChimpApiException.
        mMessage = getString(R.string.subscribe_accept);

        try {
            listMethods.listSubscribe(getString(R.string.mailchimp_list_id), emailAddy, member);
        } catch (MailChimpApiException e) {
            mMessage = mContext.getString(R.string.subscribe_error);
        } finally {
            // On every exit from the try, the finally block closes the progress dialog and posts
            // the current mMessage; the main thread then dismisses this dialog.
            progressDialog.dismiss();
            showResult();
        }
    }

    private void showResult() {
        // Posting moves the result handling from the worker onto the main thread, where dialogs
        // may be shown.
        mHandler.post(run);
    }

    /**
     * This runs on the main thread through mHandler. It builds its dialog from mContext, which is
     * captured in onAttach, and then dismisses this dialog, even when the user has left the app
     * and its state was saved. Once this dialog is detached, there is neither to do.
     */
    Runnable run = new Runnable() {

        @Override
        public void run() {
            if (!isAdded()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(mMessage)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
            dismissAllowingStateLoss();
        }
    };


}
