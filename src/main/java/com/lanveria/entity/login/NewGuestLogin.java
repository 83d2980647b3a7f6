/*
 * Builds a guest login request like GuestLogin's but tags it with login type -1, then posts it as
 * a JSON string to the Lua thread through HandMachine.luaCallEvent under the caller's key. The
 * request carries the shortened device model as name, the Wi-Fi MAC, a machine id and the coin
 * value. The machine id falls back through device id, MAC, prefixed serial and prefixed Android id
 * to an empty string.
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

import java.util.TreeMap;

/**
 * 新版匿名登录
 */
public class NewGuestLogin extends BaseLogin {
	public NewGuestLogin(){}

	public NewGuestLogin(int youleCoin) {
		this.youle_coin = youleCoin;
	}

	/**
	 * Defaults to 0 with the no-argument constructor; sent as "youle_coin".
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
			// With three or more words only the last two remain, e.g. "Galaxy Tab S6" becomes "Tab
			// S6"; a null model keeps the name "Guest_".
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

		// The same -1 that DangBeiNoPayPlatform compares with ConstantValue.currentLogin to choose
		// this class, in place of GuestLogin's ConstantValue.GUESTLOGIN.
		map.put("loginType", -1);
		JsonUtil json = new JsonUtil(map);
		final String gueststr = json.toString();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(key,
						gueststr);
			}
		});
		// True as soon as the event is queued, before Lua has run it.
		return true;
	}

	@Override
	public boolean logout() {
		return false;
	}

	/**
	 * Returns the first non-null of device id, MAC, "serial:"-prefixed serial and
	 * "androidid:"-prefixed Android id, or an empty string.
	 */
	private String getMachineId(){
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
	 * Exceptions are printed and give null, which getMachineId skips over.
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
