/*
 * Provides a non-cancelable loading dialog with an animated image, a tip line and a cancel button.
 * Both the cancel button and the first Back press send "CancelHttpRequest" to Lua on the Lua
 * thread, dismiss the dialog, and then notify the optional listener. Views are inflated only in
 * onCreate, so setVisible works only after the dialog has been shown.
 */
package com.lanveria.entity.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.tv.dangbei.R;

public class LanveriaProgressDialog extends AlertDialog implements View.OnClickListener{

    private ImageView mImageView;
    private AnimationDrawable animation;
    private CharSequence mTitle;
    private TextView mTipsView;
    private View view;

    private Button loadingCancel;

    public interface onCancelListener{
        public void onCancel();
    }

    /**
     * When this is null, cancellation still stops the request and closes the dialog, but no one
     * else is told.
     */
    private onCancelListener listener = null;

    public void setOnCancelListener(onCancelListener l) {
        listener = l;
    }


    public LanveriaProgressDialog(Activity context) {
        super(context);
    }

    public LanveriaProgressDialog(Activity context, CharSequence title) {
        super(context);
        mTitle = title;
    }


    /**
     * The title is stored before show() so that onCreate, which runs during show, can put it in
     * the tip view.
     */
    public static LanveriaProgressDialog show(Activity context, CharSequence title) {
        LanveriaProgressDialog dialog = new LanveriaProgressDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.mTitle = title;
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a loading_ani image whose drawable is an AnimationDrawable, or
        // the casts below fail.
        view = LayoutInflater.from(getContext()).inflate(R.layout.load_resource, null);
        mImageView = (ImageView) view.findViewById(R.id.loading_ani);
        mTipsView = (TextView) view.findViewById(R.id.tips_content);
        loadingCancel = (Button)view.findViewById(R.id.loading_cancel);

        // A null or empty title falls back to a default loading text.
        if (mTitle == null || "".equals(mTitle)) {
            mTitle = "加载中...";
        }


        setContentView(view);
        mTipsView.setText(mTitle);
        animation = (AnimationDrawable) mImageView.getDrawable();

        loadingCancel.setOnClickListener(this);

        // The animation is started from the pre-draw callback, once the image is about to render.
        // Returning true lets the draw go ahead, and the listener stays registered for later
        // passes.
        mImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                AnimationDrawable d = (AnimationDrawable) mImageView.getDrawable();
                d.start();
                return true;
            }
        });
    }

    /**
     * Hides or shows the whole content view and each child together, using GONE so hidden views
     * take no space.
     */
    public void setVisible(boolean flag){
        view.setVisibility(flag ? View.VISIBLE : View.GONE);
        mImageView.setVisibility(flag ? View.VISIBLE : View.GONE);
        mTipsView.setVisibility(flag ? View.VISIBLE : View.GONE);

        loadingCancel.setVisibility(flag ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // animation is null until onCreate has run, hence the check.
        if(animation!=null){
            animation.stop();
        }
        mImageView.setAnimation(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first Back event counts; key repeats fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            cancelRequest();
            dismiss();

            if (listener != null) {
                listener.onCancel();
            }

            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        cancelRequest();
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     *@Description：取消请求
     */
    private void cancelRequest() {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                HandMachine.getHandMachine().luaCallEvent("CancelHttpRequest", "");
            }
        });
    }
}
