/*
 * Runs a four-page ViewPager wizard that collects a name, a Wi-Fi network name, a Wi-Fi password
 * and an IP address, one typed field per page fragment. Each page's next and back buttons call
 * callbacks wired here. These move the pager one page forward or back. Back on the first page
 * closes the activity. Next on the last page reads all four texts into Intent extras and starts
 * SettingConfig for a result. When that request returns, this activity finishes whatever the
 * result code.
 */
package com.ixlaro.tosrwifi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class Setting extends FragmentActivity {
	/**
	 * Request code for the SettingConfig launch; onActivityResult finishes the wizard only for
	 * this code.
	 */
	public static final int REQUEST_SETTING_CONFIG=100;

	private SettingFragmentStepOne settingFragmentStepOne;
	private SettingFragmentStepTwo settingFragmentStepTwo;
	private SettingFragmentStepThree settingFragmentStepThree;
	private SettingFragmentStepFour settingFragmentStepFour;
	/**
	 * fragmentList and titleList are parallel: index i is page i and its title, and the adapter
	 * reads both by position.
	 */
	private List<Fragment> fragmentList=new ArrayList<Fragment>();
	private List<String> titleList=new ArrayList<String>();
	private ViewPager vp=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adddevices);
		vp=(ViewPager)findViewById(R.id.addDevicesViewPager);
		settingFragmentStepOne=new SettingFragmentStepOne();
		settingFragmentStepTwo=new SettingFragmentStepTwo();
		settingFragmentStepThree=new SettingFragmentStepThree();
		settingFragmentStepFour=new SettingFragmentStepFour();
		fragmentList.add(settingFragmentStepOne);
		fragmentList.add(settingFragmentStepTwo);
		fragmentList.add(settingFragmentStepThree);
		fragmentList.add(settingFragmentStepFour);
	    titleList.add("Step 1");
	    titleList.add("Step 2");
	    titleList.add("Step 3");
	    titleList.add("Step 4");
	    
	    // Forward callbacks jump to the next page index with a smooth scroll. Leaving step one
	    // also asks step two to hide the soft keyboard tied to its edit field.
	    settingFragmentStepOne.setOKCallBack(new CallBackInterface() {
			
			@Override
			public void callBack() {
				vp.setCurrentItem(1,true);
				settingFragmentStepTwo.hideKey();
			}
		});
	    settingFragmentStepTwo.setOKCallBack(new CallBackInterface() {
			
			@Override
			public void callBack() {
				vp.setCurrentItem(2,true);
			}
		});
	    settingFragmentStepThree.setOKCallBack(new CallBackInterface() {
			
			@Override
			public void callBack() {
				vp.setCurrentItem(3,true);
			}
		});
	    settingFragmentStepFour.setOKCallBack(new CallBackInterface() {
			
			@Override
			public void callBack() {
				// Texts are read from the fragments at click time. A fragment whose view was never
				// created returns null from getEditTextString, and that null goes into its extra.
				// The extra keys must match the ones SettingConfig reads.
				Intent intent=new Intent(Setting.this, SettingConfig.class);
				intent.putExtra("name", settingFragmentStepOne.getEditTextString());
				intent.putExtra("WiFiName", settingFragmentStepTwo.getEditTextString());
				intent.putExtra("WiFiPassword", settingFragmentStepThree.getEditTextString());
				intent.putExtra("IP", settingFragmentStepFour.getEditTextString());
				startActivityForResult(intent,REQUEST_SETTING_CONFIG);
				
			}
		});
	    // Back callbacks move one page down. The first page has no page before it, so its back
	    // button closes the wizard.
	    settingFragmentStepOne.setCancleCallBack(new CallBackInterface() {
			
			@Override
			public void callBack() {
				finish();
			}
		});
	    settingFragmentStepTwo.setCancleCallBack(new CallBackInterface() {
			
			@Override
			public void callBack() {
				vp.setCurrentItem(0,true);
			}
		});
	    settingFragmentStepThree.setCancleCallBack(new CallBackInterface() {
			
			@Override
			public void callBack() {
				vp.setCurrentItem(1,true);
				settingFragmentStepTwo.hideKey();
			}
		});
	    settingFragmentStepFour.setCancleCallBack(new CallBackInterface() {
			
			@Override
			public void callBack() {
				vp.setCurrentItem(2,true);
			}
		});
	    // The adapter gets these same fragment instances, so the callbacks set above belong to the
	    // pages that are shown.
	    vp.setAdapter(new myPagerAdapter(getSupportFragmentManager(), fragmentList, titleList));
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code, including a cancel, ends the wizard, so the user never returns to the
		// last step.
		if(requestCode==REQUEST_SETTING_CONFIG){
			finish();
		}
	}
	
	/**
	 * Serves the fixed fragment and title lists by position. The page count equals the fragment
	 * list size.
	 */
	private class myPagerAdapter extends FragmentPagerAdapter{
		private List<Fragment> fragmentList;
		private List<String> titleList;
		public myPagerAdapter(FragmentManager fm,List<Fragment> list,List<String> list2) {
			super(fm);
			this.fragmentList=list;
			this.titleList=list2;
		}
		
		@Override
		public Fragment getItem(int position) {
			// An empty or null list yields null. Otherwise position stays below size because
			// getCount reports that size.
			if (fragmentList == null||fragmentList.size()==0)
				return null;
				return fragmentList.get(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles fall back to an empty string when there are fewer titles than pages.
			return titleList.size()>position ? titleList.get(position) : "";
		}
		@Override
		public int getCount() {
			return fragmentList==null ? 0 :fragmentList.size();
		}
	}

		
}
