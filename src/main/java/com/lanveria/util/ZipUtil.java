package com.lanveria.util;

import com.lanveria.entity.common.GZUtil;

import java.io.File;

public class ZipUtil {

	/**
	 * Unpacks every entry of zipFile below dir, keeping the folders of the zip. Returns false when
	 * the zip cannot be read or a file cannot be written.
	 */
	public static boolean Unzip(String zipFile, String dir) {
		// Only a result of 0 counts as success.
		return GZUtil.upZipFile(new File(zipFile), dir) == 0;
	}
}
