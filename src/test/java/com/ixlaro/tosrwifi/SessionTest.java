/*
 * Runs Bluemd against a RelayBoard server on loopback, with a fresh board and main screen for each
 * test, and checks the connect, password, status poll and relay control paths. Bluemd's background
 * work shows up only after its messages reach the main looper, so every check that depends on the
 * board goes through waitFor, which idles the looper and polls. The static helpers here are shared
 * with ConfigureTest and ScreensTest. A session always runs connect, then the password prompt, and
 * the relay and mode controls are used only after verify has passed.
 */
package com.ixlaro.tosrwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlaro.tosrwifi.service.SocketService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import relayboard.RelayBoard;

/** Bluemd's session against the relay board stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	/**
	 * The board reads a password as three little-endian bytes, and 123456 fits below 2^24.
	 */
	static final int PASSWORD = 123456;
	RelayBoard board;
	ActivityController<Bluemd> controller;
	Bluemd main;

	@Before
	public void start() throws Exception {
		// Port 0 gives each test its own free port, read back with getPort.
		board = new RelayBoard(0, PASSWORD);
		controller = Robolectric.buildActivity(Bluemd.class).setup();
		main = controller.get();
	}

	@After
	public void stop() throws Exception {
		// The home key comes first so the connection is dropped while the activity still exists;
		// the board is closed last, after the app has let go of it.
		homeKey(main);
		controller.destroy();
		board.close();
	}

	/** Idles the main looper until cond holds, for 30 s at most. */
	static void waitFor(BooleanSupplier cond) {
		// The limit is wall-clock time because the looper is idled by hand while background
		// threads run in real time.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling first runs what was posted since the last pass, so a condition already made
			// true is seen at once.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws an AssertionError, which ends the loop.
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the test as a failure instead of being ignored.
				throw new AssertionError(e);
			}
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric keeps the latest dialog shown; callers compare instances to tell a new prompt
	 * from the old one.
	 */
	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void click(AlertDialog dialog, int button) {
		// Idling after the click lets the button's handler and anything it posts run before the
		// caller checks the result.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void homeKey(Activity a) {
		// Sends the broadcast Android uses when the home key is pressed, with reason homekey;
		// homeKeyDropsTheConnection shows Bluemd disconnecting on it.
		a.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent device(String name, int port) {
		return new Intent().putExtra("ip", "127.0.0.1").putExtra("port", port).putExtra("name", name);
	}

	/** Menu connect, then the device as ListIPPorts hands it back. */
	void connect() {
		shadowOf(main).clickMenuItem(R.id.connect);
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(ListIPPorts.class.getName(), list.getComponent().getClassName());
		// Handing this result back makes Bluemd start connecting to the board.
		shadowOf(main).receiveResult(list, Activity.RESULT_OK, device("board", board.getPort()));
	}

	void enterPassword(String password) {
		AlertDialog prompt = dialog();
		assertTrue(prompt.isShowing());
		((EditText) shadowOf(prompt).getView()).setText(password);
		click(prompt, AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Waits twice: for the status line to report the connection, then for All On to become
	 * enabled, which follows a correct password.
	 */
	void verify() {
		connect();
		waitFor(() -> text(main, R.id.tv_stutas).startsWith("connected to"));
		enterPassword("" + PASSWORD);
		waitFor(() -> main.findViewById(R.id.btn_allon).isEnabled());
	}

	Button relay(int n) {
		// Relies on the ids relay1 to relay8 being consecutive in R; n runs from 1 to 8.
		return (Button) main.findViewById(R.id.relay1 + n - 1);
	}

	static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	int background(int n) {
		// The drawable resource the background was created from, which is how these tests read a
		// relay's on or off look.
		return shadowOf(relay(n).getBackground()).getCreatedFromResId();
	}

	@Test
	public void connectsAndChecksThePassword() {
		// Records every text the status line shows, so the connecting title, replaced once
		// connected, can still be checked.
		List<String> shown = new ArrayList<>();
		((TextView) main.findViewById(R.id.tv_stutas)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		connect();
		waitFor(() -> text(main, R.id.tv_stutas).equals("connected to: board"));
		assertEquals(main.getString(R.string.title_connecting), shown.get(0));

		AlertDialog first = dialog();
		enterPassword("12345");
		// Five digits are refused on the spot with a toast and a new prompt, without waiting for
		// the board.
		assertEquals("Password is 6 digits!", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog() != first && dialog().isShowing());

		AlertDialog second = dialog();
		enterPassword("654321");
		// A wrong six-digit password goes to the board, which answers 0; the new prompt appears
		// only after that answer, hence waitFor.
		waitFor(() -> dialog() != second && dialog().isShowing());

		enterPassword("" + PASSWORD);
		// With the right password the board answers 1 and the app shows Verify Successful!
		waitFor(() -> "Verify Successful!".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> main.findViewById(R.id.btn_allon).isEnabled()); // mode known, poll running
	}

	@Test
	public void modeAndStatusPollShowRelaysAndTemperature() throws Exception {
		// 25 C is held as 400 sixteenths, 0x190, so the status reply carries high byte 0x01 and
		// low byte 0x90.
		board.setTemperature(25);
		try (Socket other = new Socket("127.0.0.1", board.getPort())) {
			other.getOutputStream().write(102); // relay 2 on
		}
		// The relay is switched from a second socket before Bluemd connects, so the app can learn
		// of it only through the status poll.
		waitFor(() -> board.relays() == 0x02);
		verify();
		// The board starts latched; a checked mode box with both All buttons enabled is what the
		// tests expect in that mode.
		assertTrue(((CheckBox) main.findViewById(R.id.cb_mode)).isChecked());
		assertTrue(main.findViewById(R.id.btn_alloff).isEnabled());
		waitFor(() -> text(main, R.id.temp).equals("25℃"));
		// Bit 1 alone is set, so only relay 2 shows pressed; the left, middle and right drawables
		// follow each button's place, relay 4 using the right one.
		assertEquals(R.drawable.btn_left_normal, background(1));
		assertEquals(R.drawable.btn_middle_pressed, background(2));
		assertEquals(R.drawable.btn_right_nromal, background(4));

		// A click on the temperature switches the unit: 25 C shows as 77 F, from 25 × 9 / 5 + 32;
		// the second click switches back to Celsius.
		main.findViewById(R.id.temp).performClick();
		waitFor(() -> text(main, R.id.temp).equals("77℉"));
		main.findViewById(R.id.temp).performClick();
		// -5.5 C goes out as -88 sixteenths, 0xFF 0xA8 in the reply, and shows as -5.5, so the
		// value is read as signed.
		board.setTemperature(-5.5);
		waitFor(() -> text(main, R.id.temp).equals("-5.5℃"));
		board.setTemperature(0);
		// A reading of 0 means no sensor and shows as NC.
		waitFor(() -> text(main, R.id.temp).equals("NC"));
	}

	@Test
	public void relaysAllOnAllOffAndMode() throws Exception {
		verify();
		// In latched mode each full press and release toggles a relay: the first sets bit 2 (0x04)
		// for relay 3, the second clears it.
		touch(relay(3), MotionEvent.ACTION_DOWN);
		touch(relay(3), MotionEvent.ACTION_UP);
		waitFor(() -> board.relays() == 0x04 && background(3) == R.drawable.btn_middle_pressed);
		touch(relay(3), MotionEvent.ACTION_DOWN);
		touch(relay(3), MotionEvent.ACTION_UP);
		waitFor(() -> board.relays() == 0 && background(3) == R.drawable.btn_middle_normal);

		main.findViewById(R.id.btn_allon).performClick();
		// All On sets every bit, 0xFF, and the poll then shows relay 8 pressed as well.
		waitFor(() -> board.relays() == 0xFF && background(8) == R.drawable.btn_right_pressed);
		main.findViewById(R.id.btn_alloff).performClick();
		waitFor(() -> board.relays() == 0);

		// Unchecking mode takes the board out of latched mode, and All On is disabled in that
		// mode.
		main.findViewById(R.id.cb_mode).performClick();
		waitFor(() -> !board.latched());
		assertFalse(main.findViewById(R.id.btn_allon).isEnabled());

		// Without latching a relay is on only while held: down turns relay 1 on and up turns it
		// off.
		touch(relay(1), MotionEvent.ACTION_DOWN);
		waitFor(() -> board.relays() == 0x01);
		touch(relay(1), MotionEvent.ACTION_UP);
		waitFor(() -> board.relays() == 0);
		try (Socket other = new Socket("127.0.0.1", board.getPort())) {
			other.getOutputStream().write(102); // the poll picks up again after the press
		}
		waitFor(() -> background(2) == R.drawable.btn_middle_pressed);

		// Left held down so a repeat is still pending when the connection is dropped.
		touch(relay(1), MotionEvent.ACTION_DOWN);
		homeKey(main); // the held press's repeat finds the link down and reconnects
		waitFor(() -> text(main, R.id.tv_stutas).startsWith("connected to"));
		touch(relay(1), MotionEvent.ACTION_UP);
	}

	@Test
	public void pressWhileNotConnectedOffersTheLastDevice() {
		// user_info holds the last device; with no connection a relay press offers it in a dialog
		// whose message starts with Name=last.
		main.getSharedPreferences("user_info", 0).edit().putString("ip", "127.0.0.1")
				.putInt("port", board.getPort()).putString("name", "last").commit();
		touch(relay(2), MotionEvent.ACTION_DOWN);
		touch(relay(2), MotionEvent.ACTION_UP);
		AlertDialog offer = dialog();
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("Name=last"));
		click(offer, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> text(main, R.id.tv_stutas).equals("connected to: last"));
		// Accepting connects to that device, and afterwards a dialog is showing again, as after
		// any connect.
		assertTrue(dialog().isShowing());
	}

	@Test
	public void homeKeyDropsTheConnection() {
		connect();
		waitFor(() -> text(main, R.id.tv_stutas).startsWith("connected to"));
		homeKey(main);
		// The status line has already changed right after the broadcast is handled, with no
		// waitFor.
		assertEquals("not connected", text(main, R.id.tv_stutas));
		assertFalse(new SocketService(null, null).isConnected());
	}

	@Test
	public void backAndExitEndTheProcess() {
		// The preferences item kills the app's own process, which Robolectric only records; the
		// record is cleared so the back-key check starts clean.
		shadowOf(main).clickMenuItem(R.id.preferences);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ShadowProcess.clearKilledProcesses();

		// Only the key down is sent, and it alone brings up the exit question.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Do you exit program?", shadowOf(dialog()).getMessage().toString());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
