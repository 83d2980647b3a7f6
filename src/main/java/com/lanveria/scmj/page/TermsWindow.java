/*
 * Shows the privacy policy or terms of service page in a PopupWindow placed below a given top
 * offset. show parses a JSON request, builds the window once, posts the inner data to one of two
 * fixed URLs and shows the window. down and up page the WebView for D-pad use, and close hides
 * everything and dismisses the window.
 */
package com.lanveria.scmj.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.lanveria.scmj.tv.dangbei.R;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
public class TermsWindow extends PopupWindowBase {
	private Activity context;
	private static final String USER_TERMS = "http://gameportal.example/mahjong_weibo/application/?m=html&p=load&file=privacy_policy";
	private static final String SERVICE_TERMS = "http://gameportal.example/mahjong_weibo/application/?m=html&p=load&file=terms_of_service";
	private WebView webView;
	private View contentView;
	private PopupWindow window;
	// Set on the first show; the window size is fixed at that point and later calls reuse the same
	// window.
	private boolean isCreated = false;
	private ProgressBar progressbar;

	public boolean isCreated() {
		return isCreated;
	}

	public void setCreated(boolean isCreated) {
		this.isCreated = isCreated;
	}

	public TermsWindow(Activity ac) {
		context = ac;
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		contentView = LayoutInflater.from(context).inflate(
				R.layout.terms_window, null);
		webView = (WebView) contentView.findViewById(R.id.terms_webview);
		progressbar = (ProgressBar) contentView.findViewById(R.id.processbar);
		progressbar.setVisibility(View.VISIBLE);

		webView.setBackgroundColor(0);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressbar.setProgress(100);
				progressbar.setVisibility(View.GONE);
			}
		});
	}

	// Expects input such as {"data":"{\"flag\":1}","top":120}. On a 1080-pixel screen this makes a
	// full-width window 960 high at y 120 and posts data to the service terms page. flag 2 loads
	// the privacy page; any other flag shows the window without a new load. Malformed JSON is
	// printed and nothing is shown. This overload is separate from the base show(api, mid).
	public void show(String data) {
		try {
			progressbar.setProgress(0);
			JSONObject jsonObject = new JSONObject(data);
			String param = jsonObject.getString("data");
			int top = jsonObject.getInt("top");
			JSONObject jsonParamObject = new JSONObject(param);
			int flag = jsonParamObject.getInt("flag");
			WindowManager manager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			@SuppressWarnings("deprecation")
			int screenHeight = manager.getDefaultDisplay().getHeight();
			if (!isCreated) {
				isCreated = true;
				// Height is screen height minus top, so the window reaches the bottom edge; false
				// makes the window not focusable.
				window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
						screenHeight - top, false);
			}
			if (flag == 1) {
				webView.postUrl(SERVICE_TERMS,
						EncodingUtils.getBytes(param, "BASE64"));
			} else if (flag == 2) {
				webView.postUrl(USER_TERMS,
						EncodingUtils.getBytes(param, "BASE64"));
			}
			window.showAtLocation(context.getWindow().getDecorView(),
					Gravity.NO_GRAVITY, 0, top);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// percent is the number of pixels left below the viewport: scaled content height minus the
	// bottom of the view. If any remain, it scrolls one view height less 30 px; for example,
	// height 600 at scroll 0 goes to 570, leaving a 30 px overlap.
	public void down() {
		int current = webView.getScrollY();
		float percent = webView.getContentHeight() * webView.getScale()
				- (webView.getHeight() + webView.getScrollY());
		if (percent > 0) {
			webView.scrollTo(0, webView.getHeight() + current - 30);
		}
	}

	// Within the first view height it snaps to the top. Further down it moves back one height less
	// 30; for example, scroll 1140 with height 600 goes to 570.
	public void up() {
		int current = webView.getScrollY();
		if (current > 0 && current < webView.getHeight()) {
			webView.scrollTo(0, 0);
		} else if (current > 0) {
			webView.scrollTo(0, current - webView.getHeight() + 30);
		}
	}

	@Override
	public boolean close() {
		if(progressbar != null){
			progressbar.setProgress(100);
			progressbar.setVisibility(View.GONE);
		}
		webView.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		if (window != null) {
			window.dismiss();
		}
		return true;
	}
	public void showProcessBar(){
		progressbar.setVisibility(View.VISIBLE);
	}
}
