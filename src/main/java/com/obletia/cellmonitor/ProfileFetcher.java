/*
 * Fetches a profile from the server in a background AsyncTask that starts as soon as the object is
 * constructed, then reports on the main thread through onProfileLoaded or onFailure. The task
 * first queries "profile/version". If the config already holds data under that same version, it
 * reports the version with null data; otherwise it queries "profile/data" and reports both. Each
 * request runs through RetryConnection, which moves to its next attempt on a non-200 status or any
 * exception.
 */
package com.obletia.cellmonitor;

import android.os.AsyncTask;

import com.obletia.util.HttpUtil;
import com.obletia.util.RetryConnection;

import java.net.HttpURLConnection;

public abstract class ProfileFetcher
{
	final CallSettings server;
	final ProfileConfig config;

	ProfileFetcher(CallSettings server, ProfileConfig config)
	{
		this.server = server;
		this.config = config;
		// Because the task starts inside the constructor, the subclass callbacks can fire at any
		// time once construction returns.
		new FetchTask().execute();
	}

	abstract void onProfileLoaded(String version, String data);
	abstract void onFailure();

	private final class FetchTask extends AsyncTask<String, Void, String[]>
	{
		@Override
		protected final String[] doInBackground(String... params)
		{
			return this.fetchProfile();
		}

		@Override
		protected final void onPostExecute(String[] result)
		{
			// Null signals failure; otherwise result holds the version followed by the data, and
			// the data is null when the profile is unchanged.
			if (result == null)
				ProfileFetcher.this.onFailure();
			else
				ProfileFetcher.this.onProfileLoaded(result[0], result[1]);
		}

		private String[] fetchProfile()
		{
			RetryConnection retry;
			String profileVersion;

			profileVersion = null;

			retry = new RetryConnection();
			retry.start(ProfileFetcher.this.server.baseUrl, "profile/version");
			while (retry.next())
			{
				try
				{
					HttpURLConnection conn;
					String respJson;

					conn = (HttpURLConnection) retry.connection;
					respJson = HttpUtil.request(conn,
							ProfileFetcher.this.server.authName, ProfileFetcher.this.server.authKey,
							"GET", ProfileFetcher.this.server.clientInfo(),
							"");

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						/* success */
						profileVersion = (String) HttpUtil.parseJson(respJson).get("version");
						// The first 200 response ends the retry loop, and its version decides
						// whether the data still needs fetching.
						break;
					}
					continue;
				}
				catch (Exception e)
				{
					continue;
				}
			}

			if (profileVersion == null)
				return null;

			/* the stored profile is current: report the version without new data */
			if (!ProfileFetcher.this.config.profileData.isEmpty() &&
					profileVersion.equals(ProfileFetcher.this.config.profileVersion))
				return new String[] { profileVersion, null };

			retry = new RetryConnection();
			retry.start(ProfileFetcher.this.server.baseUrl, "profile/data");

			while (retry.next())
			{
				try
				{
					HttpURLConnection conn;
					String respJson;

					conn = (HttpURLConnection) retry.connection;
					respJson = HttpUtil.request(conn,
							ProfileFetcher.this.server.authName, ProfileFetcher.this.server.authKey,
							"GET", ProfileFetcher.this.server.clientInfo(),
							"");

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						/* success */
						String profileData;

						profileData = (String) HttpUtil.parseJson(respJson).get("data");
						// A 200 response that carries no data ends the fetch as a failure instead
						// of retrying.
						if (profileData == null)
							return null;
						return new String[] { profileVersion, profileData };
					}
					continue;
				}
				catch (Exception e)
				{
					continue;
				}
			}
			// Reached once every connection attempt has been used up.
			return null;
		}
	}
}
