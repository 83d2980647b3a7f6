// Stand-in for the Umeng update SDK's download callback (com.umeng.update.UmengDownloadListener).
package com.umeng.update;

public interface UmengDownloadListener {

	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	/** result 0: the download failed; otherwise file is the downloaded package. */
	void OnDownloadEnd(int result, String file);
}
