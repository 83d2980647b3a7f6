/*
 * Callback with one no-argument method for success and one for failure.
 */
package com.lanveria.scmj.interfaces;

/**
 * 
 * @Title: ICallback.java
 */
public interface ICallback {
	void onSuccess();
	void onFail();
}
