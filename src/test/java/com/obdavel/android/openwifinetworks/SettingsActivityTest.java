/*
 * Tests SettingsActivity opened from MainActivity's menu: preference defaults and storage, the
 * forget-all button, the about dialog and the support email. Before each test the preferences are
 * cleared after launch, the started intent is checked to target SettingsActivity, and that same
 * intent builds the settings screen; click then finds a preference's row by identity in the
 * screen's list and performs an item click on it.
 */
package com.obdavel.android.openwifinetworks;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.method.LinkMovementMethod;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * PreferenceActivity and its preference API are deprecated.
 */
@SuppressWarnings("deprecation")
public class SettingsActivityTest extends AppHostTest {

    private SettingsActivity settings;

    @Before
    public void openSettingsFromTheMenu() {
        launch();
        // Clearing after launch removes the tone settings written by setUpHost, so every
        // preference starts from its default.
        prefs().edit().clear().commit();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private Preference preference(String key) {
        return settings.findPreference(key);
    }

    /**
     * Buttons are looked up by literal key strings, stored settings through their key resources.
     */
    private Preference preference(int keyResource) {
        return preference(app.getString(keyResource));
    }

    /** Clicks the preference's row on the screen. */
    private void click(Preference preference) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        int position = 0;
        // A preference that is not in the list runs past the adapter's end and throws.
        while (adapter.getItem(position) != preference) {
            position++;
        }
        // No row view is passed; the position alone selects the preference.
        list.performItemClick(null, position, adapter.getItemId(position));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void settingsShowPreferencesDefaultsAndStoreUnderItsKeys() {
        // Preferences reads the same stored values the app uses, so each widget must agree with it
        // before and after a change.
        Preferences read = new Preferences(app);
        CheckBoxPreference toneOff = (CheckBoxPreference) preference(R.string.PREFS_KEY_PLAY_TONE_WHEN_WIFI_DISABLED);
        CheckBoxPreference toneFound = (CheckBoxPreference) preference(R.string.PREFS_KEY_PLAY_TONE_WHEN_NETWORKS_FOUND);
        CheckBoxPreference vibrate = (CheckBoxPreference) preference(R.string.PREFS_KEY_VIBRATE_WHEN_NETWORKS_FOUND);
        EditTextPreference website = (EditTextPreference) preference(R.string.PREFS_KEY_CONNECTIVITY_WEBSITE);
        EditTextPreference volume = (EditTextPreference) preference(R.string.PREFS_KEY_BEEP_VOLUME);
        assertEquals(read.isPlayToneWhenWifiDisabled(), toneOff.isChecked());
        assertEquals(read.isPlayToneWhenNetworksFound(), toneFound.isChecked());
        assertEquals(read.isVibrateWhenNetworksFound(), vibrate.isChecked());
        assertEquals(read.getConnectivityWebsite(), website.getText());
        // The beep volume is kept as text and parsed to a double before comparing.
        assertEquals(read.getBeepVolume(), Double.parseDouble(volume.getText()), 0);

        boolean wasOn = read.isVibrateWhenNetworksFound();
        // A click toggles the checkbox and stores the new value at once.
        click(vibrate);
        assertEquals(!wasOn, read.isVibrateWhenNetworksFound());

        // Clicking an EditTextPreference opens its dialog; the typed text is stored only when the
        // positive button is pressed.
        click(website);
        website.getEditText().setText("http://localhost:8080/check");
        ((AlertDialog) website.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("http://localhost:8080/check", read.getConnectivityWebsite());
    }

    @Test
    public void forgetAllAsksThenRemovesEverySavedNetwork() {
        saveNetwork("\"Home\"");
        saveNetwork("\"Cafe\"");
        click(preference("lobotomize_button"));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.lobotomize_question), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Answering no keeps both saved networks.
        assertEquals(2, wifiManager.getConfiguredNetworks().size());

        click(preference("lobotomize_button"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
        // The toast reports both saved networks forgotten and none retained.
        assertEquals("2 networks forgotten, 0 networks retained", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionWithClickableLinksUntilOk() {
        click(preference("about_button"));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.setting_about_title), shadowOf(about).getTitle().toString());
        TextView message = about.findViewById(android.R.id.message);
        // The HTML from getVersionText is rendered, so the bold name and the break become plain
        // text separated by a newline.
        assertTrue(message.getText().toString().startsWith("Open Wi-Fi Networks\nVersion 1.0"));
        // LinkMovementMethod makes the rendered link respond to taps.
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        // Not cancelable, so only the OK button closes the dialog.
        assertFalse(shadowOf(about).isCancelable());
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(about.isShowing());
    }

    @Test
    public void supportSendsAnEmailWithTheDeviceDetails() {
        click(preference("support_button"));
        Intent email = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@developer.example", email.getDataString());
        // The subject is the app name followed by the versionName that SupportUtil reads.
        assertEquals("Open Wi-Fi Networks 1.0", email.getStringExtra(Intent.EXTRA_SUBJECT));
        Point size = new Point();
        settings.getWindowManager().getDefaultDisplay().getSize(size);
        // The body's display line is compared with the settings window's own display size, the
        // same value SupportUtil reads.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Display: " + size.x + "x" + size.y));
    }
}
