/*
 * Asks the user to rate the app. The shared button row is relabelled "not now" and "yes". OK
 * clears the rate_popup setting, then opens the rating flow through TrainerUtils.
 */
package com.lansarex.free.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lansarex.free.R;
import com.lansarex.free.util.TrainerSettings;
import com.lansarex.free.util.TrainerUtils;

public class RatePopupDialogFragment extends BaseDialogFragment implements BaseDialogFragment.OnButtonsClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rate_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both buttons are looked up inside layout_buttons, the button row that this layout shares
        // with the other dialogs.
        final Button cancelBtn = (Button) view.findViewById(R.id.layout_buttons).findViewById(R.id.btn_cancel);
        final Button okBtn = (Button) view.findViewById(R.id.layout_buttons).findViewById(R.id.btn_ok);
        cancelBtn.setText(R.string.not_now);
        okBtn.setText(R.string.yes);

    }

    
    @Override
    public void onButtonOkClick() {
       // The flag is written before the rating screen is launched, so it is stored even if leaving
       // the app interrupts this dialog.
       new TrainerSettings(getActivity()).putBoolean("rate_popup", false);
       TrainerUtils.rateThisApp(getActivity());
    }
}
