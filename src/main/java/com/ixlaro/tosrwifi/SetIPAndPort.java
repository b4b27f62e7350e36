/*
 * Shows a form for a device's ip, port and name, prefilled from the "user_info" preferences with
 * defaults of an empty ip, port 2000 and name "name". On the button press it checks that the ip is
 * not blank and that the port parses as an integer from 0 to 65535, then saves the three values
 * back to user_info. It returns them to the caller as "ip", "port" and "name" extras with
 * RESULT_OK. A failed check shows a toast and keeps the form open.
 */
package com.ixlaro.tosrwifi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetIPAndPort extends Activity {
	
	int port=80;
	String ip;
	EditText editTextIp,editTextPort,editTextName;
	Button buttonOn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.set);

		editTextIp=(EditText)findViewById(R.id.EditText1);
		editTextPort=(EditText)findViewById(R.id.EditText2);
		editTextName=(EditText)findViewById(R.id.EditText_Name);
		buttonOn=(Button)findViewById(R.id.buttonOn);
		
		buttonOn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Trimmed, so an ip made only of spaces counts as blank. Its format is not checked
				// here.
				String ip=editTextIp.getText().toString().trim();
				if(ip==null||"".equals(ip.trim()))
				{
					MsgIp();
					return;
				}
				int port;
				try {
					// Empty or non-numeric text throws NumberFormatException, which the catch
					// below turns into the port toast.
					port=Integer.valueOf(editTextPort.getText().toString());
					if(port<0||port>65535)
					{
						Toast.makeText(SetIPAndPort.this, "you should input correct port", Toast.LENGTH_LONG).show();
						return;
					}
				} catch (Exception e) {
					MsgPort();
					return;
				}
				SharedPreferences user = getSharedPreferences("user_info", MODE_PRIVATE);  
				// The name is not checked. ListIPPorts splits entries on commas and colons, so it
				// must contain neither.
				String name=editTextName.getText().toString();
				// Saves the entered values so that the next opening of this form is prefilled with
				// them.
				user.edit().putString("ip", ip).commit();
				user.edit().putInt("port", port).commit();
				user.edit().putString("name", name).commit();
				
				Intent intent = new Intent();  
				intent.putExtra("ip", ip); 
				intent.putExtra("port", port); 
				intent.putExtra("name", name); 
                setResult(Activity.RESULT_OK, intent);
                finish();
			}
		});
		// Prefilling runs once at creation. The listener above reads the fields only when pressed,
		// so it sees the user's edits.
		SharedPreferences user = getSharedPreferences("user_info", MODE_PRIVATE);  
		
		ip=user.getString("ip", "");
		port=user.getInt("port", 2000);
		String name=user.getString("name", "name");
		editTextIp.setText(ip);
		editTextPort.setText(String.valueOf(port));
		editTextName.setText(name);
	}
	
	private void MsgIp(){
		Toast.makeText(SetIPAndPort.this, "you should input correct ip address", Toast.LENGTH_LONG).show();
	}
	
	private void MsgPort(){
		Toast.makeText(SetIPAndPort.this, "you should input correct port", Toast.LENGTH_LONG).show();
	}
	
	public boolean isrightIP(String IPAdress){
		String ruler = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\." +
				"(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\." +
				"(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\." +
				"(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";//IP地址的规则：匹配0-255.0-255.0-255.0-255
		Pattern pattern = Pattern.compile(ruler);
		Matcher matcher = pattern.matcher(IPAdress);
		return matcher.matches();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Home key closes the form without setting a result, so the caller gets no device.
		if (keyCode ==  KeyEvent.KEYCODE_HOME){
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
