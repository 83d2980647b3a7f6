/*
 * Builds a full-screen activity page around a BOWebView and shows it over the given Activity, or
 * inside a dialog when appid is 9802. It loads a URL assembled from StaticParameter and
 * LanveriaAPI, then tears everything down again. The constructor calls initView, which builds the
 * views and web clients at once, while show plays the entry animation and only then calls loading
 * to clear old state and load the page. Callbacks and public methods route close, refresh, back
 * and JavaScript calls as Message codes through the shared handler. Closing animates out, and then
 * release detaches the views, dismisses dialogs and resets the StaticParameter flags.
 */
package com.solmelor.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solmelor.base.BOWebView;
import com.solmelor.base.LanveriaCallBack;
import com.solmelor.base.JSONParseLayout;
import com.solmelor.base.PopupWindowBase;
import com.solmelor.client.Client;
import com.solmelor.common.AnimationExecuter;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 活动详情窗口
 */
@SuppressLint("SetJavaScriptEnabled")
public class HuodongPopuWindow extends PopupWindowBase{

	/**
	 * Host Activity: views are added to its content, and it is used for toasts, dialogs and
	 * starting intents.
	 */
	private Activity context;
	private LayoutInflater inflater;
	private RelativeLayout _huodongLayout = null;
	private RelativeLayout relative = null;
	private BOWebView helpWebView = null;
	private String huodongInfo;
	private String mid;
	/**
	 * Progress dialog shown while a page loads; onPageFinished and close dismiss it and set it to
	 * null, so later loads skip showing it.
	 */
	private AlertDialog proDialog = null;
	/** 标志通知webview是否需要clear history */
	private boolean needToClearHistory = false;
	/**
	 * True from the start of an open or close animation until its end listener runs; close refuses
	 * to start while it is set.
	 */
	private boolean isAniming = false;
	private ImageView back_img;
	/** 返回键的连续触发时间 */
	private long keyTime = 0l;
	/**
	 * Start time of the load being timed, with 0 meaning no load is being timed; onProgressChanged
	 * compares it against StaticParameter.Timeout.
	 */
	private Long webview_loading_time;
	private LinearLayout linear;
	/**
	 * Full-screen host dialog, created only when appid is 9802 and dismissed in release.
	 */
	LanveriaWebViewDialog dialog = null;
	
	
	/**
	 * Stores only the activity; initView is not called, so _huodongLayout, helpWebView and linear
	 * stay null.
	 */
	public HuodongPopuWindow(Activity context)
	{
		this.context = context;
	}
	
	/**
	 * Stores the page info and mid and builds every view through initView, which already attaches
	 * them for most appids. It then creates the progress dialog, using the TV variant sized
	 * 320x480 when appid is 9802. proDialog is still null while initView runs, which is why its
	 * callbacks null-check it.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public HuodongPopuWindow(Activity context,String huodongInfo,String mid,HashMap<String, HashMap<String, Integer>> huodong_hashmap)
	{
		this.context = context;
		this.huodongInfo = huodongInfo;
		this.mid = mid;
		initView();
		if(StaticParameter.appid.equalsIgnoreCase("9802")){
			proDialog = new LanveriaProgressDialogTV(context, huodong_hashmap, 320, 480);
		}else{
			proDialog = new LanveriaProgressDialog(context, huodong_hashmap);
		}
	}
	
	@Override
	protected void initView() {
		// Seeds the load timer, so the first progress events are measured from construction.
		webview_loading_time = System.currentTimeMillis();
		/**初始化活动页面*/
		_huodongLayout = new RelativeLayout(context);
		
		helpWebView = new BOWebView(context);
		
