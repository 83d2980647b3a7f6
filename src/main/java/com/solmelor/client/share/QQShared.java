/*
 * Runs one QQ share request built from its constructor arguments, posting either to Qzone or to a
 * QQ chat through the Tencent SDK with the Activity held in StaticParameter._context. run() parses
 * the image list JSON, fills a Bundle and records the channel in the static
 * StaticParameter.QQ_SHARE_TYPE before calling the SDK. A single listener reads that static value
 * back when the SDK reports cancel, error or completion. If
 * StaticParameter.is_need_qqshare_callback is set, it then reports a share result through
 * reflection to a class and method named in StaticParameter.
 */
package com.solmelor.client.share;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.solmelor.data.StaticParameter;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ分享具体动作执行类
 * 
 * 
 */
public class QQShared implements Runnable {

	private String title;
	private String summary;
	private String type;
	private String url;

	// jSon数据中的图标url
	private String image_json;

	/**
	 * type selects the channel ("qzone" or "qq"); image_json is a JSON array of image URL strings.
	 */
	public QQShared(String type, String title, String summary, String url,
			String image_json) {

		this.title = title;
		this.summary = summary;
		this.type = type;
		this.url = url;
		this.image_json = image_json;
	}

	@Override
	public void run() {

		Tencent mTencent = Tencent.createInstance(StaticParameter.QQ_API_ID,
				(Activity) StaticParameter._context);

		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", url);

		// QQ聊天分享使用的单张图片url（取列表中最后一个）
		String image_url = "";

		// Qzone takes the whole list and QQ chat only the last entry: for ["a","b"] imageUrls
		// holds both and image_url ends as "b".
		ArrayList<String> imageUrls = new ArrayList<String>();

		// A parse error is only printed. URLs read before it stay in both values, and text that is
		// not an array leaves both at their initial values.
		try {
			JSONArray json_arr = new JSONArray(image_json);

			for (int i = 0; i < json_arr.length(); i++) {
				image_url = json_arr.getString(i);
				imageUrls.add(json_arr.getString(i));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A type other than "qzone" or "qq" sends nothing and logs nothing.
		if (mTencent != null) {
			// 空间分享
			if (type.equals("qzone")) {

				// Set before the share so the listener callbacks, which read it later, report this
				// channel.
				StaticParameter.QQ_SHARE_TYPE = "qzone";

				params.putStringArrayList("imageUrl", imageUrls);
				mTencent.shareToQzone((Activity) StaticParameter._context,
						params, qZoneShareListener);
			}
			// QQ聊天界面分享
			else if (type.equals("qq")) {
				StaticParameter.QQ_SHARE_TYPE = "qq";

				params.putString("imageUrl", image_url);
				mTencent.shareToQQ((Activity) StaticParameter._context, params,
						qZoneShareListener);
			}

		} else {
			Log.e("QQ空间分享失败", "参数配置错误");
		}

	}

	/**
	 * Shared by both channels. Each callback builds
	 * {"target":"share","desc":<channel>,"result":<bool>}, with false for cancel and error and
	 * true for completion. Through reflection it creates a new instance of the class named by
	 * call_lua with its no-argument constructor, then calls that instance's (String, String)
	 * method call_lua_method with current_calllua_type and the JSON text.
	 */
	IUiListener qZoneShareListener = new IUiListener() {

		@Override
		public void onCancel() {
			// 通知用户已经取消分享
			if (StaticParameter.is_need_qqshare_callback) {
				try {
					JSONObject result = new JSONObject("{\"target\":\"share"
							+ "\",\"desc\":\""
							+ StaticParameter.QQ_SHARE_TYPE
							+ "\",\"result\":" + false + "}");

					// Read at callback time rather than when the share started, so it reflects
					// whatever StaticParameter holds at that moment.
					String current_calllua_type_qzone = StaticParameter.current_calllua_type;

					Class<?> handMachine = Class
							.forName(StaticParameter.call_lua);
					Method action = handMachine.getMethod(
							StaticParameter.call_lua_method, String.class,
							String.class);
					// Any reflection failure is caught below and only printed, so Lua gets no
					// result in that case.
					action.invoke(handMachine.newInstance(),
							current_calllua_type_qzone, result.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Log.i("QQ空间分享", "用户取消分享");
		}

		@Override
		public void onError(UiError e) {
			// 通知用户已分享失败
			if (StaticParameter.is_need_qqshare_callback) {
				try {
					JSONObject result = new JSONObject("{\"target\":\"share"
							+ "\",\"desc\":\""
							+ StaticParameter.QQ_SHARE_TYPE
							+ "\",\"result\":" + false + "}");

					String current_calllua_type_qzone = StaticParameter.current_calllua_type;

					Class<?> handMachine = Class
							.forName(StaticParameter.call_lua);
					Method action = handMachine.getMethod(
							StaticParameter.call_lua_method, String.class,
							String.class);
					action.invoke(handMachine.newInstance(),
							current_calllua_type_qzone, result.toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			Log.e("QQ空间分享失败", e.errorMessage);
		}

		@Override
		public void onComplete(Object response) {
			// 通知用户已分享成功
			if (StaticParameter.is_need_qqshare_callback) {
				try {
					JSONObject result = new JSONObject("{\"target\":\"share"
							+ "\",\"desc\":\""
							+ StaticParameter.QQ_SHARE_TYPE
							+ "\",\"result\":" + true + "}");

					String current_calllua_type_qzone = StaticParameter.current_calllua_type;

					Class<?> handMachine = Class
							.forName(StaticParameter.call_lua);
					Method action = handMachine.getMethod(
							StaticParameter.call_lua_method, String.class,
							String.class);
					action.invoke(handMachine.newInstance(),
							current_calllua_type_qzone, result.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Log.i("QQ空间分享成功", response.toString());
		}
	};

}
