/*
 * Builds a non-cancelable yes/no dialog for clearing measurements or location data and reports the
 * choice to the fragment set as its target through onActivityResult. newInstance packs the message
 * and an analytics action name into the arguments, and onCreateView binds the text and two
 * buttons. Each click schedules dismissal, delivers the result and sends a click event tagged with
 * that action name.
 */
package com.beltarex.gsmlib.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.util.Analytics;
import com.beltarex.gsmsignalmonitoring.R;

/**
 * This dialog asks the user for confirmation to complete an action. On either button the
 * target fragment receives a result with a boolean extra named "extra_result", which is
 * true if the user confirmed and false otherwise.
 */
public class ConfirmationDialog extends BaseDialog {

    public enum ConfirmationType {
        CLEAR_MEASUREMENTS,
        CLEAR_LOCATION_DATA,
    }

    public static ConfirmationDialog newInstance(ConfirmationType type, String message) {

        // Stamping the rating suggestion time here makes RateAppDialog.shouldShow return false for
        // the next 23 hours, so no rate prompt follows a confirmation within that time.
        MonitoringApplication.getSettings().setRatingSuggestionTime(System.currentTimeMillis());
        ConfirmationDialog dialog = new ConfirmationDialog();

        Bundle bundle = new Bundle();
        // Each type maps to the analytics action read back in the click handlers; for example,
        // CLEAR_LOCATION_DATA is logged as ClearLocationDataDialog.
        switch(type) {
            case CLEAR_MEASUREMENTS:
                bundle.putString("key_analytics_action_string", "ClearMeasurementsDialog");
                break;

            case CLEAR_LOCATION_DATA:
                bundle.putString("key_analytics_action_string", "ClearLocationDataDialog");
                break;
        }
        bundle.putString("key_message", message);

        dialog.setArguments(bundle);
        dialog.setStyle(STYLE_NO_TITLE, 0);
        // Back presses and outside taps cannot close the dialog, so one of the two buttons must
        // deliver a result.
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_confirmation, container, false);

        bindMessage(root);
        bindOkButton(root);
        bindCancelButton(root);

        return root;
    }

    private void bindMessage(View root) {
        String message = getArguments().getString("key_message");
        ((TextView)root.findViewById(R.id.dialog_message)).setText(message);
    }

    private void bindOkButton(View root) {
        root.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is posted 100 ms ahead, so the result and the analytics below run
                // while the dialog is still attached. A target fragment must be set before
                // showing, because the result goes straight to getTargetFragment().
                dismissDelayed(v);
                Intent intent = new Intent();
                intent.putExtra("extra_result", true);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                Analytics.sendEvent(
                    "Clicks",
                    getArguments().getString("key_analytics_action_string"),
                    "OK");
            }
        });
    }

    private void bindCancelButton(View root) {
        root.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDelayed(v);
                Intent intent = new Intent();
                intent.putExtra("extra_result", false);
                // Cancel also reports RESULT_OK, so the target must read the boolean extra, not
                // the result code, to tell the two buttons apart.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                Analytics.sendEvent(
                    "Clicks",
                    getArguments().getString("key_analytics_action_string"),
                    "No");
            }
        });
    }
}