		// Sets a software layer through reflection; any lookup or invoke failure is printed and
		// the view keeps its default layer type.
		try{
			Method method = null;
			method = helpWebView.getClass().getMethod("setLayerType", int.class,Paint.class);
			if(method != null)
				method.invoke(helpWebView, View.LAYER_TYPE_SOFTWARE,null);
		}catch(NoSuchMethodException e){
			e.printStackTrace();
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}catch(InvocationTargetException e){
			e.printStackTrace();
		}
		
		
		// Caching is turned off while cache, content and history are wiped, then set to
		// LOAD_CACHE_ELSE_NETWORK, which holds until loading switches to LOAD_DEFAULT for a new
		// mid.
		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		helpWebView.clearCache(true);
		helpWebView.clearView();
		helpWebView.clearHistory();
		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		WebSettings webSettings = helpWebView.getSettings();  
		// A wide viewport with overview mode makes the page zoom out to fit the screen width.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		helpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		helpWebView.setBackgroundColor(Color.TRANSPARENT);
		webSettings.setDefaultTextEncodingName("utf-8");
		/**注册webview下载监听器，如果点击的活动需要下载，则要写下载监听*/
		helpWebView.setDownloadListener(new WebViewDownLoadListener());
		/**活动链接处理，客户端链接关闭活动窗口*/
		helpWebView.setWebViewClient(new WebViewClient(){
			
			// Replaces the page body with a centred error text through a javascript: URL, then
			// runs a network check; only if that fails does the second check run, and its callback
			// does nothing.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				String data = "页面访问出现异常，请退出重试！";
				view.loadUrl("javascript:document.body.innerHTML=\"<p style='position:absolute;top:50%;left:50%;-webkit-transform:translate(-50%,-50%)'>"+data+"</p>\"");
				StaticParameter.AutoNetWorkCheck(new LanveriaCallBack() {
					
					@Override
					public void execute(boolean result) {
						if (!result) {
							StaticParameter.AutoNetWorkCheck2(new LanveriaCallBack() {
								
								@Override
								public void execute(boolean result) {
								}
							});
						}
					}
				});
			}
			
			// Routing rules: URLs starting with "lanveria-client-api:" close the window and go to
			// startGame. A URL whose host differs from the huodongUrl host opens through an
			// ACTION_VIEW intent, and String.valueOf turns a missing host into "null", so hostless
			// URLs take this branch too. Same-host URLs load here with the progress dialog and
			// cleared history. Returning true keeps the WebView from loading any URL on its own.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("huodong", url);
				if(url.startsWith("lanveria-client-api:")){
					close(StaticParameter.huodong_anim_out);
					startGame(url);
				}
				else if(!String.valueOf(Uri.parse(url).getHost()).equals(Uri.parse(StaticParameter.huodongUrl).getHost())){
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				else{
					if(proDialog!=null){
						proDialog.show();
					}
					helpWebView.clearHistory();
					view.loadUrl(url);
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Stops the load timer and drops the progress dialog; if loading requested it,
				// history is cleared once, so the fresh page becomes the root and the back key
				// closes instead of returning to an earlier page.
				webview_loading_time = 0l;
				if(proDialog != null)
				{
					proDialog.dismiss();
					proDialog = null;
				}
				
				if(needToClearHistory){
					needToClearHistory= false;
					helpWebView.clearHistory();
				}
				super.onPageFinished(view, url);
			}
		});
		helpWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			@Deprecated
			public void onConsoleMessage(String message, int lineNumber,String sourceID) {
				// A console message containing "clientSdk" is parsed as JSON, and its clientSdk
				// object goes as a string to Client.goTo. For example,
				// console.log('{"clientSdk":{...}}') would trigger this; parse errors are silently
				// ignored.
				if(message.contains("clientSdk")){
			        Log.i("监测到特定规则", message);
			        try {
						JSONObject clientSdk = new JSONObject(message).getJSONObject("clientSdk");
						new  com.solmelor.client.Client((Activity)StaticParameter._context).goTo(clientSdk.toString());
					} catch (Exception e) {
					}
				}
				
				super.onConsoleMessage(message, lineNumber, sourceID);
			}
			
			@Override  
			public void onProgressChanged(WebView view, int newProgress) {
				// Starts timing when idle and the load is incomplete, and resets at 100.
				// Otherwise, once the elapsed time passes Timeout, it shows network_bad_toast and
				// restarts the timer, so the toast repeats at most once per Timeout. Example: with
				// a Timeout of 10000 and a load starting at t=0, an event at t=10500 toasts and
				// moves the start to 10500.
				if(webview_loading_time == 0l&&newProgress!=100){
					webview_loading_time = System.currentTimeMillis();
				}
				if(newProgress == 100){
					webview_loading_time = 0l;
				}else{
					if(System.currentTimeMillis() - webview_loading_time > StaticParameter.Timeout){
						webview_loading_time = System.currentTimeMillis();
						Toast.makeText(context, StaticParameter.network_bad_toast, Toast.LENGTH_SHORT).show();
					}
					super.onProgressChanged(view, newProgress);
				}	
			}
			
