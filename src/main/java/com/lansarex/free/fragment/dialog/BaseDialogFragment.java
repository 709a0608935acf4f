/*
 * Wires the shared OK and cancel buttons after the subclass has built its view, which must contain
 * R.id.layout_buttons holding both buttons.
 */
package com.lansarex.free.fragment.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.lansarex.free.R;

/**
 * Base of the dialogs with an OK and a cancel button (R.layout.buttons_cancel_ok). OK calls
 * onButtonOkClick, cancel tells the target fragment RESULT_CANCELED; both close the dialog.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public interface OnButtonsClickListener {
        void onButtonOkClick();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View buttons = view.findViewById(R.id.layout_buttons);
        // OK casts the dialog itself to OnButtonsClickListener, so every subclass must implement
        // that interface; its handler runs before the dialog closes.
        buttons.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnButtonsClickListener) BaseDialogFragment.this).onButtonOkClick();
                dismiss();
            }
        });
        buttons.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel needs a target fragment set through setTargetFragment; that fragment's
                // onActivityResult gets the stored request code and no data.
                dismiss();
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
            }
        });
    }
}
