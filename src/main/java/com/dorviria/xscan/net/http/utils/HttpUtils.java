/*
 * Moves request-lifecycle callbacks onto the Android main thread. Each dispatch method returns at
 * once when the callback is null. Otherwise it wraps one AbstractCallback call (pre-task, error,
 * cancel or success) in a Runnable and passes it to post. post queues it on a single Handler bound
 * to the main looper, so the callback runs later on the main thread, not inside the caller's
 * stack.
 */
package com.dorviria.xscan.net.http.utils;

import android.os.Handler;
import android.os.Looper;

import com.dorviria.xscan.net.http.callback.AbstractCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

public class HttpUtils {
	private static Handler handler;

	/**
	 * Created on first use under the class lock, so concurrent first callers share one Handler for
	 * the main looper.
	 */
	public static Handler getHandler() {
		if (handler == null) {
			synchronized (HttpUtils.class) {
				if (handler == null) {
					handler = new Handler(Looper.getMainLooper());
				}
			}
		}
		return handler;
	}

	/**
	 * A null runnable is ignored rather than passed to Handler.post.
	 */
	public static void post(Runnable runnable) {
		if (runnable != null) {
			getHandler().post(runnable);
		}
	}

	public static void dispatchPreTask(final Request request, final AbstractCallback callback) {
		if (callback == null) {
			return;
		}

		post(new Runnable() {
			@Override
			public void run() {
				callback.onPreTask(request);
			}
		});

	}

	public static void diapatchFailured(final Call call, final AbstractCallback callback, final IOException e) {
		if (callback == null) {
			return;
		}

		post(new Runnable() {
			@Override
			public void run() {
				callback.onError(call, e);
			}
		});

	}

	public static void dispatchCanceled(final AbstractCallback callback) {
		if (callback == null) {
			return;
		}

		post(new Runnable() {
			@Override
			public void run() {
				callback.onCanceled();
			}
		});
	}

	/**
	 * The result is handed over unchanged, and the callback decides how to type it, hence the
	 * unchecked suppression.
	 */
	public static <T>void dispatchSucessed(final T result, final AbstractCallback callback) {
		if (callback == null) {
			return;
		}

		post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				callback.onSuccess(result);
			}
		});
	}
}
