/*
 * Feeds a view pager one page per element of a JSON array of articles. Each ArticleFragment
 * carries its article as JSON text in its arguments, and onCreateView parses that text back to
 * fill the text views, load the image and keep the link for the web button. All fragments share
 * the image loader through a static field that the constructor and newInstance write, and every
 * page sizes its image from its parent's width once layout has run.
 */
package com.bridevio.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.bridevio.jnewsph.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.ImageLoader;

public class ArticleAdapter extends FragmentPagerAdapter {

	JSONArray articles;
	FragmentManager fm;
	ImageLoader imageLoader;
	
	public ArticleAdapter(FragmentManager fm, JSONArray articles, ImageLoader imageLoader) {
		super(fm);
		this.fm = fm;
		this.articles = articles;
		this.imageLoader = imageLoader;
		// Set before any page's view is built, restored pages included.
		ArticleFragment.mImageLoader = imageLoader;
	}

	@Override
	public Fragment getItem(int pos) {
		// The pager calls this only for positions whose fragment the FragmentManager does not
		// already hold, and the article is copied out as a string at that moment.
		return ArticleFragment.newInstance(pos, this.articles, this.imageLoader);
	}
	@Override
	public int getCount() {
		// The page count follows the array length, so an empty array gives no pages.
		return this.articles.length();
	}
	
	public static class ArticleFragment extends SherlockFragment implements View.OnClickListener {
        
        /**
         * For an index past the end, optString yields an empty string; parsing that throws in
         * onCreateView, and the page stays blank.
         */
        static ArticleFragment newInstance(int num, JSONArray articles, ImageLoader imageLoader) {
            ArticleFragment f = new ArticleFragment();
            mImageLoader = imageLoader; 
            Bundle args = new Bundle();
            // The article's JSON text survives in the arguments, so a restored fragment shows its
            // own article.
            args.putString("article", articles.optString(num));
            f.setArguments(args);
            return f;
        }

        /**
         * Shows the title, author, date, image and description of the article
         * at this fragment's position.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.adapter_article, container, false);
            
            TextView title = (TextView) v.findViewById(R.id.article_title);
            // The font is loaded from assets each time a view is created and is applied to all
            // four text views.
            Typeface type = Typeface.createFromAsset(getSherlockActivity().getAssets(),"optima.ttf");
    		title.setTypeface(type);
    		
    		TextView author = (TextView) v.findViewById(R.id.article_author);
    		author.setTypeface(type);
    		
    		TextView pubdate = (TextView) v.findViewById(R.id.article_pubdate);
    		pubdate.setTypeface(type);
    		
            final ImageView image = (ImageView) v.findViewById(R.id.article_image);
            
            TextView description = (TextView) v.findViewById(R.id.article_description);
            description.setTypeface(type);
            
            Button btnViewOnWeb = (Button) v.findViewById(R.id.btn_view_on_web);
            btnViewOnWeb.setOnClickListener(this);

            try {
            	JSONObject article = new JSONObject(getArguments().getString("article"));
            	title.setText(StringEscapeUtils.unescapeHtml4(article.optString("title")));
            	// The size depends on the parent's width, which is still 0 here, so the work waits
            	// for a global layout pass.
            	final View imageContainer = (View)image.getParent(); 
            	final ViewTreeObserver observer= imageContainer.getViewTreeObserver();
            	observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
				          // Example: a 400 px parent gives width 360 and height (int)(360*0.66) =
				          // 237.
				          int width=imageContainer.getWidth()-40; 
				          // New params lay the window out again, and so call this listener again: they
				          // are set only when the width changes.
				          if (image.getLayoutParams().width == width) return;
				          int height=(int)(width*0.66);
				          LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height); 
				          // Margins are left 20, top 20, right 10 and bottom 10. Because these are
				          // LinearLayout params, the image's parent must be a LinearLayout.
				          param.setMargins(20, 20, 10, 10);
				          image.setLayoutParams(param); 
					}
            	});
            	author.setText(StringEscapeUtils.unescapeHtml4(article.optString("creator")));
            	pubdate.setText(StringEscapeUtils.unescapeHtml4(article.optString("pubdate")));
            	// Any run of newlines becomes one blank line, so "a\nb" and "a\n\n\nb" both become
            	// "a\n\nb". Edges are trimmed before entities are decoded.
            	String desc = StringEscapeUtils.unescapeHtml4(article.optString("description").replaceAll("\n+", "\n\n").trim());
            	description.setText(desc);
            	// A missing field shows empty and leaves the rest, the link included, in place.
            	mImageLoader.DisplayImage(article.optString("image"), image);
            	// getString throws on a missing link, but as the last step it leaves every view
            	// already filled.
            	currentLink = article.getString("link");
            } catch(JSONException e) {
            	e.printStackTrace();
            }
            
            return v;
        }
        
        @Override
		public void onClick(View v) {
			// Hands the saved link to whichever activity views that URI.
			Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(currentLink));
            startActivity(i);
		}

        /**
         * Set in onCreateView and read when the web button is tapped.
         */
        String currentLink;
		static ImageLoader mImageLoader;
    }

}
