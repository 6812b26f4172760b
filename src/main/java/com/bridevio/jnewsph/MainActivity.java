/*
 * Hosts a news reader and an internet radio player inside a sliding left menu. Left menu
 * selections arrive in onMenuSelected: a news item shows a loader and loads into the news
 * fragment, and a radio item shows the player bar and starts streaming. Radio playback runs from
 * playRadio to start, which picks a player by the stream's scheme. Player callbacks post their UI
 * changes through uiHandler to re-enable the controls and post or cancel the notification.
 * currentRadioItem, the player fields and mustEnableDueToPressingPlayButton are shared by the
 * click handlers, start/stop and those callbacks. Back first closes the drawer, otherwise asks for
 * confirmation before finishing.
 */
package com.bridevio.jnewsph;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bridevio.adapter.CategoryItem;
import com.bridevio.adapter.NewsMenuItem;
import com.bridevio.adapter.RadioMenuItem;
import com.bridevio.adapter.SourceAdapter;
import com.bridevio.helper.Utils;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacplayer.AACFileChunkPlayer;
import com.spoledge.aacplayer.AACPlayer;
import com.spoledge.aacplayer.ArrayAACPlayer;
import com.spoledge.aacplayer.ArrayDecoder;
import com.spoledge.aacplayer.PlayerCallback;

import net.simonvt.widget.MenuDrawerManager;

import org.json.JSONArray;

/**
 * Implements the menu, article, news, search and button listener interfaces plus two
 * PlayerCallback interfaces, one from the aacplayer package and one from aacdecoder, so the
 * fragments, widgets and both player kinds all report to this one activity.
 */
