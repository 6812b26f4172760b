/*
 * Shows the articles from the launching intent in a swipeable pager, opened at the chosen index,
 * under the source logo and the category title. The action bar has a share action that follows the
 * current page, and a READ item that speaks the current article and then toggles to STOP. onCreate
 * only starts a voice-data check, and the engine is created in onActivityResult if that check
 * passes. Until then tts is null, which is why every speech call checks for null. If the check
 * fails, the user is sent to install voice data, and the app is then relaunched.
 */
package com.bridevio.jnewsph;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.bridevio.adapter.ArticleAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.ImageLoader;

public class ArticlesActivity extends SherlockFragmentActivity implements
		TextToSpeech.OnUtteranceCompletedListener,
		TextToSpeech.OnInitListener {

	/**
	 * Request codes that onActivityResult uses to tell the voice-data check (10) apart from the
	 * installer (11).
	 */
	private final int TTS_REQUEST_CODE = 10;
	private final int TTS_INSTALLATION_REQUEST_CODE = 11;

	String categoryText;
	String source;
	TextToSpeech tts;
	int selectedIndex;
	JSONArray articles;
	ViewPager mArticlePager;
	MenuItem ttsMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articles);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.nav_bg_no_logo));
		actionBar.setTitle(getString(R.string.app_header));
		Intent i = this.getIntent();

		try {
			// A malformed articlelist extra throws JSONException, which skips the rest of setup,
			// including the adapter, the logo and the speech check.
			articles = new JSONArray(i.getStringExtra("articlelist"));
			// Without an index extra, the first article is shown.
			selectedIndex = i.getIntExtra("index", 0);
			categoryText = i.getStringExtra("categoryText");
			source = i.getStringExtra("source");

			mArticlePager = (ViewPager) findViewById(R.id.article_pager);
			ImageLoader articleImageLoader = new ImageLoader(this,
					R.drawable.icon_default);

			ArticleAdapter articleAdapter = new ArticleAdapter(
					getSupportFragmentManager(), articles,
					articleImageLoader);

			mArticlePager.setAdapter(articleAdapter);
			mArticlePager.setCurrentItem(selectedIndex);

			ImageView sourceImage = (ImageView) findViewById(R.id.article_image_newsSource);
			TextView newsCategoryText = (TextView) findViewById(R.id.article_newsCategoryTitle);

			ImageLoader sourceImageLoader = new ImageLoader(this,
					R.drawable.jnews_network_logo);

			// Builds the logo address from the remote path and the source name: path P and source
			// "s1" give "P/s1.png".
			String sourceUrl = String.format("%s/%s.png",
					getString(R.string.JNEWS_IMAGES_REMOTE_PATH), source);
			sourceImageLoader.DisplayImage(sourceUrl, sourceImage);

			newsCategoryText.setText(categoryText);
			// Only starts the check; the engine is created later, once the result arrives in
			// onActivityResult.
			checkTTSServiceInstallation();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/** The speech engine is released with the activity. */
	@Override
	protected void onDestroy() {
		if (tts != null) {
			tts.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * Finishes through the default handling and then stops any speech in progress; shutting the
	 * engine down is left to onDestroy. The home button also ends up here.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		if (tts != null) {
			tts.stop();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.share_action_provider, menu);

		MenuItem actionItem = menu
				.findItem(R.id.menu_item_share_action_provider_action_bar);
		// Added by title with no id, so onOptionsItemSelected recognises this item by comparing
		// its title.
		MenuItem speakMenu = menu.add("READ");
		speakMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		ShareActionProvider actionProvider = (ShareActionProvider) actionItem
				.getActionProvider();
		actionProvider.setShareHistoryFileName("share_history.xml");
		// The share intent is built for the page shown, and again for each page swiped to.
		actionProvider.setShareIntent(createShareIntent());
		mArticlePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionProvider.setShareIntent(createShareIntent());
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == android.R.id.home) {
				onBackPressed();

			} else if (item.getTitle().equals("READ")) {
				if (ttsMenu == null) {
					ttsMenu = item;
				}

				JSONObject article = articles
						.getJSONObject(mArticlePager.getCurrentItem());
				say(String.format("%s \n\n %s ", article.optString("title"),
						article.optString("description")));
				// The title switches to STOP even while tts is null, in which case say did
				// nothing.
				item.setTitle("STOP");

			} else if (item.getTitle().equals("STOP")) {
				if (tts != null) {
					tts.stop();
				}
				item.setTitle("READ");
			}

		} catch (Exception e) {

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the share text from the current article: its link if the link is non-empty, otherwise
	 * its title followed by the app name. With an empty link and the title "Rain", the text is
	 * "Rain\n\n via " plus the app name. Returns null if the article or either key can't be read.
	 */
	private Intent createShareIntent() {
		Intent sharerIntent = null;
		try {
			JSONObject article = articles.getJSONObject(mArticlePager
					.getCurrentItem());
			sharerIntent = new Intent(Intent.ACTION_SEND);
			sharerIntent.setType("text/plain");
			sharerIntent.putExtra(Intent.EXTRA_TEXT, (!article.getString("link").equals("")) ? article
					.getString("link") : (article.getString("title")
					+ "\n\n via " + getResources().getString(
							R.string.app_name)));
			sharerIntent.putExtra(Intent.EXTRA_TITLE, article.getString("title"));
		} catch (Exception e) {

		}
		return sharerIntent;
	}

	private void checkTTSServiceInstallation() {
		Log.d("INIT INSTALLATION OF TTS ####", "LSDSDSDS");
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		// The check's result arrives in onActivityResult under TTS_REQUEST_CODE.
		startActivityForResult(checkIntent, TTS_REQUEST_CODE);
		Log.d("INSTALL TTS:", "HAHAHA");
	}

	/**
	 * Speaks on the alarm stream, and QUEUE_FLUSH drops anything still queued or playing. Does
	 * nothing while the engine doesn't exist yet or the text is null.
	 */
	@SuppressWarnings("deprecation")
	public void say(String text2say) {

		if (tts != null && text2say != null) {
			HashMap<String, String> myHashAlarm = new HashMap<String, String>();
			myHashAlarm.put(
					TextToSpeech.Engine.KEY_PARAM_STREAM, String
							.valueOf(AudioManager.STREAM_ALARM));
			// onUtteranceCompleted matches this id.
			myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
					"end of speech");
			tts.speak(text2say, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
		}
	}

	@Override
	public void onInit(int status) {
		Log.d("INIT", "HOLA");
		// Completion callbacks are registered only when the engine started successfully.
		if (status == TextToSpeech.SUCCESS) {
			tts.setOnUtteranceCompletedListener(this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case TTS_REQUEST_CODE:
			try {
				// If voice data is present, the engine is created once, and its asynchronous
				// start-up reports back through onInit.
				if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {

					if (tts == null)
						tts = new TextToSpeech(this, this);
				} else {
					// If voice data is missing, the installer is launched under its own request
					// code, so its return is handled by the case below.
					Toast.makeText(this, "Please install voice Driver.", Toast.LENGTH_LONG).show();
					Intent installIntent = new Intent();
					installIntent
							.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					startActivityForResult(installIntent,
							TTS_INSTALLATION_REQUEST_CODE);
				}
			} catch (Exception ex) {
			}
			break;

		case TTS_INSTALLATION_REQUEST_CODE:
			try {
				// Whatever the installer returns, the app's launch intent is started with
				// CLEAR_TOP. Any failure, such as a missing launch intent, is swallowed.
				Toast.makeText(this, "Application will restart.",
						Toast.LENGTH_LONG).show();
				Context context = getBaseContext();
				PackageManager packageManager = context.getPackageManager();
				Intent intent = packageManager.getLaunchIntentForPackage(context
						.getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (Exception ex) {
			}
			break;
		}
	}

	

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		Log.i("HELLO", utteranceId);
		Log.d("JHAJAJAJA", "hahaha");
		if (utteranceId.equalsIgnoreCase("end of speech")) {

		}

	}

}
