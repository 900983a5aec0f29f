/*
 * Shows the message passed to newInstance in a non-cancelable dialog with a single OK button,
 * which closes it 100 ms after the tap and reports nothing back.
 */
package com.beltarex.gsmlib.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.gsmsignalmonitoring.R;

/**
 * This dialog displays an informational message which can be dismissed by the user.
 */
public class MessageDialog extends BaseDialog {

    public static MessageDialog newInstance(String message) {
        MessageDialog dialog = new MessageDialog();

        Bundle bundle = new Bundle();
        // Keeping the message in the arguments bundle instead of a field lets it be read again
        // when the system re-creates the fragment.
        bundle.putString("key_message", message);

        dialog.setArguments(bundle);
        dialog.setStyle(STYLE_NO_TITLE, 0);
        // Back presses and outside taps are ignored, which leaves OK as the only way to close the
        // dialog.
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_alert, container, false);

        bindMessage(root);
        bindOkButton(root);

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
                dismissDelayed(v);
            }
        });
    }
}
