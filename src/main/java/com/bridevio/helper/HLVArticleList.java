/*
 * A horizontal list view subclass with only the constructor that layout XML inflation calls.
 */
package com.bridevio.helper;

import android.content.Context;
import android.util.AttributeSet;

import com.devsmart.android.ui.HorizontalListView;

public class HLVArticleList extends HorizontalListView { 
	public HLVArticleList(Context context, AttributeSet attrs){
		 super(context, attrs);
    } 
}
