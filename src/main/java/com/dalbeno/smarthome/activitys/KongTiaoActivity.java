/*
 * Air-conditioner control screen that drives either hub-attached units through HoneyHost or units
 * from AiteNet's list through NLConnection, taking the second path whenever HoneyTag.hasAite is
 * set and AiteNet.aitenet.acList is non-empty. The temperature SeekBar, the power, mode and fan
 * RadioGroups and the mode grid are turned into commands by the two optac485 overloads and
 * optirac, while askac485 queries a hub unit's status. Hub replies reach onReturnData and are
 * parsed on the main thread by updateHandler; Aite pushes reach onAiteReturnData. Both paths share
 * the fields offon, mode, fan, temp_set and temp_set_off as the last known unit state. The flags
 * isSearch and isclearcheck stop a programmatic check or clear of a RadioGroup from sending a
 * command back.
 */
package com.dalbeno.smarthome.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.belretec.lib.assist.NLConvert;
import com.belretec.lib.bean.NLDevice;
import com.belretec.lib.main.NLConnection;
import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.adapter.GridViewAdapter;
import com.dalbeno.smarthome.adapter.ItemAdapter;
import com.dalbeno.smarthome.aite.AiteAdapter;
import com.dalbeno.smarthome.aite.AiteHandler;
import com.dalbeno.smarthome.aite.AiteNet;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyHostHandler;
import com.dalbeno.smarthome.data.HoneyLoginHandler;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.main.MainActivityGroup;
import com.dalbeno.smarthome.main.SmartHomeApplication;
import com.dalbeno.smarthome.util.DialogUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 空调
 */
