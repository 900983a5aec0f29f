/*
 * Shows the phone's GSM cell status on four pages (summary, chart, log and statistics), each
 * reachable both from a tab and from a swipe pager that are kept in step. While the activity is
 * resumed it is registered with the application object, which forwards readings from the service
 * to the update methods here. Each update or refresh method returns at once unless its own tab is
 * current, so only the visible page does work. Chart, log and statistics data come from the cell
 * database, and each method opens and closes its own helper.
 */
package com.beltarex.gsmsignalmonitoring;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.beltarex.adapters.TabsPagerAdapter;
import com.beltarex.chart.ChartDataBuilder;
import com.beltarex.chart.ChartModel;
import com.beltarex.chart.PieDataSet;
import com.beltarex.fragments.ChartFragment;
import com.beltarex.fragments.LogFragment;
import com.beltarex.fragments.StatsFragment;
import com.beltarex.fragments.SummaryFragment;
import com.beltarex.gsmlib.util.CellUtils;
import com.beltarex.gsmlib.util.SignalColors;
import com.beltarex.util.CellDatabaseHelper;
import com.beltarex.util.CellInfoUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.TimerTask;
import java.util.Vector;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class GSMBeltaRexActivity extends android.support.v4.app.FragmentActivity 
							 implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	/**
	 * Pager positions 0 to 3 hold summary, chart, log and stats in that order and must match the
	 * tab indices that the update methods test.
	 */
	private android.support.v4.view.ViewPager viewPager;
	private TabsPagerAdapter pagerAdapter;
	
	/**
	 * Acquired in onResume and released in onPause, so each acquire is paired with one release.
	 */
	private PowerManager.WakeLock wakeLock;
	
	private ToggleButton serviceToggle;
	private TabHost tabHost;
	/**
	 * Maps each tab tag to the TabInfo built for it in setupTabs.
	 */
	private HashMap tabInfos = new HashMap();
	
	private ImageButton sidebarButton;
	private Button aboutButton, dbManagerButton, mapButton, preferencesButton;
	/**
	 * Hidden again on every resume and shown or hidden by the menu key in onCreateOptionsMenu.
	 */
	LinearLayout sidebar;
	
	private SummaryFragment	summaryFragment;
	private ChartFragment chartFragment;
	private LogFragment logFragment;
	private StatsFragment statsFragment;
	
	private ChartDataBuilder chartDataBuilder;
	
	/**
	 * Created in onCreate before the tabs are set up, because restoring a saved tab fires
	 * onTabChanged, and that method uses this handler.
	 */
	Handler handler;
	/**
	 * Posted when the chart tab is selected and removed on every tab change.
	 */
	TimerTask refreshTask = new RefreshTimerTask(this);
	
	private SharedPreferences prefs;
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	
	GSMBeltaRexApplication app;
	
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// load initial preferences and it's manager
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Registered only between onResume and onPause.
		prefsListener = new PreferenceChangeListener(this);

		setContentView(R.layout.tabs_pager);

		// Create an ad
		adView = (AdView) findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest();

		adView.loadAd(adRequest);
		
		app = (GSMBeltaRexApplication)getApplication();
		
		// These new instances fill the pager list; after re-creation they are replaced below by
		// the fragments the pager actually shows.
		summaryFragment = (SummaryFragment)Fragment.instantiate(this, SummaryFragment.class.getName());
		chartFragment = (ChartFragment)Fragment.instantiate(this, ChartFragment.class.getName());
		logFragment = (LogFragment)Fragment.instantiate(this, LogFragment.class.getName());
		statsFragment = (StatsFragment)Fragment.instantiate(this, StatsFragment.class.getName());
		
		SidebarClickListener sideBarListener = new SidebarClickListener(this);
		sidebar = (LinearLayout) findViewById(R.id.sidebar);
		sidebar.setOnClickListener(sideBarListener);
		
		sidebarButton = (ImageButton) findViewById(R.id.sidebar_button);
		sidebarButton.setOnClickListener(sideBarListener);
		
		aboutButton = (Button) findViewById(R.id.sidebar_button_about);
		aboutButton.setOnClickListener(new AboutButtonListener(this));		
		dbManagerButton = (Button) findViewById(R.id.sidebar_button_dbmanager);
		dbManagerButton.setOnClickListener(new DbManagerButtonListener(this));		
		mapButton = (Button) findViewById(R.id.sidebar_button_map);
		mapButton.setOnClickListener(new MapButtonListener(this));
		preferencesButton = (Button) findViewById(R.id.sidebar_button_preferences);
		preferencesButton.setOnClickListener(new PreferencesButtonListener(this));		
		
		serviceToggle = (ToggleButton) findViewById(R.id.toggle_service);
		serviceToggle.setOnCheckedChangeListener(new ServiceToggleListener(this));
		// The toggle is checked only on first launch; on re-creation it keeps its saved checked
		// state. The listener is attached first, so this call reaches ServiceToggleListener.
		if (savedInstanceState == null) {
			serviceToggle.setChecked(true);
		}
		
		handler = new Handler();
		
		// init pager
		setupPager(savedInstanceState);

		if (savedInstanceState != null) {
			// Asks the adapter for the fragment at each position, so the fields refer to the
			// fragments on screen rather than the unattached ones created above.
			summaryFragment = (SummaryFragment)pagerAdapter.instantiateItem(viewPager, 0);
			chartFragment = (ChartFragment)pagerAdapter.instantiateItem(viewPager, 1);
			logFragment = (LogFragment)pagerAdapter.instantiateItem(viewPager, 2);
			statsFragment = (StatsFragment)pagerAdapter.instantiateItem(viewPager, 3);
		}

		setupTabs(savedInstanceState);
		if (savedInstanceState != null) {
			// Selecting the saved tab fires onTabChanged, which moves the pager and starts that
			// tab's refresh.
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

		// updateChart needs this builder. A chart refresh posted during tab restore runs only
		// after onCreate returns, so the builder exists by then.
		chartDataBuilder = new ChartDataBuilder();
		
		// obtain wake lock - to keep the screen on
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// The dim-screen lock keeps the screen on at low brightness while the activity is in
		// front.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getString(R.string.app_tag));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The tab tag is read back in onCreate to reselect the same tab.
		outState.putString("tab", tabHost.getCurrentTabTag());
		super.onSaveInstanceState(outState);
	}
		
	private void setupPager(Bundle savedInstanceState) {
		viewPager = (android.support.v4.view.ViewPager) super.findViewById(R.id.viewpager);
		
		// The order of this list sets the pager positions. onTabChanged and onPageSelected map
		// tabs to pages by index, so it must match the tab order in setupTabs.
		List fragmentsList = new Vector();
		fragmentsList.add(summaryFragment);
		fragmentsList.add(chartFragment);
		fragmentsList.add(logFragment);
		fragmentsList.add(statsFragment);
		
		pagerAdapter = new TabsPagerAdapter(super.getSupportFragmentManager(), fragmentsList);
		
		viewPager.setAdapter(pagerAdapter);
		// A swipe reaches onPageSelected, which selects the matching tab.
		viewPager.setOnPageChangeListener(this);
	}
	
	private void setupTabs(Bundle savedInstanceState) {
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		// setup() must be called before addTab when the TabHost comes from a layout rather than a
		// TabActivity.
		tabHost.setup();
		
		TabHost.TabSpec spec;
		TabInfo info;
		
		// onTabChanged compares against these tags; the order of adding them gives indices 0 to 3.
		spec = tabHost.newTabSpec("summary_info")
				.setIndicator(getString(R.string.summary_info_title), getResources().getDrawable(R.drawable.ic_summary));
		info = new TabInfo(this, "summary_info", SummaryFragment.class, savedInstanceState);
        addTab(this, tabHost, spec, info);
        tabInfos.put(info.tag, info);
        
        spec = tabHost.newTabSpec("chart")
        		.setIndicator(getString(R.string.chart_title), getResources().getDrawable(R.drawable.ic_chart));
        info = new TabInfo(this, "chart", ChartFragment.class, savedInstanceState);
        addTab(this, tabHost, spec, info);
        tabInfos.put(info.tag, info);
        
        spec = tabHost.newTabSpec("log")
        		.setIndicator(getString(R.string.log_title), getResources().getDrawable(R.drawable.ic_log));
        info = new TabInfo(this, "log", LogFragment.class, savedInstanceState);
        addTab(this, tabHost, spec, info);
        tabInfos.put(info.tag, info);
        
        spec = tabHost.newTabSpec("stat")
        		.setIndicator(getString(R.string.stats_title), getResources().getDrawable(R.drawable.ic_stats));
        info = new TabInfo(this, "stat", StatsFragment.class, savedInstanceState);
        addTab(this, tabHost, spec, info);
        tabInfos.put(info.tag, info);
        
        // reduce tab title font size
        for (int x = 0; x < tabHost.getTabWidget().getChildCount(); ++x) {
        	// Each tab indicator is assumed to hold a TextView with the platform title id.
        	TextView tv = (TextView) tabHost.getTabWidget().getChildAt(x).findViewById(android.R.id.title);
        	tv.setTextSize(10.0f);
        }
        
        // The listener is attached after all tabs are added, so the first tab's default selection
        // does not run onTabChanged; only later selections do.
        tabHost.setOnTabChangedListener(this);
	}
	
	/**
	 * Each tab gets a content factory built from the activity, while the pager supplies the real
	 * page.
	 */
	private static void addTab(GSMBeltaRexActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo info) {
		// Attach a Tab view factory to the spec
		tabSpec.setContent(new TabContentFactory(Objects.requireNonNull(activity), activity));
		
		tabHost.addTab(tabSpec);		
	}
	
	@Override
	public void onTabChanged(String tabId) {
        // The tab index doubles as the pager position.
        int position = tabHost.getCurrentTab();
        // Moves the pager without animation. A selection that is already current does nothing in
        // either widget, so the pager and tab listeners do not call each other endlessly.
        viewPager.setCurrentItem(position, false);
        
        // A pending chart refresh is dropped on every tab change, so leaving the chart tab stops
        // it.
        handler.removeCallbacks(refreshTask);
        
        // The summary tab asks the service for fresh readings; they come back through the
        // application's dispatch calls into the update methods below.
        if (tabId.equals("summary_info")) {
        	app.requestServiceState();
        	app.requestSignalInfo();
        	app.requestNeighboringCells();
        } else if (tabId.equals("chart")) {
        	// A zero delay runs the chart refresh on a later pass of the main loop, not inside
        	// this call.
        	handler.postDelayed(refreshTask, 0);
        } else if (tabId.equals("log")) {
        	refreshLog();
        } else if (tabId.equals("stat")) {
        	refreshStats();
        }
    }

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		tabHost.setCurrentTab(position);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Registering lets dispatch and refresh calls from the service reach this activity;
		// onPause clears it again.
		app.setActivity(this);
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		
		sidebar.setVisibility(View.GONE);
		
		wakeLock.acquire();
		
		// If the service toggle is off, the summary shows a message instead of waiting for
		// readings.
		if (!serviceToggle.isChecked()) {
			showServiceOffMessage();
		}
		
		// Each of these calls ends in a method that returns early unless its tab is current, so
		// only the visible page is filled.
		app.requestServiceState();
		app.requestSignalInfo();
		app.requestNeighboringCells();
		
		refreshLog();
		refreshStats();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// While the activity is paused, dispatches from the service are dropped.
		app.setActivity(null);
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		
		wakeLock.release();
	}

	protected void updateServiceState(ServiceState state, String network) {
		// The summary is tab 0.
		if (tabHost.getCurrentTab() != 0) {
			return;
		}
		
		// A null state keeps these defaults: an empty status and "-" for type, MCC and MNC. Any
		// state not listed in the switch also keeps them.
		String status = "";
		String netType = "-";
		String mcc = "-";
		String mnc = "-";
		boolean home = false;
		if (state != null) {
			switch (state.getState()) {
				case ServiceState.STATE_EMERGENCY_ONLY:
					status = getString(R.string.summary_info_status_emergency_only);
					break;
				case ServiceState.STATE_IN_SERVICE:
					status = getString(R.string.summary_info_status_in_service);
					netType = CellInfoUtils.getNetworkType(state);
					// CellInfoUtils splits this operator code into MCC and MNC.
					String netCode = state.getOperatorNumeric();
					mcc = CellInfoUtils.getMcc(netCode);
					mnc = CellInfoUtils.getMnc(netCode);
					home = true;
					break;
				case ServiceState.STATE_OUT_OF_SERVICE:
					status = getString(R.string.summary_info_status_out_of_service);
					break;
				case ServiceState.STATE_POWER_OFF:
					status = getString(R.string.summary_info_status_radio_off);
					break;
			}
		}
		
		summaryFragment.setServiceInfo(status, netType, mcc, mnc, network, home);
	}
	
	protected void updateSignalInfo(CellLocation cellLocation, SignalStrength signalStrength, 
										   TelephonyManager telephonyManager) {
		if (tabHost.getCurrentTab() != 0) {
			return;
		}
		
		boolean hexFormat = prefs.getBoolean("pref_hex_format", false);
		boolean showLatLon = prefs.getBoolean("pref_display_location_data", false);
		
		// A value of -1 means no cell id is known and is shown as "-"; the LAC below is handled
		// the same way.
		int cidInt = CellUtils.getCellIdFromLocation(cellLocation);
		String cid = cidInt == -1 ? "-" : CellUtils.formatIntOrHex(cidInt, hexFormat);
		int lac = CellUtils.getLacFromLocation(cellLocation);
		String lacStr = lac == -1 ? "-" : CellUtils.formatIntOrHex(lac, hexFormat);
		int asu = CellInfoUtils.getSignalAsu(signalStrength, telephonyManager);
		int dbm = CellUtils.getAsuToDbm(asu);
		// A dBm of 0 is shown as an empty string.
		String dbmStr = dbm == 0 ? "" : dbm + " dBm";
		int barsColor = SignalColors.qualityColor(asu);
		int qualityIndicator = CellUtils.asuToPercent(asu);
		
		CellDatabaseHelper dbHelper = app.getDatabase();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String operatorName = "";
		// Double.MIN_VALUE marks "no stored location" and is passed to the fragment as is when the
		// lookup finds no row.
		double latitude = Double.MIN_VALUE;
		double longitude = Double.MIN_VALUE;
		if (showLatLon) {
			String networkOperator = telephonyManager.getNetworkOperator();
			// Looks up the stored name and coordinates for this cell id and the current operator
			// code; only the first matching row is used.
			Cursor c = database.query("Locations", new String[]{"l_cell_data", "l_cell_latitude", "l_cell_longitude"}, 
					"l_cell_id = " + cidInt + " AND l_cell_op_num = ?", 
					new String[]{String.valueOf(networkOperator)}, null, null, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				operatorName = c.getString(0);
				latitude = c.getDouble(1);
				longitude = c.getDouble(2);
			}
			c.close();
		}
		int cellColor = SignalColors.cellColor(cidInt);
		
		summaryFragment.setServingCell(cid, lacStr, dbmStr, barsColor, qualityIndicator, cellColor, showLatLon, operatorName, latitude, longitude);
		
		database.close();
		dbHelper.close();
	}
	
	protected void updateNeighboringCells(List cellInfos, TelephonyManager telephonyManager) {
		if (tabHost.getCurrentTab() != 0) {
			return;
		}
		
		boolean hexFormat = prefs.getBoolean("pref_hex_format", false);
		boolean showLatLon = prefs.getBoolean("pref_display_location_data", false);
		
		// The list is cleared first, so an empty or null input leaves only the "no neighbours"
		// placeholder.
		summaryFragment.clearNeighboringCells();
		
		if (cellInfos == null || cellInfos.size() == 0) {
			summaryFragment.showNoNeighboringCells();
			
			return;
		}
		
		CellDatabaseHelper dbHelper = app.getDatabase();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		
		String networkOperator = telephonyManager.getNetworkOperator();
		
		String name, cid, lac;
		int cidInt, barsColor, color, qualityIndicator;
		double latitude, longitude;
		// The list is cast to NeighboringCellInfo elements without a check.
		for (NeighboringCellInfo nci : (List<NeighboringCellInfo>)cellInfos) {
			cidInt = CellUtils.getNeighborCellId(nci);
			int lacInt = CellUtils.getNeighborLac(nci);
			// Neighbours whose LAC is zero or negative are skipped and never shown.
			if (lacInt <= 0) {
				continue;
			}
			
			cid = cidInt == -1 ? "-" : CellUtils.formatIntOrHex(cidInt, hexFormat);
			lac = lacInt == -1 ? "-" : CellUtils.formatIntOrHex(lacInt, hexFormat);
			// For GSM, NeighboringCellInfo reports this value in ASU, so it goes through the same
			// ASU conversions as the serving cell.
			int strength = nci.getRssi();
			int dbm = CellUtils.getAsuToDbm(strength);
			String dbmStr = dbm + " dBm";
			barsColor = SignalColors.qualityColor(strength);
			qualityIndicator = CellUtils.asuToPercent(strength);
			color = SignalColors.cellColor(cidInt);
			name = "";
			latitude = Double.MIN_VALUE;
			longitude = Double.MIN_VALUE;
			if (showLatLon) {
				Cursor c = database.query("Locations", new String[]{"l_cell_data", "l_cell_latitude", "l_cell_longitude"}, 
						"l_cell_id = " + cidInt + " AND l_cell_op_num = ?", 
						new String[]{String.valueOf(networkOperator)}, null, null, null);
				if (c.getCount() > 0) {
					c.moveToFirst();
					name = c.getString(0);
					latitude = c.getDouble(1);
					longitude = c.getDouble(2);
				}
				c.close();
			}
			
			summaryFragment.addNeighboringCell(cid, lac, dbmStr, barsColor, qualityIndicator, color, showLatLon, name, latitude, longitude);
		}
		
		database.close();
		dbHelper.close();
	}
	
	protected void showServiceOffMessage() {
		summaryFragment.showMessage(getString(R.string.summary_info_service_should_be_on));
	}
	
	protected void clearSummary() {
		summaryFragment.clear();
	}
	
	protected void updateChart() {
		// The chart is tab 1.
		if (tabHost.getCurrentTab() != 1) {
			return;
		}
		
		boolean hexFormat = prefs.getBoolean("pref_hex_format", false);
		boolean showValues = prefs.getBoolean("pref_display_chart_values", true);
		// The preference is in seconds, so "60" gives a 60,000 ms window that ends now.
		long chartSize = Integer.parseInt(prefs.getString("pref_chart_size", "60")) * 1000;
		
		long toTime = System.currentTimeMillis();
		long fromTime = toTime - chartSize;
		CellDatabaseHelper dbHelper = app.getDatabase();
		// The set holds the cells measured since the start of the window. The builder turns it
		// into series, and the builder itself then serves as the dataset for the chart view.
		HashSet cells = dbHelper.getCellsSince(fromTime);
		chartDataBuilder.build(cells, dbHelper, fromTime, toTime, hexFormat);
		
		// The helper is closed once the data is built; rendering below uses only the builder.
		dbHelper.close();
		
        ChartModel chartModel = chartDataBuilder.createRenderer(showValues, fromTime);
        chartModel.setYAxisTitle(getString(R.string.chart_y_title));
        // The time axis is labelled in hours, minutes and seconds.
        GraphicalView chartView = ChartFactory.getTimeChartView(this, chartDataBuilder, chartModel, "HH:mm:ss");
        
        chartFragment.setChart(chartView);
	}
	
	protected void refreshLog() {
		// The log is tab 2.
		if (tabHost.getCurrentTab() != 2) {
			return;
		}
		
		loadLog();
	}
	
	private void loadLog() {
		CellDatabaseHelper dbHelper = app.getDatabase();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		
		// The window ends at the last measuring, not now. The preference is in hours: "3" gives
		// 10,800,000 ms.
		long lastMeasuringTime = dbHelper.getLastMeasuringTime(this);
		int logSize = Integer.parseInt(prefs.getString("pref_log_size", "3"));
		long logStartTime = lastMeasuringTime - (logSize * 1000L * 60 * 60); 
		
		// Only serving-cell measurings after the start of the window are read, oldest first. Cells
		// are joined to supply cid and LAC.
		Cursor c = database.rawQuery("SELECT m_time, c_cid, c_lac FROM Measurings LEFT OUTER JOIN Cells ON Measurings" +
				".m_c_id = Cells._id WHERE m_serving_cell_flag = 1 AND m_time > " + logStartTime + " ORDER BY m_time", null);
		// Starting at 0 lets the first row pass the repeat check unless its cid is 0.
		long prevTime = 0;
		int cid, lac;
		long time;
		String timeStr, cidStr, lacStr;
		int prevCid = 0;
		if(c.getCount() > 0) {
			boolean hexFormat = prefs.getBoolean("pref_hex_format", false);
			String header = getString(R.string.log_type_short);
			// The header is set only when there is at least one row.
			logFragment.setHeader(header);
			
			for (c.moveToFirst(); c.isAfterLast() == false; c.moveToNext()) {
				time = c.getLong(0);
				// "kk" gives the hour from 1 to 24.
				timeStr = (String) DateFormat.format("dd.MM kk:mm", time);
				cid = c.getInt(1);
				
				// skip repeated entries of the same cell within a minute
				if (cid == prevCid && (time - prevTime) < 60 * 1000) {
					continue;
				}
				lac = c.getInt(2);
				cidStr = CellUtils.formatIntOrHex(cid, hexFormat);
				lacStr = CellUtils.formatIntOrHex(lac, hexFormat);
				
				logFragment.addRow(timeStr, cidStr, lacStr);
				
				// The previous values move on only when a row is shown, so the minute counts from
				// the last shown row. Same cell at 0 s, 40 s and 70 s: 40 s is skipped, and 70 s
				// is shown because 70 - 0 ≥ 60.
				prevCid = cid;
				prevTime = time;
			}
		}
		
		c.close();
		database.close();
		dbHelper.close();
	}
	
	protected void refreshStats() {
		// Statistics are tab 3.
		if (tabHost.getCurrentTab() != 3) {
			return;
		}
		
		CellDatabaseHelper dbHelper = app.getDatabase();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		int cidInt, rssi;
		Long mapTimeValue;
		double percent;
		long totalTime = 0;
        boolean hexFormat = prefs.getBoolean("pref_hex_format", false);
        // The preference is in minutes; "60" covers the last 3,600,000 ms before now.
        int statsSize = Integer.parseInt(prefs.getString("pref_stats_size", "60"));
        
        SparseArray cellsTime = new SparseArray();
        
		Cursor c = db.rawQuery("SELECT m_time, c_cid, m_strength FROM Measurings LEFT OUTER JOIN Cells ON Measurings" +
				".m_c_id = Cells._id WHERE m_serving_cell_flag = 1 AND m_time > " + (System.currentTimeMillis() - (statsSize * 1000 * 60)) + " ORDER BY m_time", null);
		// Time is measured between consecutive rows, so at least two rows are needed.
		if (c.getCount() > 1) {
			c.moveToFirst();
			long prevTime = c.getLong(0);
			int prevCid = c.getInt(1);
			int prevRssi = c.getInt(2);
			long diffTime = 0;
			while(c.moveToNext()) {
				long curTime = c.getLong(0);
				cidInt = c.getInt(1);
				rssi = c.getInt(2);
				
				// time until the next measuring is credited to the previous cell
				if (prevRssi != Integer.MIN_VALUE) {
					diffTime = curTime-prevTime;
					totalTime += diffTime;
					
					// Time adds up per cid. Example: cell A at 0 s, cell A at 30 s, cell B at 90 s
					// gives A 30 + 60 = 90 s, B nothing because the last row earns no time, and a
					// total of 90 s.
					mapTimeValue = (Long)cellsTime.get(prevCid);
					if (mapTimeValue != null) {
						diffTime += mapTimeValue;
					}
					cellsTime.put(prevCid, diffTime);
				}
				
				prevTime = curTime;
				prevCid = cidInt;
				prevRssi = rssi;
			}
			
			CategorySeries statsSeries = new CategorySeries(getString(R.string.stats_title));
			
			// build cells statistic
			PieDataSet pd = new PieDataSet();
			for (int i = 0; i < cellsTime.size(); i++) {
				cidInt = cellsTime.keyAt(i);
				Long time = (Long)cellsTime.get(cidInt);
				
				// Each cell's share of the total; in the example A gets 100 %.
				percent = (double)time / totalTime * 100;
				
				SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
				renderer.setColor(SignalColors.cellColor(cidInt));
				// Renderers are added in the same order as series entries, so each slice gets its
				// cell's colour.
				pd.addRenderer(renderer);
		        
				statsSeries.add(CellUtils.formatIntOrHex(cidInt, hexFormat) + String.format(" (%.1f%%)  ", percent), percent);
			}
			
			GraphicalView chartView = ChartFactory.getPieChartView(this, statsSeries, pd);
			TextView cellsInfoTextView = new TextView(this);
			// Total minutes, rounded up: 90,000 ms is 1.5 and shows as 2.
			cellsInfoTextView.setText(getString(R.string.stats_description, new Object[] { (int) Math.ceil(totalTime/(double)(1000*60)) }));
			
			statsFragment.setChart(chartView, cellsInfoTextView);
		} else {
			// Fewer than two rows show a no-data message instead of a chart.
			statsFragment.showMessage(getString(R.string.stats_no_data_msg));
		}
		
		c.close();
		db.close();
		dbHelper.close();
	}
	
	/** Called before the activity is destroyed. */
	@Override
	protected void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu key toggles the sidebar. Returning false means no options menu is shown.
		if (sidebar.getVisibility() == LinearLayout.VISIBLE) {
			sidebar.setVisibility(LinearLayout.GONE);
		} else {
			sidebar.setVisibility(LinearLayout.VISIBLE);
		}
		
		return false;
	}
}
