/*
 * Screen that takes a phone number, with an optional saved country prefix, and opens a chat for it
 * through a URI scheme. onCreate wires the views, text watchers and ads, then fills the number
 * from the launching intent, and onNewIntent does the same for later intents. The send button
 * first shows a loaded interstitial when the user has no ad-free days and no subscription, and
 * that ad's close callback then opens the chat; otherwise the chat opens at once. Ad visibility is
 * checked again on resume and whenever an AdFreeDaysEvent arrives over EventBus, which is
 * registered only between onStart and onStop.
 */
package com.valvador.maskapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.net.URISyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpenInWhatsAppActivity extends AppCompatActivity {

	/**
	 * Shows the confirmation message after a shortcut is added.
	 */
	CurtainHelper toaster;
	PrefManager prefs;
	private Button openButton;
	private TextView badDataText;
	private TextView noWhatsappText;
	private EditText numberEdit;
	private EditText prefixEdit;
	private TextView shortcutButton;
	/**
	 * Built in onCreate; its onAdClosed callback is what opens the chat after the ad.
	 */
	InterstitialAd interstitialAd;
	Handler handler;
	AdView adView;
	NativeExpressAdView nativeAdView;


	/**
	 * The phone value is the prefix and the number joined as typed. For example, "91" and
	 * "9876543210" give phone=919876543210. A number that starts with '+', as one from an intent
	 * does, holds its own country code: the prefix and the '+' are left out. A malformed URI
	 * shows the bad-data text. If nothing handles the scheme, the store page for com.whatsapp
	 * opens instead, and a failure there is dropped.
	 */
	private void openWhatsApp() {

		try {

			String number = numberEdit.getText().toString();
			String phone = number.startsWith("+") ? number.substring(1) : prefixEdit.getText().toString()+number;
			startActivity(Intent.parseUri("whatsapp://send/?phone="+phone,0));
			// Reached only when startActivity did not throw, so any earlier error text is cleared.
			badDataText.setVisibility(View.GONE);
			noWhatsappText.setVisibility(View.GONE);

		} catch (URISyntaxException e) {

			badDataText.setVisibility(View.VISIBLE);

		} catch (ActivityNotFoundException e) {

			try {
				startActivity(Intent.parseUri("https://play.google.com/store/apps/details?id=com.whatsapp",0));
			} catch (Exception ee) {
				;
			}

		}

	}

	/**
	 * super.onBackPressed runs first, then the code navigates to the declared parent. When that
	 * parent belongs to another task, a new back stack is built with the parent in it; otherwise
	 * the existing parent is brought forward.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		if (NavUtils.shouldUpRecreateTask(this, upIntent)) {

			TaskStackBuilder.create(this)
					.addNextIntentWithParentStack(upIntent)
					.startActivities();
		} else {

			NavUtils.navigateUpTo(this, upIntent);
		}
	}

	/**
	 * Every edit is saved under "prefix". Because onCreate restores the prefix with setText after
	 * adding this watcher, the restore writes the same value back and hides the error texts.
	 */
	class PrefixTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			prefs.putString("prefix",s.toString());
			badDataText.setVisibility(View.GONE);
			noWhatsappText.setVisibility(View.GONE);
		}
	}

	class NumberTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The button is enabled only for a non-empty number. A number set from an intent
			// re-enables it through this same watcher.
			openButton.setEnabled(s.length()!=0);
			badDataText.setVisibility(View.GONE);
			noWhatsappText.setVisibility(View.GONE);
		}
	}

	/**
	 * Gets the intent's extras and displays on the UI
	 */


	private void handleIncomingIntent(Intent intent) {
		// Get the MIME type of the intent
		String intentAction = intent.getAction();
		String intentType = intent.getType();

		// String.valueOf turns a null action or type into the text "null" for the log.
		Log.d("intent", intent.toUri(0));
		Log.d("action", String.valueOf(intentAction));
		Log.d("type", String.valueOf(intentType));

		// A number found in the intent wins over shared text. With TOA_International a '+' is
		// prepended when the number lacks one. On success the method returns without looking at
		// EXTRA_TEXT.
		String phoneNumber = PhoneNumberUtils.getNumberFromIntent(intent, this);

		if(phoneNumber!=null){
			Log.d("PhoneNumberUtils", phoneNumber);
			String formattedPhoneNumber = PhoneNumberUtils.stringFromStringAndTOA(phoneNumber, PhoneNumberUtils.TOA_International);
			if(formattedPhoneNumber!=null){
				numberEdit.setText(formattedPhoneNumber);
				Toast.makeText(this,R.string.toast_autoParser,Toast.LENGTH_LONG).show();
				return;
			}
		}

		// Check the type of data this intent contains
		if ("text/plain".equals(intentType)) {
			String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
			if (sharedText != null){
				numberEdit.setText(sharedText);
				Toast.makeText(this,R.string.toast_autoParser,Toast.LENGTH_LONG).show();;
			}
		}
	}



	/**
	 * Each override only defers to AdListener. The anonymous subclasses in onCreate each replace
	 * one callback.
	 */
	class MyAdListener extends AdListener {
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
		}
	}

	/**
	 * Called only from onCreate, so each activity instance requests one interstitial.
	 */
	private void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Sends a launcher install-shortcut broadcast. The shortcut starts MainScreenActivity in a
	 * fresh task with the extra action=whatsapp. The "duplicate" extra set to false asks the
	 * launcher not to add a second copy.
	 */
	private void createShortcut() {

		Intent shortIntent = new Intent(getApplicationContext(), MainScreenActivity.class);
			shortIntent.putExtra("action","whatsapp");
		shortIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		shortIntent.setAction(Intent.ACTION_MAIN);
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Open in Whatsapp");
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource
						.fromContext(getApplicationContext(), R.drawable.open_whatsapp_icon));
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra("duplicate", false);
		getApplicationContext().sendBroadcast(intent);
	}




	/**
	 * This only hides the ad views. Nothing here shows ads again once the days run out.
	 */
	void updateAdVisibility(int adFreeDays) {
		// For example, 0 days and no subscription leave the views as they are, so banners loaded
		// in onCreate stay visible.
		if (adFreeDays > 0 || prefs.getBoolean("is_subscribed")){
			if (nativeAdView != null)
				nativeAdView.setVisibility(View.GONE);
			if (adView != null)
				adView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_in_whats_app);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}


		toaster = new CurtainHelper(this);
		prefs = new PrefManager(this);


		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		// Each banner is made visible only from its own onAdLoaded callback.
		adView.setAdListener(new MyAdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if(adView!=null)
					adView.setVisibility(View.VISIBLE);
			}
		});

		nativeAdView = (NativeExpressAdView) findViewById(R.id.nativeAdSmall);

		AdRequest nativeAdRequest = new AdRequest.Builder()
				.build();

		nativeAdView.setAdListener(new MyAdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				nativeAdView.setVisibility(View.VISIBLE);
			}
		});



		handler = new Handler();


		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.open_whatsapp_full_page));
		interstitialAd.setAdListener(new MyAdListener() {
			@Override
			public void onAdClosed() {
				openWhatsApp();
			}
		});
		// Ads are requested only for users with no ad-free days and no subscription. Otherwise
		// both views are hidden and the interstitial is never loaded, so sendButtonClick always
		// opens the chat directly.
		if (prefs.getAdFreeDays() == 0 && !prefs.getBoolean("is_subscribed")) {

			nativeAdView.loadAd(nativeAdRequest);
			adView.loadAd(adRequest);
			loadAd();
		} else {

			nativeAdView.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
		}
	
		badDataText = (TextView)findViewById(R.id.txt_badData);
		noWhatsappText = (TextView)findViewById(R.id.txt_noWhatsapp);

		prefixEdit = (EditText)findViewById(R.id.edtTxt_prefix);
		numberEdit = (EditText)findViewById(R.id.edtTxt_number);

		openButton =  (Button)findViewById(R.id.btn_open);
		shortcutButton =  (TextView) findViewById(R.id.shortCutButton);
		prefixEdit.addTextChangedListener(new PrefixTextWatcher());
		numberEdit.addTextChangedListener(new NumberTextWatcher());
		// Runs after the watchers are attached, so restoring the prefix goes through
		// PrefixTextWatcher.
		prefixEdit.setText(prefs.getString("prefix"));

		numberEdit.requestFocus();
		// Stays disabled until NumberTextWatcher sees a non-empty number.
		openButton.setEnabled(false);
		badDataText.setVisibility(View.GONE);
		noWhatsappText.setVisibility(View.GONE);

		TextView infoText = (TextView)findViewById(R.id.txt_info);
		 infoText.setMovementMethod(LinkMovementMethod.getInstance());
		 shortcutButton.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 createShortcut();
				 toaster.showMessage(OpenInWhatsAppActivity.this,"Shortcut added on home!",R.color.colorPrimary);
			 }
		 });
		// Any exception while reading the intent is dropped, and the screen keeps the state set up
		// above.
		try{
			 handleIncomingIntent(getIntent());
		 }catch (Exception e){

		 }
		TextView goAdFree = (TextView)findViewById(R.id.goAdFreeButton);
		goAdFree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OpenInWhatsAppActivity.this,GoAdFreeActivity.class));
			}
		});



	}


	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		try{
			handleIncomingIntent(intent);
		}catch (Exception e){

		}

	}
	



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both the home case and the default case return true, so every menu item is reported as
		// handled.
		switch (item.getItemId()) {
			case android.R.id.home:
				try {
					onBackPressed();
				}catch (IllegalStateException ex){
					finish();
				}
				return true;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateAdVisibility(prefs.getAdFreeDays());
	}







	@Override
	protected void onStart() {
		// Registration here and unregistration in onStop keep AdFreeDaysEvent delivery limited to
		// the time the activity is started.
		super.onStart();
		// register this class for events
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		// unregister
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	/**
	 * MAIN thread mode delivers the event on the UI thread, where the ad views can be changed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAdFreeDaysEvent(AdFreeDaysEvent adFreeDaysEvent) {

		updateAdVisibility(adFreeDaysEvent.days);
	}


	/**
	 * The interstitial is shown only when it has loaded and the user is still not ad-free; its
	 * onAdClosed then calls openWhatsApp.
	 */
	public void sendButtonClick(View view) {
		if (interstitialAd.isLoaded() && prefs.getAdFreeDays() == 0 && !prefs.getBoolean("is_subscribed")) {
			interstitialAd.show();
		}else{
			openWhatsApp();
		}
	}

}
