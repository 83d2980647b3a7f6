/*
 * Shows an activity web page inside a FrameLayout of the host Activity, sends D-pad keys to the
 * page's JavaScript and reports to Lua through HandMachine on the Lua thread. The constructor
 * wires up the WebView once. show plays an enter animation, and loading then builds the URL from
 * ConstantValue.huodongUrl plus the given query text. Links with the client scheme become a jump
 * request for Lua, links to other hosts open outside the app, and same-host links load in place.
 * Closing animates out, then release notifies Lua, restores the sprite and clears the shared
 * ConstantValue.isInActivity flag.
 */
package com.lanveria.scmj.page;

import WebController.Client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.solmelor.common.AnimationExecuter;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;
import com.lanveria.scmj.tv.dangbei.R;

import java.util.TreeMap;

/**
* @ClassName: HuodongPopuWindow
* @Description: TODO(处理活动弹出对话框逻辑)
 */
@SuppressLint("SetJavaScriptEnabled")
public class HuodongPopuWindow extends PopupWindowBase{
	/**
	 * Container looked up from the Activity layout; its visibility is the open or closed state
	 * that close checks.
	 */
	private FrameLayout haudongLayout = null;
	private WebView helpWebView = null;
	private Activity context;
	private ProgressBar proDialog = null;
	/**
	 * Query text appended after huodongUrl and an '&'; each loading call replaces it.
	 */
	private String huodongInfo;
	/**
	 * Identifier of the last loaded content; when it changes, loading clears the WebView cache and
	 * history.
	 */
	private String mid;
	/**
	 * Set before each load so that onPageFinished clears the history once, making the new page the
	 * bottom of the back stack so the Back button closes instead of returning to an older page.
	 */
	private boolean needToClearHistory = false;
	
	/**
	 * Views come from the Activity's own layout, so that layout must contain huodong_layout,
	 * huodong_webview, back and processbar. The progress bar is fetched after initView and stays
	 * visible until a page finishes.
	 */
	public HuodongPopuWindow(Activity ac,String data, String mid) {
		super();
		context = ac;
		huodongInfo = data;
		this.mid = mid;
		initView();
		proDialog = (ProgressBar) context.findViewById(R.id.processbar);
		proDialog.setVisibility(View.VISIBLE);
	}

	public WebView getHelpWebView() {
		return helpWebView;
	}


	protected void initView() {
		haudongLayout = (FrameLayout) context.findViewById(R.id.huodong_layout);
		helpWebView = (WebView) haudongLayout.findViewById(R.id.huodong_webview);
		// Cache is disabled and wiped so that each open fetches fresh content.
		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		helpWebView.clearCache(true);
		helpWebView.clearView();
		helpWebView.clearHistory();
		WebSettings settings = helpWebView.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		helpWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	    helpWebView.setBackgroundColor(0); 
		helpWebView.addJavascriptInterface(new Client(), "Client");
		// Every key-down is consumed except Back while isInDialog is set. Arrows call the page's
		// up, down, left and right functions. Center or Enter calls ascertain, unless the dialog
		// flag is set, in which case the flag is only cleared. Key-up events return false.
		helpWebView.setOnKeyListener(new View.OnKeyListener() {
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		    	boolean handled = true;
		    	if(event.getAction() == KeyEvent.ACTION_DOWN){
		    		switch (keyCode) {
			    		case KeyEvent.KEYCODE_DPAD_UP:
			    			helpWebView.loadUrl("javascript:up()");
			    			break;
			    		case KeyEvent.KEYCODE_DPAD_DOWN:
			    			helpWebView.loadUrl("javascript:down()");
			    			break;
			    		case KeyEvent.KEYCODE_DPAD_LEFT:
			    			helpWebView.loadUrl("javascript:left()");
			    			break;
			    		case KeyEvent.KEYCODE_DPAD_RIGHT:
			    			helpWebView.loadUrl("javascript:right()");
			    			break;
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							if(ConstantValue.isInDialog){
								ConstantValue.isInDialog = false;
								break;
							}
							helpWebView.loadUrl("javascript:ascertain()");
							break;
			    		case KeyEvent.KEYCODE_BACK:{
			    			if (ConstantValue.isInDialog) {
								ConstantValue.isInDialog = false;
								// Returning false lets Back reach other handlers once the dialog
								// flag is cleared.
								handled = false;
							}
			    			break;
						}
						default:
							break;
						}
		    	}else{
		    		handled = false;
		    	}
		    	return handled;
		    		
		    }
		});
		ConstantValue.isInActivity = true;

