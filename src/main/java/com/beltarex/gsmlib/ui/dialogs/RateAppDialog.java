/*
 * Decides whether to ask the user to rate the app in a store, and shows a non-cancelable dialog
 * with rate, not-now and never buttons. shouldShow gates the prompt on a settings flag, the launch
 * count, the time since the last suggestion and a store link that resolves. newInstance records
 * the display time and an analytics event, which starts the next 23-hour wait. Rate and never both
 * clear the settings flag, so later shouldShow calls return false.
 */
package com.beltarex.gsmlib.ui.dialogs;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltarex.gsmlib.AppKeys;
import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.util.AdUnitIds;
import com.beltarex.gsmlib.util.Analytics;
import com.beltarex.gsmlib.util.EventLogger;
import com.beltarex.gsmsignalmonitoring.R;

public class RateAppDialog extends BaseDialog {

    public static boolean shouldShow() {
        if (!MonitoringApplication.getSettings().isRatingSuggestionAllowed())
            return false;

        // At least 25 recorded launches are needed; a count of 24 returns false.
        if (MonitoringApplication.getSettings().getLaunchCounter() < 25)
            return false;

        long rateDialogLastDisplayedTime = MonitoringApplication.getSettings().getRatingSuggestionTime();
        // For example, a suggestion stamped 22 hours ago gives a difference below 23 hours and
        // returns false; at 23 hours or more the checks continue.
        long rateDialogIntervalMillis = 23L * DateUtils.HOUR_IN_MILLIS;
        if (System.currentTimeMillis() - rateDialogLastDisplayedTime < rateDialogIntervalMillis) {
            EventLogger.logEvent("RateAppDialogFragment", "Rate dialog was shown recently");
            return false;
        }

        String storeUrl = AdUnitIds.getStoreUrl(
            AppKeys.STORE,
            MonitoringApplication.getInstance().getPackageName());

        if (storeUrl == null)
            return false;

        // The store link must resolve to an installed activity, or the OK button would have
        // nothing to open.
        Intent intent = buildRateIntent(storeUrl);
        ComponentName match = intent.resolveActivity(MonitoringApplication.getInstance().getPackageManager());
        if (match == null)
            return false;

        EventLogger.logEvent("RateAppDialogFragment", "Rate app dialog should be shown");
        return true;
    }

    public static Intent buildRateIntent(String storeUrl) {
        Uri uri = Uri.parse(storeUrl);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starts the store screen in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static RateAppDialog newInstance() {
        MonitoringApplication.getSettings().setRatingSuggestionTime(System.currentTimeMillis());

        Analytics.sendEvent("Events", "Dialogs", "RateAppDialogDisplayed");

        RateAppDialog dialog = new RateAppDialog();
        dialog.setStyle(STYLE_NO_TITLE, 0);
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_rate_app, container, false);

        bindOkButton(root);
        bindCancelButton(root);
        bindDoNotAskButton(root);

        return root;
    }

    private void bindOkButton(View root) {
        root.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDelayed(v);
                // The store URL is looked up again here instead of being passed in, using the same
                // lookup that shouldShow checked.
                String storeUrl = AdUnitIds.getStoreUrl(
                    AppKeys.STORE,
                    MonitoringApplication.getInstance().getPackageName());
                Intent intent = buildRateIntent(storeUrl);
                // The flag is cleared before launching, so the prompt is turned off as soon as the
                // user agrees to rate.
                MonitoringApplication.getSettings().setRatingSuggestionAllowed(false);
                getActivity().startActivity(intent);
                Analytics.sendEvent("Clicks", "RateAppDialogResult", "OK");
            }
        });
    }

    private void bindCancelButton(View root) {
        root.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not now keeps the flag set, and because newInstance stamped the time, the prompt
                // becomes eligible again after 23 hours.
                dismissDelayed(v);

                Analytics.sendEvent("Clicks", "RateAppDialogResult", "No");
            }
        });
    }

    private void bindDoNotAskButton(View root) {
        root.findViewById(R.id.dialog_do_not_ask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDelayed(v);
                MonitoringApplication.getSettings().setRatingSuggestionAllowed(false);
                Analytics.sendEvent("Clicks", "RateAppDialogResult", "Never");
            }
        });
    }
}
