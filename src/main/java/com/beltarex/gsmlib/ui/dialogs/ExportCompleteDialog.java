/*
 * Shows a non-cancelable notice after a log or chart export, with the saved file's path and OK,
 * Open and Share buttons. newInstance stores the export type, message and path in the arguments.
 * onCreateView resolves the file once and passes it to the Open and Share bindings, which build an
 * intent from the file's content Uri and the MIME type of the export type. Either button is hidden
 * when no Uri is available or no installed app can handle its intent, and every click sends an
 * analytics event named after the export type.
 */
package com.beltarex.gsmlib.ui.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.gsmlib.util.Analytics;
import com.beltarex.gsmlib.util.FileUriHelper;
import com.beltarex.gsmlib.util.FontProvider;
import com.beltarex.gsmsignalmonitoring.R;

import java.io.File;

public class ExportCompleteDialog extends BaseDialog {

    public enum ExportType {
        LOG_EXPORT_COMPLETE,
        STRENGTH_CHART_EXPORT_COMPLETE,
        SPEED_CHART_EXPORT_COMPLETE,
    }

    public static ExportCompleteDialog newInstance(ExportType type, String message, String filePath) {
        ExportCompleteDialog dialog = new ExportCompleteDialog();
        Bundle bundle = new Bundle();
        // The enum is stored as a Serializable and cast back in getType.
        bundle.putSerializable("key_type", type);
        bundle.putString("key_message", message);
        bundle.putString("key_file_path", filePath);
        dialog.setArguments(bundle);
        dialog.setStyle(STYLE_NO_TITLE, 0);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_export_complete, container, false);

        File file = getFile();
        bindMessage(root);
        bindDetails(root);
        bindOkButton(root);
        bindOpenButton(root, file);
        bindShareButton(root, file);

        return root;
    }

    /**
     * Returns null when no path was passed or nothing exists at that path.
     */
    private File getFile() {
        String filePath = getArguments().getString("key_file_path");
        if (filePath == null)
            return null;

        File file = new File(filePath);
        if (file.exists())
            return file;
        else
            return null;
    }

    private void bindMessage(View root) {
        String message = getArguments().getString("key_message");
        ((TextView)root.findViewById(R.id.dialog_message)).setText(message);
    }

    /**
     * Shows the path as it was passed, whether or not the file exists, using the typeface from
     * FontProvider.
     */
    private void bindDetails(View root) {
        String filePath = getArguments().getString("key_file_path");
        TextView pathTextView = (TextView)root.findViewById(R.id.dialog_details);
        pathTextView.setTypeface(FontProvider.getTypeface());
        pathTextView.setText(filePath);
    }

    private void bindOkButton(View root) {
        root.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDelayed(v);
                Analytics.sendEvent("Clicks", getAnalyticsName(), "OK");
            }
        });
    }

    private void bindOpenButton(View root, File file) {
        Uri exportFileUri = FileUriHelper.getFileUri(file);

        // The intent is built before the check so that resolveActivity can test whether any app
        // views this MIME type.
        final Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
        if(exportFileUri != null) {
            openFileIntent.setDataAndType(exportFileUri, getMimeType());
            // Lets the app that receives the intent read the Uri.
            openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Without a Uri or a matching app, the button is hidden instead of bound, so Open is shown
        // only when it can launch something.
        if(exportFileUri == null || openFileIntent.resolveActivity(getContext().getPackageManager()) == null) {
            root.findViewById(R.id.dialog_open).setVisibility(View.GONE);
            return;
        }

        root.findViewById(R.id.dialog_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDelayed(v);
                // The chooser wraps the intent, so the user picks a viewer each time under the
                // dialog_open title.
                getContext().startActivity(Intent.createChooser(
                        openFileIntent, getString(R.string.dialog_open)));
                Analytics.sendEvent("Clicks", getAnalyticsName(), "Open");
            }
        });
    }

    private void bindShareButton(View root, File file) {
        Uri exportFileUri = FileUriHelper.getFileUri(file);

        final Intent shareFileIntent = new Intent(Intent.ACTION_SEND);
        if(exportFileUri != null) {
            shareFileIntent.setType(getMimeType());
            shareFileIntent.putExtra(Intent.EXTRA_STREAM, exportFileUri);
            shareFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if(exportFileUri == null || shareFileIntent.resolveActivity(getContext().getPackageManager()) == null) {
            root.findViewById(R.id.dialog_share).setVisibility(View.GONE);
            return;
        }

        root.findViewById(R.id.dialog_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share schedules no dismissal, so the dialog stays open after the chooser starts.
                getContext().startActivity(Intent.createChooser(
                        shareFileIntent, getString(R.string.dialog_share)));

                Analytics.sendEvent("Clicks", getAnalyticsName(), "Share");
            }
        });
    }

    private ExportType getType() {
        return (ExportType)getArguments().get("key_type");
    }

    /**
     * For example, a STRENGTH_CHART_EXPORT_COMPLETE export gives image/png, while a log export
     * gives text/csv.
     */
    private String getMimeType() {
        switch(getType()) {
            case LOG_EXPORT_COMPLETE:
                return "text/csv";
            case STRENGTH_CHART_EXPORT_COMPLETE:
            case SPEED_CHART_EXPORT_COMPLETE:
                return "image/png";

            default:
                return null;
        }
    }

    /**
     * Maps the export type to the action label used in every click event of this dialog.
     */
    String getAnalyticsName() {
        switch(getType()) {
            case LOG_EXPORT_COMPLETE:
                return "LogExportedDialog";
            case STRENGTH_CHART_EXPORT_COMPLETE:
                return "StrengthChartExportedDialog";
            case SPEED_CHART_EXPORT_COMPLETE:
                return "SpeedChartExportedDialog";

            default:
                return null;
        }
    }
}
