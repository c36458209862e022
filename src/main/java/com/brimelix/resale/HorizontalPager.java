package com.brimelix.resale;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Screens side by side at the pager's full size; a horizontal drag moves one screen on or back.
 * It makes no Handler, so showItem can build and fill it off the main thread.
 */
public class HorizontalPager extends ViewGroup {
	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	private final int touchSlop;
	private OnScreenSwitchListener onScreenSwitchListener;
	private int currentScreen = 0;
	private float downX;
	private float downY;

	public HorizontalPager(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		this.onScreenSwitchListener = onScreenSwitchListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured to exactly the pager's own size, so every screen fills it.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Child i sits at i widths: with width 320, child 1 spans 320 to 640.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(i * (r - l), 0, (i + 1) * (r - l), b - t);
	}

	/** Takes a gesture from the children once it moves further sideways than up or down. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		float dx = Math.abs(ev.getX() - downX);
		// DOWN is never intercepted, so children still get taps. It only records the start that
		// onTouchEvent later measures from.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture taken mid-way never reaches here as DOWN, so downX is the one set in
		// onInterceptTouchEvent.
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// The max with 0 keeps the right bound at 0 when there are no children.
			int last = Math.max(getChildCount() - 1, 0) * getWidth();
			// Screen 1 at width 320 dragged by dx -100 scrolls to 420, kept between 0 and the last
			// screen.
			scrollTo(Math.max(0, Math.min(last, (int) (currentScreen * getWidth() - dx))), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A drag to the right (dx > 0) goes back one screen. A drag within the slop returns to
			// the current screen.
			snapToScreen(Math.abs(dx) > touchSlop ? currentScreen - (int) Math.signum(dx) : currentScreen);
		}
		return true;
	}

	/** Sets the screen, within the first and the last, and tells the listener; the slide is animation. */
	private void snapToScreen(int screen) {
		// With no children this still gives 0, not -1.
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		// Drives setScrollX through the "scrollX" property. The listener hears of the switch when
		// the slide starts.
		ObjectAnimator.ofInt(this, "scrollX", currentScreen * getWidth()).setDuration(300).start();
		if (onScreenSwitchListener != null)
			onScreenSwitchListener.onScreenSwitched(currentScreen);
	}
}
