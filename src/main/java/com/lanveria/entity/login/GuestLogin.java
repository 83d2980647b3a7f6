/*
 * Builds an anonymous guest login request from device details and hands it to the Lua side as a
 * JSON string. login uses the shortened device model as the display name and gathers the Wi-Fi MAC
 * and a machine id. It packs these with the coin value and the guest login type, then posts
 * luaCallEvent on the Lua thread under the caller's key. The helpers read system services through
 * Game.mActivity and AppActivity.mActivity, so both must be set before login runs.
 */
package com.lanveria.entity.login;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.constant.ConstantValue;

import java.util.TreeMap;

/**
 * 匿名登录
 *
 */
public class GuestLogin extends BaseLogin {
	public GuestLogin(){}

	public GuestLogin(int youleCoin) {
		this.youle_coin = youleCoin;
	}

	/**
	 * Sent as "youle_coin"; stays 0 when the no-argument constructor is used.
	 */
	private int youle_coin;
	@Override
	public boolean login(final String key) {
		String model = android.os.Build.MODEL;
		String name = "Guest_";
		String mac = getMacAddress();
		mac = mac != null?mac:"";
		if(model!=null){
			String[] models = model.split(" ");
			int len = models.length;
			// Names of three or more words keep only their last two, e.g. "Mi Box 3 Pro" becomes
			// "3 Pro"; shorter names are used whole, and a null model leaves the name "Guest_".
			if(len>=3){
				String shortModel = "";
				shortModel+=models[len-2];
				shortModel+=" ";
				shortModel+=models[len-1];
				model = shortModel;
			}
			name=model;
		}
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("imei", getMachineId());
		map.put("name", name);
		map.put("mac", mac);

		map.put("youle_coin", youle_coin);

		map.put("loginType", ConstantValue.GUESTLOGIN);
		JsonUtil json = new JsonUtil(map);
		final String gueststr = json.toString();
		// The JSON is built here and captured, so the Lua thread only receives the finished
		// string.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(key,
						gueststr);
			}
		});
		// Returned right after queueing, so true means only that the request was posted, not that
		// Lua handled it.
		return true;
	}

	@Override
	public boolean logout() {
		return false;
	}

	private String getMachineId(){
		// Tries each source in turn until one is non-null: telephony device id, Wi-Fi MAC, then
		// serial and Android id with "serial:" and "androidid:" prefixes; if all are null it
		// returns an empty string, never null.
		String machineId = null;
		TelephonyManager tm = (TelephonyManager)Game.mActivity.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		if(tm!=null){
			machineId = tm.getDeviceId();
		}
		if(machineId == null){
			machineId = getMacAddress();
		}
		if(machineId == null){
			machineId = UtilTool.getSerialNumber()==null?null:"serial:"+UtilTool.getSerialNumber();
		}
		if(machineId == null){
			machineId = getAndroidId()==null?null:"androidid:"+getAndroidId();
		}
		if(machineId == null){
			machineId = "";
		}
		return machineId;
	}

	/**
	 * Null when the Wi-Fi service or its connection info is unavailable; login turns that into an
	 * empty string.
	 */
	private String getMacAddress(){
		WifiManager wm  = (WifiManager)Game.mActivity.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = null;
		if(wm!=null){
			info = wm.getConnectionInfo();
			if(info!=null){
				return info.getMacAddress();
			}
		}
		return null;
	}
	/**
	 * Any exception from the settings lookup is printed and yields null, which getMachineId treats
	 * as no id.
	 */
	private String getAndroidId(){
		String id = null;
		try {
			id = android.provider.Settings.Secure.getString(AppActivity.mActivity.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
}
