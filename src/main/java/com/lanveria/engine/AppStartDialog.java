/*
 * Shows a full-screen start dialog over the game while it loads. onCreate inflates the start
 * screen. When the manifest meta-data flag StartLoading is true, it also adds four pulsing icons
 * and a dotted loading text. If a raw logo video exists, it plays on top. The FrameLayout field is
 * shared by addAnimation and playLogoVideo, so the video stacks above the animation when both run.
 * dismiss records that a start has happened and, while the video is still playing, waits for the
 * completion handler to call it again.
 */
package com.lanveria.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanveria.application.FirstInstall;
import com.lanveria.application.ResManager;

public class AppStartDialog extends AlertDialog  {

	public AppStartDialog(Activity context) {
		super(context, ResManager.GetStyle("Transparent"));
	}

	/**
	 * Each icon pulse lasts animTime ms, icons start animOffset ms apart, and each grows to
	 * animScale times its size before shrinking back.
	 */
	private  int animTime=1000;
	private  int animOffset=500;
	private  int animAllTime=1000;
	private  float animScale=1.3f;
	/**
	 * Replaces the loading text only when the first-install marker reads 0.
	 */
	private  String firstInstallTip="首次启动需要一定时间加载游戏,请耐心等候";
	private ImageView icon1;
	private ImageView icon2;
	private ImageView icon3;
	private ImageView icon4;
	private TextView tipText;
	private TextView tailText;
	/**
	 * Non-null only while the logo video is in the layout; dismiss checks it to decide whether to
	 * close now or after the video.
	 */
	private VideoView mVideoView = null;
	/**
	 * Set when dismiss arrives during the video, so onFinishLogoVideo performs the close.
	 */
	private boolean dismissByView = false;
	private View mStartView = null;
	/**
	 * Shared container, created by whichever of addAnimation or playLogoVideo runs first.
	 */
	private FrameLayout layout = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mStartView = inflater.inflate(ResManager.GetLayout("start_screen"), null);
		boolean isLoadingAnim = false;
		try {
			 ApplicationInfo appInfo = getContext().getPackageManager()
					 				.getApplicationInfo(getContext().getPackageName(),
                                    PackageManager.GET_META_DATA);  
			 // A missing key defaults to true, so the animation is shown; if the package lookup
			 // throws, the flag stays false and only the plain start screen is used.
			 isLoadingAnim = appInfo.metaData.getBoolean("StartLoading",true); 
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (isLoadingAnim) {
			FrameLayout layout = addAnimation(mStartView);
			setContentView(layout);
			doAnimation();
		} else {
			setContentView(mStartView);
		}

		// Runs after setContentView. When the animation branch built the shared layout, the video
		// is added over the start view inside it; otherwise the video goes into a new layout added
		// over the content.
		playLogoVideo();
	}

	/**
	 * Builds an android.resource URI from the package and resource name; the id is used only to
	 * check that the resource exists.
	 */
	private void playLogoVideo() {
		  String _key = "logo";
		  String packageName = Game.getInstance().getPackageName();
		  int resId = Game.getInstance().getResources().getIdentifier(_key, "raw",packageName);
		  // getIdentifier returns 0 when there is no raw resource named logo, and then nothing is
		  // added and the start screen stays visible.
		  if (resId != 0) {
		      String fileName = "android.resource://" + Game.getInstance().getPackageName() + "/raw/" + _key;
		      Uri uri = Uri.parse(fileName);
		      if (layout == null) {
		          layout = new FrameLayout(getContext());
		          layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		          // addContentView stacks this new layout above what setContentView installed, so
		          // the video covers the start screen.
		          addContentView(layout, layout.getLayoutParams());
		      }

		      mVideoView = new VideoView(getContext());
		      FrameLayout.LayoutParams vvParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		      vvParams.gravity = Gravity.CENTER;
		      mVideoView.setLayoutParams(vvParams);
		      layout.addView(mVideoView);
		      mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		          @Override
		          public void onCompletion(MediaPlayer arg0) {
		              onFinishLogoVideo();
		          }
		      });

