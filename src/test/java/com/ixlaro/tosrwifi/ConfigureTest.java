/*
 * Drives the configuration path under Robolectric: the main screen's configure item, the four-page
 * add-device wizard and the SettingConfig screen that sends commands to the module. The tests aim
 * SettingConfig through its static address and port fields, pointing them at a RelayBoard on
 * loopback, so those statics are shared between tests and must be set before the screen starts.
 * Wizard pages are found by the tag their pager adapter gives them, and each button press idles
 * the main looper so posted work runs before the next assertion.
 */
package com.ixlaro.tosrwifi;

import static com.ixlaro.tosrwifi.ScreensTest.prefs;
import static com.ixlaro.tosrwifi.ScreensTest.saved;
import static com.ixlaro.tosrwifi.SessionTest.dialog;
import static com.ixlaro.tosrwifi.SessionTest.text;
import static com.ixlaro.tosrwifi.SessionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixlaro.tosrwifi.service.SocketService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import relayboard.RelayBoard;

/** Configure: setting mode from the main screen, the wizard and the module setup. */
@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {

	@After
	public void dropConnection() {
		// A SocketService built with null arguments is used only to call disConnect, as
		// SessionTest does with isConnected, so the tests treat the connection as held outside any
		// one instance; dropping it here keeps one test's socket out of the next.
		new SocketService(null, null).disConnect();
	}

	@Test
	public void configureOpensTheWizardOrShowsAnError() throws Exception {
		ActivityController<Bluemd> controller = Robolectric.buildActivity(Bluemd.class).setup();
		Bluemd main = controller.get();
		// Port 0 makes the ServerSocket take a free port, read back with getPort; 123456 is the
		// password the board accepts.
		RelayBoard board = new RelayBoard(0, 123456);
		SettingConfig.address = "127.0.0.1";
		SettingConfig.port = board.getPort();
		shadowOf(main).clickMenuItem(R.id.configure);
		Intent[] started = new Intent[1];
		// waitFor polls until an activity start is recorded, since it may come only after work the
		// looper has to run; the one-element array lets the lambda hand the Intent out.
		waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Setting.class.getName(), started[0].getComponent().getClassName());

		// With the board closed the configure item has nothing to reach, so the screen is expected
		// to show a dialog titled Error instead of opening the wizard.
		board.close();
		shadowOf(main).clickMenuItem(R.id.configure);
		waitFor(() -> dialog() != null && "Error".equals(shadowOf(dialog()).getTitle().toString()));
		controller.destroy();
	}

	/**
	 * Finds a wizard page by the tag android:switcher:<pager id>:<position>; the fragment exists
	 * only after the pager has created that page.
	 */
	View page(Setting setting, int position) {
		return setting.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.addDevicesViewPager + ":" + position).getView();
	}

	void press(Setting setting, int position, int button) {
		page(setting, position).findViewById(button).performClick();
		// Idling runs the page change and anything else the click posted before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void type(Setting setting, int position, String text) {
		((EditText) page(setting, position).findViewById(R.id.edittext)).setText(text);
	}

	@Test
	public void wizardMovesThroughItsFourPages() {
		ScanResult lab = new ScanResult();
		lab.SSID = "Lab Net";
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		// The shadow WifiManager returns this single result, so the scan list on page 1 holds Lab
		// Net at position 0.
		shadowOf(wifi).setScanResults(Arrays.asList(lab));
		Setting setting = Robolectric.setupActivity(Setting.class);
		ViewPager pager = (ViewPager) setting.findViewById(R.id.addDevicesViewPager);

		type(setting, 0, "lab");
		press(setting, 0, R.id.next);
		assertEquals(1, pager.getCurrentItem());
		ListView scan = (ListView) page(setting, 1).findViewById(R.id.myListview);
		// Selecting item 0 picks the network whose SSID comes back as the WiFiName extra.
		scan.performItemClick(null, 0, 0);
		press(setting, 1, R.id.next);
		type(setting, 2, "secret");
		press(setting, 2, R.id.next);
		type(setting, 3, "127.0.0.1");
		press(setting, 3, R.id.next);
		// The last Next on page 3 starts SettingConfig with the four values gathered, one extra
		// from each page.
		Intent config = shadowOf(setting).getNextStartedActivity();
		assertEquals(SettingConfig.class.getName(), config.getComponent().getClassName());
		assertEquals("lab", config.getStringExtra("name"));
		assertEquals("Lab Net", config.getStringExtra("WiFiName"));
		assertEquals("secret", config.getStringExtra("WiFiPassword"));
		assertEquals("127.0.0.1", config.getStringExtra("IP"));

		// Back on pages 3 to 1 moves the pager one page left each time; back on page 0 finishes
		// the wizard instead.
		for (int position = 3; position > 0; position--) {
			press(setting, position, R.id.back);
			assertEquals(position - 1, pager.getCurrentItem());
		}
		assertFalse(setting.isFinishing());
		press(setting, 0, R.id.back);
		assertTrue(setting.isFinishing());
	}

	@Test
	public void moduleSetupSendsTheCommandsAndFinishSavesTheDevice() throws Exception {
		// try-with-resources closes the board and its client sockets even when an assertion fails.
		try (RelayBoard board = new RelayBoard(0, 123456)) {
			SettingConfig.address = "127.0.0.1";
			SettingConfig.port = board.getPort();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingConfig.class)
					.putExtra("name", "lab").putExtra("WiFiName", "My Home Net")
					.putExtra("WiFiPassword", "secret").putExtra("IP", "127.0.0.1");
			ActivityController<SettingConfig> controller =
					Robolectric.buildActivity(SettingConfig.class, intent).setup();
			SettingConfig config = controller.get();
			// The commands go out once the screen is set up; the completion text in the log marks
			// the end of the sequence.
			waitFor(() -> text(config, R.id.textView).contains("Configuration is complete"));
			// Spaces in the SSID go out as $, so My Home Net is sent as My$Home$Net; the list also
			// fixes the order, from $$$ entering command mode to the closing reboot.
			assertEquals(Arrays.asList("$$$", "set wlan ssid My$Home$Net", "set wlan phrase secret",
					"set wlan join 1", "set ip a 127.0.0.1", "set ip dhcp 0", "set sys printlvl 0",
					"set comm idle 60", "save", "reboot"), board.commands());
			// RelayBoard keys each set command by its second and third words, so set wlan ssid
			// My$Home$Net is stored as wlan ssid -> My$Home$Net.
			assertEquals("My$Home$Net", board.settings().get("wlan ssid"));
			String log = text(config, R.id.textView);
			assertTrue(log.contains("Send:set wlan phrase secret"));
			assertTrue(log.contains("Receive:AOK"));

			config.findViewById(R.id.Finish).performClick();
			// Finish stores the device as name, ip:2000 and a trailing comma, and writes the same
			// name and port 2000 under user_info.
			assertEquals("lab 127.0.0.1:2000,", saved());
			assertEquals("lab", prefs("user_info").getString("name", null));
			assertEquals(2000, prefs("user_info").getInt("port", 0));
			assertTrue(config.isFinishing());
			controller.destroy(); // the send thread ends with the screen
			// The send thread is found by its class name, SettingConfig$SendThread, among all live
			// threads; waitFor allows it up to 30 s to end.
			waitFor(() -> Thread.getAllStackTraces().keySet().stream()
					.noneMatch(t -> t.getClass().getName().endsWith("SettingConfig$SendThread")));
		}
	}
}
