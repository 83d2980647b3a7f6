package com.lanveria.made;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network and device identity for Lua and the login.
 */
public class APNUtil {

	/**
	 * The values getMProxyType returns.
	 */
	public static final int MPROXYTYPE_NONE = 0;
	public static final int MPROXYTYPE_MOBILE = 1;
	public static final int MPROXYTYPE_WIFI = 2;
	public static final int MPROXYTYPE_OTHER = 3;

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that is present but not connected counts as none, so callers see "none" or
		// MPROXYTYPE_NONE while it connects.
		return info != null && info.isConnected() ? info : null;
	}

	/** The connected network's type: "wifi", "mobile", "ethernet", "other", or "none" offline. */
	public static String checkNetWork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return "none";
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "wifi";
		case ConnectivityManager.TYPE_MOBILE:
			return "mobile";
		case ConnectivityManager.TYPE_ETHERNET:
			return "ethernet";
		default:
			return "other";
		}
	}

	/** MPROXYTYPE_WIFI (2) on wifi, MPROXYTYPE_MOBILE on a mobile network, MPROXYTYPE_NONE offline. */
	public static int getMProxyType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return MPROXYTYPE_NONE;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return MPROXYTYPE_WIFI;
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return MPROXYTYPE_MOBILE;
		}
		// Any other connected type, ethernet included, is MPROXYTYPE_OTHER, whereas checkNetWork
		// names ethernet apart.
		return MPROXYTYPE_OTHER;
	}

	/** The device's own first non-loopback IPv4 address, or "" when it has none. */
	public static String getPhoneNetIp() {
		try {
			// Interfaces and addresses are tried in the order the system lists them; with several,
			// the first match wins.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// IPv6 addresses are passed over even when they are the only ones, which gives
					// "".
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** The device's Android id. */
	public static String getMachineId() {
		return Settings.Secure.getString(AppActivity.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The MAC address of the first non-loopback interface that shows one ("aa:bb:..."), or null. */
	public static String getMac() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				// Interfaces with no hardware address, such as tunnels, are skipped, as is
				// loopback.
				if (ni.isLoopback() || mac == null || mac.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					// Masked to 0..255 and padded to two digits, so the byte 0x0a prints as "0a".
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The device id (IMEI), or null when there is none or it may not be read. */
	public static String getTelephone(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// getDeviceId throws SecurityException when the app may not read the phone state; that
			// is answered with null, like a missing service.
			return tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
