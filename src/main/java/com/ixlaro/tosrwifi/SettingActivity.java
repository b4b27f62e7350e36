/*
 * Shows eight editable relay names loaded from the private preferences file "name" and saves all
 * eight back when the back key is pressed.
 */
package com.ixlaro.tosrwifi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

public class SettingActivity extends Activity {
	private SharedPreferences sp;
	private EditText[] et;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		init();
	}

	private void init() {
		sp = getSharedPreferences("name", Context.MODE_PRIVATE);
		// The array has ten slots, but only indexes 0 to 7 are filled, and both loops stop at 8.
		et=new EditText[10];
		et[0]=(EditText) findViewById(R.id.rl_1);
		et[1]=(EditText) findViewById(R.id.rl_2);
		et[2]=(EditText) findViewById(R.id.rl_3);
		et[3]=(EditText) findViewById(R.id.rl_4);
		et[4]=(EditText) findViewById(R.id.rl_5);
		et[5]=(EditText) findViewById(R.id.rl_6);
		et[6]=(EditText) findViewById(R.id.rl_7);
		et[7]=(EditText) findViewById(R.id.rl_8);
		for (int i = 0; i < 8; i++) {
			// The key and default are derived from i; for example, i=0 reads key "name0" with
			// default "Relay1".
			String temp=sp.getString("name"+i, "Relay"+(i+1));
			et[i].setText(temp);
		}
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	SharedPreferences.Editor edit=sp.edit();
        	for (int i = 0; i < 8; i++) {
        		String temp=et[i].getText().toString();
        		edit.putString("name"+i, temp);
			}
        	// Names are saved only on the back key. commit writes them synchronously before the
        	// default key handling runs.
        	edit.commit();
        }
        return super.onKeyDown(keyCode, event);  
     }
}
