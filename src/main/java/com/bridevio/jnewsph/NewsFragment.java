/*
 * Shows a pull-to-refresh list of news articles fetched as a JSON array, either for a menu item's
 * sources and category or for a search keyword. Each loadNews builds the request URL into api and
 * starts an AsyncTask that fetches off the main thread and caches non-empty responses in
 * preferences keyed by that URL. Both tasks pass their result to displayNews on the main thread,
 * which swaps in a SourceAdapter, notifies the listener and stops the spinner. A pull gesture
 * reruns the last URL through the cache-bypassing task.
 */
package com.bridevio.jnewsph;

import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.bridevio.adapter.NewsMenuItem;
import com.bridevio.adapter.SourceAdapter;
import com.bridevio.helper.Http;
import com.bridevio.helper.Utils;

import extras.listfragment.PullToRefreshListFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends PullToRefreshListFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Last request URL; forceLoad reruns it, and both tasks use it as the preference cache key.
	 */
	private String api;

	/**
	 * Called after each delivered result, with or without articles, so a host can hide its own
	 * loading view.
	 */
	public interface NewsFragmentListener {
		public void onFinishedCollectingData();
	}
	
	SourceAdapter.ArticleListListener articleListener;
	/**
	 * Source entries of the current menu item; displayNews passes them to the adapter unless
	 * isSearch is set.
	 */
	JSONArray sources;
	FragmentTransaction transaction;
	NewsUpdater newsUpdater;
	ForceNewsUpdater forceNewsUpdater;
	NewsFragmentListener newsFragmentListener;
	boolean isSearch;

	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Pull gestures reach onRefresh, which starts forceLoad.
		getPullToRefreshListView().setOnRefreshListener(this);
		getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
	}


	/**
	 * cancel(false) lets a running fetch finish, but AsyncTask then skips onPostExecute, so
	 * displayNews is not called for that task.
	 */
	public void cancelUpdate(){
		if(newsUpdater != null)
			newsUpdater.cancel(false);
		if(forceNewsUpdater != null)
			forceNewsUpdater.cancel(false);
	}


	/**
	 * A load still running when the state is saved goes on, so coming back shows it; it is
	 * cancelled with the fragment.
	 */
	@Override
	public void onDestroy() {
		cancelUpdate();
		super.onDestroy();
	}

	public void setArticleListener(SourceAdapter.ArticleListListener listener){
		articleListener = listener;
	}

	public void loadNews(String searchKey){
		// Makes displayNews build its adapter without sources.
		isSearch = true;
		if(getPullToRefreshListView().isRefreshing())
			getPullToRefreshListView().onRefreshComplete();
		// The keyword is URL-encoded, e.g. "red cross" becomes searchkey=red%20cross.
		api = String.format("%s?searchkey=%s", getString(R.string.JNEWS_NEWS_API), Uri.encode(searchKey));
		// Clears the old results while the new search loads.
		setListAdapter(null);
		newsUpdater = new NewsUpdater();
		newsUpdater.execute(api);
	}

	public void loadNews(NewsMenuItem object){

		try {
			isSearch = false;

			if(getPullToRefreshListView().isRefreshing())
				getPullToRefreshListView().onRefreshComplete();

			sources = object.getData();
			String catValue = object.getValue();

			StringBuilder qSource = new StringBuilder();
			int iData = sources.length();
			// Joins the source names with a trailing pipe: sources "a" and "b" give source=a|b|.
			for (int i = 0; i < iData; ++i) {
				JSONObject newsSource = sources.getJSONObject(i);
				qSource.append(String.format("%s|", newsSource.getString("source")));
			}

			api = String.format("%s?source=%s&category=%s", getString(R.string.JNEWS_NEWS_API), qSource.toString(), catValue);

			// An adapter with no articles shows an empty list until displayNews replaces it.
			SourceAdapter adapter = new SourceAdapter(getActivity(), null, null);
			setListAdapter(adapter);
			newsUpdater = new NewsUpdater();
			newsUpdater.execute(api);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public void forceLoad() {
		
		// Offline, only the spinner started by the pull is stopped and the list keeps its current
		// data.
		if(Utils.isNetworkAvailable(getActivity())) {
			isSearch = false;
			forceNewsUpdater = new ForceNewsUpdater();
			forceNewsUpdater.execute(api);
		} else
			getPullToRefreshListView().onRefreshComplete();

	}

	public void displayNews(JSONArray articles){

		// Null stands for offline, empty, unparseable or failed fetches; the previous adapter
		// stays and a toast is shown.
		if(articles != null && articles.length() > 0){
			SourceAdapter adapter = new SourceAdapter(getActivity(), isSearch ? null : sources, articles);
			adapter.setOnArticleListListener(articleListener);
			setListAdapter(adapter);
		}else
			Toast.makeText(getSherlockActivity(), "No Result Found", Toast.LENGTH_LONG).show();
		
		// Runs for results and for empty ones alike, so the host hears back either way.
		if(newsFragmentListener != null)
			newsFragmentListener.onFinishedCollectingData();
		
		hideLoader();
	}

	private void showLoader() {
		getPullToRefreshListView().setRefreshing(true);
	}

	private void hideLoader() {
		if(getPullToRefreshListView().isRefreshing())
			getPullToRefreshListView().onRefreshComplete();
	}


	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		forceLoad();
	}


	/** Fetches the news from the network, bypassing the cache. */
	private class ForceNewsUpdater extends AsyncTask<String, Integer, JSONArray>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			try {
				
				Log.d("START FORCE", params[0]);

				// The cache is not read here, and only a non-empty array is saved, so an empty
				// reply never replaces a cached one.
				if(Utils.isNetworkAvailable(getActivity())) {
					publishProgress();
					String response = Http.URLgetContentToString(params[0]);
					if(response.length() > 0){
						JSONArray jsonArray = new JSONArray(response);
						if(jsonArray.length() > 0){
							Utils.saveStringToPreference(getActivity(), params[0], response);
							return jsonArray;
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			Log.d("FINISHED", "DONE FORCE");
			displayNews(result);
		}

	}
	
	/** Loads the news from the cache if fresh enough, otherwise from the network or any stale cache when offline. */
	private class NewsUpdater extends AsyncTask<String, Integer, JSONArray>{

		@Override
		protected JSONArray doInBackground(String... params) {
			try {
				// Passes 43200 as the freshness limit for the cached entry; null means nothing
				// fresh enough is stored.
				String response = Utils.loadStringFromPreference(getActivity(), params[0], 43200);
				
				Log.d("NEWS ", "SEARCH");

				if(response == null){
					if(Utils.isNetworkAvailable(getActivity())) {
						publishProgress();
						response = Http.URLgetContentToString(params[0]);
						if(response.length() > 0){
							JSONArray jsonArray = new JSONArray(response);
							if(jsonArray.length() > 0){
								Utils.saveStringToPreference(getActivity(), params[0], response);
								return jsonArray;
							}
						}
					}else{
						// Offline, the entry is read again with a limit of 0 so a stale one can
						// still be shown.
						response = Utils.loadStringFromPreference(getActivity(), params[0], 0);
						if(response != null){
							JSONArray jsonArray = new JSONArray(response);
							if(jsonArray.length() > 0)
								return jsonArray;
							else
								return null;
						}else
							return null;
					}
				}else{
					// A fresh but empty cached string falls through to null.
					if(response.length() > 0)
						return new JSONArray(response);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			displayNews(result);
		}

	}

	public void setNewsFragmentListener(NewsFragmentListener listener) {
		newsFragmentListener = listener;
	}
	
}
