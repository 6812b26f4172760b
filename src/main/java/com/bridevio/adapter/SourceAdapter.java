/*
 * Lists rows that each show a logo, a label and an HLVArticleList of articles. mSources and
 * allArticles are read in parallel by position: row pos takes its label from mSources and its
 * keyed entry from allArticles. That key names the logo and holds the article data. A tap on an
 * article comes back here, the row is found from the list's tag, and the tap is passed on to the
 * ArticleListListener.
 */
package com.bridevio.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.helper.HLVArticleList;
import com.bridevio.jnewsph.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.ImageLoader;

public class SourceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	
	Context mContext;
	JSONArray mSources, allArticles;
	LayoutInflater inflater;
	ArticleListListener articleListListener;
	ImageLoader imageLoader;
	ArticleCellsAdapter articleAdapter;
	
	public SourceAdapter(Context context, JSONArray sources, JSONArray articles) {
		mContext = context;
		mSources = sources;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		allArticles = articles;
		imageLoader = new ImageLoader(context, R.drawable.jnews_network_logo);
	}
	
	@Override
	public int getCount() {
		
		// With sources set, the count follows them. Otherwise it follows the article entries, and
		// a null or empty array gives 0 rows.
		int size = 0;
		if(mSources != null) {
			size = mSources.length();
		} else {
			if(allArticles != null && allArticles.length() > 0) {
				size = allArticles.length();
			}
		}
		return size;
	}

	@Override
	public Object getItem(int pos) {
		JSONObject obj = null;
		try {
			if(mSources == null) {
				obj = allArticles.getJSONObject(pos);
			} else {
				obj = mSources.getJSONObject(pos);
			}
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
		
		View v = null;
		
		if(mSources == null && allArticles == null) {

		} else {
			ViewHolder holder;
			if(view == null) {
				v = inflater.inflate(R.layout.adapter_sources, null);
				holder = new ViewHolder();
				holder.sourceImage = (ImageView)v.findViewById(R.id.image_newsSource);
				holder.newsCategoryText = (TextView)v.findViewById(R.id.text_newsCategoryTitle);
				Typeface type = Typeface.createFromAsset(mContext.getAssets(),"optima.ttf");
				holder.newsCategoryText.setTypeface(type);
				holder.articleList = (HLVArticleList)v.findViewById(R.id.list_articles);			
				v.setTag(holder);
			} else {
				v = view;
				holder = (ViewHolder)view.getTag();
			}
			
			try {
				// Rows are filled only from allArticles. Without it, a row keeps its inflated or
				// recycled content.
				if(allArticles != null) {
					String sourceKey = "";
					JSONObject articles = allArticles.getJSONObject(pos);
					Iterator<?> keys = articles.keys();

					// the source key is the last key of the entry
					while(keys.hasNext() ) {
					    sourceKey = (String)keys.next();
					}
					
					articles = allArticles.getJSONObject(pos).getJSONObject(sourceKey);
					
					// Example: a key abc gives the JNEWS_IMAGES_REMOTE_PATH string resource
					// followed by /abc.png.
					String sourceURL = String.format("%s/%s.png", mContext.getString(R.string.JNEWS_IMAGES_REMOTE_PATH), sourceKey);
					
					imageLoader.DisplayImage(sourceURL, holder.sourceImage);
					if(mSources != null) {
						JSONObject object = mSources.getJSONObject(pos);
						holder.newsCategoryText.setText(object.getString("text"));
					} else {
						// Without sources, every row is labelled All.
						holder.newsCategoryText.setText("All");
					}
					// Each bind builds a new cell adapter, and with it a new ImageLoader, for the
					// row's data array.
					articleAdapter = new ArticleCellsAdapter(mContext, articles.getJSONArray("data"));
					holder.articleList.setAdapter(articleAdapter);
					// The row position is stored as text on the list so that onItemClick, which
					// serves every row, can tell which row a tap came from.
					holder.articleList.setTag(Integer.toString(pos));
					holder.articleList.setOnItemClickListener(this);
					articleAdapter = null;
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		return v;
		
	}
    private class ViewHolder {
        ImageView sourceImage;
        TextView newsCategoryText;
        HLVArticleList articleList;
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		if(this.allArticles != null) {
			// The cast holds because this listener is set only on the HLVArticleList views in
			// getView. A tag of "3" parses back to row 3.
			HLVArticleList v = (HLVArticleList)parent;
			String tag = v.getTag().toString();
			int iTag = Integer.parseInt(tag);
			Log.d("TAP ARTICLES", Integer.toString(iTag));
			try {
				String sourceKey = "";
				JSONObject articles = this.allArticles.getJSONObject(iTag);
				Iterator<?> keys = articles.keys();

				while(keys.hasNext() ) {
				    sourceKey = (String)keys.next();
				}
				
				// The key and label are rebuilt the same way getView built them, so the listener
				// gets the values that the row shows.
				String categoryText = "All";
				
				if(this.mSources != null) {
					JSONObject object = this.mSources.getJSONObject(iTag);
					categoryText = object.getString("text");
				}
				articles = this.allArticles.getJSONObject(iTag).getJSONObject(sourceKey);
				if(articleListListener != null) {
					// position is the article's index within the row's data array. With no
					// listener set, the tap does nothing.
					articleListListener.onArticleSelected(view, articles.getJSONArray("data"), sourceKey, categoryText, position);
				}
				
			} catch(JSONException e) {
			    e.printStackTrace();
			}
		}
	}
	public void setOnArticleListListener(ArticleListListener articleListListener) {
		this.articleListListener = articleListListener;
	}
	
	

	public interface ArticleListListener {
		/**
		 * Receives the tapped cell, the row's article array, its source key, its label and the
		 * tapped article's index.
		 */
		public void onArticleSelected(View view, JSONArray articles, String sourceKey, String categoryText, int pos);
	}
}
