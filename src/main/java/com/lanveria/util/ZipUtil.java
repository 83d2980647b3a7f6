package com.lanveria.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

	/**
	 * Unpacks every entry of zipFile below dir, keeping the folders of the zip. Returns false when
	 * the zip cannot be read or a file cannot be written.
	 */
	public static boolean Unzip(String zipFile, String dir) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipFile);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buffer = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
