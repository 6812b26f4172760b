/*
 * Displays search results for a keyword in the layout's NewsFragment and registers itself as that
 * fragment's article listener and finished listener. The keyword comes from the saved state after
 * recreation or from the launching intent's "keyword" extra, and each onCreate starts a fresh
 * search. A loader overlay stays visible until the fragment reports completion, and tapping an
 * article opens ArticlesActivity with the result list.
 */
package com.bridevio.jnewsph;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.bridevio.adapter.SourceAdapter;

import org.json.JSONArray;

public class SearchActivity extends SherlockFragmentActivity implements SourceAdapter.ArticleListListener, NewsFragment.NewsFragmentListener {

	NewsFragment mNewsFragment;
	String keyWord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(false);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_bg_no_logo));
		mActionBar.setTitle(getString(R.string.app_header));

		Intent intent = getIntent();

		mNewsFragment = (NewsFragment) getSupportFragmentManager().findFragmentById(R.id.frag_news);
		mNewsFragment.setArticleListener(this);

		if(savedInstanceState != null)
			keyWord = savedInstanceState.getString("keyWord");
		else
			keyWord = intent.getStringExtra("keyword");

		// The load runs asynchronously and reports back later on the main thread, so registering
		// the listener just after still catches its completion.
		mNewsFragment.loadNews(keyWord);
		mNewsFragment.setNewsFragmentListener(this);
		
		TextView textCategoryTitle = (TextView)findViewById(R.id.text_categoryTitle);
		// E.g. keyword "typhoon" shows SEARCH: TYPHOON.
		textCategoryTitle.setText(String.format("SEARCH: %s", keyWord.toUpperCase()));
		
		RelativeLayout rlLoader = (RelativeLayout)findViewById(R.id.rl_loader);
		rlLoader.setVisibility(View.VISIBLE);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// The up button goes through onBackPressed so the pending fetch is cancelled too.
			onBackPressed();

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Cancelling first keeps a late result from reaching displayNews after the screen is left.
		mNewsFragment.cancelUpdate();
		super.onBackPressed();
	}

	@Override
	public void onArticleSelected(View view, JSONArray data, String source, String categoryText, int index){
		Intent intent = new Intent(this, ArticlesActivity.class);
		// The list travels as a JSON string because intent extras cannot hold a JSONArray; index
		// picks the tapped article.
		intent.putExtra("articlelist", data.toString());
		intent.putExtra("categoryText", categoryText);
		intent.putExtra("source", source);
		intent.putExtra("index", index);
		startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate starts the search again from the saved keyword.
		outState.putString("keyWord", keyWord);
	}

	@Override
	public void onFinishedCollectingData() {
		RelativeLayout rlLoader = (RelativeLayout)findViewById(R.id.rl_loader);
		// INVISIBLE hides the overlay but keeps its space in the layout.
		rlLoader.setVisibility(View.INVISIBLE);
	}


}
