/*
 * Shows the saved devices, kept as one comma-joined string under "devices" in the "MyPrefsFile"
 * preferences, and returns the chosen one to its caller as "name", "ip" and "port" extras.
 * onCreate splits that string into two lists: devices holds the raw entries and listItem holds one
 * map per entry for the adapter. If nothing is saved, it opens SetIPAndPort at once.
 * onActivityResult appends the new entry, rewrites the whole string and passes the same extras on.
 * A tap parses the chosen entry, and a long press deletes it and rewrites the saved string.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class ListIPPorts extends Activity implements OnItemClickListener,OnItemLongClickListener{
	
	/**
	 * Marks the SetIPAndPort request so that onActivityResult only acts on that result.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1234;
	
	int port=80;
	String ip;
	EditText EditText1,EditText2;
	SharedPreferences preferences;
	
	ListView listview;
	SimpleAdapter listItemAdapter;
	
	/**
	 * Raw "name ip:port" entries, kept index-aligned with listItem so that a long press can remove
	 * the same position from both lists.
	 */
	ArrayList<String> devices = new ArrayList<String>();
	/**
	 * One map per entry with the key "Name", which the adapter binds to R.id.listviewItem.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	Button buttonOn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.listips);
		preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);  
		
		
        Button scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SetIPAndPort.class);
                startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
            }
        });
        
        
        String savedDevices= preferences.getString("devices", "");
        if(savedDevices==null||savedDevices.length()<=0||savedDevices.equals(""))
        {
        	Toast.makeText(this, "There is no device,Add one...", Toast.LENGTH_LONG).show();
        	Intent serverIntent = new Intent(this, SetIPAndPort.class);
        	startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        }
        else
        {
        	String[] savedDevicesArray = savedDevices.split(",");
        	if (savedDevicesArray==null) {
        		Toast.makeText(this, "There is no device,Add one...", Toast.LENGTH_LONG).show();
        		Intent serverIntent = new Intent(this, SetIPAndPort.class);
            	startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			}
        	else {
        		for(String devicex:savedDevicesArray)
        			devices.add(devicex);
        		
        		// listview and listItemAdapter are only set up on this path, so when no devices
        		// are saved they stay null.
        		listview = (ListView) findViewById(R.id.listviewIP);  
                if(savedDevicesArray!=null && savedDevicesArray.length > 0)
                {
                	for(String data:savedDevicesArray){
                		HashMap<String, Object> map = new HashMap<String, Object>();  
                		map.put("Name", data);
                		listItem.add(map);
                	}
                    listItemAdapter = new SimpleAdapter(this,listItem,
                    		R.layout.listviewitem,
                            new String[]{"Name"},
                            new int[]{R.id.listviewItem});
                    
                    listview.setAdapter(listItemAdapter);  
                    listview.setOnItemClickListener(this);
                    listview.setOnItemLongClickListener(this);
                }
                else
                {
                	Toast.makeText(this, "There is no device,Add one...", Toast.LENGTH_LONG).show();
                	Intent serverIntent = new Intent(this, SetIPAndPort.class);
                	startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                }
			}
        	
        }

	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		// A cancelled add leaves the list open and unchanged.
		if(requestCode == REQUEST_CONNECT_DEVICE && resultCode == Activity.RESULT_OK)
		{	
            String ip = data.getExtras().getString("ip");
            int port= data.getExtras().getInt("port");
            String name = data.getExtras().getString("name");
            
            devices.add(name+" "+ip+":"+port);
            
            // Every entry is followed by a comma, the last one included. The split in onCreate
            // tolerates this.
            StringBuilder builder=new StringBuilder();
            for(String devicex:devices)
            	builder.append(devicex).append(",");
            SharedPreferences.Editor editor = preferences.edit();
			editor.putString("devices", builder.toString());
			editor.commit();
            
			Intent intentX = new Intent();  
			intentX.putExtra("ip", ip); 
			intentX.putExtra("port", port); 
			intentX.putExtra("name", name); 
            // Passes the new device straight back to this activity's own caller, so adding a
            // device also selects it.
            this.setResult(Activity.RESULT_OK, intentX);
            this.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaving by the Home key closes this screen without returning a result.
		if (keyCode ==  KeyEvent.KEYCODE_HOME){
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent,
			View view, int position, long id) {
		
		// position indexes the adapter's list. The removal from devices is guarded so that a
		// shorter devices list cannot throw.
		listItem.remove(position);
		// keep the saved device list in step with the shown list
		if (position < devices.size())
			devices.remove(position);
		
		if(listItem!=null&&listItem.size()>0)
		{
			StringBuilder builder=new StringBuilder();
	        // The stored string is rebuilt from the shown names rather than from devices.
	        for(HashMap<String, Object> devicex:listItem)
	        	builder.append((String) devicex.get("Name")).append(",");
	        SharedPreferences.Editor editor = preferences.edit();
			editor.putString("devices", builder.toString());
			editor.commit();
			
			if(listItem==null||listItem.size()<=0)
			{
				Toast.makeText(this, "There is no device, add one...", Toast.LENGTH_LONG).show();
				finish();
			}
			else
				listItemAdapter.notifyDataSetChanged();
		}
		else
		{
			// Removing the last entry clears the stored string, so the next onCreate opens
			// SetIPAndPort again.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("devices", "");
			editor.commit();
			Toast.makeText(this, "There is no device,Add one...", Toast.LENGTH_LONG).show();
			finish();
		}
		
		// Returning true consumes the long press, so no item click also fires for it.
		return true;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, Object> device=listItem.get(position);
		String []ips=((String) device.get("Name")).split(":");
		
		Intent intent = new Intent();
        // The text before the last space is the name ("Lamp") and the text after it is the ip, so
        // a name may contain spaces.
        intent.putExtra("name", ips[0].substring(0, ips[0].lastIndexOf(' ')));
        intent.putExtra("ip", ips[0].substring(ips[0].lastIndexOf(' ') + 1));
        intent.putExtra("port", Integer.parseInt(ips[1]));
        setResult(Activity.RESULT_OK, intent);
		finish();
	}
	  
}
