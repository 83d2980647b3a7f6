/*
 * Plays view animations selected by an integer id, building each one on first use and caching it
 * in a static map keyed by id. Ids -1 to 6 are built in code: fixed 500 ms translations, an
 * endless spin, and a bounce-down and move-up pair. Any other id is loaded as an animation
 * resource. One cached Animation instance serves every later call with the same id, so its
 * listener is replaced on each call and sizes computed from the first call's context are kept.
 */
package com.solmelor.common;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.solmelor.base.JSONParseLayout;

import java.util.HashMap;

public class AnimationExecuter {

	/**
	 * 按id缓存的动画
	 */
	public static HashMap<Integer, Animation> animation = new HashMap<Integer, Animation>();

	/**
	 * A listener with empty callbacks, so callers override only the ones they need.
	 */
	public static class AnimSimpleListener implements
			Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}

	}

	/**
	 * The listener set here replaces the previous one on the shared cached Animation, so an
	 * earlier caller's listener stops receiving events.
	 */
	public static void execute(Context context, int id, View view,
			AnimSimpleListener l) {
		Animation ani = animation.get(id);
		if (ani == null) {
			switch (id) {
			case -1:// 停留在右侧自身宽度之外
				ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f);
				ani.setDuration(500);
				animation.put(id, ani);
				break;
			case 0:// 向右移出
				ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f);
				ani.setDuration(500);

				animation.put(id, ani);
				break;
			case 1:// 向下移出
				ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 1f);
				ani.setDuration(500);

				animation.put(id, ani);
				break;
			case 2:
				// Spins a full turn around the view's centre every 500 ms forever, and the linear
				// interpolator keeps the speed even across repeats.
				ani = new RotateAnimation(0f, 360f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				ani.setDuration(500);
				ani.setRepeatCount(Animation.INFINITE);
				ani.setInterpolator(new LinearInterpolator());
				animation.put(id, ani);
				break;
			case 3:// 从右侧移入
				ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f);
				ani.setDuration(500);
				animation.put(id, ani);
				break;
			case 4: // 从下方移入
				ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 0f);
				ani.setDuration(500);
				animation.put(id, ani);
				break;
				
			case 5: // 向下位移并带回弹

				JSONParseLayout pl = new JSONParseLayout(context);
				final int bounceMark = pl.getMarginSize("15|auto", 1);
				// 达到图标往上弹的效果
				ani = new TranslateAnimation(0f, 0f, 0f, bounceMark);
				ani.setDuration(500);
				ani.setInterpolator(new Interpolator() {

					@Override
					public float getInterpolation(float t) {
						// Back-overshoot curve with tension 10: input 0.9 gives t = -0.1, then
						// 0.01 × 8.9 + 1 = 1.089. The output passes 1 once input exceeds 1/11
						// (about 0.091) and peaks near 1.224 at input about 0.394, while input 1
						// gives exactly 1.
						t = t - 1f;
						t = t * t * ((10f + 1f) * t + 10f) + 1f;
						// disableBounce is read on every frame, so setting it also affects the cached
						// animation. For the 1.089 above: 1.089 - 0.94719 = 0.14181, and bounce
						// gives 4 × 0.14181² ≈ 0.0804.
						if (t > 1 && t < 1.3f && disableBounce == false) {
							t -= 0.94719f;
							t = bounce(t);
							return t;
						} else
							return t;
					}

				});
				ani.setFillAfter(true);
				animation.put(id, ani);
				break;

			case 6: // 向上移出

				JSONParseLayout pl1 = new JSONParseLayout(context);
				final int bounceMark1 = pl1.getMarginSize("15|auto", 1);
				final int y = -pl1.getRealSize("82|auto", 1);
				// Starts at bounceMark1, computed the same way as the offset case 5 leaves the
				// view at, and moves up to the negated getRealSize result, so it follows case 5
				// without a jump.
				ani = new TranslateAnimation(0f, 0f, bounceMark1, y);
				ani.setDuration(500);

				animation.put(id, ani);
				break;

			default: {
				// Any id outside -1 to 6 is taken as an animation resource id, loaded with the
				// context of the first call.
				ani = AnimationUtils.loadAnimation(context, id);
				animation.put(id, ani);
			}
				break;
			}
		}

		ani.setAnimationListener(l);
		view.startAnimation(ani);
	}

	// 为true时关闭动画5的回弹效果
	public static boolean disableBounce = false;

	/**
	 * Squares the shifted value and scales it by 4: 0.1 gives 0.04.
	 */
	private static float bounce(float t) {
		return t * t * 4.0f;
	}

}
