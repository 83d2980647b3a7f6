/*
 * Holds app-wide settings, toast texts, endpoint URLs and UI flags as public static fields that
 * any class reads and writes, plus helpers that probe network state. CutService swaps the endpoint
 * URLs between two server sets. Each Auto*Check method GETs huodongUrl or huodongCountUrl followed
 * by huodongAPI and the serialized LanveriaData on a new thread, sets isNetWorkRight or
 * isCountRight on a 200 reply, and then calls the callback with that flag. On failure the
 * first-round checks fetch SecondUrl and take a replacement URL from its JSON, while the
 * second-round checks post a code to the shared handler, which shows a toast. _context must be set
 * before any of these run.
 */
package com.solmelor.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solmelor.base.LanveriaCallBack;
import com.solmelor.base.CloseCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class StaticParameter {
	public static String WebFuncList = "client";
	// 网络连接超时时间设置，默认为10秒钟。
	public static long Timeout = 10000L;
	public static String PRO_ID;
	public static int huodonglayoutbg = 0x00000000;
	public static String USER_IP;
	public static String check_network = "网络连接出现异常，请检查网络再试！";
	public static String network_bad_toast = "您的网络状况不佳，加载时间过长...";
	public static String close_webview_toast = "再按一次退出活动中心";
	public static String network_error_toast = "获取网络数据异常，请稍后再试！";
	public static String refresh_webview_toast = "刷新成功";
	public static String loading = "加载中...";
	public static String get_act_count_fail = "获取活动数目失败...";
	public static int huodong_anim_in = 3;
	public static int huodong_anim_out = 0;
	public static int sub_huodonglayoutbg = 0x00000000;
	public static boolean isHuodongWindow = false;
	public static boolean isLeftHuodongWindow = false;
	public static boolean isLeftRelatedHuodongWindow = false;
	public static String ALIPAY_INFO;
	public static String QQ_API_ID;
	public static String WX_APP_ID;
	public static String WB_APP_ID;
	public static String QQ_SHARE_TYPE;
	public static String WX_SHARE_TYPE;
	public static String PAY_URL = "http://192.168.204.68/operating/web/index.php?";
	public static boolean isShowHuodong=false;
	public static boolean isShowInputDialog=false;
	public static String appid = "9802";
	public static String secret_key = "SECRET_KEY_PLACEHOLDER";
	
	/**
	 * Built once at class load from the appid value at that moment, so changing appid later does
	 * not change this or the other URLs until CutService rebuilds them.
	 */
	public static String get_related="http://act-server.example/?m=activities&p=actrelated&appid="
		+appid+"&";
    public static String related_act="";
    /**
     * Cleared by every CutService call, whatever its argument.
     */
    public static boolean has_get_related=false;
    
	public static String related_url;
	/**
	 * AutoHuodongCountCheck may replace this with the fallback's act_push value plus a trailing
	 * '&', so the serialized parameters follow as further query pairs.
	 */
	public static String huodongCountUrl; // 活动数目地址
	/**
	 * AutoNetWorkCheck may replace this with the fallback's index_url value plus a trailing '&'.
	 */
	public static String huodongUrl; // 活动地址
	public static String huodongAPI; // 活动接口地址
	public static Long need_time;
	public static String act_id;
	public static String call_lua;
	public static String call_lua_method;
	public static String FirstUrl = "http://act-server.example/?m=activities&p=index&appid="
		+appid+"&";
	/**
	 * Starts out identical to get_related, and both are rebuilt to the same value by CutService.
	 */
	public static String CountUrl = "http://act-server.example/?m=activities&p=actrelated&appid="
		+appid+"&";
	
	public static String SendPHPUrl = "http://data-server.example/interface.php?m=data&p=initdata&appid="
		+appid+"&";
	
	public static String SecondUrl ="http://data-server.example/interface.php?m=apps&p=data&appid="
		+appid+"&";
	
	public static boolean isfullscreen=true;
	public static int current_service=1;	//服务器
	
	/**
	 * Not touched by CutService, so it keeps this address whichever server set is active.
	 */
	public static String StartUrl="http://192.168.204.70/apps/interface.php?m=apps&p=data";
	public static boolean is_toast_show=false;
	public static boolean is_close_huodong=false;
	public static boolean has_show_huodong=false;
	
	public static boolean is_need_qqshare_callback = false;
	public static boolean is_act_id = false;
	public static CloseCallBack close;
	public static CloseCallBack single_close;
	public static ViewGroup.LayoutParams layoutparams;
	
	public static int standard_width = 1280;
	public static int standard_height = 720;
	public static int screen_width;
	public static int screen_height;
	public static int loading_dialog_bg=0;		// Loading Dialog样式控制
	public static int loading_dialog_show=0;
	public static int loading_dialog_hint=0;
	public static int loading_button_bg=0;
	public static int loading_dialog_show_anim = 2;
	/**
	 * Read by every Auto*Check method and by the handler's toasts, so it must be assigned before
	 * any of them runs.
	 */
	public static Context _context;
	/**
	 * Reset to false only by AutoHuodongCountCheck; AutoHuodongCountCheck2 only ever sets it to
	 * true, so a true from an earlier run survives a later failure there.
	 */
	public static boolean isCountRight = false;
	/**
	 * Reset to false only by AutoNetWorkCheck; AutoNetWorkCheck2 only ever sets it to true.
	 */
	public static boolean isNetWorkRight = false;
	public static int refreshLoginActivityFlag;
	public static boolean is_show_loading_cancel = true;
	public static String current_calllua_type;
	public static HashMap<String ,Drawable> bitmap_hash=new HashMap <String,Drawable>();
	
	// cut为1时切换到内网服务器地址，为0时切换到外网服务器地址
	public static void CutService(int cut){
		if (cut==1) 
			{
			// Each URL is rebuilt from the current appid, so calling this after changing appid
			// also refreshes the id embedded in them.
			get_related = "http://192.168.204.68/operating/web/index.php?m=activities&p=actrelated&appid="
					+ appid + "&";
			FirstUrl = "http://192.168.204.68/operating/web/index.php?m=activities&p=index&appid="
					+ appid + "&";
			CountUrl = "http://192.168.204.68/operating/web/index.php?m=activities&p=actrelated&appid="
					+ appid + "&";
			SendPHPUrl = "http://192.168.204.70/apps/interface.php?m=data&p=initdata&appid="
					+ appid + "&";
			SecondUrl = "http://192.168.204.70/apps/interface.php?m=apps&p=data&appid="
					+ appid + "&";
			} 
		else if(cut==0)
		{
			get_related="http://act-server.example/?m=activities&p=actrelated&appid="+
					appid+"&";
			FirstUrl = "http://act-server.example/?m=activities&p=index&appid="
					+ appid + "&";
			CountUrl = "http://act-server.example/?m=activities&p=actrelated&appid="
					+ appid + "&";
			SendPHPUrl = "http://data-server.example/interface.php?m=data&p=initdata&appid="
					+ appid + "&";
			SecondUrl = "http://data-server.example/interface.php?m=apps&p=data&appid="
					+ appid + "&";
			}
		has_get_related=false;
	}

	/**
	 * Returns false only when both the mobile and Wi-Fi states are DISCONNECTED, DISCONNECTING or
	 * UNKNOWN. For example, mobile DISCONNECTED with Wi-Fi CONNECTING gives true.
	 */
	public static boolean checkNetWorkInfo(Context context) {
		boolean isNetWorkOpen = true;
		// For appid 9802, 9006 or 9007, compared case-insensitively, no probe is made and the
		// result stays true.
		if (!appid.equalsIgnoreCase("9802")&&!appid.equalsIgnoreCase("9006")&&!appid.equalsIgnoreCase("9007")) {
			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMan != null) {
				// If either network type has no NetworkInfo, or the system service is null, the
				// check is skipped and the result stays true.
				if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
						&& conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
					NetworkInfo.State mobile = conMan.getNetworkInfo(
							ConnectivityManager.TYPE_MOBILE).getState();
					NetworkInfo.State wifi = conMan.getNetworkInfo(
							ConnectivityManager.TYPE_WIFI).getState();
	
					if ((mobile == NetworkInfo.State.DISCONNECTED || mobile == NetworkInfo.State.DISCONNECTING || mobile == NetworkInfo.State.UNKNOWN)
							&& (wifi == NetworkInfo.State.DISCONNECTED
									|| wifi == NetworkInfo.State.DISCONNECTING || wifi == NetworkInfo.State.UNKNOWN)) {
						isNetWorkOpen = false;
					}
				}
			}
		}
		return isNetWorkOpen;
	}

	/**
	 * Mobile is tested first, so with both networks connected the result is "WLAN". A missing
	 * mobile NetworkInfo counts as UNKNOWN. The exempt appids always get "UNKNOWN".
	 */
	public static String getNetWorkAccess(Context context) {
		String current_status;
		if (!appid.equalsIgnoreCase("9802")&&!appid.equalsIgnoreCase("9006")&&!appid.equalsIgnoreCase("9007")) {
			ConnectivityManager conMan = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.UNKNOWN : mobileInfo.getState();
			
			NetworkInfo.State wifi = conMan.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			
			current_status="UNKNOWN";
			if (mobile == NetworkInfo.State.CONNECTED ) {
				current_status = "WLAN";
			}
			else if(wifi==NetworkInfo.State.CONNECTED){
				current_status= "WIFI";
			} 
		}
		else
			current_status="UNKNOWN";
		return current_status;
	}
	
	public static  void AutoNetWorkCheck(final  LanveriaCallBack callback) {
		new Thread(){
			@Override
			public void run() {
				    // Cleared first so a true left by an earlier run cannot reach this run's
				    // callback.
				    isNetWorkRight = false;
				    try {
				    	        LanveriaAPI.LanveriaData params = LanveriaAPI.getInstance(_context).getLanveriaData(_context);
				        		HttpURLConnection conn;
				        		URL url = new URL(huodongUrl + huodongAPI + params.getSerializeUrl());
								System.out.println("第一个活动地址:" + huodongUrl + huodongAPI
										+ params.getSerializeUrl());
					            conn = (HttpURLConnection) url.openConnection();
					            conn.setRequestMethod("GET");
					            
					            // When the fallback succeeds, only huodongUrl is replaced. The
					            // flag stays false, so the callback still receives false for this
					            // run.
					            if (conn.getResponseCode() != 200) {
									URL url1 = new URL(SecondUrl);											
									HttpURLConnection conn1 = (HttpURLConnection) url1.openConnection();
									conn1.setRequestMethod("GET");
									if (conn1.getResponseCode() == 200) {
										InputStream inputStream = conn1.getInputStream();
										byte[] data = convertIsToByteArray(inputStream);
										// Decoded with the platform default charset, which is
										// UTF-8 on Android.
										String result = new String(data);
										
										// A body that is not a JSON object throws here; the
										// exception is caught below, and huodongUrl is left as it
										// was.
										JSONObject obj = new JSONObject(result);
										if (obj.has("index_url")) {
											huodongUrl = obj.getString("index_url") + "&";
										}
									}
								} else
										isNetWorkRight = true;
					    	} 
				    catch(Exception e) {
				    	 // Any exception in the first request, including from building the
				    	 // parameters or the URL, leads to the same SecondUrl fallback. Failures
				    	 // inside the fallback are swallowed.
				    	 URL url1;
				    	try {
				    		url1 = new URL(SecondUrl);										// if foregone has get exception ,will try again.
							HttpURLConnection conn1 = (HttpURLConnection) url1
									.openConnection();
							conn1.setRequestMethod("GET");
							if (conn1.getResponseCode() == 200) {

								InputStream inputStream = conn1
										.getInputStream();
								byte[] data = convertIsToByteArray(inputStream);
								String result = new String(data);
								JSONObject obj = new JSONObject(result);
								if (obj.has("index_url")) {
									huodongUrl = obj.getString("index_url")
											+ "&";
								}	
							}
						} 
				    	catch (Exception e1){
						} 
				}
				   // Runs on the worker thread, not the UI thread, so the callback must hand any
				   // UI work to a Handler or similar.
				   callback.execute(isNetWorkRight);
			}
		}.start();
	}
	
	
	
	
	/**
	 * Unlike AutoNetWorkCheck, this does not clear the flag first and has no fallback request. A
	 * non-200 reply or any exception posts code 1, which shows network_error_toast as a long
	 * toast.
	 */
	public static void AutoNetWorkCheck2(final  LanveriaCallBack callback){
		new Thread(){
			@Override
			public void run(){
				try {
		    	   LanveriaAPI.LanveriaData params = LanveriaAPI.getInstance(_context).getLanveriaData(_context);
		    	   HttpURLConnection conn;
				   URL url = new URL(huodongUrl + huodongAPI+ params.getSerializeUrl());		 
		    	   System.out.println("第二个活动地址:"+huodongUrl + huodongAPI+ params.getSerializeUrl());
				   conn = (HttpURLConnection) url.openConnection();
				   conn.setRequestMethod("GET");
				   // Posting to the handler rather than calling Toast directly moves the toast off
				   // this worker thread onto the handler's looper.
				   if(conn.getResponseCode() != 200){
				    Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
						}
				   else{
					   isNetWorkRight = true;
					   }
				}
				catch (Exception e) {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
				callback.execute(isNetWorkRight);
				}
			}.start();
	}
	
	
	
	/**
	 * Mirrors AutoNetWorkCheck for the activity count. The fallback reads act_push from SecondUrl
	 * into huodongCountUrl, and the flag stays false for this run even when the replacement
	 * succeeds.
	 */
	public  static  void AutoHuodongCountCheck(final  LanveriaCallBack callback){
		new Thread(){
			@Override
			public void run(){
				isCountRight = false;
				try {
				LanveriaAPI.LanveriaData params = LanveriaAPI.getInstance(_context).getLanveriaData(_context);
					URL url = new URL(huodongCountUrl + huodongAPI+ params.getSerializeUrl());
		    		System.out.println("第一个数量地址:"+huodongCountUrl + huodongAPI+ params.getSerializeUrl());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() != 200) {
					URL url1 = new URL(SecondUrl);											
					HttpURLConnection conn1 = (HttpURLConnection) url1.openConnection();
					conn1.setRequestMethod("GET");
					if (conn1.getResponseCode() == 200) {
						InputStream inputStream = conn1.getInputStream();
						byte[] data = convertIsToByteArray(inputStream);
						String result = new String(data);
						JSONObject obj = new JSONObject(result);
						if (obj.has("act_push")){
							huodongCountUrl = obj.getString("act_push") + "&";
						}
					}
					}
					else
						isCountRight = true;
					}
					catch (Exception e) {
					// 第一个地址出错时再请求备用地址
					try {
						URL url1 = new URL(SecondUrl);									
						HttpURLConnection conn1 = (HttpURLConnection) url1.openConnection();
						conn1.setRequestMethod("GET");
						if (conn1.getResponseCode() == 200) {
							InputStream inputStream = conn1.getInputStream();
							byte[] data = convertIsToByteArray(inputStream);
							String result = new String(data);
							JSONObject obj = new JSONObject(result);
							if (obj.has("act_push")) {
								huodongCountUrl = obj.getString("act_push") + "&";
							}
						}
						}
				catch(Exception e1){
						
				}
				}
				callback.execute(isCountRight);
			}
		}.start();
	}
		
	
	/**
	 * Mirrors AutoNetWorkCheck2. A failure posts code 2, which shows get_act_count_fail as a short
	 * toast, and isCountRight is not cleared first.
	 */
	public static void AutoHuodongCountCheck2(final  LanveriaCallBack callback){
		new Thread(){
			@Override
			public void run(){
				try {
		    	   LanveriaAPI.LanveriaData params = LanveriaAPI.getInstance(_context).getLanveriaData(_context);
		    	   HttpURLConnection conn;
				   URL url = new URL(huodongCountUrl + huodongAPI+ params.getSerializeUrl());
		    	   System.out.println("第二个数量地址:"+ huodongCountUrl + huodongAPI+ params.getSerializeUrl());
				   conn = (HttpURLConnection) url.openConnection();
				   conn.setRequestMethod("GET");
				   if(conn.getResponseCode() != 200){
				    Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
							}
				   else{
					   isCountRight = true;
					   }
				}
				catch (Exception e) {
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
				callback.execute(isCountRight);
				}
			}.start();
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes it. On an
	 * IOException it returns whatever was read before the error, possibly an empty array. An empty
	 * array then makes the JSONObject constructor throw, and the callers' catch blocks absorb it.
	 */
	public static byte[] convertIsToByteArray(InputStream inputStream) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while ((len = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			inputStream.close();
			baos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that first loads this
	 * class, and it throws if that thread has none, so the class should first be touched on the
	 * main thread.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(_context, network_error_toast,
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(_context, get_act_count_fail,
						Toast.LENGTH_SHORT).show();
				break;
			// Code 3 shows msg.obj as text, so a sender must set obj; a null obj would throw here.
			// Codes other than 1, 2 and 3 are ignored.
			case 3:
				Toast.makeText(_context, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
}
