// Stand-in for xUtils 2 (not served by any registry): one HttpUtils request, run on a background
// thread over HttpURLConnection; its callbacks are posted to the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the request in this stub over HttpURLConnection on the HttpUtils thread pool. xUtils runs
 * it as an async task on Apache HttpClient.
 */
public class HttpHandler<T> implements Runnable {
	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final String target;
	private final boolean autoResume;
	private final boolean autoRename;
	private final RequestCallBack<T> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;
	private long lastLoadingTime;

	/** target null: the result is the body as a UTF-8 String; else the body is written to that file. */
	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, String target,
			boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	/**
	 * Only sets the flag here; an open connection is not aborted and onCancelled is never called.
	 * xUtils aborts the request and reports onCancelled to the callback.
	 */
	public void cancel() {
		cancelled = true;
		state = State.CANCELLED;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** A cancelled request keeps the state CANCELLED. */
	private void setState(State state) {
		if (!cancelled) {
			this.state = state;
		}
	}

	private void post(final Runnable r) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					r.run();
				}
			}
		});
	}

	private void fail(final HttpException error, final String msg) {
		if (cancelled) {
			return;
		}
		setState(State.FAILURE);
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		if (cancelled) {
			return;
		}
		setState(State.STARTED);
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			File file = target == null ? null : new File(target);
			long resumeFrom = 0;
			if (file != null && autoResume && file.exists()) {
				resumeFrom = file.length();
				conn.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
			}
			if (method == HttpRequest.HttpMethod.POST) {
				writeBody(conn);
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				String reason = conn.getResponseMessage();
				fail(new HttpException(code, reason), reason);
				return;
			}
			setState(State.LOADING);
			long length = conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			Object result;
			if (file == null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out, length, 0);
				result = new String(out.toByteArray(), "UTF-8");
			} else {
				boolean append = resumeFrom > 0 && code == HttpURLConnection.HTTP_PARTIAL;
				File dir = file.getParentFile();
				if (dir != null) {
					dir.mkdirs();
				}
				OutputStream out = new FileOutputStream(file, append);
				try {
					copy(in, out, append && length >= 0 ? resumeFrom + length : length, append ? resumeFrom : 0);
				} finally {
					out.close();
				}
				result = autoRename ? rename(file, conn) : file;
			}
			in.close();
			if (cancelled) {
				return;
			}
			setState(State.SUCCESS);
			final ResponseInfo<T> info = new ResponseInfo<T>((T) result, code);
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(info);
				}
			});
		} catch (Exception e) {
			fail(new HttpException(e), e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void writeBody(HttpURLConnection conn) throws IOException {
		HttpEntity entity = params == null ? null : params.getBodyEntity();
		byte[] body;
		String type;
		if (entity != null) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			entity.writeTo(b);
			body = b.toByteArray();
			type = entity.getContentType() == null ? null : entity.getContentType().getValue();
		} else {
			String form = params == null ? null : params.getFormBody();
			body = form == null ? new byte[0] : form.getBytes("UTF-8");
			type = "application/x-www-form-urlencoded; charset=UTF-8";
		}
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		if (type != null) {
			conn.setRequestProperty("Content-Type", type);
		}
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
	}

	private void copy(InputStream in, OutputStream out, final long total, long current) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		loading(total, current, true);
		while (!cancelled && (n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			current += n;
			loading(total, current, false);
		}
		loading(total, current, true);
	}

	/** Posts onLoading at most every 100 ms, and always when forced (start and end). */
	private void loading(final long total, final long current, boolean force) {
		long now = System.currentTimeMillis();
		if (!force && now - lastLoadingTime < 100) {
			return;
		}
		lastLoadingTime = now;
		post(new Runnable() {
			@Override
			public void run() {
				// isUploading is always false here, and writeBody reports no progress while it
				// sends a POST body. xUtils calls onLoading with true during an upload.
				callBack.onLoading(total, current, false);
			}
		});
	}

	/** Renames the downloaded file to the server's file name (Content-Disposition, else the URL path). */
	private static File rename(File file, HttpURLConnection conn) {
		String name = null;
		String disposition = conn.getHeaderField("Content-Disposition");
		if (disposition != null && disposition.contains("filename=")) {
			name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
		} else {
			String path = conn.getURL().getPath();
			name = path.substring(path.lastIndexOf('/') + 1);
		}
		if (name.length() == 0 || name.contains("/")) {
			return file;
		}
		File renamed = new File(file.getParentFile(), name);
		return !renamed.exists() && file.renameTo(renamed) ? renamed : file;
	}
}
