/*
 * Stand-in for MenuDrawer 1.x's drawer view, which no registry serves: it holds the menu view.
 */
package net.simonvt.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class MenuDrawer extends FrameLayout {

	public MenuDrawer(Context context) {
		super(context);
	}

	/** The menu's width in pixels. */
	public void setMenuSize(int size) {
		getLayoutParams().width = size;
		requestLayout();
	}
}
