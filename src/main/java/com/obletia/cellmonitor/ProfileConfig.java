/*
 * Holds the profile settings fetched from a server and refreshes them on a timer. On each timer
 * tick, while active is true and no fetch is running, it starts a ProfileFetcher. The fetcher's
 * callbacks clear fetcher, store and apply any new version and data, call onUpdate and reschedule
 * the timer, so only one fetch runs at a time. applyConfig parses the profile JSON into periods in
 * milliseconds, a set of disabled keys and two maps of per-network settings, one keyed by exact ID
 * and one by pattern.
 */
package com.obletia.cellmonitor;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obletia.util.JsonUtil;
import com.obletia.util.RepeatingTask;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ProfileConfig
{
	/**
	 * Settings for one NET_LIST entry; timeSampling is in milliseconds, while distSampling and
	 * maxPosDev keep the profile's raw values.
	 */
	public final class NetConfig
	{
		public String netKey;
		public long timeSampling;
		public long distSampling;
		public long maxPosDev;
	}

	public abstract void onUpdate();

	/**
	 * Non-null only while a fetch is in progress; the timer tick checks it so that a second fetch
	 * is not started.
	 */
	ProfileFetcher fetcher;
	final CallSettings server;
	public final RepeatingTask timer;

	public boolean active;
	public String profileVersion;
	public String profileData;
	public long installTime; // read-only
	public final HashSet<String> disabledKeys;
	public final HashMap<String, NetConfig> idNets;
	public final HashMap<String, NetConfig> regexpNets;

	private long profileUpdatePeriod;
	long flushPeriod;
	public long maxActivity;

	public ProfileConfig(Context context, CallSettings server)
	{
		try
		{
			this.installTime = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).firstInstallTime;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// An installTime of 0 marks the install time as unknown.
			this.installTime = 0;
		}

		this.active = false;
		this.server = server;
		this.profileVersion = "";
		this.profileData = JsonUtil.DEFAULT_PROFILE;
		// Integer.MAX_VALUE ms is about 24.8 days. It stays in force until applyConfig sets the real
		// periods.
		this.profileUpdatePeriod = Integer.MAX_VALUE;
		this.flushPeriod = Integer.MAX_VALUE;
		// -1 means no activity limit; applyConfig also turns a zero or missing MAX_ACTIVITY into
		// -1.
		this.maxActivity = -1;
		this.disabledKeys = new HashSet<String>();
		this.idNets = new HashMap<String, ProfileConfig.NetConfig>();
		this.regexpNets = new HashMap<String, ProfileConfig.NetConfig>();

		this.timer = new RepeatingTask()
		{
			@Override
			public final void onTick()
			{
				final ProfileConfig self;
				self = ProfileConfig.this;

				// A tick that finds the config inactive or a fetch still in flight does nothing.
				if (self.active && self.fetcher == null)
				{
					self.fetcher = new ProfileFetcher(self.server, self)
					{
						@Override
						final void onProfileLoaded(String version, String data)
						{
							self.fetcher = null;

							// Null data means the server's version matches the stored one, so
							// nothing is re-applied and onUpdate is not called.
							if (version != null && data != null)
							{
								self.profileVersion = version;
								self.profileData = data;
								self.applyConfig(self.profileData);
								self.onUpdate();
							}
							// Until some version has been loaded, the next fetch waits the
							// server's default period rather than the profile's update period.
							self.timer.schedule(self.hasVersion() ?
									self.profileUpdatePeriod : self.server.defaultPeriod);
						}

						@Override
						final void onFailure()
						{
							self.fetcher = null;
							// A failure reschedules the same way, so fetching keeps being retried.
							self.timer.schedule(self.hasVersion() ?
									self.profileUpdatePeriod : self.server.defaultPeriod);
						}
					};
				}
			}
		};
	}

	public final boolean hasVersion()
	{
		// profileVersion starts empty, so this stays false until a fetch delivers a version with
		// data.
		return !this.profileVersion.isEmpty();
	}

	/* periods in the profile are given in seconds */
	public final void applyConfig(String profileData)
	{
		JSONObject json;
		JSONArray list;

		json = JsonUtil.parse(profileData);

		// Converts seconds to milliseconds; for example, PROFILE_UPDATE_PERIOD 3600 gives
		// 3,600,000 ms, and a missing or zero value falls back to the server default.
		this.profileUpdatePeriod = 1000 *
				json.optLong("PROFILE_UPDATE_PERIOD", 0);

		if (this.profileUpdatePeriod == 0)
			this.profileUpdatePeriod = this.server.defaultPeriod;

		this.flushPeriod = 1000 *
				json.optLong("FLUSH_PERIOD", 0);

		if (this.flushPeriod == 0)
			this.flushPeriod = this.server.defaultPeriod;

		this.maxActivity = 1000 *
				json.optLong("MAX_ACTIVITY", 0);

		if (this.maxActivity == 0)
			this.maxActivity = -1;

		// The set and both maps are cleared before they are refilled, so keys absent from the new
		// profile are dropped instead of lingering from the old one.
		this.disabledKeys.clear();
		list = json.optJSONArray("DISABLE_KEYS");
		if (list != null)
		{
			for (int i = 0; i < list.length(); i++)
				this.disabledKeys.add(list.optString(i, ""));
		}

		this.idNets.clear();
		this.regexpNets.clear();
		list = json.optJSONArray("NET_LIST");
		if (list != null)
		{
			for (int i = 0; i < list.length(); i++)
			{
				JSONObject obj;
				NetConfig conf;
				String type;

				obj = list.optJSONObject(i);
				conf = new NetConfig();
				type = obj.optString("TYPE");
				conf.netKey = obj.optString("ID");
				// When keys are missing, the defaults are one day of time sampling (86,400 s, i.e.
				// 86,400,000 ms) and 1000 for both distance sampling and maximum position
				// deviation.
				conf.timeSampling = 1000 * obj.optLong("TIME_SAMPLING", 24*3600);
				conf.distSampling = obj.optLong("DIST_SAMPLING", 1000);
				conf.maxPosDev = obj.optLong("MAX_POS_DEV", 1000);

				// An entry with any other TYPE is built but stored in neither map, and a repeated
				// ID replaces the earlier entry.
				if (type.equals("ID"))
					this.idNets.put(conf.netKey, conf);

				if (type.equals("REGEXP"))
					this.regexpNets.put(conf.netKey, conf);
			}
		}
	}
}