			// The page's prompt default value must be JSON that configures LanveriaInputDialog. On
			// confirm, the typed text and return_name are wrapped and passed to the JS function
			// named in return_method. For example,
			// {"return_method":"onInput","return_name":"nick"} with typed text abc runs
			// onInput('{"return_content":"abc","return_name":"nick"}'). Invalid JSON cancels the
			// prompt, and returning true suppresses the default prompt UI.
			@Override
			public boolean onJsPrompt(WebView view,
					String url, String message, String defaultValue,
					final JsPromptResult result) {
				try{
					final JSONObject obj = new JSONObject(defaultValue);
					final AlertDialog dialog = new AlertDialog.Builder(context).create();
					LanveriaInputDialog.Builder builder = new LanveriaInputDialog.Builder(context, obj);
					builder.setPositiveButton("确定");
					builder.setNegativeButton("取消");
					builder.setCallback(new LanveriaInputDialog.InputDialog() {
						
						@Override
						public void CallBack(String results) {
							StaticParameter.isShowInputDialog = false;
							try{
								JSONStringer json_string = new JSONStringer();
								json_string.object().key("return_content").value(results).key("return_name").value(obj.getString("return_name")).endObject();
								loadurl(obj.getString("return_method"), json_string.toString());					
								result.confirm(results);
								dialog.cancel();
							}catch(Exception e){
								e.printStackTrace();
								result.cancel();
								dialog.cancel();
							}

						}

						@Override
						public void CancelBack() {
							StaticParameter.isShowInputDialog = false;
							result.confirm();
							dialog.cancel();
						}
						
					});
					dialog.setView(builder.create());
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
					// Marks the input dialog as open; both callbacks reset the flag.
					StaticParameter.isShowInputDialog = true;
				}
				catch(Exception e){
					e.printStackTrace();
					result.cancel();
				}
				return true;
			}
		});

		// Exposes a Client instance to page scripts under the name held in WebFuncList, and only
		// when that name is set.
		if (StaticParameter.WebFuncList!=null) {
			helpWebView.addJavascriptInterface(new Client(context), StaticParameter.WebFuncList);
		}

		/**返回键与TV方向键处理*/
		helpWebView.setOnKeyListener(new View.OnKeyListener(){

			// Only ACTION_DOWN is handled. Back goes back through history when possible. With no
			// history it closes at once if is_close_huodong is set; otherwise the first press
			// shows close_webview_toast, and a second press within 2000 ms closes (press at 0,
			// press at 1500 closes; press at 2500 toasts again). For appid 9802, the D-pad and
			// Enter keys call the JS functions left, right, up, down or ascertain with an empty
			// argument.
			public boolean onKey(View v, int k, KeyEvent event)
			{
				Log.d("HuodongPopuWindow", "key back listener");
				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (k == KeyEvent.KEYCODE_BACK && helpWebView.canGoBack()) {
						webview_loading_time = 0l;
						helpWebView.goBack();
						return true;
					}
					else if (k == KeyEvent.KEYCODE_BACK && !helpWebView.canGoBack()) {
						if(!StaticParameter.is_close_huodong){
							if(System.currentTimeMillis()-keyTime>2000){
								keyTime = System.currentTimeMillis();
								Toast.makeText(context, StaticParameter.close_webview_toast, Toast.LENGTH_SHORT).show();
								return true;
							}else{
								close(StaticParameter.huodong_anim_out);
								return true;
							}
						}else{
							close(StaticParameter.huodong_anim_out);
							return true;
						}
							
						
					}
					else if (StaticParameter.appid.equalsIgnoreCase("9802")) {	
						if (k == KeyEvent.KEYCODE_DPAD_LEFT) {
							loadurl("left", "");
							return true;
						}if (k == KeyEvent.KEYCODE_DPAD_RIGHT) {
							loadurl("right", "");
							return true;
						}if (k == KeyEvent.KEYCODE_DPAD_UP) {
							loadurl("up", "");
							return true;
						}if (k == KeyEvent.KEYCODE_DPAD_DOWN) {
							loadurl("down", "");
							return true;
						}if (k == KeyEvent.KEYCODE_DPAD_CENTER || k == KeyEvent.KEYCODE_ENTER) {
							loadurl("ascertain", "");
							return true;
						}
					}

				}
				return false;
			}
		});

		helpWebView.setFocusable(false);
		_huodongLayout.setFocusableInTouchMode(true);
		
		// The web view fills _huodongLayout, which fills linear; linear is the root handed to the
		// activity, a container or the dialog.
		ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
		
		linear = new LinearLayout(context);
		linear.setLayoutParams(params2);
		_huodongLayout.setLayoutParams(params);
		
		// Background comes from a resource id when it is nonzero, otherwise from the cached
		// "huodongbg" drawable, otherwise from the JSONParseLayout default.
		if(StaticParameter.huodonglayoutbg!=0){
			_huodongLayout.setBackgroundResource(StaticParameter.huodonglayoutbg);
		}else{
			_huodongLayout.setBackgroundDrawable(StaticParameter.bitmap_hash.containsKey("huodongbg")?StaticParameter.bitmap_hash.get("huodongbg"):(new JSONParseLayout(context)).getHuodongLayoutBG());
		}
	
		helpWebView.setLayoutParams(params2);
		_huodongLayout.addView(helpWebView);
		linear.addView(_huodongLayout);
		linear.setVisibility(View.VISIBLE);
		
		// Created once and shared, so later windows reuse the same full-size params.
		if(StaticParameter.layoutparams==null){
			StaticParameter.layoutparams = new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT);
		}
		
		// For appid 9300 or 9301, adds a back image sized through JSONParseLayout strings such as
		// "80|auto"; a click posts HUODONG_GOBACK_OR_CLOSE with the exit animation. For 9300 the
		// image sits beside linear in relative and plays AnimationExecuter effect 5; for 9301 it
		// is placed inside _huodongLayout above the web view.
		if (StaticParameter.appid.equalsIgnoreCase("9300") || StaticParameter.appid.equalsIgnoreCase("9301")) {
			relative = new RelativeLayout(context);
			
			JSONParseLayout layout = new JSONParseLayout(context);
			back_img = new ImageView(context);
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(layout.getRealSize("80|auto", 0), layout.getRealSize("82|auto", 1));
			imgParams.setMargins(layout.getMarginSize("18|auto", 0), 0, 0, 0);
			back_img.setLayoutParams(imgParams);
			back_img.setImageBitmap(JSONParseLayout.getImageFromAssetsFile(context, "image/back.png"));
			back_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = HUODONG_GOBACK_OR_CLOSE;
					msg.arg1 = StaticParameter.huodong_anim_out;
					handler.sendMessage(msg);
				}
			});
			if (StaticParameter.appid.equalsIgnoreCase("9300")) {
			AnimationExecuter.execute(context, 5, back_img, null);
			relative.addView(linear);
			relative.addView(back_img);
			context.addContentView(relative, StaticParameter.layoutparams);
			}
			if (StaticParameter.appid.equalsIgnoreCase("9301")) {
				_huodongLayout.addView(back_img);
				relative.addView(linear);
				context.addContentView(relative, StaticParameter.layoutparams);
			}
		}else if(StaticParameter.appid.equalsIgnoreCase("9802")){
			dialog = new LanveriaWebViewDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
			dialog.setWebView(helpWebView);
			dialog.setValue(webview_loading_time,keyTime);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.setContentView(linear, lp);
			dialog.show();
		}else{
			// For every other appid, linear is laid directly over the activity content.
			context.addContentView(linear, StaticParameter.layoutparams);
		}
	}

	/**
	 * 启动cookie同步并清除会话cookie
	 */
	@SuppressWarnings("deprecation")
	public static void synCookies(Context context) {
		// Creates the sync manager, starts syncing and removes session cookies, while persistent
		// cookies remain.
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync(); 
		CookieManager cookieManager = CookieManager.getInstance(); 
		cookieManager.removeSessionCookie();
	}
	
	/**
	 * Takes the text after "jump=" up to the next "&" or the end, and everything after
	 * "jump_param=" to the end. Example: "lanveria-client-api:x?jump=shop&jump_param=id=3&k=1"
	 * gives jump "shop" and param "id=3&k=1". Both values go into a TreeMap; a key found at index
	 * 0 is ignored.
	 */
	private void startGame(String url) {
		int jumpIndex = url.indexOf("jump=");
		int paramIndex = url.indexOf("jump_param=");
		String jump = "";
		String param = "";
		if (jumpIndex > 0) {
			jump = url.substring(jumpIndex + 5, url.indexOf("&", jumpIndex) > 0?url.indexOf("&", jumpIndex):url.length());
		}
		if (paramIndex > 0) {
			param = url.substring(paramIndex + 11, url.length());
		}
		
		TreeMap<String, Object> map = new TreeMap<String,Object>();
		map.put("jump", jump);
		map.put("jump_param", param);
	}

	@Override
	public void show(final String api,final String mid) {
		_huodongLayout.setVisibility(View.VISIBLE);
		helpWebView.clearView();//清除webview初始化内容
		isAniming = true;
		AnimationExecuter.execute(context, StaticParameter.huodong_anim_in, _huodongLayout, new AnimationExecuter.AnimSimpleListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				isAniming = false;
				loading(api, mid);
			}
		});
		
	}

	@SuppressWarnings("deprecation")
	private void loading(String api, String mid) {
		if (context.getWindow().getDecorView() != null) {
			if (proDialog != null) proDialog.show();
			huodongInfo = api;
			if(mid!=null){
				if (!mid.equals(this.mid)) {
					helpWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
					helpWebView.clearCache(true);
					helpWebView.clearHistory();
					this.mid= mid;
				}
			}
			_huodongLayout.setVisibility(View.VISIBLE);
			helpWebView.clearCache(true);
			helpWebView.clearHistory();
			helpWebView.clearView(); //也要清除以前的Content
			needToClearHistory = true;
			
			LanveriaAPI.LanveriaData lanveriaData = LanveriaAPI.getInstance(StaticParameter._context).getLanveriaData(StaticParameter._context);
			System.out.println("活动地址:" + StaticParameter.huodongUrl + lanveriaData.getAPIUrl() + lanveriaData.getSerializeUrl());
			String huodongSrc = StaticParameter.huodongUrl + lanveriaData.getAPIUrl() + lanveriaData.getSerializeUrl();
			if (StaticParameter.isfullscreen) {
				huodongSrc  = huodongSrc + "&fullscreen=true";
			}
			if (StaticParameter.act_id != null && StaticParameter.is_act_id) {
				huodongSrc += "&goto=0&p=show&act_id=" + StaticParameter.act_id;
				Log.i("活动地址:", "指定活动地址：" + huodongSrc);
			}
			helpWebView.loadUrl(huodongSrc);	
			StaticParameter.isHuodongWindow = true;
			StaticParameter.has_show_huodong = true;									
			Log.i("耗费时长", String.valueOf(System.currentTimeMillis()-StaticParameter.need_time)+"ms");
		}
	}
	
	@Override
	public boolean close(int anim_out) {
		if (_huodongLayout.getVisibility() != View.GONE && !isAniming) {
			if(proDialog!=null){
				proDialog.dismiss();
				proDialog=null;
			}
			isAniming = true;
			Message msg = new Message();
			msg.what = HUODONG_CLOSE;
			msg.arg1 = anim_out;
			handler.sendMessage(msg);
			return true;
		}
		return false;
	}
	
	/**
	 * Posts through a new Handler bound to the caller's Looper, which then sends
	 * HUODONG_WEBVIEW_REFRESH so the shared handler reloads the page and shows
	 * refresh_webview_toast.
	 */
	public void refresh(){
		Handler mHandler = new Handler();
		mHandler.post(new Runnable(){

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = HUODONG_WEBVIEW_REFRESH;
				handler.sendMessage(msg);
			}
			
		});
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void release() {
		_huodongLayout.clearAnimation();
		linear.removeAllViews();
		linear.setBackgroundDrawable(null);
		
		PopupwindowManager manager = PopupwindowManager.getInstance();
		manager.release();
		if(proDialog!=null){
			proDialog.dismiss();
			proDialog=null;
		}
		
		ViewGroup vg = (ViewGroup)linear.getParent();
		vg.removeView(linear);
		if (relative != null) {
			relative.removeAllViews();
			relative.setBackgroundDrawable(null);
			ViewGroup vg2 = (ViewGroup)relative.getParent();
			vg2.removeView(relative);
		}
		
		if(dialog != null){
			dialog.dismiss();
		}
		
		if(StaticParameter.close!=null){
			StaticParameter.close.close();
		}
		StaticParameter.isShowHuodong = false;
		StaticParameter.isHuodongWindow = false;
		StaticParameter.has_show_huodong = false;
		StaticParameter.is_act_id = false;
		StaticParameter.act_id = null;
	}
	
	/**
	 * Message codes for handler; the close codes carry the exit animation id in arg1, and
	 * HUODONG_CALL_JS carries a javascript: URL in obj.
	 */
	public static final int HUODONG_CLOSE			= 0;
	public static final int HUODONG_WEBVIEW_REFRESH	= 1;
	public static final int HUODONG_CALL_JS 		= 2;
	public static final int HUODONG_GOBACK			= 3;
	public static final int HUODONG_GOBACK_OR_CLOSE = 4;
	/**
	 * Created when the window is constructed, so it runs messages on that thread's Looper; any
	 * exception while handling a message is printed and swallowed.
	 */
	public Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try{
				switch(msg.what)
				{
					// Animates back_img with effect 6 when present, then plays the exit animation
					// on the layout, and release runs when it ends.
					case HUODONG_CLOSE:
					{
						if (back_img != null || StaticParameter.appid.equalsIgnoreCase("9300")) {
							AnimationExecuter.execute(context, 6, back_img, null);
						}
						AnimationExecuter.execute(context, msg.arg1, _huodongLayout, new AnimationExecuter.AnimSimpleListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								isAniming = false;
								release();
							}
						});
					}break;
					case HUODONG_WEBVIEW_REFRESH:{
						try{
							helpWebView.reload();
							Toast.makeText(context, StaticParameter.refresh_webview_toast, Toast.LENGTH_SHORT).show();							
						}catch(Exception e){
							e.printStackTrace();
						}
					}break;
					case HUODONG_CALL_JS:{
						helpWebView.loadUrl(msg.obj.toString());
					}break;
					// Clears cache and history before goBack, but only when there is history to go
					// back to.
					case HUODONG_GOBACK:{
						if (helpWebView.canGoBack()) {
							webview_loading_time = 0l;
							helpWebView.clearCache(true);
							helpWebView.clearHistory();
							helpWebView.goBack();
						}
					}break;
					// Goes back when history exists; otherwise it closes the same way as
					// HUODONG_CLOSE, without the visibility and isAniming checks in close.
					case HUODONG_GOBACK_OR_CLOSE:{
						if (helpWebView.canGoBack()) {
							webview_loading_time = 0l;
							helpWebView.goBack();
						}else {
							if (back_img != null) {
								AnimationExecuter.execute(context, 6, back_img, null);
							}
							AnimationExecuter.execute(context, msg.arg1, _huodongLayout, new AnimationExecuter.AnimSimpleListener() {
								@Override
								public void onAnimationEnd(Animation animation) {
									isAniming = false;
									release();
								}
							});
						}
					}
				}
				
				super.handleMessage(msg);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	
	
	/**
	 * 下载监听，交给系统处理下载地址
	 */
	private class WebViewDownLoadListener implements DownloadListener {
		
		/**
		 * Logs the URL and size and hands the URL to an ACTION_VIEW intent, so a system app
		 * performs the download.
		 */
		@Override
		public void onDownloadStart(String url, String userAgent,
		String contentDisposition, String mimetype, long contentLength) {
			Log.d("mahjong", "活动是否需要下载，下载的地址 ： " + url);
			Log.d("mahjong", "活动是否需要下载，下载的大小 ： " + contentLength);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}

	/**
	 * Returns the web view built in initView, or null if the one-argument constructor was used.
	 */
	public WebView getHelpWebView(){
		return helpWebView;
	}
	
	/**
	 * Queues HUODONG_GOBACK on the handler, so the navigation runs on the handler's thread
	 * whichever thread calls it.
	 */
	public void goBack(){
		Message msg = new Message();
		msg.what = HUODONG_GOBACK;
		handler.sendMessage(msg);
	}
	
	/**
	 * Builds javascript:method('data'), escaping backslashes before quotes so the added escape
	 * backslashes are not doubled; for example, it's becomes 'it\'s'. The method name is inserted
	 * as is and must be a valid JS function name. The URL is loaded through HUODONG_CALL_JS.
	 */
	public void loadurl(String method,String data){
		// 转义反斜杠和单引号，避免破坏JS字符串
		String escaped = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'");
		Message msg = new Message();
		msg.what = HUODONG_CALL_JS;
		msg.obj = "javascript:"+method+"('"+escaped+"')";
		handler.sendMessage(msg);
	}
}
