/*
 * Checks Bluemd as it first starts: eight relay buttons labelled Relay1 to Relay8, a not connected
 * status, a visible temperature view and the four menu items in order. It also checks that, when
 * no active network is reported, a dialog appears whose positive button leads to the wireless
 * settings.
 */
package com.ixlaro.tosrwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void mainScreenShowsRelayNamesAndNotConnected() {
		Bluemd main = Robolectric.setupActivity(Bluemd.class);
		for (int i = 0; i < 8; i++) {
			// Ids are looked up by the names relay1 to relay8, so this loop does not depend on
			// their order in R.
			int id = main.getResources().getIdentifier("relay" + (i + 1), "id", main.getPackageName());
			assertEquals("Relay" + (i + 1), ((Button) main.findViewById(id)).getText().toString());
		}
		assertEquals("not connected", ((TextView) main.findViewById(R.id.tv_stutas)).getText().toString());
		assertTrue(main.findViewById(R.id.temp).isShown());

		// RoboMenu collects the items so onCreateOptionsMenu can be called directly; the order
		// checked is the order in which the items are added.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		int[] items = { R.id.setting, R.id.configure, R.id.connect, R.id.preferences };
		assertEquals(items.length, menu.size());
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], menu.getItem(i).getItemId());
		}
	}

	@Test
	public void noNetworkOffersTheNetworkSettings() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// ToolHelper.netIsAvail treats a null active network as no network; the dialog is expected
		// as soon as setup finishes.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<Bluemd> controller = Robolectric.buildActivity(Bluemd.class).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Robolectric records the settings screen start instead of performing it, so the action
		// can be read from the next started activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next.getAction());
	}
}
