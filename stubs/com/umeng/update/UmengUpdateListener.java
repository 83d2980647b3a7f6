// Stand-in for the Umeng update SDK's check callback (com.umeng.update.UmengUpdateListener).
package com.umeng.update;

public interface UmengUpdateListener {

	/** updateStatus 0: there is a new version, described by response. */
	void onUpdateReturned(int updateStatus, UpdateResponse response);
}
