// Stand-in for the Umeng update SDK's answer to an update check (com.umeng.update.UpdateResponse).
package com.umeng.update;

public class UpdateResponse {

	/** The package's size. */
	public String size;
	/** The size of the package built from a delta update. */
	public String target_size;
}
