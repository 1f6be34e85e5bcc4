/*
 * POSTs the device id, session key and a list of tags as JSON to the MOS info endpoint and reads
 * the whole reply as text. getMosList turns that text into MosBeans, writing each score into
 * Mos_Database along the way, and the listener receives the list. Everything runs on the caller's
 * thread. MosCheckManagerThread calls it from its polling loop.
 */
package com.chinamobile.ots.saga.moscheck;

import com.chinamobile.ots.saga.url.SagaUrl;
import android.content.Context;

import com.chinamobile.ots.saga.moscheck.db.Mos_Database;
import com.chinamobile.ots.saga.report.uploadwav.UpdateApplyReqJSONWav;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MosCheckHttpExecute {

	/**
	 * Blocks on network I/O. The listener is called only on HTTP 200, with a list that may be
	 * empty; errors and any other status are printed or ignored, and no callback is made.
	 */
	public static void getMos(Context context, String imei, String sessionKey,
			List tags, IMosCheckLoopListener listener) {

		URL url = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		String json = UpdateApplyReqJSONWav.BuildJSON(imei, sessionKey, tags);
		try {
			// The fixed endpoint passes through SagaUrl.toServer before use.
			url = new URL(SagaUrl.toServer("http://203.0.113.1:7515/ctp/getMOSFilesInfo"));
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.addRequestProperty("Content-type",
					"application/json;");
			urlConnection
					.addRequestProperty("Accept", "application/octet-stream");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("POST");

			OutputStreamWriter out = new OutputStreamWriter(
					urlConnection.getOutputStream(), "utf8");
			out.write(json);
			out.flush();

			// Reading the response code sends the written body and waits for the reply.
			if (urlConnection.getResponseCode() == 200) {
				inputStream = urlConnection.getInputStream();
				String str = readStream(inputStream);
				if (listener != null) {
					listener.onCheckFinish(getMosList(context, str));
				}
			}
		} catch (MalformedURLException e) {

			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Joins all lines without their line breaks, which is harmless for JSON. The reader uses the
	 * platform default charset.
	 */
	private static String readStream(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuffer buffer = new StringBuffer();
		while (true) {
			String data = reader.readLine();
			if (data == null) {
				break;
			}
			buffer.append(data);

		}
		return buffer.toString();
	}

	/**
	 * Requires an integer "count" and a string "detail" that holds a JSON array; if any of these
	 * fails, the list is returned empty. An item missing "score" or "tag" is skipped and the rest
	 * are still read.
	 */
	public static List getMosList(Context context, String json) {
		List list = new ArrayList();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// fails the parse when "count" is missing
			jsonObject.getInt("count");
			String str = jsonObject.getString("detail");
			JSONArray jsonArray = null;
			jsonArray = new JSONArray(str);
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					jsonObject = jsonArray.getJSONObject(i);
					String score = jsonObject.getString("score");
					String imac = jsonObject.getString("tag");

					String date = imac.split("-")[1];
					MosBean bean = new MosBean();
					bean.setMosTag(imac);
					bean.setMosTime(date);
					bean.setMosScore(score);

					// The database row for the tag is updated with the score before the bean is
					// added to the list.
					Mos_Database.getInstance(context).updatemosstatus(score,
							imac);

					list.add(bean);
				} catch (JSONException e) {
					continue;
				}
			}
		} catch (JSONException e) {

		}

		return list;
	}

}
