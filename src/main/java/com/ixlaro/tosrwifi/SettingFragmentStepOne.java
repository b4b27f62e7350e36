/*
 * First wizard page: inflates setting_config1 with one edit field and next and back buttons, and
 * forwards each button click to a callback set by the host activity. The host reads the typed text
 * through getEditTextString.
 */
package com.ixlaro.tosrwifi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class SettingFragmentStepOne extends Fragment implements View.OnClickListener{
	
	private CallBackInterface callBackOK=null;  
	private CallBackInterface callBackCancle=null;
	private EditText editText;
	/**
	 * Returns null until onCreateView has run; after that, returns the field's current text.
	 */
	public String getEditTextString(){
		if(editText!=null){
			return editText.getText().toString();
		}else {
			return null;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.setting_config1, container,false);
		Button button=(Button)view.findViewById(R.id.next);
		button.setOnClickListener(this);
		button=(Button)view.findViewById(R.id.back);
		button.setOnClickListener(this);
		editText=(EditText)view.findViewById(R.id.edittext);
		return view;
	}
	//当点击确定按钮时调用此回调
		public void setOKCallBack(CallBackInterface back){  
	        this.callBackOK=back;  
	    }  
		//当点击取消按钮时调用此回调
		public void setCancleCallBack(CallBackInterface back){  
		    this.callBackCancle=back;  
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
