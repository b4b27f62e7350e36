package com.ixlaro.tosrwifi.io;

//定义通用工具类
public class Util {
	public static String string1 = "";
	/**
	 * Index i holds the hex digit for value i, e.g. 10 maps to 'A'.
	 */
	public static String string2 = "0123456789ABCDEF";

	//WIFI Socket 接收到的数据的数据
	public static final int WIFI_STATE = 100;//WIFI 状态
	public static final int WIFI_DATA = 101;//WIFI 传过来的数据
	public static final int WIFI_DATA_TEMP = 102;//WIFI 温度的数据
	public static final int WIFI_TYPE = 103;
	public static final int WIFI_DATA_INPUT = 104;//WIFI开关量数据
	
	//控制接口使用的数据
	public static final int WIFI_DATA_RELAY = 105;//WIFI 继电器数据
	public static final int WIFI_DATA_MODE = 106;//WIFI工作模式
	/**
	 * Shares 105 with WIFI_DATA_RELAY, and BT_DATA_PASSWORD shares 106 with WIFI_DATA_MODE, so one
	 * switch cannot have cases for both.
	 */
	public static final int BT_DATA_RELAY = 105;//BT 继电器数据
	public static final int BT_DATA_MODE = 107;//BT工作模式
	public static final int BT_DATA_PASSWORD = 106;//BT 密码数据
	/**
	 * STATE_* values travel as arg1 of WIFI_STATE messages.
	 */
	public static final int STATE_NONE = 0; // we're doing nothing
	public static final int STATE_LISTEN = 1; // now listening for incoming connections
	public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
	public static final int STATE_CONNECTED = 3; // now connected to a remote device
	public static final int STATE_CONFIG = 4;
	

}
