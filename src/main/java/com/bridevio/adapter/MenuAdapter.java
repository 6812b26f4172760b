/*
 * Shows a menu that mixes section headers (CategoryItem) with rows for NewsMenuItem and
 * RadioMenuItem entries, all held in one list of Objects. getView picks a layout from the item's
 * type and sets its text in the asset font.
 */
package com.bridevio.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridevio.jnewsph.R;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
	
	Context mContext;
	
	LayoutInflater inflater;
	
	ArrayList<Object> mMenus;
	
	public MenuAdapter(Context context, ArrayList<Object> data) {
		try {
			Log.d("MENU ARE", data.toString());
			mContext = context;
			mMenus = data;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		} catch(Exception e) {
			
		}
	}
	
	@Override
	public int getCount() {
		int size = mMenus.size();
		Log.d("SIZE IS ", Integer.toString(size));
		return size;
	}

	@Override
	public Object getItem(int pos) {
		// An index out of range is caught and gives null.
		Object obj = null;
		try {
			obj = mMenus.get(pos);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return obj;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		
		// The recycled view is ignored and a new one is inflated on each call, so a header view is
		// never reused for a row or the other way round.
		View v = null;
		
		Object obj = mMenus.get(pos);
		if(obj instanceof CategoryItem) {
			CategoryItem c = (CategoryItem)obj;
			Log.d("OBJ", c.name);
			v = inflater.inflate(R.layout.layout_table_header, null);
	    	
	    	TextView header = (TextView)v.findViewById(R.id.header_name);
	    	
	        Typeface type = Typeface.createFromAsset(mContext.getAssets(),"optima.ttf");
	        header.setTypeface(type);
	        header.setText(c.name);
		} else if(obj instanceof NewsMenuItem || obj instanceof RadioMenuItem) {
			v = inflater.inflate(R.layout.menu_row, null);
			TextView menu_name = (TextView)v.findViewById(R.id.menu_name);
			Typeface type = Typeface.createFromAsset(mContext.getAssets(),"optima.ttf");
			menu_name.setTypeface(type);
			
			if(obj instanceof NewsMenuItem) {
				NewsMenuItem m = (NewsMenuItem)obj;
				menu_name.setText(m.text);
			} else {
				RadioMenuItem m = (RadioMenuItem)obj;
				menu_name.setText(m.name);
			}
			
		}
		
		return v;
	}

}
