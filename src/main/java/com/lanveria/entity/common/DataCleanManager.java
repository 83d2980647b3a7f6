package com.lanveria.entity.common;

import java.io.File;

/**
 * Clears cached data.
 */
public class DataCleanManager {

	/** Deletes the files directly in dir; folders below it are kept. */
	public static void cleanCustomCache(String dir) {
		File[] files = new File(dir).listFiles();
		// listFiles gives null for a missing dir or a plain file, and then nothing is deleted.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
