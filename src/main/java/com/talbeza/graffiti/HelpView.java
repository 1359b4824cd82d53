/*
 * Image view for the help dialog that steps through six help pages, showing the next page on each
 * finger lift and wrapping from the last page back to the first.
 */
package com.talbeza.graffiti;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

class HelpView extends ImageView {
	static final boolean SUPPORT_PREV_MOTION = false;
	private float mX = 0;
	static final int mResImages[] = {
		R.drawable.help11205,
		R.drawable.help11206,
		R.drawable.help11207,
		R.drawable.help11208,
		R.drawable.help11209,
		R.drawable.help11210
	};
	private int mImagePos = 0;

	public HelpView(Context c) {
		super(c);
	}

	private void goNextPosition() {
		mImagePos++;
		if (mImagePos >= mResImages.length) {
			mImagePos = 0;
		}
	}
	/**
	 * Steps back one page, wrapping from the first page to the last.
	 */
	private void goPrevPosition() {
		mImagePos--;
		if (mImagePos < 0) {
			mImagePos = mResImages.length - 1;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			goNextPosition();
			setImageResource(mResImages[mImagePos]);
			setScaleType(ScaleType.FIT_CENTER);
			break;
		}
		invalidate();
		return true;
	}
}
