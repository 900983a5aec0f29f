/*
 * Posts a batch of CellRecord JSON strings to the server's "send" endpoint in a background
 * AsyncTask started by the constructor, then calls onSuccess or onFailure on the main thread. The
 * records list is kept as passed in and is read by the task when it builds the request body.
 */
package com.obletia.cellmonitor;

import android.os.AsyncTask;

import com.obletia.util.HttpUtil;
import com.obletia.util.RetryConnection;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public abstract class RecordUploader
{
	final CallSettings server;
	final ArrayList<CellRecord> records;

	RecordUploader(CallSettings server, ArrayList<CellRecord> records)
	{
		this.server = server;
		this.records = records;
		new SendTask().execute();
	}

	abstract void onSuccess();
	abstract void onFailure();

	private final class SendTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected final Boolean doInBackground(Void... params)
		{
			return this.send();
		}

		@Override
		protected final void onPostExecute(Boolean result)
		{
			// Any false result, including an empty batch, is reported as failure.
			if (result == null || !result)
				RecordUploader.this.onFailure();
			else
				RecordUploader.this.onSuccess();
		}

		/* posts all records as one JSON array, retrying until the connection attempts run out */
		private Boolean send()
		{
			String json;
			RetryConnection retry;

			if (RecordUploader.this.records.isEmpty())
				return false;

			json = "";

			json += "[";
			for (int i = 0; i < RecordUploader.this.records.size(); i++)
				json += (i == 0 ? "" : ", \n") + RecordUploader.this.records.get(i).json;
			json += "]";

			retry = new RetryConnection();
			retry.start(RecordUploader.this.server.baseUrl, "send");
			// The same body is resent on every attempt, and any non-200 status or exception moves
			// on to the next attempt.
			while (retry.next())
			{
				try
				{
					HttpURLConnection conn;
					String respJson;

					conn = (HttpURLConnection) retry.connection;
					respJson = HttpUtil.request(conn,
							RecordUploader.this.server.authName, RecordUploader.this.server.authKey,
							"POST", RecordUploader.this.server.clientInfo(),
							json);

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						/* success */
						return true;
					}
					continue;
				}
				catch (Exception e)
				{
					continue;
				}
			}
			return false;
		}
	}
}