		      mVideoView.setVideoURI(uri);
		      mVideoView.start();
		      mVideoView.requestFocus();
		      // Hidden while the video plays and made visible again in onFinishLogoVideo.
		      mStartView.setVisibility(View.INVISIBLE);
		  }
	}

	/**
	 * Clearing mVideoView before calling dismiss lets the repeated dismiss reach super.dismiss
	 * instead of deferring again.
	 */
	private void onFinishLogoVideo() {
		  if (mVideoView != null && layout != null) {
		      layout.removeView(mVideoView);
		      mVideoView = null;
		      mStartView.setVisibility(View.VISIBLE);
		      if (dismissByView) {
		          dismiss();
		      }
		  }
	}
	
	/**
	 * Cycles the tail through zero to three dots, one step per second. For example, tailIndex 5
	 * gives 5 % 4 = 1, a single dot. The runnable reposts itself on tailText, so one call from
	 * addAnimation keeps it going.
	 */
	private String[] tailPoint={"",".","..","..."};
	private int tailIndex=0;
	private Runnable setTail=new Runnable() {
		
		@Override
		public void run() {
			tailText.setText(tailPoint[tailIndex++%tailPoint.length]);
			tailText.postDelayed(setTail, 1000);
		}
	};
	
	
	/**
	 * Stacks the start view and the inflated animation layer in the shared FrameLayout, binds the
	 * icons and texts used by doAnimation and setTail, and starts the dot cycle.
	 */
	private FrameLayout addAnimation(View view){
		
		if (layout == null) {
			layout = new FrameLayout(getContext());
			layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		}

		layout.addView(view);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View animLayout= inflater.inflate(
				ResManager.GetLayout("start_animation"), null);
		layout.addView(animLayout);
		icon1=(ImageView) animLayout.findViewById(ResManager.GetId("icon1"));
		icon2=(ImageView) animLayout.findViewById(ResManager.GetId("icon2"));
		icon3=(ImageView) animLayout.findViewById(ResManager.GetId("icon3"));
		icon4=(ImageView) animLayout.findViewById(ResManager.GetId("icon4"));
		tipText=(TextView)animLayout.findViewById(ResManager.GetId("loadingText"));
		tailText=(TextView)animLayout.findViewById(ResManager.GetId("loadingTextTail"));
		
		//读取内置标记，用来判断是否是首次启动
		
		int isFirst = FirstInstall.getInstall().load("FirstInstall");
		Log.d("017", "firstinstall"+isFirst);
		// 0 means the marker has not been saved yet; dismiss saves 1.
		if(isFirst==0){
		tipText.setText(firstInstallTip);
		}

		setTail.run();
		
		return layout;
		
	}

	/**
	 * Restarts all four pulses together. The listener on the last, latest-starting icon calls
	 * doAnimation again when it ends, so the wave loops. With the defaults the icons start at 0,
	 * 500, 1000 and 1500 ms and each runs 1000 ms, so one cycle lasts 2500 ms.
	 */
	private void doAnimation(){
	icon1.clearAnimation();
	icon2.clearAnimation();
	icon3.clearAnimation();
	icon4.clearAnimation();

	Animation a4=makeAnimation(animOffset*3);
	icon1.startAnimation(makeAnimation(animOffset*0));
	icon2.startAnimation(makeAnimation(animOffset*1));
	icon3.startAnimation(makeAnimation(animOffset*2));
	icon4.startAnimation(a4);
	a4.setAnimationListener(new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			doAnimation();
		}
	});
	}
	
	private Animation makeAnimation(int offset) {
		// Scales about the view centre from 1 toward animScale. fillAfter keeps the final frame,
		// which the interpolator has already returned to scale 1.
		ScaleAnimation sa=new ScaleAnimation(1,animScale,1,animScale,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		sa.setInterpolator(new RepeatInterpolator());
		sa.setFillAfter(true);
		sa.setDuration(animTime);
		sa.setStartOffset(offset);
		return sa;
	}
	
	/**
	 * Maps time to a there-and-back curve: the first half rises from 0 to 1 and the second half
	 * mirrors it back to 0, so a single animation both grows and shrinks the icon. For example,
	 * input 0.25 gives 1 - 0.5^2.2 ≈ 0.78, and input 0.75 gives the same value.
	 */
	public class RepeatInterpolator implements Interpolator
	{
		private float mFactor = 1.1f;

		@Override
		public float getInterpolation(float input) {
			if(input < 0.5)
				return (float) (1 - Math.pow(1 - input * 2, mFactor * 2));

			return (float) (1 - Math.pow(1 - (2 - input * 2), mFactor * 2));
		}
	
	}

	@Override
	public void onStart() {
        super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Marks the first start as done, then closes at once or, if the video is still playing, leaves
	 * the close to onFinishLogoVideo.
	 */
	@Override
	public void dismiss() {
		//标记已经运行过一次启动了
		FirstInstall.getInstall().save("FirstInstall",1);
		
		if (mVideoView == null) {
			super.dismiss();
		} else {
			dismissByView = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes a fresh back press so it does not reach the dialog's default handling; repeated
		// key events are passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
