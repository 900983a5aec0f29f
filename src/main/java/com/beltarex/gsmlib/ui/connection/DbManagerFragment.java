/*
 * Shows how many strength samples, speed samples and cell locations the application's data store
 * holds, and lets the user clear measurements, clear locations or import a cell-location file.
 * Button clicks open either a confirmation dialog targeted at this fragment or a file picker, and
 * the answers come back through onActivityResult under request codes 1, 2 and 3. Clears run on the
 * background executor and post a count refresh back to the main handler. An import runs in a
 * CellImportTask that reports progress and completion to this fragment as its listener. All
 * monitor and import listeners are attached in onResume and detached in onPause.
 */
package com.beltarex.gsmlib.ui.connection;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.cell.CellMonitor;
import com.beltarex.gsmlib.cell.MultiSimMonitor;
import com.beltarex.gsmlib.importer.CellImportTask;
import com.beltarex.gsmlib.importer.ImportListener;
import com.beltarex.gsmlib.model.StringPair;
import com.beltarex.gsmlib.throughput.ThroughputMonitor;
import com.beltarex.gsmlib.ui.activities.FileSelectorActivity;
import com.beltarex.gsmlib.ui.dialogs.ConfirmationDialog;
import com.beltarex.gsmlib.util.Analytics;
import com.beltarex.gsmlib.util.EventLogger;
import com.beltarex.gsmlib.util.FontProvider;
import com.beltarex.gsmlib.util.Threads;
import com.beltarex.gsmsignalmonitoring.R;

import java.io.File;
import java.util.Locale;

