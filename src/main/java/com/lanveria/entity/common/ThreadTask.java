package com.lanveria.entity.common;

import android.app.Activity;

/**
 * Runs an OnThreadTask: onThreadRun on a worker thread, then onAfterUIRun on the UI thread. With
 * showDialog a LanveriaProgressDialog shows the tips meanwhile; backing out of it sets backPressed
 * and calls onUIBackPressed, and onAfterUIRun is then skipped.
 */
public class ThreadTask {

	/** Call on the UI thread (the dialog is shown from here). */
	public static void start(final Activity activity, String tips, boolean showDialog, final OnThreadTask task) {
		// Stored before the thread starts, so onThreadRun can read tips.
		task.tips = tips;
		if (showDialog) {
			task.progressDialog = LanveriaProgressDialog.show(activity, tips);
			task.progressDialog.setOnCancelListener(new LanveriaProgressDialog.onCancelListener() {

				@Override
				public void onCancel() {
					// onThreadRun is not stopped by this; it runs to its end, and only
					// onAfterUIRun is skipped.
					task.backPressed = true;
					task.onUIBackPressed();
				}
			});
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				task.onThreadRun();
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The dialog may already be closed by the back press, so it is dismissed
						// only while it is showing.
						if (task.progressDialog != null && task.progressDialog.isShowing()) {
							task.progressDialog.dismiss();
						}
						if (!task.backPressed) {
							task.onAfterUIRun();
						}
					}
				});
			}
		}).start();
	}
}
