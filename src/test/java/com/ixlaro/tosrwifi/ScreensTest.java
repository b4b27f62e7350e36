/*
 * Tests the screens around the device list under Robolectric: ListIPPorts reads and rewrites a
 * string of comma-ended "name ip:port" entries kept under devices in MyPrefsFile, SetIPAndPort
 * checks and returns a new entry, SettingActivity edits relay names, and Bluemd ties them
 * together. The helpers prefs and saved read the same SharedPreferences the app writes, and
 * ConfigureTest reuses them. Each test seeds preferences before starting a screen, because the
 * screens read them while being created.
 */
package com.ixlaro.tosrwifi;

import static com.ixlaro.tosrwifi.SessionTest.click;
import static com.ixlaro.tosrwifi.SessionTest.device;
import static com.ixlaro.tosrwifi.SessionTest.dialog;
import static com.ixlaro.tosrwifi.SessionTest.text;
import static com.ixlaro.tosrwifi.SessionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import relayboard.RelayBoard;

/** The device list, the add-device form and the relay names screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Robolectric gives each test a fresh application, so preferences written in one test do not
	 * carry into the next.
	 */
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * The raw devices string, each entry ending in a comma, or "" when nothing has been saved.
	 */
	static String saved() {
		return prefs("MyPrefsFile").getString("devices", "");
	}

	/**
	 * commit writes synchronously, so the list is in place before ListIPPorts is created and reads
	 * it.
	 */
	ListIPPorts list(String devices) {
		prefs("MyPrefsFile").edit().putString("devices", devices).commit();
		return Robolectric.setupActivity(ListIPPorts.class);
	}

	@Test
	public void deviceListShowsPicksAndDeletes() {
		// The name pump room holds a space; the row text and the returned name below show it kept
		// whole.
		ListIPPorts screen = list("one 127.0.0.1:2000,pump room 127.0.0.1:3000,");
		ListView view = (ListView) screen.findViewById(R.id.listviewIP);
		assertEquals(2, view.getAdapter().getCount());
		assertEquals("pump room 127.0.0.1:3000",
				((TextView) view.getAdapter().getView(1, null, view)).getText().toString());

		// A plain click returns the entry as name, ip and an int port and finishes the screen;
		// position 1 is the second entry.
		view.performItemClick(null, 1, 1);
		assertTrue(screen.isFinishing());
		Intent picked = shadowOf(screen).getResultIntent();
		assertEquals("pump room", picked.getStringExtra("name"));
		assertEquals("127.0.0.1", picked.getStringExtra("ip"));
		assertEquals(3000, picked.getIntExtra("port", 0));

		screen = list("one 127.0.0.1:2000,pump room 127.0.0.1:3000,");
		view = (ListView) screen.findViewById(R.id.listviewIP);
		// A long press deletes at once, with no confirmation: removing item 0 drops that entry and
		// its comma, and removing the last one leaves "" and closes the screen.
		view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
		assertEquals("pump room 127.0.0.1:3000,", saved());
		assertEquals(1, view.getAdapter().getCount());
		view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
		assertEquals("", saved());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyListOpensTheFormAndSavesTheNewDevice() {
		// With no saved devices the list screen opens SetIPAndPort straight away.
		ListIPPorts screen = list("");
		Intent form = shadowOf(screen).getNextStartedActivity();
		assertEquals(SetIPAndPort.class.getName(), form.getComponent().getClassName());

		// The form's result is appended to the saved list and passed straight back as this
		// screen's own result.
		shadowOf(screen).receiveResult(form, Activity.RESULT_OK, device("new", 4000));
		assertEquals("new 127.0.0.1:4000,", saved());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("new", shadowOf(screen).getResultIntent().getStringExtra("name"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void addFormChecksAddressAndPort() {
		SetIPAndPort form = Robolectric.setupActivity(SetIPAndPort.class);
		EditText ip = (EditText) form.findViewById(R.id.EditText1);
		EditText port = (EditText) form.findViewById(R.id.EditText2);
		// The form starts with port 2000 and the name field holding name.
		assertEquals("2000", port.getText().toString());
		assertEquals("name", text(form, R.id.EditText_Name));

		// An empty address is refused first; each failed check shows a toast and keeps the form
		// open.
		form.findViewById(R.id.buttonOn).performClick();
		assertEquals("you should input correct ip address", ShadowToast.getTextOfLatestToast());
		ip.setText("127.0.0.1");
		// Both an empty port and 70000, above the highest TCP port 65535, are refused; the toast
		// record is reset each time so the assertion reads this click's message.
		for (String bad : new String[] { "", "70000" }) {
			ShadowToast.reset();
			port.setText(bad);
			form.findViewById(R.id.buttonOn).performClick();
			assertEquals("you should input correct port", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(form.isFinishing());

		port.setText("2001");
		((EditText) form.findViewById(R.id.EditText_Name)).setText("lab");
		form.findViewById(R.id.buttonOn).performClick();
		assertTrue(form.isFinishing());
		Intent result = shadowOf(form).getResultIntent();
		assertEquals("127.0.0.1", result.getStringExtra("ip"));
		assertEquals(2001, result.getIntExtra("port", 0));
		assertEquals("lab", result.getStringExtra("name"));
		// Besides the result, a valid entry is written under user_info as the last used name and
		// port.
		assertEquals(2001, prefs("user_info").getInt("port", 0));
		assertEquals("lab", prefs("user_info").getString("name", null));
	}

	@Test
	public void relayNamesSavedWithBackShowOnTheMainScreen() {
		ActivityController<Bluemd> main = Robolectric.buildActivity(Bluemd.class).setup();
		// The setting item starts SettingActivity; the Intent is kept so that screen can be built
		// from it.
		shadowOf(main.get()).clickMenuItem(R.id.setting);
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		// Pausing and stopping the main screen here and restarting it later gives it the lifecycle
		// a real return would, so the new label has to appear through Bluemd's restart or resume.
		main.pause().stop();
		SettingActivity names = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
		assertEquals("Relay8", text(names, R.id.rl_8));
		((EditText) names.findViewById(R.id.rl_1)).setText("Pump");
		// Back, sent as a down then an up, both saves the edited names and finishes the screen.
		names.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		names.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(names.isFinishing());
		main.restart().start().resume();
		assertEquals("Pump", text(main.get(), R.id.relay1));
		assertEquals("Relay2", text(main.get(), R.id.relay2));
		main.destroy();
	}

	@Test
	public void reconnectEditAddsTheDeviceAndConnects() throws Exception {
		try (RelayBoard board = new RelayBoard(0, 123456)) {
			ActivityController<Bluemd> controller = Robolectric.buildActivity(Bluemd.class).setup();
			Bluemd main = controller.get();
			// A relay touched while not connected brings up a dialog whose negative button leads
			// to the add-device form.
			main.findViewById(R.id.relay1).dispatchTouchEvent(
					MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			click(dialog(), AlertDialog.BUTTON_NEGATIVE);
			Intent form = shadowOf(main).getNextStartedActivity();
			assertEquals(SetIPAndPort.class.getName(), form.getComponent().getClassName());

			// Returning an edited device saves it and starts a connection; the status line shows
			// its name once connected.
			shadowOf(main).receiveResult(form, Activity.RESULT_OK, device("edited", board.getPort()));
			assertEquals("edited 127.0.0.1:" + board.getPort() + ",", saved());
			waitFor(() -> text(main, R.id.tv_stutas).equals("connected to: edited"));
			// The home-key broadcast drops the connection before the screen is destroyed, as
			// SessionTest's teardown also does.
			SessionTest.homeKey(main);
			controller.destroy();
		}
	}
}