public class DbManagerFragment extends BaseFragment implements DialogInterface.OnCancelListener,
		ImportListener, ThroughputMonitor.ThroughputListener, MultiSimMonitor.MonitorsListener
   {
	/**
	 * Built once in onCreate and reused for every import, so a cancel always goes through
	 * onCancel.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The three count views are null between onDestroyView and the next onViewCreated; posted
	 * refreshes check for that.
	 */
	private TextView strengthCountView;
	private TextView speedCountView;
	private TextView cellLocationsCountView;
	/**
	 * Non-null only while an import runs; it outlives onPause so onResume can reattach the
	 * listener and show the dialog again.
	 */
	private CellImportTask importTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
	   {
		super.onCreate(savedInstanceState);
		EventLogger.logEvent("DBManagerFragment", "onCreate()");
		setHasOptionsMenu(true);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		// Cancelling the dialog also cancels any running import, through onCancel.
		progressDialog.setOnCancelListener(this);
	   }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	   {
		return inflater.inflate(R.layout.fragment_db_manager, container, false);
	   }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	   {
		super.onViewCreated(view, savedInstanceState);

		strengthCountView = ((TextView) view.findViewById(R.id.db_manager_strength_entries_number));
		speedCountView = ((TextView) view.findViewById(R.id.db_manager_speed_entries_number));
		cellLocationsCountView = ((TextView) view.findViewById(R.id.db_manager_cell_locations_number));

		// Only the labels get this typeface; the number views keep the layout's font.
		Typeface type = FontProvider.getTypeface();

		TextView textView = (TextView) view.findViewById(R.id.db_manager_strength_entries_number_label);
		textView.setTypeface(type);

		textView = (TextView) view.findViewById(R.id.db_manager_speed_entries_number_label);
		textView.setTypeface(type);

		textView = (TextView) view.findViewById(R.id.db_manager_cell_locations_number_label);
		textView.setTypeface(type);

		Button clearMeasurementsBtn = (Button) view.findViewById(R.id.db_manager_clear_measurements_button);
		setButtonIcon(clearMeasurementsBtn, R.drawable.ic_delete);
		clearMeasurementsBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			   {
				showClearMeasurementsDialog();
				Analytics.sendEvent("Clicks", "ClearMeasurements", "");
			   }
		});

		Button clearLocationBtn = (Button) view.findViewById(R.id.db_manager_clear_cell_locations_button);
		setButtonIcon(clearLocationBtn, R.drawable.ic_delete);
		clearLocationBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			   {
				showClearLocationsDialog();
				Analytics.sendEvent("Clicks", "ClearLocations", "");
			   }
		});

		Button importLocationsBtn = (Button) view.findViewById(R.id.db_manager_import_cell_locations_button);
		setButtonIcon(importLocationsBtn, R.drawable.ic_import);
		importLocationsBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			   {
				openFileSelector();
				Analytics.sendEvent("Clicks", "ImportLocations", "");
			   }
		});

		// This screen saves nothing, so the activity's shared save button is hidden and its click
		// handler removed.
		hideSaveAction();
	   }

	@Override
	public void onDestroyView()
	   {
		super.onDestroyView();

		// Clearing these lets the posted refreshes in onActivityResult see that the views are
		// gone.
		strengthCountView = null;
		speedCountView = null;
		cellLocationsCountView = null;
	   }

	@Override
	public void onResume()
	   {
		super.onResume();
		EventLogger.logEvent("DBManagerFragment", "onResume()");
		// Registration matches the removal in onPause, so callbacks only arrive while the views
		// exist.
		MonitoringApplication.getMultiSimMonitor().addListener(this);
		MonitoringApplication.getThroughputMonitor().addListener(this);

		// Counts are read fresh because data may have changed while the fragment was paused.
		updateStrengthCount();
		updateSpeedCount();
		updateLocationCount();

		// An import started before a pause is still running: route its callbacks here again and
		// bring its dialog back.
		if (importTask != null)
		   {
			importTask.setListener(this);
			if (!progressDialog.isShowing()) progressDialog.show();
		   }
	   }

	@Override
	public void onPause()
	   {
		EventLogger.logEvent("DBManagerFragment", "onPause()");
		super.onPause();
		MonitoringApplication.getMultiSimMonitor().removeListener(this);
		MonitoringApplication.getThroughputMonitor().removeListener(this);

		// The task keeps running, but with no listener it will not touch the paused fragment; the
		// dialog returns in onResume.
		if (importTask != null)
		   {
			importTask.setListener(null);
			progressDialog.dismiss();
		   }
	   }

	private void hideSaveAction()
	   {
		AppCompatActivity activity =(AppCompatActivity) getActivity();
		View saveButton = activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_save);
		saveButton.setVisibility(View.GONE);
		saveButton.setOnClickListener(null);
	   }

	// ===========================================================
	// Callback from ThroughputMonitor ThroughputListener
	// ===========================================================

	@Override
	public void onSample(long timeMillis, long txThroughputBps, long rxThroughputBps)
	   {
		// Each sample refreshes the count, whatever rates it reports.
		updateSpeedCount();
	   }

	void updateSpeedCount()
	   {
		// Formatting with the default locale shows locale digits, e.g. a count of 1234 as "1234"
		// in Latin digits.
		speedCountView.setText(String.format(Locale.getDefault(), "%d",
				MonitoringApplication.getDataStore().speed.count()));
	   }

	// ===========================================================
	// Callback from MultiSimMonitor MonitorsListener
	// ===========================================================

	@Override
	public void onMonitorsChanged(CellMonitor slot0Monitor, CellMonitor slot1Monitor, CellMonitor defaultMonitor)
	   {
		// Any change of monitors triggers a recount; the monitor arguments are not used.
		updateStrengthCount();
	   }

	void updateStrengthCount()
	   {
		strengthCountView.setText(String.format(Locale.getDefault(), "%d",
				MonitoringApplication.getDataStore().strength.count()));
	   }

	void showClearMeasurementsDialog()
	  {
		   ConfirmationDialog dialog = ConfirmationDialog.newInstance(ConfirmationDialog.ConfirmationType.CLEAR_MEASUREMENTS,
				   getString(R.string.dbmanager_confirm_measurements_clear));
		   // Request code 1 routes the dialog's answer to the first case of onActivityResult.
		   dialog.setTargetFragment(this, 1);
		   dialog.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "ConfirmationDialogFragment");
	  }

	void showClearLocationsDialog()
	   {
		   ConfirmationDialog dialog = ConfirmationDialog.newInstance(ConfirmationDialog.ConfirmationType.CLEAR_LOCATION_DATA,
				   getString(R.string.dbmanager_confirm_cell_locations_clear));
		   // Request code 2 routes the answer to the location-clearing case.
		   dialog.setTargetFragment(this, 2);
		   dialog.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "ConfirmationDialogFragment");
	   }

	void openFileSelector()
	   {
		Intent intent = new Intent(getActivity(), FileSelectorActivity.class);
		// The picker lists only csv and clf files; its choice returns under request code 3.
		intent.putExtra("FilterByExtension", new String[] {"csv", "clf"});
		intent.putExtra("Title",
				getString(R.string.dbmanager_select_cell_locations_file));
		startActivityForResult(intent, 3);
	   }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	   {
		switch (requestCode)
		   {
			case 1:
				// A true "extra_result" means the user confirmed; false or missing leaves the data
				// as is.
				if (data.getBooleanExtra("extra_result", false))
				   {
					Threads.backgroundExecutor.execute(new Runnable()
					{
						@Override
						public void run()
						   {
							// Both measurement tables are cleared off the main thread; the view
							// update is then posted back to it.
							MonitoringApplication.getDataStore().strength.clearAll();
							MonitoringApplication.getDataStore().speed.clearAll();

							Threads.mainHandler.post(new Runnable()
							{
								@Override
								public void run()
								   {
									// The views are gone once the section is left. Its
									// onResume reads the counts again.
									if (strengthCountView == null) return;
									updateStrengthCount();
									updateSpeedCount();
								   }
							});
						   }
					});
				   }
				break;

			case 2:
				// Same confirmation flag as case 1, here for the location table.
				if (data.getBooleanExtra("extra_result", false))
				   {
					Threads.backgroundExecutor.execute(new Runnable()
					{
						@Override
						public void run()
						   {
							MonitoringApplication.getDataStore().locations.clearAll();

							Threads.mainHandler.post(new Runnable()
							{
								@Override
								public void run()
								   {
									// Same guard as above: skip the refresh if the view was
									// destroyed meanwhile.
									if (cellLocationsCountView == null) return;
									updateLocationCount();
								   }
							});
						   }
					});
				   }
				break;

			case 3:
				if (data != null)
				   {
					// The picker returns the folder in key and the file name in value, e.g. key
					// "dir" and value "cells.csv" give dir/cells.csv.
					StringPair pathPair = data.getParcelableExtra(StringPair.class.getCanonicalName());

					if (pathPair != null && pathPair.value != null)
					   {
						File file = new File(pathPair.key, pathPair.value);
						// Replaces any earlier task reference; the listener is set before execute
						// so the first progress reaches this fragment.
						importTask = new CellImportTask(file,
								getString(R.string.dbmanager_import_in_progress));
						importTask.setListener(this);
						importTask.execute();
					   }
				   }
				break;

			default:
				// Unknown request codes go to the base implementation.
				super.onActivityResult(requestCode, resultCode, data);
		   }
	   }

	void updateLocationCount()
	   {
		// The count is read on the calling thread, which is the main thread for every caller here.
		long count = MonitoringApplication.getDataStore().locations.count();
		cellLocationsCountView.setText(String.format(Locale.getDefault(), "%d", count));
	   }

	// ===========================================================
	// Listener for result and progress of file import
	// ===========================================================

	@Override
	public void onImportProgress(String progressMessage)
	   {
		// The first progress message shows the dialog; later ones only change its text.
		if (!progressDialog.isShowing()) progressDialog.show();
		progressDialog.setMessage(progressMessage);
	   }

	@Override
	public void onImportFinished(int numImportedLocations)
	   {
		if (progressDialog.isShowing()) progressDialog.dismiss();
		// With the field cleared, onResume and onPause no longer treat an import as running.
		importTask = null;
		Toast.makeText(getActivity(), R.string.dbmanager_import_finished, Toast.LENGTH_LONG).show();
		updateLocationCount();

		// The number of imported locations is sent as a string label.
		Analytics.sendEvent("CellLocations", "Import", Integer.toString(numImportedLocations));
	   }

	@Override
	public void onCancel(DialogInterface dialog)
	   {
		// Reached when the user cancels the progress dialog; the task is cancelled and dropped, so
		// a later resume shows no dialog.
		if (importTask != null) importTask.cancel(true);
		progressDialog.dismiss();
		importTask = null;
	   }

	private void setButtonIcon(TextView textView, int iconId)
	   {
		// The icon is resolved with the activity's theme and placed before the button text at its
		// own size.
		Drawable drawable = ResourcesCompat.getDrawable(getActivity().getResources(), iconId,
				getActivity().getTheme());
		textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	   }

  }