		settings.setDefaultTextEncodingName("utf-8");
		Button back = (Button)haudongLayout.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(helpWebView.canGoBack()){
					helpWebView.goBack();
				}else{
					if(proDialog != null){
						proDialog.setProgress(100);
						proDialog.setVisibility(View.GONE);
					}
					AppActivity.mActivity.runOnLuaThread(new Runnable() {
				        
				        @Override
				        public void run() {
				           HandMachine.getHandMachine().luaCallEvent("updateactivityNum", "");
				        }
				    });
					ConstantValue.basePlatform.showSprite();

					ConstantValue.isInActivity = false;
					close();
				}
			}
			
		});
		if(proDialog != null){
			proDialog.setProgress(100);
			proDialog.setVisibility(View.GONE);
		}
		helpWebView.requestFocus();
		helpWebView.setDownloadListener(new WebViewDownLoadListener());
		helpWebView.setWebViewClient(new WebViewClient() {  
		     @Override  
		     public boolean shouldOverrideUrlLoading(final WebView view, String url) { 
		    	 Log.i("huodong", url);
		    	 if(url.startsWith("lanveria-client-api:")){
		    		 close();
		    		 startGame(url);
		    	 }else if(!String.valueOf(Uri.parse(url).getHost()).equals(Uri.parse(ConstantValue.huodongUrl).getHost())){
		    		 context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		    	 }else{
		    		 if(proDialog != null){
		    			 proDialog.setVisibility(View.VISIBLE);
		    		 }
		    		 view.loadUrl(url);
		    		 
		    	 }
		    	 return true;  
	         } 
		     @Override
		     public void onPageFinished(WebView view, String url) {
		    	if(proDialog != null){
		    		proDialog.setProgress(100);
					proDialog.setVisibility(View.GONE);
		    	}
		    	if(needToClearHistory){
		    		needToClearHistory = false;
		    		helpWebView.clearHistory();
		    	}
		    	super.onPageFinished(view, url);
		     }
		});
		
		haudongLayout.setFocusableInTouchMode(true);
	}

	/**
	 * Starts cookie syncing and removes session cookies; createInstance has to run before
	 * getInstance.
	 */
	public static void synCookies(Context context) {  
		 CookieSyncManager.createInstance(context);  
		 CookieSyncManager.getInstance().startSync();  
		 CookieManager cookieManager = CookieManager.getInstance();
		 cookieManager.removeSessionCookie();  
	}

	/**
	 * Pulls jump and jump_param out of the URL by text search. For example,
	 * "lanveria-client-api:go?jump=room&jump_param=a=1&b=2" gives jump "room", up to the next '&',
	 * and jump_param "a=1&b=2", everything to the end. A key that is absent or found at index 0
	 * stays empty.
	 */
	private void startGame(String url){
		int jumpIndex = url.indexOf("jump=");
		int paramIndex = url.indexOf("jump_param=");
		String jump = "";
		String param = "";
  		if(jumpIndex > 0){
  			int endIndex = url.indexOf("&", jumpIndex);
  			// 5 is the length of "jump="; with no following '&' the value runs to the end of the
  			// URL.
  			jump = url.substring(jumpIndex + 5, endIndex > 0 ? endIndex : url.length());
  		}
  		if(paramIndex > 0){
  			// 11 is the length of "jump_param=".
  			param = url.substring(paramIndex + 11, url.length());
  		}
   		TreeMap<String,Object> map = new TreeMap<String, Object>(); 
 		map.put("jump",jump);
 		map.put("jump_param",param); 
		JsonUtil statusJson = new JsonUtil(map); 
		final String functionParasm=statusJson.toString(); 
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			   
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("ActivityGoFunction", functionParasm);
			}
		});
	}
	/**
	 * Downloads are not done in the WebView; the URL goes to the system as an ACTION_VIEW intent.
	 */
	private class  WebViewDownLoadListener implements DownloadListener{
		 @Override
		    public void onDownloadStart(String url, String userAgent, String contentDisposition,
		                                String mimetype, long contentLength) {
		        Log.d("mahjong", "活动是否需要下载，下载的地址 ： " + url);
		        Log.d("mahjong", "活动是否需要下载，下载的大小 ： " + contentLength);
		        Uri uri = Uri.parse(url);
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        context.startActivity(intent);
		    }
	}
	@Override
	public void show(final String api, final String mid) {
		ConstantValue.isInActivity = true;
		haudongLayout.setVisibility(View.VISIBLE);
		helpWebView.clearView();
		AnimationExecuter.execute(context, R.anim.acitivity_move_in, haudongLayout, new AnimationExecuter.AnimSimpleListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				loading(api, mid);
			}
		});
	}
	
	/**
	 * Runs only when the Activity window has a decor view. The URL is huodongUrl + "&" + api, so
	 * api "id=5" loads "<huodongUrl>&id=5".
	 */
	private void loading(final String api,final String mid){
		if(context.getWindow().getDecorView() != null){
			if(proDialog != null){
				proDialog.setVisibility(View.VISIBLE);
			}
			huodongInfo = api;
		
			// this.mid must be non-null here; a different mid wipes the cache and history before
			// the load.
			if(!this.mid.equals(mid)){
				helpWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				helpWebView.clearCache(true);
				helpWebView.clearHistory();
				this.mid = mid;
			}
			haudongLayout.setVisibility(View.VISIBLE);
			helpWebView.clearView();
			needToClearHistory = true;
			System.out.println(ConstantValue.huodongUrl+"&"+huodongInfo);
			helpWebView.loadUrl(ConstantValue.huodongUrl+"&"+huodongInfo);
		}
	}
	
	@Override
	public boolean close() {
		if(haudongLayout.getVisibility() == View.GONE){
			return false;
		}
		AnimationExecuter.execute(context, R.anim.acitivity_move_out, haudongLayout, new AnimationExecuter.AnimSimpleListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				release();
			}
		});
		return true;
	}
	
	/**
	 * Teardown after the exit animation: sends activityClose to Lua, hides the layout, shows the
	 * sprite and clears isInActivity.
	 */
	private void release(){
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			   
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("activityClose", "");
			}
		});
		haudongLayout.setVisibility(View.GONE);
		ConstantValue.basePlatform.showSprite();

		ConstantValue.isInActivity = false;
		if(proDialog != null){
			proDialog.setProgress(100);
			proDialog.setVisibility(View.GONE);
		}
	}
}
