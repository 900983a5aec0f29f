/*
 * Sets up the app-wide objects when the process starts and hands them out through companion
 * accessors that read a single stored instance. onCreate builds the database, preferences and
 * engines, then registers one SignalListener with the monitoring service and the telephony and
 * location engines, and a CellListener with the telephony engine. It may then start the monitoring
 * foreground service, and finally records the launch in the preferences.
 */
package com.beltarex.gsmlib

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.ContextCompat
import com.beltarex.gsmlib.service.MonitoringService
import com.beltarex.gsmsignalmonitoring.R
import h6.Analytics
import h6.CellListener
import n6.Database
import o6.LocationEngine
import s6.SpeedEngine
import t6.SimCardsInfo
import t6.TelephonyEngine
import x6.PermissionChecker
import y6.SignalListener

class MonitoringApplication : Application() {
    companion object {
        /**
         * Equals 10,800,000 ms, which fits in an Int and is widened when compared with the Long
         * time difference.
         */
        private const val LAUNCH_GAP_THRESHOLD = 3 * 60 * 60 * 1000 // 3 hours

        /**
         * Every companion getter reads this, so calling one before onCreate throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: MonitoringApplication

        fun getApplication(): MonitoringApplication = instance

        fun getPreferences(): AppPreferences = instance.preferences

        fun getSimCardsInfo(): SimCardsInfo = instance.simCardsInfo

        fun getTelephonyEngine(): TelephonyEngine = instance.telephonyEngine

        fun getSpeedEngine(): SpeedEngine = instance.speedEngine

        fun getLocationEngine(): LocationEngine = instance.locationEngine

        fun getDatabase() = instance.database
    }

    lateinit var preferences: AppPreferences
    private lateinit var database: Database
    private lateinit var simCardsInfo: SimCardsInfo
    private lateinit var telephonyEngine: TelephonyEngine
    private lateinit var speedEngine: SpeedEngine
    private lateinit var locationEngine: LocationEngine

    override fun onCreate() {
        super.onCreate()
        // Assigned before the objects below are built, so the companion accessors work from here
        // on.
        instance = this

        database = Database(this)

        preferences = AppPreferences(this)
        simCardsInfo = SimCardsInfo()
        telephonyEngine = TelephonyEngine()
        speedEngine = SpeedEngine()
        locationEngine = LocationEngine()

        createCommonNotificationChannel()
        Analytics.init()
        Analytics.attachApplication(this)
        Analytics.log("Application.onCreate()")

        // One listener instance is shared by all three sources.
        val signalListener = SignalListener()
        MonitoringService.addSignalListener(signalListener)
        telephonyEngine.addSignalListener(signalListener)
        locationEngine.addSignalListener(signalListener)
        telephonyEngine.addCellListener(CellListener())

        // Runs before incrementOnApplicationStart, so the launch time it reads is the stored value
        // from before this call.
        startMonitoringIfIdle()

        getPreferences().incrementOnApplicationStart()
        Analytics.log("App launched. Launch counter: ${getPreferences().getLaunchCount()}")
    }

    /**
     * Starts the service only if it is not running, signal permissions are granted and battery
     * optimization is off. Example: a last launch 4 h ago gives 14,400,000 > 10,800,000 and the
     * service starts. At 2 h it does not.
     */
    private fun startMonitoringIfIdle() {
        if (MonitoringService.isRunning()) return
        val permissionChecker = PermissionChecker
        if (!permissionChecker.canGatherSignal(this)) return
        if (!permissionChecker.isBatteryOptimizationDisabled(this)) return

        if (System.currentTimeMillis() - getPreferences().getLastLaunchTime() > LAUNCH_GAP_THRESHOLD) {
            Analytics.log("Previous launch was a long time ago and service is off. Starting monitoring service...")
            val intent = Intent(this, MonitoringService::class.java).apply {
                action = "action_start_service"
            }
            // On API 26+, a service started this way must call startForeground shortly after
            // starting.
            ContextCompat.startForegroundService(this, intent)
        }
    }

    private fun createCommonNotificationChannel() {
        // Notification channels are only available with API level >= 26
        if (Build.VERSION.SDK_INT >= 26) {
            val notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channelId = "common_notifications"
            val channelName = getString(R.string.notification_channel_common)
            val channel = NotificationChannel(
                channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.enableVibration(false)
            channel.enableLights(false)
            // A null sound makes the channel silent. Android keeps an existing channel's behaviour
            // settings, so re-creating it does not change them.
            channel.setSound(null, null)

            notificationManager.createNotificationChannel(channel)
        }
    }
}
