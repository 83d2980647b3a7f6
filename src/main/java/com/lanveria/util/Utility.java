package com.lanveria.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Utility {

	/**
	 * This process's share of all CPU time, in percent, over a short sample of /proc/stat and
	 * /proc/self/stat; 0 when they cannot be read.
	 */
	public static float getProcessCpuRate() {
		try {
			long total1 = getTotalCpuTime();
			long process1 = getProcessCpuTime();
			// The call blocks for the 100 ms sample.
			Thread.sleep(100);
			long total2 = getTotalCpuTime();
			long process2 = getProcessCpuTime();
			// Equal totals would divide by zero.
			if (total2 == total1) {
				return 0;
			}
			// The total covers all CPUs. A process that used 5 ticks while the total grew by 200
			// gives 2.5.
			return 100f * (process2 - process1) / (total2 - total1);
		} catch (Exception e) {
			// Any failure, including an interrupted sleep or an unparsable line, gives 0.
			return 0;
		}
	}

	/** The sum of the fields of /proc/stat's "cpu" line. */
	private static long getTotalCpuTime() throws IOException {
		String[] fields = readLine("/proc/stat").trim().split("\\s+");
		long total = 0;
		// Field 0 is the "cpu" label.
		for (int i = 1; i < fields.length; i++) {
			total += Long.parseLong(fields[i]);
		}
		return total;
	}

	/** utime + stime + cutime + cstime of /proc/self/stat (fields 14 to 17). */
	private static long getProcessCpuTime() throws IOException {
		String line = readLine("/proc/self/stat");
		// The fields after the command name, which sits in brackets and may hold spaces; the
		// first of them is field 3.
		String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
		// Index 0 is field 3, so indexes 11 to 14 are fields 14 to 17.
		return Long.parseLong(fields[11]) + Long.parseLong(fields[12]) + Long.parseLong(fields[13])
				+ Long.parseLong(fields[14]);
	}

	private static String readLine(String path) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try {
			return reader.readLine();
		} finally {
			reader.close();
		}
	}
}
