// Stand-in for the Umeng SDK's logging switch (com.umeng.common.Log).
package com.umeng.common;

public class Log {

	/** Turns on the SDK's own logging. */
	public static boolean LOG = false;
}
