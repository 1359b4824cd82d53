/*
 * A ViewFlipper that shows each new ad view with a half-second fade-and-slide-left transition and
 * discards the view it replaces. The constructor builds matching in and out animation sets once.
 * updateContent appends the new child, flips to it, then removes the view added by the previous
 * call.
 */
package com.talbeza.netad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

class NetAdContainer extends ViewFlipper{

	/**
	 * In milliseconds; the fade and the slide in each transition both use it.
	 */
	private final int DURATION = 500;
	/**
	 * View added by the most recent updateContent call; null until the first call, so the first
	 * call removes nothing.
	 */
	private View mPrevView = null; 
	
	public NetAdContainer(Context context) {
		super(context);
		
		AnimationSet inAnimation = createPushLeftInAnimation();
		AnimationSet outAnimation = createPushLeftOutAnimation();
		setInAnimation(inAnimation);
		setOutAnimation(outAnimation);
	}

	/**
	 * Builds a set whose fade and slide run together for the same duration; passing true to
	 * AnimationSet makes both share one interpolator.
	 */
	private AnimationSet createAnimation(int duration,
			float fromAlpha, float toAlpha,
			int fromXType, float fromXValue, int toXType, float toXValue,
			int fromYType, float fromYValue, int toYType, float toYValue) {
		AnimationSet inAnimation = new AnimationSet(true);
		{
			AlphaAnimation alpha = new AlphaAnimation(fromAlpha, toAlpha);
			alpha.setDuration(duration);
			inAnimation.addAnimation(alpha);
		}
		{
			TranslateAnimation translate = new TranslateAnimation(
					fromXType, fromXValue, toXType, toXValue,
					fromYType, fromYValue, toYType, toYValue);
			translate.setDuration(duration);
			inAnimation.addAnimation(translate);
		}
		return inAnimation;
	}
	
	/**
	 * The incoming view starts one full own-width to the right (x fraction 1.0) and transparent,
	 * and ends in place and opaque.
	 */
	private AnimationSet createPushLeftInAnimation() {
		return createAnimation(
				DURATION, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
	}
	
	/**
	 * The outgoing view moves from its place to one width to the left (-1.0) while fading out; y
	 * stays at 0 throughout.
	 */
	private AnimationSet createPushLeftOutAnimation() {
		return createAnimation(
				DURATION, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
	}
	
	public void updateContent(View child, ViewGroup.LayoutParams params){
		// The new child is appended, so showNext advances to it; the previous view is removed only
		// after the flip has been started.
		addView(child, params);
		showNext();
		if (mPrevView != null) {
			removeView(mPrevView);
		}
		mPrevView = child;
	}

	@Override
	protected void onDetachedFromWindow() {
		// An IllegalArgumentException thrown during detach is caught here rather than propagated.
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			// 切り離し時に例外が発生した場合はフリップを停止する
			stopFlipping();
		}
	}

}
