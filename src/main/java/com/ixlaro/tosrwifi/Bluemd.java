/*
 * Drives an eight-relay board over a socket that SocketService opens, and shows each relay's state
 * and a temperature reading. Connection state and received bytes come back as messages to
 * mHandler, and the status field tells it how to read each reply. After a connect, the user enters
 * a password. Once it is accepted, SendModeThread repeats byte 67 until a one-byte mode reply
 * arrives, and then SendAndRec polls with byte 68; each 4-byte reply updates the relay buttons and
 * the temperature. The touch handlers send per-relay codes, isVerify and connectFLg decide when to
 * ask for the password, and modeflg pauses polling while a momentary press is held.
 */
package com.ixlaro.tosrwifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlaro.tosrwifi.io.Util;
import com.ixlaro.tosrwifi.service.SocketService;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Handles both the mode checkbox changes and the raw touches on the eight relay buttons, so each
 * press can send its own codes on both down and up.
 */
public class Bluemd extends Activity implements
		android.widget.CompoundButton.OnCheckedChangeListener,
		View.OnTouchListener {
	/**
	 * One flag per relay, read by that relay's repeat thread; ACTION_UP clears it, which ends the
	 * loop after the current sleep.
	 */
	private boolean[] touchflag;
	/**
	 * Chooses Celsius or Fahrenheit for the next temperature reading; onTempSwitch flips it, and
	 * the label changes only when the next 4-byte reply arrives.
	 */
	private boolean isCtemp = true;
	/**
	 * Set only by a password reply whose byte is 1. While it is false and connectFLg is 1, relay
	 * presses, allOff and mode changes open the password prompt.
	 */
	private boolean isVerify = false;
	/**
	 * Non-cancelable "Verifying..." dialog, shown when a six-digit password is submitted and
	 * cancelled by the password reply or by a new connection.
	 */
	private ProgressDialog pDialog;
	private String name;
	private String address;
	private int port;
	/**
	 * Cancelable loading dialog, shown before each connect attempt and dismissed on the connected
	 * or none state.
	 */
	private ProgressDialog pg;
	/**
	 * Preference file holding the relay labels under keys name0 to name7, read in onResume.
	 */
	private SharedPreferences sp;
	private Button[] relays;
	private Button btn_allon, btn_alloff;
	private TextView tv_status, tv_temp;
	private StringBuffer logBuffer = new StringBuffer();
	private CheckBox cb_mode;
	/**
	 * Last relay states reported by the board, bit i of the first status byte giving index i.
	 * Toggle mode uses them to choose the off or on code.
	 */
	private boolean[] RelayBools = new boolean[8];
	private SocketService mSocketService;
	/**
	 * Static and volatile because the polling thread reads it while touch handlers on the main
	 * thread write it. False only while a momentary press is held.
	 */
	private static volatile boolean modeflg = true;
	/**
	 * Selects how the handler reads incoming bytes: BT_DATA_PASSWORD (106) expects the password
	 * reply, BT_DATA_MODE (107) the mode reply and BT_DATA_RELAY (105) the 4-byte status. It starts
	 * at BT_DATA_PASSWORD so the first reply is treated as verification.
	 */
	private int status = Util.BT_DATA_PASSWORD;
	private SharedPreferences preferences;
	private static final int REQUEST_CONNECT_DEVICE = 1;// intent相关的请求编号
	private ArrayList<String> devices = new ArrayList<String>(); // 记录devices的名字
	private ProgressDialog progressDialog;
	/**
	 * True between the configure menu's connect request and the next state message, which then
	 * opens Setting or reports failure instead of the normal connection flow.
	 */
	private boolean isSettingMode = false;
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * 1 after a normal connect succeeds and 0 after any disconnect or connecting state. Together
	 * with isVerify it decides whether to show the password prompt.
	 */
	private int connectFLg = 0;
	private static final int REQUEST_LIST_CONNECT_DEVICE = 3;

	/**
	 * Watches for the system-dialog close broadcast so that pressing Home drops the connection and
	 * resets verification. The receiver is registered in onCreate and unregistered in cancel().
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				// TextUtils.equals tolerates a missing reason extra, which yields null, without
				// throwing.
				if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {
					tv_status.setText(R.string.title_not_connected);
					String title = getResources().getString(
							R.string.title_not_connected);
					logBuffer.append(title + "\n");
					connectFLg = 0;
					disconnect();
				}
			}
		}
	};
	/**
	 * Built as an activity field without a Looper, so it binds to the main thread's looper. UI
	 * updates here are therefore allowed even when SocketService sends from a worker thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case Util.WIFI_STATE:// connection state change
				switch (msg.arg1) {
				case Util.STATE_CONNECTING:// connecting
					if (!isSettingMode) {
						tv_status.setText(R.string.title_connecting);
						String title = getResources().getString(
								R.string.title_connecting);
						logBuffer.append(title + "\n");
						connectFLg = 0;
					}
					break;
				case Util.STATE_CONNECTED:// connected
					// A connection made only to reach the configuration screen: it opens Setting
					// for a result and closes the socket at once, so no password prompt or polling
					// starts.
					if (isSettingMode) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						isSettingMode = false;
						Intent server = new Intent(Bluemd.this, Setting.class);
						startActivityForResult(server, REQUEST_LIST_CONNECT_DEVICE);
						disconnect();
					} else {
						if (pg != null && pg.isShowing()) {
							pg.dismiss();
						}
						tv_status.setText(R.string.title_connected_to);
						if (name != null) {
							tv_status.append(name);
						}
						String title = getResources().getString(R.string.title_connected_to);
						logBuffer.append(title + name + "\n");
						connectFLg = 1;
						if (pDialog != null) {
							pDialog.cancel(); 
						}
						// A reconnect that happens while a session is still verified skips the
						// prompt; disconnect() clears isVerify so a fresh connection asks again.
						if (!isVerify) {
							popEditPassword();
						}
						
					}
					break;
				case Util.STATE_NONE:// 断开连接
					if (pg != null && pg.isShowing()) {
						pg.dismiss();
					}
					// In setting mode a failed connect shows an error dialog. progressDialog was
					// created by the configure menu before isSettingMode became true.
					if (isSettingMode) {
						isSettingMode = false;
						progressDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(Bluemd.this);
						builder.setTitle("Error");
						builder.setMessage("Connect failed，Please try again!");
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								isSettingMode = false;
							}
						});
						builder.create().show();
					} else {
						tv_status.setText(R.string.title_not_connected);
						String title = getResources().getString(
								R.string.title_not_connected);
						logBuffer.append(title + "\n");
						connectFLg = 0;
					}
					break;
				}
				break;
			case Util.WIFI_DATA:// data received
				// Any payload size is accepted here, but each status stage below acts only on its
				// expected length, so other sizes are ignored.
				byte[] data = (byte[]) msg.obj;
				if (data != null) {
					int len = data.length;
					Log.e("tag", "===Len = " + len + ",status = " + status);
					// setChecked calls onCheckedChanged only when the state actually changes, and
					// that change sends byte 65 or 66 back and enables or disables the all-on and
					// all-off buttons.
					if (status == Util.BT_DATA_MODE) {
						if (len == 1) {
							if (data[0] == 'A') {
								cb_mode.setChecked(true);
							} else {
								cb_mode.setChecked(false);
							}
							// Mode polling stops before relay polling starts. After this the
							// status field becomes BT_DATA_RELAY, so later one-byte replies are no
							// longer read as mode.
							if (sendModeThread!= null && sendModeThread.isAlive()) {
								sendModeThread.Stop();
							}
							sendRelay();
						}

					} else if (status == Util.BT_DATA_RELAY) {
						// Byte 0 holds the relay bits, and bytes 2 and 3 hold the temperature as a
						// 16-bit value in sixteenths of a degree. Byte 1 is not read.
						if (len == 4) {
							setRelayStatus(data[0]);
							// hi stays signed, so readings below zero come out negative; for
							// example, hi -1 (0xFF) and low 0xF0 give (-256 + 240) / 16 = -1.0.
							int hi = data[2];
							int low = data[3];
							if (hi == 0 && low == 0) {
								tv_temp.setText("NC");
							} else {
								// Java bytes are signed, so 0x90 arrives as -112 and becomes 144
								// here before it is combined with hi.
								if (low < 0) {

									low += 256;
								}
								// For example, hi 1 and low 0x90 (144) give (256 + 144) / 16 =
								// 25.0, which is shown as 25.
								double c = (hi * 256 + low) / 16.0;

								NumberFormat nf = NumberFormat
										.getNumberInstance();
								nf.setMaximumFractionDigits(2);
								// At most two fraction digits are shown, in the default locale's
								// number format.
								if (isCtemp) {
									tv_temp.setText(nf.format(c) + "℃");
								} else {
									// For example, 25.0 ℃ gives 25 * 9 / 5 + 32 = 77 ℉.
									double f = c * 9.0 / 5.0 + 32.0;
									tv_temp.setText(nf.format(f) + "℉");
								}
							}
						}
					}else if (status == Util.BT_DATA_PASSWORD) {
						// A reply byte of 1 accepts the password; any other single byte counts as
						// a rejection and reopens the prompt.
						if (len == 1) {
							if (pDialog != null) {
								pDialog.cancel();
							}
							// On success sendMode switches the status field to BT_DATA_MODE, so
							// the next one-byte reply is read as the mode answer.
							if (data[0] == 1) {
								isVerify = true;
								sendMode();
								Toast.makeText(Bluemd.this, "Verify Successful!", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(Bluemd.this, "Verify failed, password incorrcet! Please reset your board!", Toast.LENGTH_SHORT)
								.show();
								isVerify = false;
								popEditPassword();
							}
						}

					}
				}

				break;
			}
			return false;
		}
	});
	private SendAndRec sendRelayThread;
	private SendModeThread sendModeThread = null;

	/**
	 * Builds the dialogs, the socket service and the relay buttons. It does not connect; a connect
	 * starts from the menu or from the activity results.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_main);
		this.sp = getSharedPreferences("name", Activity.MODE_PRIVATE);
		preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		tv_status = (TextView) findViewById(R.id.tv_stutas);

		pg = new ProgressDialog(this);
		pg.setMessage(getResources().getString(R.string.loading));
		pg.setCancelable(true);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Verifying...");
		pDialog.setCancelable(false);
		// SocketService reports state changes and received bytes back through mHandler, which is
		// why the handler must exist before this line runs.
		mSocketService = new SocketService(mHandler, this);
		relays = new Button[8];
		relays[0] = (Button) findViewById(R.id.relay1);
		relays[1] = (Button) findViewById(R.id.relay2);
		relays[2] = (Button) findViewById(R.id.relay3);
		relays[3] = (Button) findViewById(R.id.relay4);
		relays[4] = (Button) findViewById(R.id.relay5);
		relays[5] = (Button) findViewById(R.id.relay6);
		relays[6] = (Button) findViewById(R.id.relay7);
		relays[7] = (Button) findViewById(R.id.relay8);
		touchflag = new boolean[8];
		// All repeat flags start true. Each ACTION_DOWN sets its own flag again before starting a
		// thread, so this start value is only a default.
		for (int i = 0; i < 8; i++) {
			touchflag[i] = true;
			relays[i].setOnTouchListener(this);
		}

		tv_temp = (TextView) findViewById(R.id.temp);

		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		cb_mode = (CheckBox) findViewById(R.id.cb_mode);
		cb_mode.setOnCheckedChangeListener(this);
		btn_allon = (Button) findViewById(R.id.btn_allon);
		btn_alloff = (Button) findViewById(R.id.btn_alloff);
		isVerify = false;
		// If no network is available, the system network settings are opened, but the rest of
		// setup still continues.
		if (!ToolHelper.netIsAvail(this)) {
			ToolHelper.setNetworkMethod(this);

		}
		RelativeLayout rl_bj = (RelativeLayout) findViewById(R.id.lb_BG);
		rl_bj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	/**
	 * Relay labels are reloaded on every resume, so names changed on another screen show up on
	 * return. Missing keys fall back to Relay1 to Relay8.
	 */
	public synchronized void onResume() {
		super.onResume();

		for (int i = 0; i < 8; i++) {
			relays[i].setText(this.sp.getString("name" + i, "Relay" + (i + 1)));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent it;
		switch (item.getItemId()) {
		case R.id.setting:

			it = new Intent(Bluemd.this, SettingActivity.class);
			startActivity(it);
			return true;
		// Drops any current session and then connects to SettingConfig's address in setting mode.
		// The handler's connected branch opens Setting instead of asking for the password.
		case R.id.configure:
			tv_status.setText(R.string.title_not_connected);
			String title = getResources().getString(R.string.title_not_connected);
			logBuffer.append(title + "\n");
			connectFLg = 0;
			mSocketService.disConnect();// 断开连接
			if (!ToolHelper.netIsAvail(this)) {				
				ToolHelper.setNetworkMethod(this);
				return true;
			}
			progressDialog = ProgressDialog.show(this, "Waiting...",
					"Connecting Server...", true, true);
			this.liveSetting(SettingConfig.address, SettingConfig.port);
			isSettingMode = true;
			// The poll threads are stopped here; otherwise their next liveData call would find the
			// socket down and start a reconnect to the previous address.
			if (sendModeThread != null) {
				sendModeThread.Stop();
			}
			if (sendRelayThread != null) {
				sendRelayThread.Stop();
			}

			return true;
		// Ends the whole process; finish() after killProcess has no chance to run.
		case R.id.preferences:
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
			return true;
		// ListIPPorts returns an address through REQUEST_LIST_CONNECT_DEVICE, which saves it and
		// connects.
		case R.id.connect:
			Intent serverIntent = new Intent(Bluemd.this,ListIPPorts.class);
			startActivityForResult(serverIntent, REQUEST_LIST_CONNECT_DEVICE);
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * Both request codes expect the extras ip, port and name on RESULT_OK; any other result code
	 * does nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case REQUEST_CONNECT_DEVICE:

			if (resultCode == Activity.RESULT_OK) {
				// Reloads the saved comma list from MyPrefsFile before appending, so entries from
				// earlier sessions are kept.
				devices.clear();
				String str = preferences.getString("devices", "");
				if (str != null && str.length() > 0 && !str.equals("")) {
					String[] strs = str.split(",");
					for (String string : strs) {
						devices.add(string);
					}
				}
				String ip = data.getExtras().getString("ip");
				int port = data.getExtras().getInt("port");
				String name = data.getExtras().getString("name");
				this.address = ip;
				this.port = port;
				this.name = name;
				// Entries are stored as "name ip:port" and appended without a duplicate check, so
				// saving the same device twice lists it twice.
				devices.add(name + " " + ip + ":" + port);
				StringBuilder sb = new StringBuilder();
				for (String string : devices) {
					sb.append(string).append(",");
				}
				// The trailing comma is kept. String.split drops the trailing empty entry when
				// the list is read back.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("devices", sb.toString());
				editor.commit();

				this.live(name, address, port);

			}

			break;
		// Results from ListIPPorts and Setting land here. Saving to user_info makes this address
		// the one that live() offers next time no address is set.
		case REQUEST_LIST_CONNECT_DEVICE:
			if (resultCode == Activity.RESULT_OK) {
				String ip = data.getExtras().getString("ip");
				int port = data.getExtras().getInt("port");
				this.address = ip;
				this.port = port;
				String name = data.getExtras().getString("name");
				this.name = name;
				final SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
				SharedPreferences.Editor editor = userInfo.edit();
				editor.putString("ip", ip);
				editor.putString("name", name);
				editor.putInt("port", port);
				editor.commit();
				this.live(name, address, port);
			}
			break;

		}
	}

	/**
	 * Example: a status byte of 0x05 gives the binary "101", which reversed is "101". Relays 1 and
	 * 3 turn on and the loop after it turns off indices 3 to 7.
	 */
	private void setRelayStatus(int relay) {
		// The int parameter comes from a signed byte and is cast back, so bit 7 survives; 0x80
		// becomes "10000000" and sets relay 8.
		String binarys = byteToBinaryString((byte) relay);
		int len = binarys.length();
		binarys = reverse(binarys);
		int i;
		// After the reverse, index i holds bit i, so the lowest bit drives relays[0].
		for (i = 0; i < len; i++) {
			if ("1".equals(binarys.substring(i, i + 1))) {
				RelayBools[i] = true;
			} else {
				RelayBools[i] = false;
			}
		}
		// Integer.toBinaryString drops leading zeros, so relays above the highest set bit get no
		// character and are cleared here.
		for (; i < 8; i++) {
			RelayBools[i] = false;
		}

		// Buttons 1 and 5 use left-edge drawables, 4 and 8 right-edge ones, and the rest middle
		// ones, so each group of four looks like one segmented bar.
		if (RelayBools[0]) {
			relays[0].setBackgroundResource(R.drawable.btn_left_pressed);
		} else {
			relays[0].setBackgroundResource(R.drawable.btn_left_normal);
		}

		if (RelayBools[1]) {
			relays[1].setBackgroundResource(R.drawable.btn_middle_pressed);
		} else {
			relays[1].setBackgroundResource(R.drawable.btn_middle_normal);
		}
		if (RelayBools[2]) {
			relays[2].setBackgroundResource(R.drawable.btn_middle_pressed);
		} else {
			relays[2].setBackgroundResource(R.drawable.btn_middle_normal);
		}
		if (RelayBools[3]) {
			relays[3].setBackgroundResource(R.drawable.btn_right_pressed);
		} else {
			relays[3].setBackgroundResource(R.drawable.btn_right_nromal);
		}

		if (RelayBools[4]) {
			relays[4].setBackgroundResource(R.drawable.btn_left_pressed);
		} else {
			relays[4].setBackgroundResource(R.drawable.btn_left_normal);
		}

		if (RelayBools[5]) {
			relays[5].setBackgroundResource(R.drawable.btn_middle_pressed);
		} else {
			relays[5].setBackgroundResource(R.drawable.btn_middle_normal);
		}
		if (RelayBools[6]) {
			relays[6].setBackgroundResource(R.drawable.btn_middle_pressed);
		} else {
			relays[6].setBackgroundResource(R.drawable.btn_middle_normal);
		}
		if (RelayBools[7]) {
			relays[7].setBackgroundResource(R.drawable.btn_right_pressed);
		} else {
			relays[7].setBackgroundResource(R.drawable.btn_right_nromal);
		}
	}

	/**
	 * Returns the unsigned bit pattern of the byte with no leading zeros, or null for a null
	 * argument. The method is synchronized because the handler and touch code share the activity.
	 */
	private synchronized String byteToBinaryString(Byte buff) {
		Log.e("tag-buff", "=== buff === " + buff);
		StringBuilder sb = new StringBuilder("");
		if (buff == null) {
			return null;
		}

		// Masking with 0xFF turns a negative byte such as -112 into its unsigned value 144.
		int i = buff.byteValue() & 0xFF;
		if (i < 0) {
			i += 256;
		}
		// The value goes to two-digit hex and back through parseInt, so c ends up equal to i; for
		// example, 5 becomes "05" and then 5 again.
		String hex = Integer.toHexString(i);
		if (hex.length() < 2) {
			sb.append(0);
		}
		sb.append(hex);

		int c = Integer.parseInt(sb.toString(), 16);
		Log.e("tag-c", "=== c === " + buff);
		// Zero yields "0" and 255 yields "11111111"; the length varies from 1 to 8 characters.
		return Integer.toBinaryString(c);
	}

	/**
	 * When the socket is down, the byte is not sent. The session is reset to need the password
	 * (status 106), both poll threads are stopped, and a reconnect to the last address starts on
	 * the main thread, since the poll and repeat threads call this too.
	 */
	private void liveData(byte b) {
		if (!mSocketService.isConnected()) {
			connectFLg = 0;
			isVerify=false;
			status=Util.BT_DATA_PASSWORD;
			if (sendModeThread!= null) {
				sendModeThread.Stop();
			}
			if (sendRelayThread!= null) {
				sendRelayThread.Stop();
			}
			runOnUiThread(new Runnable() {
				public void run() {
					live(address, port);
				}
			});
		} else {
			mSocketService.sendByte(b);
		}
	}

	/**
	 * 发送字节数组
	 * 
	 * @param bytes
	 */
	private void liveData(byte[] bytes) {
		// Unlike the single-byte version, this one reconnects directly instead of through
		// runOnUiThread. Its only caller, sendPassword, runs from a dialog click on the main
		// thread.
		if (!mSocketService.isConnected()) {
			connectFLg = 0;
			isVerify=false;
			status=Util.BT_DATA_PASSWORD;
			if (sendModeThread!= null) {
				sendModeThread.Stop();
			}
			if (sendRelayThread!= null) {
				sendRelayThread.Stop();
			}
			this.live(this.address, this.port);
		} else {
			mSocketService.sendBytes(bytes);
		}
	}

	/**
	 * Used only by the configure menu. If a socket is already open, it is closed before the
	 * setting address is dialed so that only one connection is live.
	 */
	private void liveSetting(String addr, int port) {
		Log.e("tag", "===1==");
		if (!mSocketService.isConnected()) {
			mSocketService.connectService(addr, port);
		} else {

			if (mSocketService.isConnected()) {
				try {
					Log.e("tag", "===3==");
					mSocketService.disConnect();
					mSocketService.connectService(addr, port);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A missing or empty address shows the last saved device from user_info, with Connect and Edit
	 * choices. A given address is dialed at once, replacing any open connection.
	 */
	private void live(String deviceName, final String addr, final int port) {
		if (addr == null || "".equals(addr)) {
			final SharedPreferences userInfo = getSharedPreferences("user_info",MODE_PRIVATE);
			final String address = userInfo.getString("ip", "192.168.1.2");
			final int port2 = userInfo.getInt("port", 2000);
			String name = userInfo.getString("name", "name");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Name:" + name + "\nIP=" + address + "\nPort="+ port2).setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.app_name).setCancelable(true)
					.setPositiveButton("Connect",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Any open socket is closed before the saved address is
									// dialed, so the Connect button always starts a fresh session.
									if (mSocketService.isConnected()) {
										try {
											mSocketService.disConnect();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									if (pg != null && !pg.isShowing()) {
										pg.show();
									}
									mSocketService.connectService(address,
											port2);
								}
							})
					.setNegativeButton("Edit",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Edit opens SetIPAndPort, and its result returns through
									// REQUEST_CONNECT_DEVICE, which stores the device and calls
									// this method again with the new address.
									Intent it = new Intent(Bluemd.this,
											SetIPAndPort.class);
									startActivityForResult(it,
											REQUEST_CONNECT_DEVICE);
								}
							});
			builder.create().show();
		} else {
			// A given address always ends in a connect attempt: it dials directly when idle, or
			// first disconnects when a socket is already open.
			if (!mSocketService.isConnected()) {
				if (pg != null && !pg.isShowing()) {
					pg.show();
				}
				mSocketService.connectService(addr, port);
			} else {

				if (mSocketService.isConnected()) {
					try {
						mSocketService.disConnect();
						if (pg != null && !pg.isShowing()) {
							pg.show();
						}
						mSocketService.connectService(addr, port);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The reconnect path used by liveData. Unlike the three-argument version, it leaves an already
	 * open socket alone and only dials when none is connected.
	 */
	private void live(final String addr, final int port) {
		if (addr == null || "".equals(addr)) {
			final SharedPreferences userInfo = getSharedPreferences("user_info",
					MODE_PRIVATE);
			final String address = userInfo.getString("ip", "192.168.1.2");
			final int port2 = userInfo.getInt("port", 2000);
			String name = userInfo.getString("name", "device");
			// Stores the saved name so that the connected title in the handler can append it.
			this.name = name;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Name=" + name + "\nIP=" + address + "\nPort=" + port2)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.app_name).setCancelable(true)
					.setPositiveButton(R.string.connect_,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (pg != null && !pg.isShowing()) {
										pg.show();
									}
									mSocketService.connectService(address,
											port2);
								}
							})
					.setNegativeButton(R.string.edit,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent it = new Intent(Bluemd.this,
											SetIPAndPort.class);
									startActivityForResult(it,
											REQUEST_CONNECT_DEVICE);
								}
							});
			builder.create().show();
		} else {
			// When a socket is already connected, nothing happens, which keeps the poll threads
			// from repeatedly restarting a live session.
			if (!mSocketService.isConnected()) {
				if (pg != null && !pg.isShowing()) {
					pg.show();
				}
				mSocketService.connectService(addr, port);
			}
		}
	}

	/**
	 * Called from onDestroy; it closes the socket and unregisters the Home-key receiver registered
	 * in onCreate.
	 */
	public void cancel() {
		mSocketService.disConnect();
		unregisterReceiver(mHomeKeyEventReceiver);
	}

	/**
	 * Builds the result one character at a time from the end; for example, "110" becomes "011". An
	 * empty string returns empty.
	 */
	private static String reverse(String str) {
		String target = "";
		int count = str.length();
		for (int i = count - 1; i > -1; i--) {
			target += String.valueOf(str.charAt(i));
		}
		return target;
	}

	/**
	 * Back is consumed and replaced by a confirm dialog. Yes clears this app's notifications and
	 * kills the process, while No simply closes the dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Do you exit program?")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.app_name).setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
									notificationMgr.cancelAll();
									finish();
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
			builder.create().show();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Sends byte 100 with no password or connection check of its own; liveData reconnects if the
	 * socket is down.
	 */
	public void allOn(View v) {
		liveData((byte) 100);
	}

	/**
	 * Only flips the unit flag; the shown value changes when the next relay status reply is
	 * formatted.
	 */
	public void onTempSwitch(View v) {
		isCtemp = !isCtemp;
	}

	/**
	 * When connected but not verified, it shows the password prompt and sends nothing.
	 */
	public void allOff(View v) {
		if (connectFLg==1 && !isVerify) {
			popEditPassword();
		}else {		
			liveData((byte) 110);
		}
		
	}

	/**
	 * The all-on and all-off buttons are usable only in the checked mode. The chosen mode is sent
	 * as byte 65 when checked and 66 when unchecked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The prompt opens but does not stop the byte below from being sent.
		if (connectFLg==1 && !isVerify) {
			popEditPassword();
		}
		if (isChecked) {
			btn_alloff.setEnabled(true);
			btn_allon.setEnabled(true);
			liveData((byte) 65);
		} else {
			btn_alloff.setEnabled(false);
			btn_allon.setEnabled(false);
			liveData((byte) 66);
		}
	}

	/**
	 * A modal numeric dialog that accepts exactly six digits. It can reopen itself on bad input
	 * and is also reopened by the handler when the board rejects the password.
	 */
	private void popEditPassword() {
		

		final EditText eText = new EditText(Bluemd.this);
		// The filter caps input at six characters; shorter input is rejected by the OK handler
		// below.
		eText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		eText.setInputType(InputType.TYPE_CLASS_NUMBER);
		eText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		AlertDialog.Builder builder=new AlertDialog.Builder(this)
		.setTitle("Please input the password!")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(eText)
		.setCancelable(false)
		.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String string = eText.getText().toString();
						// On a wrong length a new dialog is shown, because the builder's positive
						// button has already closed the current one.
						if ("".equals(string)||string.length()!=6) {
							Toast.makeText(
									Bluemd.this,
									"Password is 6 digits!",
									Toast.LENGTH_SHORT).show();
							popEditPassword();
						} else {
							// The verify dialog stays up until the handler receives the one-byte
							// password reply or a new connection is made.
							pDialog.show();
							// password as 3 little-endian bytes in hex
							int pass = Integer.parseInt(string);
							// Example: 123456 gives hex "1e240", padded to "01e240". Reversing the
							// byte pairs gives "40e201", so the bytes sent are 0x3F, 0x40, 0xE2
							// and 0x01.
							String temp = Integer.toHexString(pass);
							int len = temp.length();
							// Six digits are at most 999999, which is F423F in hex, so the hex
							// never exceeds six characters and the substring length stays valid.
							String fix = "000000".substring(0, 6 - len) + temp;

							string = fix.substring(4, 6) + fix.substring(2, 4)
									+ fix.substring(0, 2);
							sendPassword("3F" + string);
						}

					}
				})
		.setNegativeButton("Quit",
				new DialogInterface.OnClickListener() {
					// Quit ends the whole process; there is no path that skips verification.
					public void onClick(DialogInterface dialog, int which) {															
						System.exit(0);						
					}
				});
		builder.create().show();
	}
	
	
	/**
	 * Each relay button follows one of two patterns chosen by cb_mode. Checked mode toggles with
	 * one byte per press. Unchecked mode sends a repeating "on" code while the finger is down and
	 * an "off" code on release.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.relay1:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The password prompt opens when the session is connected but not verified, yet
				// the press is still processed below.
				if (connectFLg==1 && !isVerify) {
					popEditPassword();
				}
				// Toggle: the code is chosen from the last reported state, 111 + i when relay i +
				// 1 is on and 101 + i when it is off.
				if (cb_mode.isChecked()) {
					modeflg = true;
					if (RelayBools[0]) {

						liveData((byte) 111);
					} else {

						liveData((byte) 101);
					}
				} else {
					// Momentary: byte 0 goes out first, and the repeat thread starts only if the
					// socket is still connected after that send.
					liveData((byte) 0);
					if (mSocketService.isConnected()) {

						touchflag[0] = true;
						modeflg = false;
						// After a 250 ms wait, the thread re-sends 101 while the flag holds, then
						// pauses another 300 ms, so a held press repeats about every 550 ms.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								while (touchflag[0]) {
									try {
										Thread.sleep(250L);
										if (touchflag[0]) {
											liveData((byte) 101);
											try {
												Thread.sleep(300L);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								
							}
						}).start();
						relays[0]
								.setBackgroundResource(R.drawable.btn_left_pressed);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// In toggle mode release sends nothing; returning false leaves the event to the
				// button's own handling.
				if (cb_mode.isChecked()) {
					return false;					
				}
				if (mSocketService.isConnected()) {
					// Clearing the flag ends the repeat thread at its next check. The off code 111
					// follows, and modeflg resumes status polling.
					touchflag[0] = false;
					liveData((byte) 111);
					relays[0].setBackgroundResource(R.drawable.btn_left_normal);
					modeflg = true;
				}
				break;
			}
			break;
		// Same pattern as relay 1, with codes 102 and 112 and the middle drawables.
		case R.id.relay2:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (connectFLg==1 && !isVerify) {
					popEditPassword();
				}
				if (cb_mode.isChecked()) {
					modeflg = true;
					if (RelayBools[1]) {
						liveData((byte) 112);
					} else {
						liveData((byte) 102);
					}
				} else {
					liveData((byte) 0);
					if (mSocketService.isConnected()) {
						touchflag[1] = true;
						modeflg = false;
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								while (touchflag[1]) {
									try {
										Thread.sleep(250L);
										if (touchflag[1]) {
											liveData((byte) 102);
											try {
												Thread.sleep(300L);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								
							}
						}).start();
						relays[1].setBackgroundResource(R.drawable.btn_middle_pressed);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (cb_mode.isChecked()) {
					return false;
				}
				if (mSocketService.isConnected()) {
					touchflag[1] = false;
					liveData((byte) 112);
					relays[1]
							.setBackgroundResource(R.drawable.btn_middle_normal);
					modeflg = true;
				}
				break;
			}
			break;
		// Same pattern, with codes 103 and 113.
		case R.id.relay3:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (connectFLg==1 && !isVerify) {
					popEditPassword();
				}
				if (cb_mode.isChecked()) {
					modeflg = true;
					if (RelayBools[2]) {
						liveData((byte) 113);
					} else {
						liveData((byte) 103);
					}
				} else {
					liveData((byte) 0);
					if (mSocketService.isConnected()) {
						touchflag[2] = true;
						modeflg = false;
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								while (touchflag[2]) {
									try {
										Thread.sleep(250L);
										if (touchflag[2]) {
											liveData((byte) 103);
											try {
												Thread.sleep(300L);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								
							}
						}).start();
						relays[2].setBackgroundResource(R.drawable.btn_middle_pressed);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (cb_mode.isChecked()) {
					return false;
				}
				if (mSocketService.isConnected()) {
					touchflag[2] = false;
					liveData((byte) 113);
					relays[2]
							.setBackgroundResource(R.drawable.btn_middle_normal);
					modeflg = true;
				}
				break;
			}
			break;
		// Same pattern, with codes 104 and 114 and the right-edge drawables.
		case R.id.relay4:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (connectFLg==1 && !isVerify) {
					popEditPassword();
				}
				if (cb_mode.isChecked()) {
					modeflg = true;
					if (RelayBools[3]) {
						liveData((byte) 114);
					} else {
						liveData((byte) 104);
					}
				} else {
					liveData((byte) 0);
					if (mSocketService.isConnected()) {
						touchflag[3] = true;
						modeflg = false;
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								while (touchflag[3]) {
									try {
										Thread.sleep(250L);
										if (touchflag[3]) {
											liveData((byte) 104);
											try {
												Thread.sleep(300L);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								
							}
						}).start();
						relays[3].setBackgroundResource(R.drawable.btn_right_pressed);
					}

				}
				break;
			case MotionEvent.ACTION_UP:
				if (cb_mode.isChecked()) {
					return false;
				}
				if (mSocketService.isConnected()) {
					touchflag[3] = false;
					liveData((byte) 114);
					relays[3]
							.setBackgroundResource(R.drawable.btn_right_nromal);
					modeflg = true;
				}
				break;
			}
			break;
		// Same pattern, with codes 105 and 115 and the left-edge drawables.
		case R.id.relay5:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (connectFLg==1 && !isVerify) {
					popEditPassword();
				}
				if (cb_mode.isChecked()) {
					modeflg = true;
					if (RelayBools[4]) {
						liveData((byte) 115);
					} else {
						liveData((byte) 105);
					}
				} else {
					liveData((byte) 0);
					if (mSocketService.isConnected()) {
						touchflag[4] = true;
						modeflg = false;
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								while (touchflag[4]) {
									try {
										Thread.sleep(250L);
										if (touchflag[4]) {
											liveData((byte) 105);
											try {
												Thread.sleep(300L);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								
							}
						}).start();
						relays[4].setBackgroundResource(R.drawable.btn_left_pressed);
					}

				}
				break;
			case MotionEvent.ACTION_UP:
				if (cb_mode.isChecked()) {
					return false;
				}
				if (mSocketService.isConnected()) {
					touchflag[4] = false;
					liveData((byte) 115);
					relays[4].setBackgroundResource(R.drawable.btn_left_normal);
					modeflg = true;
				}
				break;
			}
			break;
		// Same pattern, with codes 106 and 116.
		case R.id.relay6:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (connectFLg==1 && !isVerify) {
					popEditPassword();
				}
				if (cb_mode.isChecked()) {
					modeflg = true;
					if (RelayBools[5]) {
						liveData((byte) 116);
					} else {
						liveData((byte) 106);
					}
				} else {
					liveData((byte) 0);
					if (mSocketService.isConnected()) {
						touchflag[5] = true;
						modeflg = false;
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								while (touchflag[5]) {
									try {
										Thread.sleep(250L);
										if (touchflag[5]) {
											liveData((byte) 106);
											try {
												Thread.sleep(300L);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								
							}
						}).start();
						relays[5].setBackgroundResource(R.drawable.btn_middle_pressed);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (cb_mode.isChecked()) {
					return false;
				}
				if (mSocketService.isConnected()) {
					touchflag[5] = false;
					liveData((byte) 116);
					relays[5]
							.setBackgroundResource(R.drawable.btn_middle_normal);
					modeflg = true;
				}
				break;
			}
			break;
		// Same pattern, with codes 107 and 117.
		case R.id.relay7:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (connectFLg==1 && !isVerify) {
					popEditPassword();
				}
				if (cb_mode.isChecked()) {
					modeflg = true;

					if (RelayBools[6]) {
						liveData((byte) 117);
					} else {
						liveData((byte) 107);
					}
				} else {
					liveData((byte) 0);
					if (mSocketService.isConnected()) {
						touchflag[6] = true;
						modeflg = false;
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								while (touchflag[6]) {
									try {
										Thread.sleep(250L);
										if (touchflag[6]) {
											liveData((byte) 107);
											try {
												Thread.sleep(300L);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								
							}
						}).start();
						relays[6].setBackgroundResource(R.drawable.btn_middle_pressed);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (cb_mode.isChecked()) {
					return false;
				}
				if (mSocketService.isConnected()) {
					touchflag[6] = false;
					liveData((byte) 117);
					relays[6]
							.setBackgroundResource(R.drawable.btn_middle_normal);
					modeflg = true;
				}
				break;
			}
			break;
		// Same pattern, with codes 108 and 118 and the right-edge drawables.
		case R.id.relay8:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (connectFLg==1 && !isVerify) {
					popEditPassword();
				}
				if (cb_mode.isChecked()) {
					modeflg = true;
					if (RelayBools[7]) {
						liveData((byte) 118);
					} else {
						liveData((byte) 108);
					}

				} else {
					liveData((byte) 0);
					if (mSocketService.isConnected()) {
						touchflag[7] = true;
						modeflg = false;
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								while (touchflag[7]) {
									try {
										Thread.sleep(250L);
										if (touchflag[7]) {
											liveData((byte) 108);
											try {
												Thread.sleep(300L);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								
							}
						}).start();
						relays[7]
								.setBackgroundResource(R.drawable.btn_right_pressed);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (cb_mode.isChecked()) {
					return false;
				}
				if (mSocketService.isConnected()) {
					touchflag[7] = false;
					liveData((byte) 118);
					relays[7].setBackgroundResource(R.drawable.btn_right_nromal);
					modeflg = true;
				}
				break;
			}
			break;
		}
		// Returning false lets the button continue its normal press handling.
		return false;
	}

	private void sendPassword(String password) {
		// The status field must be set before the bytes go out so that the one-byte answer is read
		// as a password reply.
		status = Util.BT_DATA_PASSWORD;
		byte[] order = hexStringToByte(password);
		Log.e("tag", "==>len = " + order.length);
		for (byte b : order) {
			Log.e("tag", "===>b = " + b);
		}
		liveData(order);

	}

	/**
	 * Each pair of hex characters becomes one byte, and case is ignored; "3F40e201" gives four
	 * bytes. With an odd length, the last character is dropped.
	 */
	private byte[] hexStringToByte(String hex) {
		int len = (hex.length() / 2);
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			int pos = i * 2;
			result[i] = (byte) Integer.parseInt(hex.substring(pos, pos + 2), 16);
		}
		return result;
	}

	/**
	 * A new SendModeThread is made for each verified session; the handler stops it when the mode
	 * reply arrives.
	 */
	private void sendMode() {
		status = Util.BT_DATA_MODE;
		
		sendModeThread = new SendModeThread();
		sendModeThread.start();
	}

	/**
	 * Each call starts a new polling thread; the previous one is only stopped by disconnect,
	 * liveData or the configure menu.
	 */
	private void sendRelay() {
		status = Util.BT_DATA_RELAY;
		sendRelayThread = new SendAndRec();
		sendRelayThread.start();
	}

	/**
	 * Socket cleanup and receiver unregistering happen through cancel().
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancel();
	}

	/**
	 * Clearing isVerify and connectFLg makes the next connection ask for the password again. The
	 * poll threads stop before the socket closes, so that a poll cannot reconnect it.
	 */
	private void disconnect() {
		isVerify = false;
		connectFLg=0;
		if (sendRelayThread !=null) {
			sendRelayThread.Stop();
		}
		if (sendModeThread !=null) {
			sendModeThread.Stop();
		}
		mSocketService.disConnect();// 断开连接
	}

	/**
	 * Polls the board with byte 68 every 300 ms until Stop() is called; the 4-byte replies drive
	 * the handler's relay and temperature display.
	 */
	private class SendAndRec extends Thread {
		boolean senflg = true;

		public void run() {
			super.run();
			while (senflg) {
				// Polling pauses while a momentary press is held, so the status bytes do not reach
				// the board during the repeat loop.
				if (modeflg) {
					liveData((byte) 68);
					try {
						sleep(300L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};

		/**
		 * Only clears the loop flag, so the thread finishes after its current send and sleep.
		 */
		public void Stop() {
			senflg = false;
		}
	};

	/**
	 * Sends byte 67 every 500 ms until the handler receives the one-byte mode reply and calls
	 * Stop().
	 */
	private class SendModeThread extends Thread {
		boolean isFlag = true;

		@Override
		public void run() {
			while (isFlag) {
				// liveData finds a dropped socket here, stops this thread and starts a reconnect
				// on the main thread.
				liveData((byte) 67);
				try {
					sleep(5 * 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.run();
		}

		/**
		 * Clears the loop flag, so the thread exits after its current sleep ends.
		 */
		public void Stop() {
			isFlag = false;
		}
	};
}
