/*
 * Holds the shared state (tip text, a volatile back-press flag readable across threads, the
 * progress dialog) and callbacks for a thread-run task.
 */
package com.lanveria.entity.common;

/**
 * 使用onThreadRun转起线程，onThreadRun完成后
 * 立即执行onAfterUIRun，如果进度条消失则执行onUIBackPressed
 * @ClassName OnThreadTask
 */
public abstract class OnThreadTask {
	public String tips;
	public volatile boolean backPressed=false;
	public LanveriaProgressDialog progressDialog;

	public abstract void onThreadRun();

	public abstract void onAfterUIRun();
	public  abstract void onUIBackPressed();

}
