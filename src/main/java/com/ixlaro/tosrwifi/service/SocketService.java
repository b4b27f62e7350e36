/*
 * Opens a TCP link on a background thread and reports connection state and received bytes to a
 * Handler as WIFI_STATE and WIFI_DATA messages. connectService starts a countdown runnable,
 * connects, then stays in getData reading the stream. disConnect closes the output stream and the
 * socket, and sendByte and sendBytes write through the shared output. The socket and its streams
 * are static, so every instance shares one connection.
 */
package com.ixlaro.tosrwifi.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixlaro.tosrwifi.io.Util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class SocketService {
	private Handler mHandler = null;
	/**
	 * Static; getData compares its own snapshot with this field to tell a link that failed from
	 * one that was replaced or closed.
	 */
	private static Socket socket;
	private static OutputStream output;
	private static BufferedInputStream ins;

	public SocketService(Handler mHandler, Context context) {
		this.mHandler = mHandler;
	}

	/**
	 * Seconds left on the connect countdown; connectService sets it to 10 before each attempt.
	 */
	private int count = 5;

	// Counts down once per second while connecting; reports STATE_NONE when it reaches zero
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Log.e("tag", "===>coutn = " + count);
			if (count == 0) {
				mHandler.obtainMessage(Util.WIFI_STATE, Util.STATE_NONE, -1).sendToTarget();
			} else {
				count--;
				mHandler.postDelayed(runnable, 1000);
			}
		}
	};

	public void connectService(final String ip, final int port) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mHandler.obtainMessage(Util.WIFI_STATE, Util.STATE_CONNECTING, -1).sendToTarget();
					Log.e("tag", "==1===");
					count = 10;
					mHandler.post(runnable);
					Log.e("tag", "==2===");
					socket = new Socket(ip, port);
					output = socket.getOutputStream();
					ins = new BufferedInputStream(socket.getInputStream());
					Log.e("tag", "==3===");
					// Stops the countdown so it cannot report STATE_NONE after STATE_CONNECTED.
					mHandler.removeCallbacks(runnable);
					mHandler.obtainMessage(Util.WIFI_STATE, Util.STATE_CONNECTED, -1).sendToTarget();
					// Keeps this thread reading until an exception ends the loop.
					getData();
				} catch (Exception e) {
					Log.e("tag", "===>e = " + e.getMessage());
					mHandler.removeCallbacks(runnable);
					mHandler.obtainMessage(Util.WIFI_STATE, Util.STATE_NONE, -1).sendToTarget();
				}
			}
		}).start();
	}

	// Polls the input stream until an exception ends the loop. A link that fails, rather than
	// one that disConnect closed or a new connect replaced, is reported as STATE_NONE.
	private void getData() {
		// The socket this loop was started for.
		Socket mine = socket;
		try {
			while (true) {
				if (socket.isConnected() && !socket.isInputShutdown()) {
					// available() lets the loop read only what is already buffered, so read does
					// not block.
					int len = ins.available();
					if (len > 0) {
						byte[] mData = new byte[len];
						ins.read(mData);
						Message msg = mHandler.obtainMessage(Util.WIFI_DATA);
						msg.obj = mData;
						mHandler.sendMessage(msg);
					}
				}
			}
		} catch (Exception e) {
			Log.e("tag", "====>getData ===5===");
			e.printStackTrace();
			// Reports only if this loop's socket is still the current one and still open.
			if (mine != null && mine == socket && !mine.isClosed()) {
				mHandler.obtainMessage(Util.WIFI_STATE, Util.STATE_NONE, -1).sendToTarget();
			}
		}
	}

	public void disConnect() {
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (socket != null) {
			if (socket.isConnected()) {
				try {
					socket.shutdownInput();
					socket.shutdownOutput();
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Setting this to null makes isConnected return false and the send methods skip
				// the write.
				socket = null;
			}
		}
	}

	public void sendByte(final byte data) {
		if (socket != null) {
			if (socket.isConnected()) {
				if (output != null) {
					try {
						output.write(data);
						output.flush();
						Log.e("tag", "==sendByte=>data = " + data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void sendBytes(final byte[] data) {
		Log.e("tag", "==>send byte");
		if (socket != null) {
			if (socket.isConnected()) {
				if (output != null) {
					try {
						output.write(data);
						output.flush();
						Log.e("tag", "==sendBytes=>sendOk");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public boolean isConnected() {
		if (socket != null) {
			return socket.isConnected();
		}
		return false;
	}

}
