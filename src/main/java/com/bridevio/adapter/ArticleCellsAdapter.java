/*
 * Turns a JSON array of article objects into list cells that show each article's image and title.
 * Cell views are recycled through a ViewHolder kept in each view's tag, and each adapter owns one
 * ImageLoader built with a default drawable.
 */
package com.bridevio.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.jnewsph.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.ImageLoader;

public class ArticleCellsAdapter extends BaseAdapter {

	JSONArray articles;
	LayoutInflater inflater;
	Context context;
	ImageLoader imageLoader;
	
	public ArticleCellsAdapter(Context context, JSONArray articles) {
		this.context = context;
		this.articles = articles;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This drawable goes to the loader that serves every cell's image.
        this.imageLoader=new ImageLoader(context, R.drawable.icon_default);  
	}
	
	@Override
	public int getCount() {
		return this.articles.length();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the JSONObject at pos, or null when the entry is not an object or pos is out of
		// range, since getJSONObject throws in both cases.
		JSONObject obj = null;
		try {
			obj = this.articles.getJSONObject(pos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		ViewHolder holder;
		
		// Only a fresh cell is inflated and gets its font loaded. A recycled cell reuses the
		// holder from its tag and only receives new content.
		if(view == null) {
			view = this.inflater.inflate(R.layout.adapter_article_cell, null);
			holder = new ViewHolder();
			holder.title = (TextView)view.findViewById(R.id.article_cell_title);
			Typeface type = Typeface.createFromAsset(this.context.getAssets(),"optima.ttf");
			holder.title.setTypeface(type);
			holder.image = (ImageView)view.findViewById(R.id.article_cell_image);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		try {
			JSONObject object = this.articles.getJSONObject(pos);
			// A missing "image" key shows the default icon and still sets the title.
			this.imageLoader.DisplayImage(object.optString("image"), holder.image);
			// The title is HTML-unescaped, so "&amp;" shows as "&".
			holder.title.setText(StringEscapeUtils.unescapeHtml4(object.getString("title")));
			
			
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return view;
		
		
	}
	
	private class ViewHolder {
        TextView title;
        ImageView image;
    }

}
