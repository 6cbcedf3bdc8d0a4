/*
 * Locks non-tablet devices to portrait in onCreate, sets up the shared ad panel when initialize()
 * is called, and forwards pause, resume and destroy to that panel. initAds finds the panel with
 * findViewById, so it only finds it once the content view holding it is set. Every panel call is
 * null-guarded, so layouts without the panel still work.
 */
package org.brivelor.app.currency.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.HashMap;

import org.brivelor.ad.AdChangePanel;
import org.brivelor.ad.AdConfig;
import org.brivelor.ad.AdConfigService;
import org.brivelor.app.currency.R;
import org.brivelor.app.device.DeviceUtil;

public abstract class BaseActivity extends AppCompatActivity
{
	/**
	 * Static and shared by every subclass; filled once at class load and handed to AdConfig on
	 * each initAds call.
	 */
	public static HashMap<String, String> adIds = new HashMap<>();
	static {
		adIds.put("adam", "YOUR_ADAM_CLIENT_ID");
		adIds.put("admob", "YOUR_ADMOB_AD_UNIT_ID");
	}

	protected Menu menu = null;
	protected AdChangePanel adPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (!DeviceUtil.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected void initialize() {
	    initAds();
    }

	protected void initAds() {
		AdConfig.setExtraParams(adIds);
        AdConfig.setConfigVersion(1);

		adPanel = findViewById(R.id.panel_adview);
		if (adPanel != null) {
			int color = ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null);
			adPanel.init(color);
			adPanel.refresh();

			// A config update is only started when the layout has an ad panel and AdConfig reports
			// it is due.
			if (AdConfig.shouldUpdate(getApplicationContext())) {
				AdConfigService.startConfigUpdate(this, "org.brivelor.app.currency");
			}
		}
	}

	@Override
	protected void onPause() {
		if (adPanel != null) {
			adPanel.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adPanel != null) {
			adPanel.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		if (adPanel != null) {
			adPanel.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The home (up) button closes the activity, and the item is still passed on to the
		// superclass.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
		}

		return super.onOptionsItemSelected(item);
	}
}
