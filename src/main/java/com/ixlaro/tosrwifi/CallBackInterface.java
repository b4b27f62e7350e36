/*
 * Declares a single no-argument callback method for implementers to run.
 */
package com.ixlaro.tosrwifi;

public interface CallBackInterface {
	void callBack();
}
