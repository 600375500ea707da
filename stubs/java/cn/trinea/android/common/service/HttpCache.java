/*
 * Stand-in for the HTTP cache service of the trinea Android common library
 * (cn.trinea.android.common), which cannot be had. Written from what the app's models use:
 * new HttpCache(Context) and httpGet(HttpRequest, HttpCacheListener).
 * httpGet does a real GET with java.net.HttpURLConnection on a background thread and hands the
 * answer to the listener on the main looper. It keeps no cache: every answer comes from the
 * network, so onPostGet is always told isInCache = false.
 */
package cn.trinea.android.common.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.trinea.android.common.entity.HttpRequest;
import cn.trinea.android.common.entity.HttpResponse;

public class HttpCache {

	private static final String TAG = "HttpCache";

	private Handler mainHandler;

	public HttpCache(Context context) {
		this.mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Told before the request starts and after it ends, both on the main looper.
	 */
	public static abstract class HttpCacheListener {

		public void onPreGet() {
		}

		/**
		 * @param httpResponse never null; its body is null and its code -1 when the request failed
		 * @param isInCache whether the answer came from the cache (never, in this stand-in)
		 */
		public void onPostGet(HttpResponse httpResponse, boolean isInCache) {
		}
	}

	/**
	 * GETs url + "?" + the url-encoded parameters of the request.
	 */
	public void httpGet(final HttpRequest request, final HttpCacheListener listener) {
		runOnMain(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onPreGet();
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						final HttpResponse response = get(request);
						runOnMain(new Runnable() {

							@Override
							public void run() {
								if (listener != null) {
									listener.onPostGet(response, false);
								}
							}
						});
					}
				}, TAG).start();
			}
		});
	}

	private void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	private static HttpResponse get(HttpRequest request) {
		String url = buildUrl(request);
		HttpResponse response = new HttpResponse(url);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			if (request.getConnectTimeout() >= 0) {
				connection.setConnectTimeout(request.getConnectTimeout());
				// The read timeout reuses the connect timeout, because this stub's request holds
				// no read timeout. The library's request keeps a separate read timeout.
				connection.setReadTimeout(request.getConnectTimeout());
			}
			int code = connection.getResponseCode();
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			response.setResponseCode(code);
			response.setResponseBody(in == null ? "" : readText(in));
		} catch (IOException e) {
			Log.e(TAG, "GET " + url + " failed: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}

	private static String buildUrl(HttpRequest request) {
		StringBuilder url = new StringBuilder(request.getUrl());
		Map<String, String> paras = request.getParasMap();
		if (paras != null && !paras.isEmpty()) {
			url.append(url.indexOf("?") < 0 ? '?' : '&');
			boolean first = true;
			for (Map.Entry<String, String> entry : paras.entrySet()) {
				if (!first) {
					url.append('&');
				}
				first = false;
				url.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
			}
		}
		return url.toString();
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
