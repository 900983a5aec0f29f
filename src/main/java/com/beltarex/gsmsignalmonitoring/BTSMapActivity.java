/*
 * Shows the serving cell and neighboring cells as markers on a map, placing each one by its stored
 * coordinates in the Locations table. onResume registers this activity with the application
 * object, asks it to request cells and takes a dim-screen wake lock, and onPause undoes the
 * registration and the lock. showCellMarkers clears the map and adds one marker per cell whose
 * operator and ID have a stored row. Each marker icon is drawn in code and colored from the cell
 * ID.
 */
package com.beltarex.gsmsignalmonitoring;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.view.Window;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.beltarex.gsmlib.util.CellUtils;
import com.beltarex.gsmlib.util.SignalColors;
import com.beltarex.util.CellDatabaseHelper;

import java.util.List;

public class BTSMapActivity extends FragmentActivity {

    private GSMBeltaRexApplication application;
    /**
     * Created in initialize but held only between onResume and onPause, keeping the screen on
     * while the map is visible.
     */
    private PowerManager.WakeLock wakeLock;
    private AdView adView;

    /**
     * Called when the activity is first created.
     * 
     * @param savedInstanceState
     *            If the activity is being re-initialized after previously being shut down then
     *            this Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle).
     *            Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set screen layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before this call, because Android rejects window features
        // requested after the content is set.
        setContentView(R.layout.map);

        // Runs after setContentView because loadAd looks up the ad view from this layout.
        initialize();
    }

    private void initialize() {
        // Load application reference
        application = (GSMBeltaRexApplication) getApplication();

        // Load ad
        loadAd();

        // Initialize wakelock
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getString(R.string.app_tag));
    }

    private void loadAd() {
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest();
        adView.loadAd(adRequest);
    }

    protected void showCellMarkers(CellLocation location, List<NeighboringCellInfo> neighboringCells, TelephonyManager telephonyManager) {
        SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Cell IDs are shown in decimal unless the user enabled hex format.
        boolean cellHexFormat = defaultSharedPrefs.getBoolean("pref_hex_format", false);
        // The operator code is matched against l_cell_op_num, so only cells of the current network
        // operator get markers.
        String operatorNumber = telephonyManager.getNetworkOperator();
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // If getMap returns null, nothing is drawn on this call.
        GoogleMap googleMap = fragment.getMap();
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(true);
            // Removes the previous markers so each call shows only the current cell set.
            googleMap.clear();

            // Add current cell marker
            addCellMarker(googleMap, CellUtils.getCellIdFromLocation(location), cellHexFormat, true, operatorNumber);

            // Add neighboring cells' markers
            if (neighboringCells != null) {
                // A null neighbor list leaves only the serving cell's marker.
                for (NeighboringCellInfo neighboringCell : neighboringCells) {
                    addCellMarker(googleMap, CellUtils.getNeighborCellId(neighboringCell), cellHexFormat, false, operatorNumber);
                }
            }
        }
    }

    /**
     * Opens the database, reads the first row matching the operator and cell ID, and adds a marker
     * only when such a row exists; with no row the cell is silently skipped. The cursor, database
     * and helper are closed on every call.
     */
    private void addCellMarker(GoogleMap googleMap, int cellId, boolean cellHexFormat, boolean serving, String operator) {
        // Get cell location from database
        CellDatabaseHelper helper = application.getDatabase();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT l_cell_latitude, l_cell_longitude, l_cell_data FROM Locations WHERE l_cell_op_num = ?"
                + " AND l_cell_id = " + cellId, new String[] { String.valueOf(operator) });
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            double cellLatitude = cursor.getDouble(0);
            double cellLongitude = cursor.getDouble(1);
            String cellData = cursor.getString(2);

            Bitmap markerIcon = createMarkerIcon(cellId, SignalColors.cellColor(cellId), cellHexFormat, serving);

            // Anchor (0.5, 0.5) centers the 90x90 icon on the coordinates, so the circle at (45,
            // 45) sits on the cell's position.
            googleMap.addMarker(new MarkerOptions().position(new LatLng(cellLatitude, cellLongitude)).title(CellUtils.formatIntOrHex(cellId, cellHexFormat))
                    .snippet(cellData).icon(BitmapDescriptorFactory.fromBitmap(markerIcon)).anchor(0.5f, 0.5f));
        }
        cursor.close();
        db.close();
        helper.close();
    }

    /**
     * Draws on a 90x90 canvas: a half-transparent bar 28 pixels high holding the ID text, then a
     * filled circle of radius 10 at the center. For the serving cell, a gray circle of radius 14
     * is drawn first, so a 4-pixel gray ring shows around the colored circle.
     */
    private Bitmap createMarkerIcon(int cellId, int color, boolean cellHexFormat, boolean serving) {
        Bitmap bitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Draw marker top
        paint.setColor(color);
        // Set after setColor because setColor also replaces the alpha; 127 makes the bar about
        // half transparent.
        paint.setAlpha(127);
        canvas.drawRect(0, 0, 90, 28, paint);

        // Write cell name in top part of the marker
        paint.setColor(Color.parseColor("#222222"));
        paint.setAlpha(255);
        paint.setTextSize(20);
        paint.setTextAlign(Paint.Align.CENTER);
        // A baseline at y=22 with 20-pixel text keeps the label inside the 28-pixel bar.
        canvas.drawText(CellUtils.formatIntOrHex(cellId, cellHexFormat), 44, 22, paint);

        if (serving) {
            // Draw a circle around the cell marker if it is the serving cell
            paint.setColor(Color.GRAY);
            canvas.drawCircle(45, 45, 14, paint);
        }

        // Draw marker bottom
        paint.setColor(color);
        // Alpha is still 255 from the text step, so this circle is opaque.
        canvas.drawCircle(45, 45, 10, paint);

        return bitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared again in onPause and onDestroy, so the application holds this activity only
        // while it is resumed.
        application.setMapActivity(this);
        application.requestBtsMapCells();
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        application.setMapActivity(null);
        wakeLock.release();
    }

    @Override
    protected void onDestroy() {
        application.setMapActivity(null);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
