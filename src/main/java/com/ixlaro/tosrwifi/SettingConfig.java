/*
 * Receives a name, Wi-Fi name, password and IP from the wizard and connects a SocketService to a
 * fixed address and port. It then drives a background thread that sends ten command strings, one
 * every two seconds, logging each sent and received line to a scrolling text view.
 * Connection-state messages on the handler control the thread: connected calls Restart, which
 * sends from command 0; not connected or connecting calls Stop. The Finish button appends the
 * device to a comma-separated list in preferences, stores ip, port and name in a second
 * preferences file, sets RESULT_OK and closes.
 */
package com.ixlaro.tosrwifi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixlaro.tosrwifi.io.Util;
import com.ixlaro.tosrwifi.service.SocketService;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingConfig extends Activity {
	public static final String PREFERENCE_CONNECT_NAME="connectName";
	public static final String PREFERENCE_WIFI_SSID="WiFiName";
	public static final String PREFERENCE_WIFI_PASSWORD="WiFiPassword";
	public static final String PREFERENCE_WIFI_IP="WiFiIP";
	private String wifiName;
	private String password;
	private String ipString;
	private String name;
	private SocketService mService;
	private TextView textView;
	private Button finish;
	private Button retry;
	private SharedPreferences preferences;

	private ScrollView scrollView;

	/**
	 * Filled in onCreate before startConnect, so every index is set before the thread can read it.
	 */
	private String[] sendCmds=new String[10];
	/**
	 * Shared by SendThread, Restart and startConnect, hence volatile.
	 */
	private volatile int cmdPos=0;//记录当前要发第几个命令
	/**
	 * Refilled from preferences on each Finish click before the new entry is added.
	 */
	private ArrayList<String>devices=new ArrayList<String>();
	public static String address = "192.168.1.1";
	public static int port = 2000;
	private SendThread sendThread=new SendThread();
	/**
	 * Created during field initialization on the main thread, so messages posted from SendThread
	 * are handled on the UI thread. Code 4 carries a text line from SendThread; WIFI_STATE and
	 * WIFI_DATA come from the service.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 4:
					
					textView.append("\n"+msg.obj);
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					break;

				case Util.WIFI_STATE:
					switch (msg.arg1) {
					case Util.STATE_NONE:// not connected
						textView.append("Not connected:" + address + ":"
								+ port + "\n");
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						
						sendThread.Stop();
						break;
					case Util.STATE_CONNECTING:// connecting
						textView.append("Connecting:" + address + ":" + port
								+ "\n");
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						sendThread.Stop();
						break;
					case Util.STATE_CONNECTED:// connected
						textView.append("Connected:" + address + ":" + port
								+ "\n");
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						sendThread.Restart();
						
						break;
					}
					break;
				case Util.WIFI_DATA:
					if (msg.obj != null) {
						// Decodes the received byte array as UTF-8 before it is shown.
						String receiveString=getByteString((byte[])msg.obj,msg.arg2);
						
						textView.append("\nReceive:" + receiveString);
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);

					}
					
					break;
				}
				return false;
			}
		});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_config);
		preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		mService = new SocketService(mHandler, this);
		Intent intent=getIntent();
		
		
		// getExtras must be non-null; these four keys match the extras Setting puts in.
		name=intent.getExtras().getString("name");
		wifiName=intent.getExtras().getString("WiFiName");
		password=intent.getExtras().getString("WiFiPassword");
		ipString=intent.getExtras().getString("IP");
		
		
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		textView = (TextView) findViewById(R.id.textView);
		finish=(Button) findViewById(R.id.Finish);
		retry=(Button) findViewById(R.id.Retry);
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				String temp=preferences.getString("devices", "");
				if(temp!=null&&temp.length()>0&&!temp.equals("")){
					String[] tempArray=temp.split(",");
					if(tempArray!=null){
						for (String s:tempArray) {
							devices.add(s);
						}
					}
				}
				
				devices.add(name+" "+ipString+":2000");
				StringBuilder stringBuilder=new StringBuilder();
				for(String s:devices){
					stringBuilder.append(s);
					stringBuilder.append(",");
				}
				SharedPreferences.Editor editor=preferences.edit();
				editor.putString("devices", stringBuilder.toString());
				editor.commit();
				
				
				Intent intent=new Intent();
				intent.putExtra(PREFERENCE_CONNECT_NAME, name);
				intent.putExtra(PREFERENCE_WIFI_SSID, wifiName);
				intent.putExtra(PREFERENCE_WIFI_PASSWORD, password);
				intent.putExtra(PREFERENCE_WIFI_IP, ipString);
				SettingConfig.this.setResult(RESULT_OK);
			
				// This local variable shadows the preferences field and writes to the "user_info"
				// file instead.
				SharedPreferences preferences=getSharedPreferences("user_info", MODE_PRIVATE); 
				SharedPreferences.Editor editor2=preferences.edit();
				editor2.putString("ip", ipString);
			    editor2.putInt("port",2000);
			    editor2.putString("name", name);
			    editor2.commit();
			    finish();
			}
		});
		retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				textView.append("Waiting for service.Please try later...\n");
				textView.append("Retry:" + "\n");
			}
		});
		
		
		
		sendCmds[0]="$$$";//进入配置环境
		// Whitespace in the SSID becomes "$", so "My Home" is sent as "My$Home". Each command
		// after index 0 ends with "\r\r\n".
		sendCmds[1]="set wlan ssid "+replaceSpace(wifiName)+"\r\r\n";
		sendCmds[2]="set wlan phrase "+password+"\r\r\n";
		sendCmds[3]="set wlan join 1"+"\r\r\n";
		sendCmds[4]="set ip a "+ipString+"\r\r\n";
		sendCmds[5]="set ip dhcp 0"+"\r\r\n";//好像是关闭DHCP
		sendCmds[6]="set sys printlvl 0"+"\r\r\n";//似乎是关闭打印
		sendCmds[7]="set comm idle 60"+"\r\r\n";
		sendCmds[8]="save"+"\r\r\n";
		sendCmds[9]="reboot"+"\r\r\n";
		//连接
		startConnect();

	}
	/**
	 * The buffer is sized to the whole array and flipped, so decode reads from index 0 to the end.
	 */
	private String getByteString(byte[] bytes,int length){
		Charset set=Charset.forName("utf-8");
		ByteBuffer byteBuffer=ByteBuffer.allocate(bytes.length);
		byteBuffer.put(bytes);
		byteBuffer.flip();
		CharBuffer charBuffer=set.decode(byteBuffer);
		
		
		return charBuffer.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The interrupt ends SendThread, either through its loop test or through the return in a
		// sleep catch.
		sendThread.interrupt();
	}

	public void sendString(String string) {
	
		mService.sendBytes(string.getBytes());
	}

	/**
	 * Either branch resets cmdPos to 0 and opens a new connection. Sending begins only when the
	 * handler later receives STATE_CONNECTED.
	 */
	public void startConnect() {
		Log.e("SettingConfig", mService==null?"ServiceConn:NULL":"Not");
		if (!mService.isConnected()) {
			cmdPos=0;
			mService.connectService(address, port);
		} else if (mService.isConnected()) {
			try {
				mService.disConnect();
				mService.connectService(address, port);
				cmdPos=0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each run of one or more whitespace characters becomes one "$", so "a  b c" gives "a$b$c".
	 * The replacement is escaped because a bare "$" in replaceAll refers to a group.
	 */
	public static String replaceSpace(String a) {
		Pattern p = Pattern.compile("\\s+");
		Matcher m = p.matcher(a);
		if (m.find()) {
			a = m.replaceAll("\\$");
		}
		return a;
	}
	
	/**
	 * While sendFlag is off, it checks every 500 ms. While on, it sends one command every 2 s.
	 * After the last command, cmdPos wraps to 0, sending stops and a completion line is posted.
	 * onDestroy interrupts it, which ends the loop.
	 */
	private class SendThread extends Thread{
		volatile boolean  sendFlag=false;
		@Override
		public void run() {
			while(!isInterrupted()){
				if(sendFlag==true){
					try {
						// After index 9 is sent, cmdPos reaches 10, so it wraps to 0 and sending
						// stops until Restart.
						sendString(sendCmds[cmdPos]);
						mHandler.obtainMessage(4,
								"Send:"+sendCmds[cmdPos]).sendToTarget();
						cmdPos++;
						if(cmdPos>=sendCmds.length){
							cmdPos=0;
							sendFlag=false;
							
							 mHandler.sendMessage(Message.obtain(mHandler, 4, 
					                    "Configuration is complete, Please connect your router. \nSwitch your relay board to normal mode and restart this APP"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Catching InterruptedException clears the interrupt flag, so the loop
						// test would not stop the thread; returning here ends it.
						return;
					}
				}else {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
					
			}
			
		}
		/**
		 * Flag and position are set before start so the first command sent is index 0. A later
		 * connect only resumes the running thread.
		 */
		public void Restart(){
			sendFlag=true;
			cmdPos=0;
			// A Thread can be started only once, so later connects just set the flag on the thread
			// that is already running.
			if (getState() == State.NEW) {
				start();
			}
		}
		/**
		 * Only clears the flag; the thread keeps polling every 500 ms until it is interrupted.
		 */
		public void Stop(){
			sendFlag=false;
		}
	}

}
