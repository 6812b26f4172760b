/*
 * Stand-in for MenuDrawer 1.x's MenuDrawerManager, which no registry serves: the side menu lies
 * over the left of the content and opens and closes at once, with no drag or animation.
 */
package net.simonvt.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MenuDrawerManager {

	public static final int STATE_CLOSED = 0;
	public static final int STATE_OPEN = 8;
	private static final String MENU_VISIBLE = "menuVisible";

	private final Activity mActivity;
	private final FrameLayout mContentContainer;
	private final MenuDrawer mMenuDrawer;
	private View mActiveView;

	public MenuDrawerManager(Activity activity, int dragMode) {
		mActivity = activity;
		mContentContainer = new FrameLayout(activity);
		mMenuDrawer = new MenuDrawer(activity);
		mMenuDrawer.setVisibility(View.GONE);
		FrameLayout root = new FrameLayout(activity);
		root.addView(mContentContainer);
		root.addView(mMenuDrawer, new FrameLayout.LayoutParams(
				(int) (240 * activity.getResources().getDisplayMetrics().density),
				ViewGroup.LayoutParams.MATCH_PARENT));
		activity.setContentView(root);
	}

	/** Inflated through the activity, so that its fragment tags make fragments. */
	public void setContentView(int layoutResId) {
		mActivity.getLayoutInflater().inflate(layoutResId, mContentContainer, true);
	}

	public void setMenuView(int layoutResId) {
		mActivity.getLayoutInflater().inflate(layoutResId, mMenuDrawer, true);
	}

	public MenuDrawer getMenuDrawer() {
		return mMenuDrawer;
	}

	public void toggleMenu() {
		mMenuDrawer.setVisibility(isMenuVisible() ? View.GONE : View.VISIBLE);
	}

	public void closeMenu() {
		mMenuDrawer.setVisibility(View.GONE);
	}

	public boolean isMenuVisible() {
		return mMenuDrawer.getVisibility() == View.VISIBLE;
	}

	public int getDrawerState() {
		return isMenuVisible() ? STATE_OPEN : STATE_CLOSED;
	}

	/** Marks the chosen menu row. */
	public void setActiveView(View view) {
		if (mActiveView != null) {
			mActiveView.setSelected(false);
		}
		mActiveView = view;
		if (view != null) {
			view.setSelected(true);
		}
	}

	public Parcelable onSaveDrawerState() {
		Bundle state = new Bundle();
		state.putBoolean(MENU_VISIBLE, isMenuVisible());
		return state;
	}

	public void onRestoreDrawerState(Parcelable state) {
		if (state instanceof Bundle) {
			mMenuDrawer.setVisibility(((Bundle) state).getBoolean(MENU_VISIBLE) ? View.VISIBLE : View.GONE);
		}
	}
}
