package com.lanveria.util;

import java.io.File;

/** Small file helpers for the game install and downloads. */
public class TVFileUtil {

	public static boolean isDirExists(String path) {
		File file = new File(path);
		return file.exists() && file.isDirectory();
	}

	/** The number of files in dir and all its subfolders. */
	public static int countFiles(File dir) {
		int count = 0;
		File[] files = dir.listFiles();
		// listFiles gives null for a missing, unreadable or plain path, which counts 0.
		if (files == null) {
			return 0;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				// Only files count; folders themselves add nothing.
				count += countFiles(files[i]);
			} else {
				count++;
			}
		}
		return count;
	}

	/** Deletes path, with everything below it when it is a folder. */
	public static boolean deleteFolder(String path) {
		File file = new File(path);
		// Children go first because only an empty folder can be deleted; a plain file has no
		// listing and is deleted directly.
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				deleteFolder(files[i].getPath());
			}
		}
		// Only the top delete's result is returned; a child left behind makes it false.
		return file.delete();
	}

	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		// A folder or a missing path gives false.
		return file.isFile() && file.delete();
	}
}
