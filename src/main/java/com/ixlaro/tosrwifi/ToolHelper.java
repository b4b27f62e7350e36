/*
 * Reports whether an active network is up through ConnectivityManager, and shows a two-button
 * dialog whose positive button opens the system wireless settings; StartTest reaches that dialog
 * by reporting no active network.
 */
package com.ixlaro.tosrwifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Network checks for the main screen: whether a network is up, and a dialog that offers the
 * system's network settings when none is.
 */
public class ToolHelper {

	public static boolean netIsAvail(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and a null active network both give false, and a network
		// that is still only connecting also counts as not available.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void setNetworkMethod(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("Network")
				.setMessage("No network is available. Open the network settings?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Uses the caller's context to start the settings screen; pressing either
						// button also closes the dialog.
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}
}
