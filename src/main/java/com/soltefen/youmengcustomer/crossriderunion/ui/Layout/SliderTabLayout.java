/*
 * Horizontal tab bar that draws a bitmap highlight behind one child and slides it to a tapped
 * child. startMearsure stores the target's rect, then startWork repeats a SlidForward step that
 * shifts mCurRect 15 px and posts a redraw every 45 ms. toDestination ends the slide by snapping
 * to the target and setting isKill. onDraw paints the bitmap from both rects, which the loop
 * thread and the drawing thread share.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.Layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.soltefen.youmengcustomer.crossriderunion.R;

public class SliderTabLayout extends LinearLayout {
	/**
	 * 图片
	 */
	private BitmapDrawable transprenceBackground = null;

	/**
	 * 矩形
	 */
	private Rect mCurRect;

	/**
	 * 矩形2
	 */
	private Rect mEndRect;

	/**
	 * 移动速度
	 */
	private static final int SLIP_SPEED = 15;

	public boolean isKill = false;

	private boolean isSynChronize = true;

	public SliderTabLayout(Context context) {
		super(context);
		initVariable(context);
	}

	public SliderTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVariable(context);
	}

	/**
	 * 初始化变量
	 * 
	 * @param context
	 */
	private void initVariable(Context context) {
		transprenceBackground = (BitmapDrawable) this.getResources().getDrawable(R.drawable.query_bg_2);
		mCurRect = new Rect();
		mEndRect = new Rect();
	}

	/**
	 * @see android.widget.LinearLayout #onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The drawn box is the current rect widened 10 px left, 12 px right and 10 px lower, at the
		// target's height. For example, current 100..200 x 0..50 draws 90..212 x 0..60.
		transprenceBackground.setBounds(mCurRect.left - 10, mEndRect.top, mCurRect.right + 12, mEndRect.bottom + 10);
		transprenceBackground.draw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Each layout pass resets both rects to the second child's hit rect. So the bar needs at
		// least two children, and any relayout moves the highlight back to that child.
		this.getChildAt(1).getHitRect(mCurRect);
		this.getChildAt(1).getHitRect(mEndRect);
	}
	
   /**
    * @Description: 进行路线测量
    **/
	
	public void startMearsure(View curView){
		curView.getHitRect(mEndRect);
		// Slides right when the current right edge lies left of the target's, and left otherwise.
		// For example, a right edge of 200 heading to 250 steps to 215, 230, 245 and 260, and then
		// the overshoot is snapped back to 250.
		if (mCurRect.right < mEndRect.right) {
			startWork(new SlidForward() {
				@Override
				public void slidForward() {
					mCurRect.left += SLIP_SPEED;
					mCurRect.right += SLIP_SPEED;
					if (mCurRect.right >= mEndRect.right) {
						toDestination();
					}
				}
			});
		} else {
			startWork(new SlidForward() {
				@Override
				public void slidForward() {
					mCurRect.left -= SLIP_SPEED;
					mCurRect.right -= SLIP_SPEED;
					if (mCurRect.left <= mEndRect.left) {
						toDestination();
					}
				}

			});
		}
	}
	
	/**
	 * @Description: 滑动到固定位置
	 **/
	public void toDestination() {
		mCurRect.left = mEndRect.left;
		mCurRect.right = mEndRect.right;
		// The loop in startWork checks isKill before each step, so it stops after this one.
		isKill = true;
	}

	public void startWork(SlidForward forward) {
		isKill = false;
		// Runs on the calling thread until a step calls toDestination. postInvalidate lets onDraw
		// run on the UI thread meanwhile.
		while (true) {
			if (isKill) {
				return;
			}
			if (isSynChronize) {
				forward.slidForward();
				postInvalidate();

				try {
					Thread.sleep(45);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
