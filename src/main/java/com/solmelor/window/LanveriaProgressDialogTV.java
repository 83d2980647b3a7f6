/*
 * Shows a full-screen loading dialog for a TV layout and ties cancelling it to closing the current
 * popup window. onCreate builds a centred loading image and text over a background; assets are
 * used unless StaticParameter supplies overriding resource ids. show scales the dialog from
 * standard-layout units to the real screen. A back press or click first closes a popup from
 * PopupwindowManager, chosen by StaticParameter flags, then dismisses. show and dismiss both check
 * the Activity through a weak reference first.
 */
package com.solmelor.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelor.base.JSONParseLayout;
import com.solmelor.common.AnimationExecuter;
import com.solmelor.data.StaticParameter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LanveriaProgressDialogTV extends AlertDialog implements View.OnClickListener {
	private CharSequence mTitle;
	private onCancelListener listener = null;
	/**
	 * Read by show and dismiss to test whether the owning Activity still exists before the dialog
	 * touches its window.
	 */
	private WeakReference<Activity> weaker;
	private Context _context;
	private View view;
	HashMap<String, HashMap<String, Integer>> _huodong_hashmap;
	/**
	 * Sizes in standard-layout units that show scales to the screen. Only the four-argument
	 * constructor sets them; the other constructors leave both at 0.
	 */
	private int width;
	private int height;
	private AnimationDrawable animation;

	public LanveriaProgressDialogTV(Activity context) {
		super(context);
		this._context = context;
		weaker = new WeakReference<Activity>(context);
	}

	public LanveriaProgressDialogTV(Activity context, CharSequence title) {
		super(context);
		this.mTitle = title;
		this._context = context;
		weaker = new WeakReference<Activity>(context);
	}

	public LanveriaProgressDialogTV(
			Activity context,
			HashMap<String, HashMap<String, Integer>> huodong_hashMap,
			int height, int width) {
		super(context);
		this._context = context;
		this.width = width;
		this.height = height;
		this._huodong_hashmap = huodong_hashMap;
		weaker = new WeakReference<Activity>(context);

		// A window feature must be requested before content is set, so this runs here rather than
		// after onCreate's setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With the dialog not cancelable, the back key is handled by onKeyDown below rather than
		// by the dialog's own cancel.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * 设置取消加载时的回调
	 * 
	 * @param listener
	 */
	public void setOnCancelListener(onCancelListener listener) {
		this.listener = listener;
	}

	/**
	 * 显示dialog，并且自适应屏幕
	 */
	public void show() {
		// Showing a dialog on a finishing Activity's window fails, so nothing is shown, and no
		// size is applied, in that case.
		if (weaker.get() != null && !weaker.get().isFinishing()) {
			super.show();
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// Multiplying before dividing keeps integer division from truncating the ratio: height
			// 300, screen 1080, standard 720 gives 300*1080/720 = 450.
			params.height = this.height
					* StaticParameter.screen_height
					/ StaticParameter.standard_height;
			params.width = this.width * StaticParameter.screen_width
					/ StaticParameter.standard_width;
			window.setAttributes(params);
		}
	}

	public void dismiss() {
		// Dismissing is skipped once the Activity is gone or destroyed; a finishing Activity still
		// takes its dialog down.
		if (weaker.get() != null && !weaker.get().isDestroyed()) {
			super.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used only to turn the "100|auto" size specs into pixel sizes.
		JSONParseLayout support = new JSONParseLayout(_context);
		// 构造加载提示dialog的根布局，背景图可由配置替换
		RelativeLayout _relativeLayout = new RelativeLayout(_context);
		Bitmap bitmap = JSONParseLayout.getImageFromAssetsFile(_context,
				"image/01/loading_bg.png");
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		_relativeLayout.setBackgroundDrawable(bitmapDrawable);
		// A nonzero configured resource replaces the asset background, although the asset bitmap
		// has already been loaded.
		if (StaticParameter.loading_dialog_bg != 0) {
			_relativeLayout
					.setBackgroundResource(StaticParameter.loading_dialog_bg);
		}

		LinearLayout linearLayout = new LinearLayout(_context);
		RelativeLayout.LayoutParams linearLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		linearLayout.setLayoutParams(linearLayoutParam);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		_relativeLayout.addView(linearLayout);

		ImageView jiazai = new ImageView(_context);
		// 动态设置加载提示的图片
		Bitmap jiazai_bitmap = JSONParseLayout.getImageFromAssetsFile(_context,
				"image/01/loading.png");
		jiazai.setImageBitmap(jiazai_bitmap);
		// Width and height come from the same spec, so the loading image is square.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(support.getRealSize(
				"100|auto", 0), support.getRealSize(
				"100|auto", 0));
		jiazai.setLayoutParams(params);
		// As with the background, 0 means no override, and the asset image stays.
		if (StaticParameter.loading_dialog_show != 0) {
			jiazai.setImageResource(StaticParameter.loading_dialog_show);
		}
		linearLayout.addView(jiazai);

		// 加载提示文字
		TextView jiazai_hint = new TextView(_context);
		jiazai_hint.setText(StaticParameter.loading);
		jiazai_hint.setTextSize(12);
		jiazai_hint.setTextColor(Color.parseColor("#f3cd47"));
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.addView(jiazai_hint);

		// Here the "no animation" sentinel is -1, not the 0 used by the image and background
		// overrides. The end callback does nothing.
		if (StaticParameter.loading_dialog_show_anim != -1) {

			AnimationExecuter.execute(_context,
					StaticParameter.loading_dialog_show_anim, jiazai,
					new AnimationExecuter.AnimSimpleListener() {
						@Override
						public void onAnimationEnd(Animation anim) {
						}

					});

		}

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// The root fills the dialog window, whose final size show sets.
		this.setContentView(_relativeLayout, layoutParams);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// 停止加载动画
		super.onStop();
		// The null check lets onStop finish when no frame animation is attached.
		if (animation != null) {
			animation.stop();
		}
	}

	/** 点击back键取消关闭dialog */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key. Only the first back event acts (repeat count 0), so
		// holding the key does not cancel twice. The popup closes, then the dialog, then the
		// listener hears of it.
		boolean result=true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			cancelRequest();
			dismiss();
			if (listener != null)
				listener.onCancel();
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public interface onCancelListener {
		public void onCancel();
	}

	/**
	 * Same close-and-dismiss path as the back key, but the cancel listener is not called.
	 */
	public void onClick(View v) {
		cancelRequest();
		dismiss();
	}

	/** 关闭当前对应的活动窗口 */
	private void cancelRequest() {
		/** 根据活动窗口的类型关闭对应的窗口 */
		if (StaticParameter.isHuodongWindow) {
			// The flags are tested in this order and only the first true one is acted on. Each
			// lookup may return null, in which case nothing is closed.
			HuodongPopuWindow huodongPopuWindow = (HuodongPopuWindow) PopupwindowManager
					.getInstance()
					.getPopupWindow(11);
			if (huodongPopuWindow != null) {
				huodongPopuWindow.close(StaticParameter.huodong_anim_out);
			}
		} else if (StaticParameter.isLeftHuodongWindow) {
			LeftHuodongPopuWindow leftHuodongPopuWindow = (LeftHuodongPopuWindow) PopupwindowManager
					.getInstance().getPopupWindow(
							14);
			if (leftHuodongPopuWindow != null) {
				leftHuodongPopuWindow.close(StaticParameter.huodong_anim_out);
			}
		} else if (StaticParameter.isLeftRelatedHuodongWindow) {
			LeftRelatedHuodongPopuWindow leftRelatedHuodongPopuWindow = (LeftRelatedHuodongPopuWindow) PopupwindowManager
					.getInstance().getPopupWindow(
							13);
			if (leftRelatedHuodongPopuWindow != null) {
				leftRelatedHuodongPopuWindow
						.close(StaticParameter.huodong_anim_out);
			}
		} else {
			// Reached when none of the three flags is set.
			SubHuodongPopuWindow relatedHuodongPopuWindow = (SubHuodongPopuWindow) PopupwindowManager
					.getInstance().getPopupWindow(
							12);
			if (relatedHuodongPopuWindow != null) {
				relatedHuodongPopuWindow.close(StaticParameter.huodong_anim_out);
			}
		}
	}
}
