/*
 * Shows the settings screen from R.xml.settings and connects three of its preferences to actions:
 * an about dialog, a support email built by SupportUtil, and a confirmed removal of every saved
 * Wi-Fi network. The removal runs in two steps. lobotomizeButtonClicked only asks for
 * confirmation, and its Yes button calls lobotomize, which reports its counts in a toast. Failures
 * while building a dialog are logged and shown in a toast instead of being thrown.
 */
package com.obdavel.android.openwifinetworks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		// Each listener returns true so the click counts as handled. findPreference relies on
		// addPreferencesFromResource having already run, or it finds nothing to attach to.
		findPreference("lobotomize_button").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				lobotomizeButtonClicked();
				return true;
			}
		});
		findPreference("about_button").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				aboutButtonClicked();
				return true;
			}
		});
		findPreference("support_button").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onPreferenceClick(Preference preference) {
				SupportUtil.sendSupportEmail(SettingsActivity.this, SettingsActivity.this.getWindow().getWindowManager().getDefaultDisplay());
				return true;
			}
		});
	}

	private void aboutButtonClicked() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.setting_about_title));
			builder.setCancelable(false);
			builder.setMessage(Html.fromHtml(VersionUtil.getVersionText(this)));
			builder.setPositiveButton(getString(R.string.ok_button),
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
						}
					});
			// The message TextView is looked up only after show(), because the dialog builds its
			// views then. Setting LinkMovementMethod on it makes links in the HTML version text
			// clickable.
			AlertDialog alert = builder.create();
			alert.show();
			((TextView)alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			Log.e(getClass().getName(), ".aboutButtonClicked()", e);
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	private void lobotomizeButtonClicked() {
		try {
			// The No button gets a null listener, so it only dismisses the dialog; only Yes
			// reaches lobotomize.
			new AlertDialog.Builder(this)
			.setMessage(getString(R.string.lobotomize_question))
			.setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					lobotomize();
				}
			})
			.setNegativeButton(getString(R.string.no_button), null)
			.show();
		} catch (Exception e) {
			Log.e(getClass().getName(), ".lobotomizeButtonClicked()", e);
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Calls removeNetwork on each configured network and counts successes and failures separately.
	 * For example, five saved networks of which three are removed give a toast of 3 forgotten and
	 * 2 retained. A missing WifiManager or a null network list leaves both counts at zero.
	 */
	private void lobotomize() {
		int forgottenCount = 0;
		int retainedCount = 0;
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		if(wifiManager != null) {
			List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
			if(networks != null) {
				for(WifiConfiguration config : networks) {
					boolean result = wifiManager.removeNetwork(config.networkId);
					if(result) {
						forgottenCount++;
					} else {
						retainedCount++;
					}
				}
			}
		}
		Toast.makeText(this, forgottenCount + " " + getString(R.string.networks_forgotten) + " " + retainedCount + " " + getString(R.string.networks_retained), Toast.LENGTH_LONG).show();
	}

}
