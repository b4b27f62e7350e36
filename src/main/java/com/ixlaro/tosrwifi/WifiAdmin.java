/*
 * Wraps the application's WifiManager and turns its latest scan results into a plain list of SSID
 * strings.
 */
package com.ixlaro.tosrwifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the Wi-Fi scan results for the wizard's network list.
 */
public class WifiAdmin {
	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		// Taken from the application context so the manager does not hold on to an activity.
		mWifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/** The SSIDs of the last scan, in the order WifiManager gives them. */
	public ArrayList<String> getScanResultList() {
		ArrayList<String> list = new ArrayList<String>();
		List<ScanResult> results = mWifiManager.getScanResults();
		// A null result list gives an empty list; duplicate and empty SSIDs are kept as they come.
		if (results != null) {
			for (ScanResult result : results) {
				list.add(result.SSID);
			}
		}
		return list;
	}
}
