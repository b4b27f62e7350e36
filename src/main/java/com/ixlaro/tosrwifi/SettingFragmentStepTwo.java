/*
 * Second wizard page: shows the strings returned by WifiAdmin.getScanResultList in a list, and a
 * tapped row copies its text into the edit field, which can also be typed into. The next and back
 * buttons forward clicks to callbacks set by the host activity. The host reads the field through
 * getEditTextString and calls hideKey when it moves to this page.
 */
package com.ixlaro.tosrwifi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingFragmentStepTwo extends Fragment implements View.OnClickListener {
	private CallBackInterface callBackOK=null;  
	private CallBackInterface callBackCancle=null;
	private EditText editText;
	ListView listView;
	ArrayList<String>wifiList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.setting_config2, container,false);
		Button button=(Button)view.findViewById(R.id.next);
		button.setOnClickListener(this);
		button=(Button)view.findViewById(R.id.back);
		button.setOnClickListener(this);
		TextView textView=(TextView)view.findViewById(R.id.textview);
		// Focus goes to the text view, not to the edit field, when the page is built.
		textView.requestFocus();
		//获取焦点
		editText=(EditText)view.findViewById(R.id.edittext);
		// The list is fetched once per view creation, so it reflects the scan results at that
		// moment.
		WifiAdmin wifiAdmin=new WifiAdmin(this.getActivity());
		wifiList=wifiAdmin.getScanResultList();
		listView=(ListView)view.findViewById(R.id.myListview);
		// Each string is shown in the platform's one-line list item layout.
		ListAdapter adapter=new ArrayAdapter(this.getActivity(), 
				android.R.layout.simple_expandable_list_item_1,wifiList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same wifiList given to the adapter, so the tapped row's
				// text is what gets copied.
				editText.setText(wifiList.get(position));
			}
		});
		
		return view;
	}
	public String getEditTextString(){
		if(editText!=null){
			return editText.getText().toString();
		}else {
			return null;
		}
	}
	
	//当点击确定按钮时调用此回调
		public void setOKCallBack(CallBackInterface back){  
	        this.callBackOK=back;  
	    }  
		//当点击取消按钮时调用此回调
		public void setCancleCallBack(CallBackInterface back){  
		    this.callBackCancle=back;  
		}  
		/**
		 * Needs an attached activity and an editText set by onCreateView; it hides the soft
		 * keyboard for the edit field's window.
		 */
		public void hideKey(){
			
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		@Override
		public void onClick(View v) {
			int id=v.getId();
			switch (id) {
			// A callback that was never set makes its button click do nothing.
			case R.id.next:
				if(callBackOK!=null){
					callBackOK.callBack();
				}
				break;
			case R.id.back:
				if(callBackCancle!=null){
					callBackCancle.callBack();
				}
				break;
			default:
				break;
			}
		}
		
}
