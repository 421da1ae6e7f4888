/*
 * Sends a form-encoded UTF-8 POST on a background thread and hands the response body to a listener
 * on the UI thread. doPost stores the listener, parameters and URL, then starts the task.
 * AsyncTask allows only one execute, so each instance serves one request. The static get runs a
 * plain GET and blocks the caller's thread.
 */
package com.peldevik.dz.majiang;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ThirdHttpTask extends AsyncTask<Void, Void, String> {
	private ThirdHttpListener mListener;
	private List<NameValuePair> mParams;
	private String mUrl;

	public ThirdHttpTask(Context context) {
	}

	public void doPost(ThirdHttpListener listener, List<NameValuePair> params, String url) {
		mListener = listener;
		mParams = params;
		mUrl = url;
		execute();
	}

	@Override
	protected String doInBackground(Void... args) {
		try {
			HttpPost post = new HttpPost(mUrl);
			post.setEntity(new UrlEncodedFormEntity(mParams, HTTP.UTF_8));
			HttpResponse response = new DefaultHttpClient().execute(post);
			// A status other than 200, or an IOException, returns null, and the listener receives
			// that null as the response.
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String response) {
		mListener.onResponse(response);
	}

	@Override
	protected void onCancelled() {
		mListener.onCancelled();
	}

	public static HttpResponse get(Context context, String url) throws IOException {
		return new DefaultHttpClient().execute(new HttpGet(url));
	}
}
