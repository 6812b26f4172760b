/*
 * Builds the side menu from a JSON object fetched in the background. It reuses a copy saved in
 * preferences under the menu URL when the lookup returns one. Each top-level key, taken in reverse
 * iteration order, becomes a CategoryItem header followed by its entries: NewsMenuItem for "news"
 * and RadioMenuItem for "radio". Radio entries are also collected in a static list. Once the list
 * is shown, the listener is told of an initial selection, and each later click reports the entry
 * and its position.
 */
package com.bridevio.jnewsph;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.bridevio.adapter.CategoryItem;
import com.bridevio.adapter.MenuAdapter;
import com.bridevio.adapter.NewsMenuItem;
import com.bridevio.adapter.RadioMenuItem;
import com.bridevio.helper.Http;
import com.bridevio.helper.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeftMenuFragment extends SherlockListFragment implements
		OnItemClickListener {

	ArrayList<Object> mMenus;
	LeftMenuListener mLeftMenuListener;

	/**
	 * Position 0 holds the first section header, so the default 1 is the first entry under it.
	 */
	int selectedIndex = 1;
	/**
	 * This list is static and rebuilt on each display, so every instance sees the latest radio
	 * entries.
	 */
	public static ArrayList<RadioMenuItem> radioItemList;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FetchMenu fetchMenu = new FetchMenu();
		fetchMenu.execute();
	}

	/**
	 * Only records the index; it takes effect, after clamping, the next time displayMenu runs.
	 */
	public void loadMenu(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	private void displayMenu(JSONObject menus) {
		try {
			Iterator<?> keys = menus.keys();
			mMenus = new ArrayList<Object>();
			JSONObject obj = null;
			ArrayList<String> menuKeys = new ArrayList<String>();

			while (keys.hasNext()) {
				menuKeys.add((String) keys.next());
			}
			int radioId = 0;
			if (radioItemList == null) {
				radioItemList = new ArrayList<RadioMenuItem>();
			}
			radioItemList.clear();

			Collections.reverse(menuKeys);

			for (String key : menuKeys) {
				obj = menus.getJSONObject(key);
				CategoryItem category = new CategoryItem(obj.getString("text"));
				mMenus.add(category);
				JSONArray items = obj.getJSONArray("data");

				for (int i = 0; i < items.length(); ++i) {
					JSONObject o = items.getJSONObject(i);
					// Keys other than news and radio add only their header.
					if (key.equalsIgnoreCase("news")) {
						Log.d("HEHEdada", o.toString());

						NewsMenuItem newsMenu = new NewsMenuItem(
								o.getString("text"), o.getString("value"),
								o.getJSONArray("data"));
						mMenus.add(newsMenu);

					} else if (key.equalsIgnoreCase("radio")) {
						// Ids follow radio order, so each id equals the station's index in
						// radioItemList: three stations get 0, 1 and 2.
						RadioMenuItem radioMenu = new RadioMenuItem(
								o.getString("name"), o.getString("description"),
								o.getString("image"), o.getString("stream"),
								radioId);
						mMenus.add(radioMenu);
						radioItemList.add(radioMenu);
						radioId++;
					}
				}

			}

			MenuAdapter menuAdapter = new MenuAdapter(getSherlockActivity(), mMenus);
			// Header or out-of-range choices fall back to 1: with six entries, 0 or 6 becomes 1,
			// while 5 stays 5.
			this.selectedIndex = (selectedIndex > 0 && selectedIndex < mMenus
					.size()) ? selectedIndex : 1;

			if (mLeftMenuListener != null) {
				// This selection is made in code, so no view exists: the target is null and the
				// flag marks the selection as initial.
				mLeftMenuListener.onMenuSelected(null,
						mMenus.get(this.selectedIndex), true, this.selectedIndex);
			}

			getListView().setBackgroundColor(getResources().getColor(android.R.color.background_dark));
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			setListAdapter(menuAdapter);
			getListView().setOnItemClickListener(this);
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private class FetchMenu extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {

			try {
				String jsonContent = null;
				String url = getString(R.string.JNEWS_MENU_API);

				// A non-null result means the saved copy is used; null sends the task to the
				// network.
				jsonContent = Utils.loadStringFromPreference(getActivity(),
						url, 86400);

				Log.d("GO ", "NULL IS NULL");
				if (jsonContent == null) {
					Log.d("NULL ", "NULL IS NULL");
					if (Utils.isNetworkAvailable(getActivity())) {
						jsonContent = Http.URLgetContentToString(url);
						// An empty download skips parsing, and the text is saved only after it
						// parses as a JSON object.
						if (jsonContent.length() > 0) {
							JSONObject jsonObj = new JSONObject(jsonContent);
							if (jsonObj != null) {
								Utils.saveStringToPreference(getActivity(),
										url, jsonContent);
								return jsonObj;
							}
						}
					}
				} else {
					jsonContent = Utils.loadStringFromPreference(getActivity(),
							url, 0);

					JSONObject jsonObj = new JSONObject(jsonContent);
					if (jsonContent.length() > 0) {
						if (jsonObj != null) {
							return jsonObj;
						}
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Null covers no network, an empty download or any exception, and in each case the
			// list is left unchanged.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Runs on the UI thread, which displayMenu needs because it touches the list view.
			if (result != null) {
				displayMenu(result);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position,
			long itemId) {
		if (mLeftMenuListener != null) {
			try {
				// Click positions line up with mMenus, which also holds the headers.
				mLeftMenuListener.onMenuSelected(view,
						mMenus.get(position), false, position);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void setOnLeftMenuListener(LeftMenuListener listener) {
		this.mLeftMenuListener = listener;
	}

	public interface LeftMenuListener {
		public void onMenuSelected(View target, Object menu,
				boolean isInitialSelection, int position);
	}
}
