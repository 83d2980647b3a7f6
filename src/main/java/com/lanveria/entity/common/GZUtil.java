package com.lanveria.entity.common;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks downloaded zip archives.
 */
public class GZUtil {

	/**
	 * Unzips zip into dir, keeping the archive's folders.
	 * @return 0 on success, -1 when the archive cannot be read or a file cannot be written
	 */
	public static int upZipFile(File zip, String dir) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zip);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			byte[] buffer = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names that contain folders land in the matching subfolders of dir.
				File target = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// A file entry can come with no folder entry before it, so its parent folders are
				// made here.
				target.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				// An existing file of the same name is overwritten.
				OutputStream out = new FileOutputStream(target);
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
			}
			return 0;
		} catch (IOException e) {
			Log.i("GZUtil", "upZipFile " + zip + " : " + e);
			// Files written before the failure stay in dir.
			return -1;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
