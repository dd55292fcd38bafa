/*
 * Checks rules that need no scan: row text fading and background striping in
 * WifiNetworkDetailsAdapter, TimeUtil's span text, the parcel round trip of WifiNetworkDetails,
 * the strength-level icons and the state mapping.
 */
package com.obdavel.android.openwifinetworks;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;

/** The rules behind the list: fading and striping, ages, the parcel, icons and states. */
public class ListRulesTest extends AppHostTest {

    @Test
    public void rowsFadeWithAgeAndAlternateTheirBackground() {
        launch();
        long[] ages = {30_000, 30_001, 60_001, 90_001, 120_001, 150_001, 180_001, 210_001};
        // Each 30 s of age past the first 30 s adds 0x20 of grey: 30 000 ms stays black, 30 001 ms
        // is 0x20 and 210 001 ms reaches 0xE0.
        int[] greys = {0x00, 0x20, 0x40, 0x60, 0x80, 0xA0, 0xC0, 0xE0};
        ArrayList<WifiNetworkDetailsModel> models = new ArrayList<>();
        for (long age : ages) {
            models.add(new WifiNetworkDetailsModel(R.drawable.ic_qs_wifi_0, "Net" + age, age));
        }
        WifiNetworkDetailsAdapter adapter = new WifiNetworkDetailsAdapter(activity, models);
        for (int i = 0; i < ages.length; i++) {
            View row = adapter.getView(i, null, list());
            assertEquals(Color.rgb(greys[i], greys[i], greys[i]), ((TextView) row.findViewById(R.id.ssid)).getCurrentTextColor());
            // Even positions are white and odd positions light grey, whatever the age.
            assertEquals(i % 2 == 0 ? Color.WHITE : Color.rgb(0xF0, 0xF0, 0xF0),
                    ((ColorDrawable) row.getBackground()).getColor());
        }
    }

    @Test
    public void spansAreTruncatedToTheirLargestUnit() {
        // Under one second gives an empty string; -90 000 ms gives "1m", so the sign is dropped,
        // and 3 599 999 ms gives "59m", not "1h", because only the largest whole unit is kept.
        assertEquals("", TimeUtil.formatSpan(999));
        assertEquals("1s", TimeUtil.formatSpan(1000));
        assertEquals("59s", TimeUtil.formatSpan(59_999));
        assertEquals("1m", TimeUtil.formatSpan(-90_000));
        assertEquals("59m", TimeUtil.formatSpan(3_599_999));
        assertEquals("23h", TimeUtil.formatSpan(86_399_999));
        assertEquals("2d", TimeUtil.formatSpan(2 * 86_400_000L));
    }

    @Test
    public void detailsSurviveTheBroadcastParcel() {
        Parcel parcel = Parcel.obtain();
        new WifiNetworkDetails(1234L, "Cafe", -55).writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first written field.
        parcel.setDataPosition(0);
        WifiNetworkDetails copy = WifiNetworkDetails.CREATOR.createFromParcel(parcel);
        assertEquals("Cafe", copy.getSsid());
        assertEquals(-55, copy.getStrength());
        assertEquals(1234L, copy.getScanTime());
    }

    @Test
    public void levelsAndStatesMapOneToOne() {
        // Levels 0 and 5 both map to the empty icon; levels 1 to 4 map to the matching full icons.
        int[] icons = {R.drawable.ic_qs_wifi_0, R.drawable.ic_qs_wifi_full_1, R.drawable.ic_qs_wifi_full_2,
                R.drawable.ic_qs_wifi_full_3, R.drawable.ic_qs_wifi_full_4, R.drawable.ic_qs_wifi_0};
        for (int level = 0; level < icons.length; level++) {
            assertEquals(icons[level], IconUtil.getStrengthIconResource(level));
        }
        for (NetworkInfo.State state : NetworkInfo.State.values()) {
            // Every NetworkInfo.State has a ConnectionState of the same name.
            assertEquals(state.name(), ConnectionState.from(state).name());
        }
    }
}
