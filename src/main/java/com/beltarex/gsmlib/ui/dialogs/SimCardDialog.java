/*
 * Asks the user to pick one of two SIM slots in a non-cancelable dialog and returns the choice to
 * its target fragment through onActivityResult, with a zero-based slot index in the
 * extra_sim_card_index extra.
 */
package com.beltarex.gsmlib.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.beltarex.gsmsignalmonitoring.R;

public class SimCardDialog extends BaseDialog {

    public static SimCardDialog newInstance() {
        SimCardDialog dialog = new SimCardDialog();
        dialog.setStyle(STYLE_NO_TITLE, 0);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_select_sim_card, container, false);

        // One vector icon, themed by the activity, is created here and set on both buttons.
        bindSimButtons(root, VectorDrawableCompat.create(getResources(), R.drawable.ic_sim_card, getActivity().getTheme()));

        return root;
    }

    private void bindSimButtons(View root, VectorDrawableCompat icon) {
        Button sim1Button = (Button)root.findViewById(R.id.dialog_sim_1);
        // The icon goes in the top position, above the button text.
        sim1Button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        sim1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDelayed(v);
                Intent intent = new Intent();
                // The first button reports index 0 and the second index 1. The result code is
                // RESULT_OK either way, and a target fragment must be set before showing.
                intent.putExtra("extra_sim_card_index", 0);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        });

        Button sim2Button = (Button)root.findViewById(R.id.dialog_sim_2);
        sim2Button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        sim2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDelayed(v);
                Intent intent = new Intent();
                intent.putExtra("extra_sim_card_index", 1);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        });
    }
}