public class KongTiaoActivity extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, Handler.Callback,
		RadioGroup.OnCheckedChangeListener,HoneyHostHandler,HoneyLoginHandler,
		AiteHandler {
	/**
	 * Posted by onProgressChanged so the set-temperature label is updated through handleMessage;
	 * arg1 carries degrees, not raw progress.
	 */
	private final int MSG_TXT_CHANGE_WENDU = 0x2001;

	private SeekBar mWenDuSeekBar; // 温度部件
	private TextView mSettingWenDu;
	private TextView mCurrentWenDu;

	private GridView mModeGridView;

	private Button btnArea; // 区域按钮
	private TextView tvArea; // 区域
	private TextView tvDevice; // 电器
	private TextView tvNengHao; // 能耗

	private ViewSwitcher mPanel; // 切换布局
	private RadioGroup mSwitch;
	private CheckBox mState;
	private RadioGroup mMode;
	private RadioGroup mFengSu;
	RadioGroup curgroup;

	private Handler mHandler;
	
	/**
	 * True while a status query is in flight. onCheckedChanged ignores the power group while it is
	 * set, so checks made when a reply arrives send nothing. It starts true and is cleared by the
	 * query timeout, a reply, or the Aite path.
	 */
	private boolean isSearch = true;
	/**
	 * Keeps askac485 from starting a second query until the 2 s timeout or a reply clears it.
	 */
	private boolean isAsk;
	private boolean isAskCheck;
	private ProgressDialog mProgressDialog; // 进度条
	/**
	 * isclearcheck makes onCheckedChanged swallow exactly one callback, the one a clearCheck call
	 * raises; isAiteopen is the last known power state of the selected Aite unit.
	 */
	boolean isclearcheck,isAiteopen;
	private HoneyWidget mSelectedDevice;
	private NLDevice    mSelectedAite;
	private AiteAdapter mAiteAdapter;
	/**
	 * offon is 0 or 1, mode 1 to 4 and fan 1 to 3. Separate set temperatures are kept for the off
	 * and on states, and the one matching offon is used for commands and for the SeekBar.
	 */
	private int offon = 0 ,temp_set= 27  , temp_set_off= 16, mode = 3, fan=3, cot = 0;
	/**
	 * SeekBar progress is degrees minus this offset, so progress 0 means 16 and progress 11 means
	 * 27.
	 */
	private final int baseOffset = 16;
	

	private GridViewAdapter mModeAdapter;
	private ArrayList<HoneyWidget> mModeData = new ArrayList<HoneyWidget>(10);
	/**
	 * Set by the refresh button so that the next reply which moves the SeekBar also sets
	 * isAskCheck, once.
	 */
	private boolean isflush;
	
	/**
	 * Parses a hub reply passed under the key "re". An empty reply, a reply while not logged in,
	 * or a failed result code all count as failure, and failure clears the last touched
	 * RadioGroup.
	 */
	Handler updateHandler = new Handler(){
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String re = b.getString("re");
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			isAsk=false;
			boolean isSuccess = false;
			if(!TextUtils.isEmpty(re)){
				// Not logged in: log in again on every host, one second apart (delays 0, 1000,
				// 2000 ms and so on), and report the command as failed.
				if(!HoneyTag.login){
					Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
					if(hosts ==null){
						HoneyHost.init(KongTiaoActivity.this);
						hosts = HoneyHost.getHosts();
					}
					if(hosts!=null){
						long delay = 0;
						while(hosts.hasMoreElements()){
							final HoneyHost host = hosts.nextElement();
							postDelayed(new Runnable() {
								@Override
								public void run() {
									Log.i("changjing", "login");
									host.initUpd(KongTiaoActivity.this);
								}
							}, delay);
							delay += 1000;
						}
					}
					Toast.makeText(KongTiaoActivity.this, "操作未成功，请稍后重试", Toast.LENGTH_SHORT).show();
				}else{
				// A ten-field reply carries a status: field 9 is the result code and field 7 the
				// set temperature. For query replies, field 3 is also the power flag.
				String[] temp = re.split(",");
             	if(temp.length ==10){
             		Log.i("KongTiaoActivity", "数字"+ temp[9]);
					 // The pattern matches runs of whitespace, so replaceAll strips spaces and
					 // line endings before parseInt; a code with any other character still makes
					 // parseInt throw.
					 Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		     	     Matcher m = p.matcher(temp[9]);
		     	     String in = m.replaceAll("");  
             		
                     int state = Integer.parseInt(in);
                     isSuccess = HoneyHost.optState(KongTiaoActivity.this, state);
             		Log.i("KongTiaoActivity", "成功与否"+state);
             		if(isSuccess)
             		{
             			// Acknowledgement of a set command: only the stored temperature for the
             			// current power state is updated, and the power flag is not read.
             			if(re.indexOf("ack,ac")!=-1){
             				Log.i("KongTiaoActivity", "设置温度"+ temp[7]);
							if(offon==1)
							temp_set = Integer.parseInt(temp[7]);
							else temp_set_off = Integer.parseInt(temp[7]);
             				// The SeekBar moves only when it shows a different temperature.
             				// Example: offon 1, field 7 "26", progress 11 (27), so setProgress(10)
             				// is called. That fires onProgressChanged, which only refreshes the
             				// label; onStopTrackingTouch is not called, so no command is sent.
             				int tempValue = (offon==0)?temp_set_off:temp_set;
             	 			int seekbar_temper = 0;
             				seekbar_temper = (int)mWenDuSeekBar.getProgress() + baseOffset;
             	 			if(seekbar_temper != tempValue){
             	 				mWenDuSeekBar.setProgress(tempValue - baseOffset);
								if(isflush){
									isAskCheck =true;
									isflush=false;
								}
             	 			}
             			}
             			else{
             				Log.i("KongTiaoActivity", "设置温度"+ temp[7] + "当前温度"+ temp[8]);
                     		temp_set = Integer.parseInt(temp[7]);
                     		// Field 3 is 0 for off and anything else for on. The mSwitch.check
                     		// calls run while isSearch is still true from askac485 (if the reply
                     		// beats the 2 s timeout), so onCheckedChanged returns without sending,
                     		// and isSearch is cleared right after.
                     		if(Integer.parseInt(temp[3])==0){
                     			Log.i("KongTiaoActivity", "查询状态为关");
                     			mState.setChecked(false);
 								mSwitch.check(R.id.close);
 								isSearch =false;
 								if(mSelectedDevice!=null)
                     		    mSelectedDevice.setState(0);
								offon = 0;
								temp_set_off = Integer.parseInt(temp[7]);
                     		}else{
                     			Log.i("KongTiaoActivity", "查询状态为开");
                     			mState.setChecked(true);
 								mSwitch.check(R.id.open);
 								isSearch =false;
 								if(mSelectedDevice!=null)
                     		    mSelectedDevice.setState(1);
								offon = 1;
								temp_set = Integer.parseInt(temp[7]);
                     		}
                     		int tempValue = (offon==0)?temp_set_off:temp_set;
             	 			int seekbar_temper = 0;
             				seekbar_temper = (int)mWenDuSeekBar.getProgress() + baseOffset;
             	 			if(seekbar_temper != tempValue){
             	 				mWenDuSeekBar.setProgress(tempValue - baseOffset);
								if(isflush){
									isAskCheck =true;
									isflush=false;
								}
			 				}
             			}
             		}
             	}
             	else if(temp.length ==5){
             		Log.i("KongTiaoActivity", "数字"+ temp[4]);
             		// Five-field replies carry the result code in field 4; every non-digit is
             		// removed before parsing, so "0\r\n" becomes "0".
             		Pattern p = Pattern.compile("[^0-9]");
		     	     Matcher m = p.matcher(temp[4]);
		     	     String in = m.replaceAll("");
                     int state = Integer.parseInt(in);
                     isSuccess = HoneyHost.optState(KongTiaoActivity.this, state);
            		Log.i("KongTiaoActivity", "成功与否"+state);
 		            if(isSuccess)
 		               Log.i("KongTiaoActivity", "设置模式"+ temp[3]);
             	}
				}
	           // After any non-empty reply, HoneyWidget.countOpenEnergy is run over the widget
	           // list for types 2 and 3. The result is stored in MainActivityGroup and announced
	           // with an ACTION_NENGHAO_CHANGE broadcast.
	           int neng = HoneyWidget.countOpenEnergy(2, 3, HoneyHost.getWidgets());
			   MainActivityGroup.mNengHao_KongTiao = neng;
			   Intent mIntent = new Intent("ACTION_NENGHAO_CHANGE");
			   sendBroadcast(mIntent);
			}else{//无返回值
				isAskCheck = false;
				isSearch = false;
				Toast.makeText(KongTiaoActivity.this, "操作未成功，请稍后重试", Toast.LENGTH_SHORT).show(); 
			}
			// isclearcheck is set before clearCheck so the callback it raises is ignored rather
			// than sending a command.
			if(!isSuccess){
				if(curgroup!=null){
					isclearcheck = true;
				    curgroup.clearCheck();
				 }
			}	
		}
	};

	/**
	 * Wires views and listeners and picks the device list adapter for the hub or Aite path.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kongtiao);

		mWenDuSeekBar = (SeekBar) findViewById(R.id.skWenDu);
		mWenDuSeekBar.setOnSeekBarChangeListener(this);
		mSettingWenDu = (TextView) findViewById(R.id.tvSetting);
		mCurrentWenDu = (TextView) findViewById(R.id.tvCurrent);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/dsdigi.TTF");
		mSettingWenDu.setTypeface(tf);
		mCurrentWenDu.setTypeface(tf);

		tvArea = (TextView) findViewById(R.id.tvArea);
		tvDevice = (TextView) findViewById(R.id.tvDevice);
		tvNengHao = (TextView) findViewById(R.id.tvNengHao);

		mSwitch = (RadioGroup) findViewById(R.id.rgSwitch);
		mState = (CheckBox) findViewById(R.id.cbState);
		mMode = (RadioGroup) findViewById(R.id.rgmode);
		mFengSu = (RadioGroup) findViewById(R.id.rgfengsu);
		
		mPanel = (ViewSwitcher) findViewById(R.id.vsPanl);
		mModeGridView = (GridView) findViewById(R.id.gvHongWaiMoShi_ac);

		mSwitch.setOnCheckedChangeListener(this);
		mMode.setOnCheckedChangeListener(this);
		mFengSu.setOnCheckedChangeListener(this);
		
		ModeOnClickListener mListener = new ModeOnClickListener();
		mModeAdapter = new GridViewAdapter(this, mModeData, mListener,
				R.layout.kongtiao_mode_item);
		mModeGridView.setAdapter(mModeAdapter);

		btnArea = (Button) findViewById(R.id.btnArea);
		// Aite path: area selection is hidden and isSearch is cleared at once, because no hub
		// query runs. This activity also registers for Aite updates.
		if(HoneyTag.hasAite && AiteNet.aitenet.acList.size() >0){
			btnArea.setVisibility(View.GONE);
			tvArea.setVisibility(View.GONE);
			isSearch = false;
			AiteNet.aitenet.setAiteHandler(this);
		}else{
			btnArea.setVisibility(View.VISIBLE);
    		tvArea.setVisibility(View.VISIBLE);
		}
		
	
		mLvDevice = (ListView) LayoutInflater.from(this).inflate(
				R.layout.popupwindow_content, null);
		// Id 512 lets onItemClick tell the device list apart from the area list, which arrives as
		// 256.
		mLvDevice.setId(512);

		if(HoneyTag.hasAite && AiteNet.aitenet.acList.size() >0){
			mAiteAdapter = new AiteAdapter(this,
					AiteNet.aitenet.acList);
			mLvDevice.setAdapter(mAiteAdapter);
		}else{
			mDeviceAdapter = new ItemAdapter(this,
					mDeviceData);
			mLvDevice.setAdapter(mDeviceAdapter);
		}
		
		mLvDevice.setOnItemClickListener(this);
		

		mHandler = new Handler(this);
		// One dialog is shared by every send and query; each sender sets its own message before
		// showing it.
		mProgressDialog = DialogUtils.createProgressDialog(this, 0,
				R.string.msg_txt_send, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData runs on every resume, not just the first.
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops Aite updates reaching this activity while it is paused; initData registers it
		// again on resume.
		if (HoneyTag.hasAite && AiteNet.aitenet.acList.size() > 0) {
			AiteNet.aitenet.setAiteHandler(null);
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {

		case R.id.btnArea:
		case R.id.tvArea:
			if (mAreaData == null || mAreaData.isEmpty()) {
				return;
			}
			int width = (v.getWidth() + 3);

			mPopupWindow.setContentView(mLvArea);
			mPopupWindow.showAsDropDown(v, width, yoffset);
			break;

		case R.id.btnDevice:
		case R.id.tvDevice:
			// On the Aite path the device popup opens even with no hub devices, since it lists
			// acList.
			if(HoneyTag.hasAite && AiteNet.aitenet.acList.size() >0){
				int xoff = v.getWidth() + 3;
				mPopupWindow.setContentView(mLvDevice);
				mPopupWindow.showAsDropDown(v, xoff, yoffset);
			}else{
				if (mDeviceData == null || mDeviceData.isEmpty()) {
					return;
				}

				width = (v.getWidth() + 3);
				mPopupWindow.setContentView(mLvDevice);
				mPopupWindow.showAsDropDown(v, width, yoffset);
			}
			break;

		case R.id.btnRefresh:
   			// Re-queries the selected hub device; isflush marks the next SeekBar adjustment made
   			// by updateHandler.
   			askac485(mSelectedDevice);
			isflush = true;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only the label is updated here; the command is sent on release in onStopTrackingTouch.
		// Example: progress 11 gives arg1 27.
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_TXT_CHANGE_WENDU;
		msg.arg1 = progress + 16;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A command is sent only when the released value differs from the stored temperature for
		// the current power state, so releasing without moving sends nothing. Example: offon 0,
		// temp_set_off 16, progress 4 gives temp 20; temp_set_off becomes 20 and 20 is sent with
		// the current mode and fan.
		int temp = ((seekBar.getProgress())+baseOffset);
		if(offon==1){
		if(temp_set!=temp){
		      temp_set = ((seekBar.getProgress())+baseOffset);
		      if(HoneyTag.hasAite && AiteNet.aitenet.acList.size() >0){
		    	  optac485(offon, mode, fan, temp_set);
		      }else{
		      optac485(mSelectedDevice,offon, mode, fan, temp_set);
		      }
		   }
		}else{
			if(temp_set_off!=temp){
			      temp_set_off = ((seekBar.getProgress())+baseOffset);
				  if(HoneyTag.hasAite && AiteNet.aitenet.acList.size() >0){
					  optac485(offon, mode, fan, temp_set_off);
				  }else{
				  optac485(mSelectedDevice,offon, mode, fan, temp_set_off);
				  }
			}
		}
		if(HoneyTag.demoShow){
			Toast.makeText(this, "你选择的温度为:"+temp, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_TXT_CHANGE_WENDU:
			mSettingWenDu.setText(msg.arg1 + "");
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Both popups report here: 256 is the area list and 512 the device list set up in
		// onCreate.
		int vid = adapterView.getId();
		switch (vid) {
		case 256:
			mPopupWindow.dismiss();

			// Choosing an area reloads its devices and selects the first one. The energy label and
			// panel are refreshed, and a query is sent, only when that device differs from the
			// current selection.
			HoneyWidget area = mAreaData.get(position);
			tvArea.setText(area.getName());
			loadDevice(area.getId(), area.getHwhost() == null ? "" : area.getHwhost().getHost());

			if (mDeviceData == null || mDeviceData.isEmpty()) {
				mSelectedDevice = null;
				tvDevice.setText("");
			} else {
				mDeviceAdapter.notifyDataSetChanged();

				HoneyWidget device = mDeviceData.get(0);
				tvDevice.setText(device.getName());
                if(mSelectedDevice!=null){
				if (!mSelectedDevice.equals(device)) {
					mSelectedDevice = device;
					int energy = mSelectedDevice.getEnergy();
					String format = getString(R.string.txt_format_nenghao);
					String value = String.format(format, "空调", energy);
					tvNengHao.setText(value);

					// Devices with isIrac get the mode grid (panel child 1) filled with their mode
					// widgets; others get panel 0 and a status query.
					if(mSelectedDevice.isIrac()){
						loadModeData(mSelectedDevice.getId());
						mModeAdapter.notifyDataSetChanged();
						mPanel.setDisplayedChild(1);
					}else{
						mPanel.setDisplayedChild(0);
						askac485(mSelectedDevice);
					}
				}
                }
                else{
                	mSelectedDevice = device;
					int energy = mSelectedDevice.getEnergy();
					String format = getString(R.string.txt_format_nenghao);
					String value = String.format(format, "空调", energy);
					tvNengHao.setText(value);

					if(mSelectedDevice.isIrac()){
						loadModeData(mSelectedDevice.getId());
						mModeAdapter.notifyDataSetChanged();
						mPanel.setDisplayedChild(1);
					}else{
						mPanel.setDisplayedChild(0);
						askac485(mSelectedDevice);
					}
                }
			}
			mDeviceAdapter.notifyDataSetChanged();
			break;

		case 512:
			mPopupWindow.dismiss();
			if(HoneyTag.hasAite && AiteNet.aitenet.acList.size() >0){
				// The Aite unit counts as on when its first status byte is non-zero; the last
				// touched group is cleared so its button can be pressed again.
				mSelectedAite = AiteNet.aitenet.acList.get(position);
				isAiteopen = mSelectedAite.deviceStatus[0] != 0;
				tvDevice.setText(mSelectedAite.deviceNameStr);
				if(curgroup!=null){
					isclearcheck = true; 
				    curgroup.clearCheck();
				 }
			}else{
			HoneyWidget device = mDeviceData.get(position);
			tvDevice.setText(device.getName());
			if(mSelectedDevice!=null){
			if (!mSelectedDevice.equals(device)) {
				mSelectedDevice = device;
				int energy = mSelectedDevice.getEnergy();
				String format = getString(R.string.txt_format_nenghao);
				String value = String.format(format, "空调", energy);
				tvNengHao.setText(value);
				
				if(mSelectedDevice.isIrac()){
					loadModeData(mSelectedDevice.getId());
					mModeAdapter.notifyDataSetChanged();
					mPanel.setDisplayedChild(1);
				}else{
					mPanel.setDisplayedChild(0);
					askac485(mSelectedDevice);
				}
			}
			}
            else{
            	mSelectedDevice = device;
				int energy = mSelectedDevice.getEnergy();
				String format = getString(R.string.txt_format_nenghao);
				String value = String.format(format, "空调", energy);
				tvNengHao.setText(value);

				if(mSelectedDevice.isIrac()){
					loadModeData(mSelectedDevice.getId());
					mModeAdapter.notifyDataSetChanged();
					mPanel.setDisplayedChild(1);
				}else{
					mPanel.setDisplayedChild(0);
					askac485(mSelectedDevice);
				}
            }
			// With HoneyTag.is102 set, askac485 sends no query, so the last touched group is
			// cleared here.
			if(HoneyTag.is102){
				if(curgroup!=null){
					isclearcheck = true; 
				    curgroup.clearCheck();
				}
			}
			}
			break;
		}
	}

	@Override
	protected void loadDevice(int areaid, String hostcode) {
		// Rebuilds mDeviceData from the hub widgets of types 2 and 3. Area id 0 takes every such
		// widget; any other area needs a matching area id and host code, with a hostless widget
		// counting as an empty code. A null or empty widget list returns early and leaves the
		// previous list in place.
		ArrayList<HoneyWidget> hw = HoneyHost.getWidgets();
		if (hw == null || hw.isEmpty()) {
			return;
		}

		mDeviceData.clear();
		mDeviceAdapter.notifyDataSetChanged();
		int size = hw.size();
		HoneyWidget widget;
		int type;

		Vector<Integer> v = new Vector<Integer>();
		int aid;
		String hcode;
		int id;

		for (int i = 0; i < size; i++) {
			widget = hw.get(i);
			type = widget.getType();

			switch (type) {
			case 2:
				switch (areaid) {

				case 0:
					mDeviceData.add(widget);
					break;

				default:
					aid = widget.getArea_id();
					hcode = widget.getHwhost() == null ? "" : widget.getHwhost().getHost();

					if (aid == areaid && hcode.equals(hostcode)) {
						mDeviceData.add(widget);
					}
				}

				break;

			case 3:
				// Several type-3 widgets may share one id, and loadModeData gathers them as modes;
				// only the first per id becomes a device entry.
				id = widget.getId();
				if (v.contains(id)) {
					continue;
				}

				v.add(id);
				switch (areaid) {

				case 0:
					mDeviceData.add(widget);
					break;

				default:
					aid = widget.getArea_id();
					hcode = widget.getHwhost() == null ? "" : widget.getHwhost().getHost();

					if (aid == areaid && hcode.equals(hostcode)) {
						mDeviceData.add(widget);
					}
				}
				break;
			}
		}

		v.clear();
	}

	private void loadModeData(int deviceId) {
		// The mode grid gets every type-3 widget whose id equals the device id, in list order; a
		// null or empty list leaves the previous grid.
		ArrayList<HoneyWidget> widgets = HoneyHost.getWidgets();
		if (widgets == null || widgets.isEmpty()) {
			return;
		}

		mModeData.clear();
		mModeAdapter.notifyDataSetChanged();
		int size = widgets.size();
		HoneyWidget widget;
		int type, id;
		for (int i = 0; i < size; i++) {
			widget = widgets.get(i);
			type = widget.getType();

			switch (type) {
			case 3:
				id = widget.getId();
				if (id != deviceId) {
					continue;
				}
				mModeData.add(widget);
				break;
			}
		}
	}

	/**
	 * Each mode button sends its own view id as the mode value through optirac, and only while the
	 * selected device has isIrac set.
	 */
	private class ModeOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mid = v.getId();
			if (mSelectedDevice != null && mSelectedDevice.isIrac()) {
				if(HoneyTag.demoShow){
					String name = ((Button) v).getText().toString();
					Toast.makeText(KongTiaoActivity.this, "你选择了模式:" + name,
							Toast.LENGTH_SHORT).show();
				}
				optirac(mSelectedDevice, mid);
			}
		}
	}

	/**
	 * Radio groups work as momentary buttons: a change sends that group's command, and about a
	 * second later the group is cleared. The clear raises another callback, which isclearcheck
	 * swallows. On the hub path each choice also shows a toast.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.i("kongtiao", "group.isSelected()"+group.isPressed());
		if(isclearcheck){
			isclearcheck = false;
		}else{
			curgroup = group;
		int gid = group.getId();
		switch (gid) {
		case R.id.rgmode:
			switch (checkedId) {
			case R.id.mode_lengfeng:
				if(HoneyTag.hasAite && AiteNet.aitenet.acList.size() >0){
					mode = 1;
					optac485(offon, mode, fan, temp_set);
				}else{
				Toast.makeText(KongTiaoActivity.this, "你选择了风模式",
						Toast.LENGTH_SHORT).show();
				mode = 1;
				optac485(mSelectedDevice,offon, mode, fan, temp_set);
				}
				break;
			case R.id.mode_zhire:
				if(HoneyTag.hasAite && AiteNet.aitenet.acList.size() >0){
					mode = 2;
					optac485(offon, mode, fan, temp_set);
				}else{
				Toast.makeText(KongTiaoActivity.this, "你选择了制热模式",
						Toast.LENGTH_SHORT).show();
				mode = 2;
				optac485(mSelectedDevice, offon, mode, fan, temp_set);
				}
				break;
			case R.id.mode_zhileng:
				if(HoneyTag.hasAite && AiteNet.aitenet.acList.size() >0){
					mode = 3;
					optac485(offon, mode, fan, temp_set);
				}else{
				Toast.makeText(KongTiaoActivity.this, "你选择了制冷模式",
						Toast.LENGTH_SHORT).show();
				mode = 3;
				optac485(mSelectedDevice,offon, mode, fan, temp_set);
				}
				break;
			case R.id.mode_chushi:
				if(HoneyTag.hasAite && AiteNet.aitenet.acList.size() >0){
					mode = 4;
					optac485(offon, mode, fan, temp_set);
				}else{
				Toast.makeText(KongTiaoActivity.this, "你选择了除湿模式",
						Toast.LENGTH_SHORT).show();
				mode = 4;
				optac485(mSelectedDevice,offon, mode, fan, temp_set);
				}
				break;
			}
			break;
		case R.id.rgSwitch:
			Log.i("kongtiao", "issearch"+isSearch);
			// Power changes are ignored while a query runs; this return also skips the delayed
			// clear below.
			if(isSearch){
				return;
			}
			switch (checkedId) {
			case R.id.close:
				// On the Aite path a command goes out only when it changes the known power state,
				// so choosing close on a unit already off does nothing.
				if(HoneyTag.hasAite && AiteNet.aitenet.acList.size() >0){
					if(isAiteopen){
					 optac485(0, mode, fan, temp_set_off);
					 isAiteopen = false;
					 offon =0;
					 mState.setChecked(false);
					}
				}else{
				if (mSelectedDevice != null)
					Toast.makeText(KongTiaoActivity.this, "你选择关闭空调:" + mSelectedDevice.getName(),
							Toast.LENGTH_SHORT).show();
				
				    // Switching off sends temp_set_off and switching on sends temp_set, so each
				    // state gets back its own set temperature.
				    optac485(mSelectedDevice,0, mode, fan, temp_set_off);
					offon =0;
					mState.setChecked(false);
				}
				break;
			case R.id.open:
				if(HoneyTag.hasAite && AiteNet.aitenet.acList.size() >0){
					if(!isAiteopen){
					 optac485(1, mode, fan, temp_set);
					 offon =1;
					 mState.setChecked(true);
					 isAiteopen = true;
					}
				}else{
				if (mSelectedDevice != null)
					Toast.makeText(KongTiaoActivity.this, "你选择打开空调:" + mSelectedDevice.getName(),
							Toast.LENGTH_SHORT).show();
				
				optac485(mSelectedDevice,1, mode, fan, temp_set);
				offon =1;
				mState.setChecked(true);
				}
				break;
			}
			break;
		case R.id.rgfengsu:
			switch (checkedId) {
			case R.id.fengsu_disu:
				if(HoneyTag.hasAite && AiteNet.aitenet.acList.size() >0){
					fan = 1;
					optac485(offon, mode, fan, temp_set);
				}else{
				Toast.makeText(KongTiaoActivity.this, "你选择了低风速",
						Toast.LENGTH_SHORT).show();
				fan = 1;
				optac485(mSelectedDevice,offon, mode, fan, temp_set);
				}
				break;
			case R.id.fengsu_zhongsu:
				if(HoneyTag.hasAite && AiteNet.aitenet.acList.size() >0){
					fan = 2;
					optac485(offon, mode, fan, temp_set);
				}else{
				Toast.makeText(KongTiaoActivity.this, "你选择了中风速",
						Toast.LENGTH_SHORT).show();
				fan = 2;
				optac485(mSelectedDevice,offon, mode, fan, temp_set);
				}
				break;
			case R.id.fengsu_gaosu:
				if(HoneyTag.hasAite && AiteNet.aitenet.acList.size() >0){
					fan = 3;
					optac485(offon, mode, fan, temp_set);
				}else{
				Toast.makeText(KongTiaoActivity.this, "你选择了高风速",
						Toast.LENGTH_SHORT).show();
				fan = 3;
				optac485(mSelectedDevice,offon, mode, fan, temp_set);
				}
				break;
			}
			break;
		}
			// The clear runs on updateHandler about one second after this change, using uptime.
			updateHandler.postAtTime(new Runnable(){
				public void run() {
					isclearcheck = true;
					curgroup.clearCheck();
				}
			}, SystemClock.uptimeMillis()+1000);	
		}
	}


	@Override
	public void onReturnData(boolean state) {
		
	}
	/**
	 * Hub callback. Replies containing "verify" after the first character only end the search
	 * state; all others are handed to updateHandler so parsing and view updates run on the main
	 * thread.
	 */
	@Override
	public void onReturnData(String result) {
		if(result!=null){
			if(result.indexOf("verify")>0)
				isSearch = false;
			else{
				Message msg = updateHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("re", result);
				msg.setData(b);
				updateHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * The Aite path always reselects the first unit in acList. The hub path reloads areas and
	 * devices only when HoneyTag.flushData[0] is set, and clears it, so later resumes keep the
	 * current selection.
	 */
	private void initData() {
		if(HoneyTag.hasAite && AiteNet.aitenet.acList.size() >0){
			btnArea.setVisibility(View.GONE);
			tvArea.setVisibility(View.GONE);
			isSearch = false;
			mAiteAdapter = new AiteAdapter(this,
					AiteNet.aitenet.acList);
			mLvDevice.setAdapter(mAiteAdapter);
			
			mSelectedAite = AiteNet.aitenet.acList.get(0);
			isAiteopen = mSelectedAite.deviceStatus[0] != 0;
			tvDevice.setText(mSelectedAite.deviceNameStr);
			Log.e("DengGuangActivity", "有空调设备");
			AiteNet.aitenet.setAiteHandler(this);
		}else{
			btnArea.setVisibility(View.VISIBLE);
    		tvArea.setVisibility(View.VISIBLE);
			if (HoneyTag.flushData[0]) {
				HoneyTag.flushData[0] = false;
				loadArea();

				if (mAreaData == null || mAreaData.isEmpty()) {
					tvArea.setText("");
				} else {
					mAreaAdapter.notifyDataSetChanged();

					HoneyWidget area = mAreaData.get(0);
					tvArea.setText(area.getName());
					loadDevice(area.getId(), area.getHwhost() == null ? "" : area.getHwhost().getHost());

					if (mDeviceData == null || mDeviceData.isEmpty()) {
						tvDevice.setText("");
					} else {
						mDeviceAdapter.notifyDataSetChanged();

						HoneyWidget device = mDeviceData.get(0);
						tvDevice.setText(device.getName());
						if(mSelectedDevice!=null){
						if (!mSelectedDevice.equals(device)) {
							mSelectedDevice = device;
							int energy = mSelectedDevice.getEnergy();
							String format = getString(R.string.txt_format_nenghao);
							String value = String.format(format, "空调", energy);
							tvNengHao.setText(value);

							if (mSelectedDevice.isIrac()) {
								loadModeData(mSelectedDevice.getId());
								mModeAdapter.notifyDataSetChanged();
								mPanel.setDisplayedChild(1);
							} else {
								mPanel.setDisplayedChild(0);
								askac485(mSelectedDevice);
							}
							
						}
						}
						else{
							mSelectedDevice = device;
							int energy = mSelectedDevice.getEnergy();
							String format = getString(R.string.txt_format_nenghao);
							String value = String.format(format, "空调", energy);
							tvNengHao.setText(value);

							if (mSelectedDevice.isIrac()) {
								loadModeData(mSelectedDevice.getId());
								mModeAdapter.notifyDataSetChanged();
								mPanel.setDisplayedChild(1);
							} else {
								mPanel.setDisplayedChild(0);
								askac485(mSelectedDevice);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Starts a status query for a hub device. It is skipped, and isSearch cleared, for a null
	 * device, demo mode, is102, a query already running or a missing host. The timeout thread
	 * clears isAsk and isSearch and closes the dialog after 2 s, whether or not a reply has come.
	 */
	private void askac485(HoneyWidget hw) {
		if (hw == null || HoneyTag.demoShow || HoneyTag.is102 || isAsk || hw.getHwhost()==null) {
			isSearch = false;
			return;
		}
		isSearch = true;
		SmartHomeApplication app = (SmartHomeApplication) getApplication();
		if (!app.networkState) {
			DialogUtils.showNetWorkSettingDialog(this, "网络设置提示",
					"网络连接不可用,是否进行设置?");
			isSearch = false;
		} else {
			String msg = getString(R.string.msg_find_stats);
			mProgressDialog.setMessage(msg);
			isAsk = true;
			isAskCheck =true;
			mProgressDialog.show();

			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(2000);
						isAsk = false;
						isSearch = false;
						mProgressDialog.cancel();
					} catch (InterruptedException e) {
					}
				}
			});
			t.start();
			HoneyHost host = hw.getHwhost();
			host.askForAirCondition("" + hw.getId(), this);
		}
	}

	/**
	 * Aite variant: it targets mSelectedAite rather than a parameter. In demo mode only the
	 * checkbox follows offon. The command is built on a background thread and sent only when the
	 * unit's deviceType equals 0x04; any exception drops it without notice.
	 */
	private void optac485(int offon, int mode, int fan, int temp) {
		if (HoneyTag.demoShow) {
			switch (offon) {
			case 0:
				mState.setChecked(false);
				break;
			case 1:
				mState.setChecked(true);
				break;
			}
			return;
		}

		SmartHomeApplication app = (SmartHomeApplication) getApplication();
		if (!app.networkState) {
			DialogUtils.showNetWorkSettingDialog(this, "网络设置提示",
					"网络连接不可用,是否进行设置?");
		} else {
			String msg = getString(R.string.msg_txt_send);
			mProgressDialog.setMessage(msg);
  
			mProgressDialog.show();

			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(2000);
						isSearch = false;
						mProgressDialog.cancel();
					} catch (InterruptedException e) {
					}
				}
			});
			t.start();
			
			new Thread(new Runnable(){
				public void run(){
					
					if(mSelectedAite.deviceType == 0x04){
						NLConnection connection = new NLConnection();
						try {
							if(offon == 0)
							    connection.sendAirconControl(mSelectedAite.deviceId, (byte)0, getAiteMode(mode), getAiteWind(fan), (byte)temp);
							else 
							    connection.sendAirconControl(mSelectedAite.deviceId, (byte)1, getAiteMode(mode), getAiteWind(fan), (byte)temp);
						} catch (Exception e) {
							return;
						}
					}
				}
			}).start();
		
			
		}
	}
	
	/**
	 * Translates this activity's mode values (1 to 4, set by the mode group) into the bytes sent
	 * to Aite units; mode 3 from mode_zhileng becomes 0x01, and any other value gives 0x00.
	 */
	private byte getAiteMode(int mode){
		switch(mode){
		
		case 1:
			return 0x04;
		case 2:
			return 0x02;
		case 3:
			return 0x01;
		case 4:
			return 0x03;
		default:
			return 0x00;
		}
	}
	/**
	 * Fan speeds 1 to 3 map to the same byte values; anything else gives 0x00.
	 */
	private byte getAiteWind(int wind){
		switch(wind){
		case 1:
			return 0x01;
		case 2:
			return 0x02;
		case 3:
			return 0x03;
		default:
			return 0x00;
		}
	}

	/**
	 * Hub variant. With no device, no host or demo mode, only the checkbox is updated. Otherwise
	 * the widget state is set to offon before sending, and the reply returns through onReturnData.
	 */
	private void optac485(HoneyWidget hw, int offon, int mode, int fan, int temp) {
		if (hw == null || HoneyTag.demoShow  || hw.getHwhost()==null) {
			
			switch (offon) {
			case 0:
				mState.setChecked(false);
				break;
			case 1:
				mState.setChecked(true);
				break;
			}
			return;
		}
		SmartHomeApplication app = (SmartHomeApplication) getApplication();
		if (!app.networkState) {
			DialogUtils.showNetWorkSettingDialog(this, "网络设置提示",
					"网络连接不可用,是否进行设置?");
		} else {
			String msg = getString(R.string.msg_txt_send);
			mProgressDialog.setMessage(msg);
			hw.setState(offon);

			mProgressDialog.show();

			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(2000);
						isSearch =false;
						mProgressDialog.cancel();
					} catch (InterruptedException e) {
					}
				}
			});
			t.start();
			HoneyHost host = hw.getHwhost();
			host.airCondition("" + hw.getId(), offon, mode, fan, temp, this);
		}
	}

	/**
	 * Sends an IR mode command using the clicked button's view id as the mode string, and marks
	 * the widget on (state 1) before sending. With no device or host it does nothing, not even a
	 * checkbox update.
	 */
	private void optirac(HoneyWidget hw, int mode) {
		if (hw == null || HoneyTag.demoShow   || hw.getHwhost()==null) {
			return;
		}
		SmartHomeApplication app = (SmartHomeApplication) getApplication();
		if (!app.networkState) {
			DialogUtils.showNetWorkSettingDialog(this, "网络设置提示",
					"网络连接不可用,是否进行设置?");
		} else {
			String msg = getString(R.string.msg_txt_send);
			mProgressDialog.setMessage(msg);
			hw.setState(1);

			mProgressDialog.show();

			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(2000);
						isSearch =false;
						mProgressDialog.cancel();
					} catch (InterruptedException e) {
					}

				}
			});

			t.start();
			HoneyHost host = hw.getHwhost();
			host.opentIrAC("" + hw.getId(), "" + mode, this);

		}
	}

	/**
	 * Aite status push. Only the first device in the DEVICE_UPDATE list is examined, and it is
	 * applied only when its two-byte id equals the selected unit's. A status[0] of 0 means off;
	 * with more than four status bytes, status[4] is the set temperature and status[3] the current
	 * one. Example: status[4] 26 gives progress 10.
	 */
	@Override
	public void onAiteReturnData(Intent intent) {
		ArrayList<NLDevice> list = (ArrayList<NLDevice>) intent.getSerializableExtra("DEVICE_UPDATE");
		NLDevice device = list.get(0);
		
		
		// The dialog is dismissed for any update, even one for a different unit.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if(NLConvert.byte2ToInt(device.deviceId) == NLConvert.byte2ToInt(mSelectedAite.deviceId)){
			if(device.deviceStatus[0] == (byte)0x00){
				Log.e("DengGuangActivity", device.deviceNameStr + "Aite更新状态为关");
				mState.setChecked(false);
				// The flag follows the unit, and isSearch keeps the check below (which also
				// reports the button it unchecks) from sending a command back.
				isAiteopen = false;
				isSearch = true;
				mSwitch.check(R.id.close);
				isSearch = false;
				if(device.deviceStatus.length > 4){
				mWenDuSeekBar.setProgress(device.deviceStatus[4] - baseOffset);
				temp_set_off = device.deviceStatus[4];
				// 当前温度以文本显示，而不是当作资源 id
				mCurrentWenDu.setText(device.deviceStatus[3]+"");
				}
			}
			else{
				Log.e("DengGuangActivity", device.deviceNameStr + "Aite更新状态为开");
				mState.setChecked(true);
				isAiteopen = true;
				isSearch = true;
				mSwitch.check(R.id.open);
				isSearch = false;
				if(device.deviceStatus.length > 4){
				mWenDuSeekBar.setProgress(device.deviceStatus[4] - baseOffset);
				temp_set = device.deviceStatus[4];
				mCurrentWenDu.setText(device.deviceStatus[3]+"");
				}
			}
		}
	
	}
}