@SuppressLint("DefaultLocale") public class MainActivity extends SherlockFragmentActivity implements
		SearchView.OnQueryTextListener, LeftMenuFragment.LeftMenuListener,
		SourceAdapter.ArticleListListener, NewsFragment.NewsFragmentListener,
		CompoundButton.OnCheckedChangeListener, android.view.View.OnClickListener,
		PlayerCallback, com.spoledge.aacdecoder.PlayerCallback {

	// Keys saved for different lifecycle events
	private static final String STATE_MENUDRAWER = MainActivity.class.getName()
			+ ".menuDrawer";
	/**
	 * Saved in onSaveInstanceState and restored in onRestoreInstanceState under STATE_MENUDRAWER.
	 */
	private MenuDrawerManager mMenuDrawer;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Position of the last selected news menu item. It is saved as LAST_CATEGORY_INDEX and passed
	 * to loadMenu when the activity is recreated.
	 */
	private int currentObjectIndex;
	/**
	 * One shared id, so initNotification replaces the previous notification and cancelNotification
	 * removes that same one.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NewsFragment mNewsFragment;
	/**
	 * Station now selected, or null until the first one is chosen. onMenuSelected compares it by
	 * reference to avoid restarting the same station, and the next, previous and play buttons read
	 * it.
	 */
	RadioMenuItem currentRadioItem;
	/**
	 * start assigns either aacPlayer or aacMp3Player, and stop nulls all three; the play button
	 * treats a non-null aacPlayer or aacMp3Player as playing.
	 */
	private AACFileChunkPlayer aacFileChunkPlayer;
	private AACPlayer aacPlayer;
	private MultiPlayer aacMp3Player;
	private ImageButton btnNext, btnPrev;
	ToggleButton btnPlay;
	ProgressBar pbPlay;
	/**
	 * Set when the play button is pressed; playerStarted and playerStopped clear it after
	 * re-enabling the button.
	 */
	boolean mustEnableDueToPressingPlayButton = false;

	/**
	 * Created on the main thread in onCreate; the player callbacks post Runnables to it so view
	 * changes run on that thread.
	 */
	private android.os.Handler uiHandler; // UI handler
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 1: menu is dragged with the whole window
		mMenuDrawer = new MenuDrawerManager(this, 1);
		mMenuDrawer.setContentView(R.layout.activity_main);
		mMenuDrawer.setMenuView(R.layout.left_menu);
		
		
		  // Tablets get a wider menu, set to 480.
		  if(Utils.isTablet(this)){
			  mMenuDrawer.getMenuDrawer().setMenuSize(480);
		  }
		
		pbPlay = (ProgressBar) findViewById(R.id.progress_play);
	

		// The menu fragment comes from the layout and gets this activity as its listener before
		// loadMenu is called below.
		LeftMenuFragment menu = (LeftMenuFragment) getSupportFragmentManager()
				.findFragmentById(R.id.leftmenu);
		menu.setOnLeftMenuListener(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.nav_bg_no_logo));
		actionBar.setTitle(getString(R.string.app_header));

		mNewsFragment = (NewsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.frag_news);
		mNewsFragment.setArticleListener(this);
		mNewsFragment.setNewsFragmentListener(this);

		btnPlay = (ToggleButton) findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(this);

		btnNext = (ImageButton) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		btnNext.setEnabled(true);

		btnPrev = (ImageButton) findViewById(R.id.btn_prev);
		btnPrev.setOnClickListener(this);
		btnPrev.setEnabled(true);

		ImageButton btnSpeaker = (ImageButton) findViewById(R.id.btn_speaker);
		btnSpeaker.setOnClickListener(this);

		ImageButton btnPlayerClose = (ImageButton) findViewById(R.id.btn_close_player);
		btnPlayerClose.setOnClickListener(this);

		// After recreation the menu reloads at the saved category index; a fresh start loads
		// position 0.
		if (savedInstanceState != null) {
			int lastObject = savedInstanceState.getInt("LAST_CATEGORY_INDEX");
			menu.loadMenu(lastObject);
		} else {
			menu.loadMenu(0);
		}

		uiHandler = new Handler();

	}

	@Override protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		mMenuDrawer.onRestoreDrawerState(inState
				.getParcelable(STATE_MENUDRAWER));

	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_MENUDRAWER,
				mMenuDrawer.onSaveDrawerState());
		// Only the category index is stored here; the drawer state is stored under its own key
		// just above.
		outState.putInt("LAST_CATEGORY_INDEX", currentObjectIndex);

	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);
		SearchView searchView = new SearchView(getSupportActionBar()
				.getThemedContext());
		searchView.setId(1);
		searchView.setOnQueryTextListener(this);

		// The search field is an action view that expands from the icon and collapses again.
		menu.add("Search").setIcon(R.drawable.abs__ic_search)
				.setActionView(searchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}

	/**
	 * Home toggles the drawer, contact opens an email chooser, feedback opens this package's store
	 * page; every item still reaches the superclass handler.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			mMenuDrawer.toggleMenu();
			break;

		case R.id.menu_contactus:
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL,
					new String[] { getString(R.string.CONTACT_US_EMAIL) });
			i.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.CONTACT_US_SUBJECT));
			i.putExtra(Intent.EXTRA_TEXT, "");
			try {
				startActivity(Intent.createChooser(i, "Send Us an Email"));
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.menu_sendfeedback:
			// Builds the store link from getPackageName, so it points at whatever package this
			// build has.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.COUDNT_LAUNCH_MARKET, Toast.LENGTH_LONG).show();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back only closes the drawer when it is open or opening; otherwise it shows the exit
	 * confirmation instead of finishing at once.
	 */
	@Override public void onBackPressed() {
		final int drawerState = mMenuDrawer.getDrawerState();
		// 4: drawer opening
		if (drawerState == MenuDrawerManager.STATE_OPEN
				|| drawerState == 4) {
			mMenuDrawer.closeMenu();
			return;
		}

		showDialogExit();
	}

	@Override protected void onDestroy() {
		// Clears the cache, stops any running player and removes the playing notification before
		// the superclass tears down.
		Utils.clearCache(this);
		stop();
		cancelNotification();
		super.onDestroy();
	}

	// /===========================================================
	// SearchView OnQueryTextListener
	// ===========================================================
	@Override public boolean onQueryTextSubmit(String query) {
		// Passes the submitted text to SearchActivity under the "keyword" extra.
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("keyword", query);
		startActivity(intent);
		return false;
	}

	@Override public boolean onQueryTextChange(String newText) {

		return false;
	}

	// ===========================================================
	// Custom Listeners (used for communication between fragments/activities)
	// ===========================================================

	@Override public void onMenuSelected(View view, Object object,
			boolean initialLoad, int position) {


		// Any exception during a selection is caught and printed, so a failed selection leaves the
		// activity running.
		try {
			if (!(object instanceof CategoryItem)) {
				// Items other than categories mark their view active and close the drawer, except
				// on the initial load, when the drawer is left as it is.
				if (!initialLoad) {
					mMenuDrawer.setActiveView(view);
					mMenuDrawer.closeMenu();
				}
			}

			if (object instanceof NewsMenuItem) {

				NewsMenuItem newsMenuItem = (NewsMenuItem) object;
				// Only news selections update the saved index, so recreation restores the last
				// news category, not the station.
				currentObjectIndex = position;
				
				RelativeLayout rl_Loader =  (RelativeLayout) findViewById(R.id.rl_loader);
				rl_Loader.setVisibility(View.VISIBLE);
							
				mNewsFragment.loadNews(newsMenuItem);
				TextView textCategoryTitle = (TextView) findViewById(R.id.text_categoryTitle);

				textCategoryTitle.setText(newsMenuItem.getText().toUpperCase());
								
			} else if (object instanceof RadioMenuItem) {
				RadioMenuItem item = (RadioMenuItem) object;

				RelativeLayout rlRadio = (RelativeLayout) findViewById(R.id.rl_player);
				rlRadio.setVisibility(View.VISIBLE);

				// Play it
				if (currentRadioItem != item) {
					cancelNotification();
					playRadio(item);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void playRadio(RadioMenuItem item) {

		// Controls stay disabled and the spinner visible until playerStarted or playerException
		// re-enables them on the UI thread, or start finds no network.
		pbPlay.setVisibility(View.VISIBLE);
		btnPlay.setEnabled(false);
		btnPlay.setChecked(true);
		btnNext.setEnabled(false);
		btnPrev.setEnabled(false);

		TextView txt_station_name = (TextView) findViewById(R.id.txt_station_name);
		txt_station_name.setText(item.getName());
		// The font is loaded from assets on every station change.
		Typeface type = Typeface.createFromAsset(getAssets(), "optima.ttf");
		txt_station_name.setTypeface(type);

		// Must be set before start, which reads this item's stream URL.
		currentRadioItem = item;
		start();
	}

	@Override public void onArticleSelected(View v, JSONArray jsArticles,
			String sourceName, String sectionName, int index) {
		Log.d("Articles ", sourceName);
		Intent intent = new Intent(MainActivity.this, ArticlesActivity.class);
		// The whole article list goes as a JSON string together with the tapped index, so
		// ArticlesActivity gets the full list and the starting position.
		intent.putExtra("articlelist", jsArticles.toString());
		intent.putExtra("categoryText", sectionName);
		intent.putExtra("source", sourceName);
		intent.putExtra("index", index);
		startActivity(intent);
	}

	// ===========================================================

	void showDialogExit() {
		// The dialog's buttons call doPositiveClick or doNegativeClick on this activity.
		DialogFragment newFragment = MyAlertDialogFragment
				.newInstance(R.string.confirm_exit);
		newFragment.setStyle(DialogFragment.STYLE_NORMAL,
				R.style.Theme_Sherlock_Dialog);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}

	public void doPositiveClick() {
		// Stops the news fragment's update before finishing; onDestroy then stops playback and
		// removes the notification.
		mNewsFragment.cancelUpdate();
		this.finish();

		Log.i("FragmentAlertDialog", "Positive click!");
	}

	public void doNegativeClick() {
		Log.i("FragmentAlertDialog", "Negative click!");
	}

	@Override public void onFinishedCollectingData() {
		// Hides the loader that onMenuSelected shows for a news selection.
		RelativeLayout rl_Loader =  (RelativeLayout) findViewById(R.id.rl_loader);
		rl_Loader.setVisibility(View.GONE);
	}

	@Override public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {

		try {

			Log.d("CHECK IS ", Boolean.toString(isChecked));

			// Only logs the new state; the btn_play case takes no action.
			switch (buttonView.getId()) {

			case R.id.btn_play:

				break;

			}
		} catch (Exception ex) {

		}

	}

	public static class MyAlertDialogFragment extends SherlockDialogFragment {

		/**
		 * The title resource id is kept in the fragment arguments, which is where onCreateDialog
		 * reads it back from.
		 */
		public static MyAlertDialogFragment newInstance(int title) {
			MyAlertDialogFragment frag = new MyAlertDialogFragment();
			Bundle args = new Bundle();
			args.putInt("title", title);
			frag.setArguments(args);
			return frag;
		}

		@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
			int title = getArguments().getInt("title");

			return new AlertDialog.Builder(getActivity())
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(title)
					.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override public void onClick(
										DialogInterface dialog, int whichButton) {
									((MainActivity) getActivity())
											.doPositiveClick();
								}
							})
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override public void onClick(
										DialogInterface dialog, int whichButton) {
									((MainActivity) getActivity())
											.doNegativeClick();
								}
							}).create();
		}
	}

	@Override public void onClick(View v) {

		switch (v.getId()) {
		// Closing hides the player bar but does not stop playback or cancel the notification.
		case R.id.btn_close_player:
			RelativeLayout rlRadio = (RelativeLayout) findViewById(R.id.rl_player);
			rlRadio.setVisibility(View.GONE);
			break;

		// The speaker button hides the player bar just as the close button does.
		case R.id.btn_speaker:
			RelativeLayout rlRadio1 = (RelativeLayout) findViewById(R.id.rl_player);
			rlRadio1.setVisibility(View.GONE);
			break;

		// Treats the radio id as an index into LeftMenuFragment.radioItemList and wraps at the
		// end: with 5 stations, id 2 goes to 3 and id 4 goes to 0. The button stays disabled until
		// a player callback or a failed network check re-enables it.
		case R.id.btn_next: {
			v.setEnabled(false);
			int currId = currentRadioItem.getRadioId();
			int newId = 0;
			if (currId < LeftMenuFragment.radioItemList.size() - 1) {
				newId = currId + 1;
			}
			playRadio(LeftMenuFragment.radioItemList.get(newId));
			break;
		}

		// Wraps the other way: with 5 stations, id 0 goes to 4 and id 3 goes to 2.
		case R.id.btn_prev: {
			v.setEnabled(false);
			int currId = currentRadioItem.getRadioId();
			int newId = LeftMenuFragment.radioItemList.size() - 1;
			if (currId > 0) {
				newId = currId - 1;
			}
			Log.d("NEW", Integer.toString(newId));
			playRadio(LeftMenuFragment.radioItemList.get(newId));
			break;
		}
		case R.id.btn_play:
			// If a player exists it is stopped and the toggle unchecked; otherwise the current
			// station is restarted. Either way the button is disabled and the flag set, leaving
			// re-enabling to the player callbacks.
			if (this.aacPlayer != null || this.aacMp3Player != null) {
				stop();
				((ToggleButton) v).setChecked(false);
			} else
				playRadio(currentRadioItem);
			mustEnableDueToPressingPlayButton = true;
			v.setEnabled(false);
			break;

		}
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("CHANGE CONFIG", "OK");
	    // Closes an open drawer whenever the configuration changes.
	    if(mMenuDrawer.isMenuVisible()){
	    	mMenuDrawer.closeMenu();
	    }

	}

	/**
	 * Posts an ongoing notification with the station name and description; tapping it opens
	 * MainActivity, and FLAG_UPDATE_CURRENT refreshes an existing PendingIntent for the same
	 * intent.
	 */
	public void initNotification(RadioMenuItem item) {
		String ns = Context.NOTIFICATION_SERVICE;

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

		int icon = R.drawable.play_music;
		CharSequence tickerText = String.format("Playing: %s ", item.getName());
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		// Mark the notification as ongoing while the station plays.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		Context context = getApplicationContext();
		CharSequence contentTitle = item.getName();
		CharSequence contentText = item.getDescription();

		Intent notificationIntent = new Intent(this, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}

	public void cancelNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) getSystemService(ns);
		nMgr.cancel(NOTIFICATION_ID);
	}

	// ===========================================================
	// PlayerCallback implementation
	// ===========================================================

	@Override public void playerStarted() {

		// Runs once a stream has begun: restores all controls, hides the spinner and posts the
		// playing notification for currentRadioItem.
		uiHandler.post(new Runnable() {

			@Override public void run() {
				btnPlay.setChecked(true);
				btnPlay.setEnabled(true);
				btnPrev.setEnabled(true);
				btnNext.setEnabled(true);
				pbPlay.setVisibility(View.GONE);
				initNotification(currentRadioItem);
				if (mustEnableDueToPressingPlayButton) {
					btnPlay.setEnabled(true);
					mustEnableDueToPressingPlayButton = false;
				}
			}
		});
	}

	/**
	 * The spinner shows while the buffer is not playing and hides once it is.
	 */
	@Override public void playerPCMFeedBuffer(boolean isPlaying,
			int bufSizeMs, int bufCapacityMs) {

		uiHandler.post(new Runnable() {
			@Override public void run() {
				if (isPlaying) {
					pbPlay.setVisibility(View.GONE);
				} else {
					pbPlay.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * Playing has stopped.
	 */
	@Override public void playerStopped(int perf) {
		// Re-enables only the play button and removes the notification; next and previous keep
		// their current state.
		uiHandler.post(new Runnable() {
			@Override public void run() {
				btnPlay.setEnabled(true);
				cancelNotification();
				if (mustEnableDueToPressingPlayButton) {
					btnPlay.setEnabled(true);
					mustEnableDueToPressingPlayButton = false;
					
				}
			}
		});
	}

	@Override public void playerException(Throwable t) {
		// Re-enables play, previous and next so the user can retry or change station, and removes
		// the notification.
		uiHandler.post(new Runnable() {
			@Override public void run() {
				btnPlay.setEnabled(true);
				btnPrev.setEnabled(true);
				btnNext.setEnabled(true);
				cancelNotification();
			}
		});

	}

	/**
	 * Stream metadata is ignored.
	 */
	@Override public void playerMetadata(String key, String value) {

	}

	/** Starts playing. */
	private void start() {
		// Stops any current player first, so at most one player runs at a time.
		stop();

		if (!Utils.isNetworkAvailable(this)) {
			RelativeLayout rl_player = (RelativeLayout) findViewById(R.id.rl_player);	
			rl_player.setVisibility(View.GONE);
			Toast.makeText(this, "No internet connection. Please try again later.", Toast.LENGTH_SHORT).show();
			// No player starts to call back, so the controls playRadio disabled are enabled here.
			btnPlay.setEnabled(true);
			btnNext.setEnabled(true);
			btnPrev.setEnabled(true);
		} else if (currentRadioItem.getStream().startsWith("mms://")
				|| currentRadioItem.getStream().startsWith("mmsh://")) {
			this.aacPlayer = new ArrayAACPlayer(ArrayDecoder.create(8), this,
					1500, 700);
			this.aacPlayer.playAsync(currentRadioItem.getStream());
		} else {
			aacMp3Player = new MultiPlayer(this);
			aacMp3Player.playAsync(currentRadioItem.getStream());
		}
	}

	/** Stops playing. */
	private void stop() {
		// Each player is stopped and then nulled; the play button's null check depends on the
		// nulling.
		if (this.aacFileChunkPlayer != null) {
			this.aacFileChunkPlayer.stop();
			this.aacFileChunkPlayer = null;
		}

		if (this.aacPlayer != null) {
			this.aacPlayer.stop();
			this.aacPlayer = null;
		}

		if (this.aacMp3Player != null) {
			this.aacMp3Player.stop();
			this.aacMp3Player = null;
		}

	}

}
