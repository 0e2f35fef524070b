/*
 * Drives a floor-heating control screen with an on/off radio group, a set-temperature seek bar,
 * current and set temperature read-outs, and area and device picker popups. The mode is chosen by
 * HoneyTag.hasAite with a non-empty AiteNet.aitenet.heatList. In that mode devices come from
 * heatList, commands go out through NLConnection.sendHeatControl, and updates arrive in
 * onAiteReturnData. Otherwise type-5 HoneyWidgets are filtered by area, queries and commands go
 * through each widget's HoneyHost, and text replies reach onReturnData and are parsed by
 * updateHandler. Shared flags isSearch, isAsk and isclearcheck keep radio changes made by code
 * from sending commands.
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
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belretec.lib.assist.NLConvert;
import com.belretec.lib.bean.NLDevice;
import com.belretec.lib.main.NLConnection;
import com.dalbeno.smarthome.R;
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
import java.util.regex.Pattern;

/**
 * 地暖中控
 */
public class DiNuanActivity extends BaseActivity implements 
	RadioGroup.OnCheckedChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, HoneyHostHandler,HoneyLoginHandler, AiteHandler {

	/** 开关 */
	private RadioGroup mSwitch;
	/** 当前温度 */
	private TextView mCurrentWenDu;
	/** 设置温度 */
	private TextView mSettingWenDu;
	/** 调节温度 */
	private SeekBar mWenDuSeekBar;
	/** 区域按钮选择 */
	private Button btnArea;
	/** 显示当前选择区域 */
	private TextView tvArea;
	/** 显示当前选择设备 */
	private TextView tvDevice;
	/**
	 * Shows the selected widget's getEnergy() value, formatted with txt_format_nenghao and the
	 * label "暖气".
	 */
	private TextView tvNengHao;
	/** 状态 */
	private CheckBox mState;
	
	/**
	 * True from the moment askUfh sends a query until a reply or the 2-second timer thread clears
	 * it; while true, askUfh sends no further query.
	 */
	private boolean isAsk;

	/**
	 * Set by updateHandler when a reply that follows the refresh button moves the seek bar.
	 */
	private boolean isAskCheck;
	/** 地暖是否搜索 */
	private boolean isSearch = true;

	/**
	 * Set by the refresh button and consumed by the next status reply that changes the seek bar.
	 */
	private boolean isflush;
	
	private int cot = 0;
	
	/**
	 * Last known state, 1 for on and 0 for off; onStopTrackingTouch uses it to decide which set
	 * point the seek bar edits.
	 */
	private int offon = 0;

	/**
	 * Seek-bar progress 0 means 16 degrees, so progress 11 shows and sends 27.
	 */
	private final int baseOffset = 16;
	/**
	 * Set point sent with "on" commands, and when the bar is moved while on.
	 */
	private int temperature = 27;
	/**
	 * Set point sent with "off" commands, kept apart from temperature so adjusting one state
	 * leaves the other's value intact.
	 */
	private int temperatureOff = 16;
	

    /**
     * Single dialog reused for every query and command; replies dismiss it, and each 2-second
     * timer thread cancels it if no reply came.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Host-backed widget that queries and commands target; null when the chosen area has no
     * heating widgets.
     */
    private HoneyWidget mSelectedDevice;
    
	private AiteAdapter mAiteAdapter;
	/**
	 * Device from heatList whose deviceId is sent in commands and matched against incoming
	 * updates.
	 */
	private NLDevice mSelectedAite;
	  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dinuan);
		mWenDuSeekBar = (SeekBar) findViewById(R.id.skWenDu);
		mWenDuSeekBar.setOnSeekBarChangeListener(this);
		mSettingWenDu = (TextView) findViewById(R.id.tvSetting);
		mCurrentWenDu = (TextView) findViewById(R.id.tvCurrent);
		tvArea = (TextView) findViewById(R.id.tvArea);
		tvDevice = (TextView) findViewById(R.id.tvDevice);
		mSwitch = (RadioGroup) findViewById(R.id.rgSwitch);
		mSwitch.setOnCheckedChangeListener(this);
		btnArea = (Button) findViewById(R.id.btnArea);
		// In heatList mode there are no areas, so the area controls are hidden and radio changes
		// are accepted straight away.
		if (HoneyTag.hasAite && AiteNet.aitenet.heatList.size() > 0) {
			btnArea.setVisibility(View.GONE);
			tvArea.setVisibility(View.GONE);
			this.isSearch = false;
			// Registers this activity to receive onAiteReturnData; onPause removes it and initData
			// adds it again on resume.
			AiteNet.aitenet.setAiteHandler(this);
		} else {
			btnArea.setVisibility(View.VISIBLE);
			tvArea.setVisibility(View.VISIBLE);
		}
		tvNengHao = (TextView) findViewById(R.id.tvNengHao);
		mState = (CheckBox) findViewById(R.id.cbState);
		// 字体设置
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/dsdigi.TTF");
		mSettingWenDu.setTypeface(tf);
		mCurrentWenDu.setTypeface(tf);
		
		// 设置弹出窗口可显示的内容－专门设置给ListView
		mLvDevice = (ListView) LayoutInflater.from(this).inflate(R.layout.popupwindow_content, null);
		// onItemClick tells this device list apart from the area list (id 256) by this id.
		mLvDevice.setId(512);
		if (HoneyTag.hasAite && AiteNet.aitenet.heatList.size() > 0) {
			mAiteAdapter = new AiteAdapter(this, AiteNet.aitenet.heatList);
			mLvDevice.setAdapter(mAiteAdapter);
		} else {
			mDeviceAdapter = new ItemAdapter(this, mDeviceData);
			mLvDevice.setAdapter(mDeviceAdapter);
		}

		mLvDevice.setOnItemClickListener(this);
		
		// Created once here; askUfh and both optUfh overloads only change its message before
		// showing it.
		mProgressDialog = DialogUtils.createProgressDialog(this, 0,
                R.string.msg_txt_send, true);
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
        // Runs on every resume. In heatList mode it reselects the first device each time; in host
        // mode it reloads only when flushData[7] is set.
        initData();
        
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (HoneyTag.hasAite && AiteNet.aitenet.heatList.size() > 0) {
			// Stops device updates reaching a paused screen.
			AiteNet.aitenet.setAiteHandler(null);
		}
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();

		switch (vid) {
		case R.id.btnArea: // 选择区域
		case R.id.tvArea:
			if (mAreaData != null && !mAreaData.isEmpty()) {
				// 设置弹窗口大小－可根据需要修改
				// 为弹出窗口设置可显示的内容
				int width = v.getWidth() + 3;
				mPopupWindow.setContentView(mLvArea);
				mPopupWindow.showAsDropDown(v, width, yoffset);
			}
			break;
		case R.id.btnDevice:
		case R.id.tvDevice:
			if (HoneyTag.hasAite
					&& AiteNet.aitenet.heatList.size() > 0) {
				int xoff = v.getWidth() + 3;
				mPopupWindow.setContentView(mLvDevice);
				mPopupWindow.showAsDropDown(v, xoff, yoffset);
			} else {
				if (mDeviceData != null && !mDeviceData.isEmpty()) {
					// 设置弹窗口大小－可根据需要修改
					// 为弹出窗口设置可显示的内容
					int width = v.getWidth() + 3;
					// 根据坐标便宜量来定义窗口左上角坐标值。
					mPopupWindow.setContentView(mLvDevice);
					// 指定弹出框相对于上面的控件的位置
					mPopupWindow.showAsDropDown(v, width, yoffset);
				}
			}
			break;
		case R.id.btnRefresh: // 刷新状态
			// Queries the selected widget again. isflush is set on the same main-thread pass,
			// before updateHandler can process the reply, so that reply sees it.
			askUfh(mSelectedDevice);	
			this.isflush = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Updates the read-out live while dragging, for example progress 8 shows "24"; no command
		// is sent until the bar is released.
		mSettingWenDu.setText(progress + baseOffset + "");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A command is sent only when the released value differs from the stored set point for the
		// current state. For example, with offon 0 and temperatureOff 16, releasing at progress 4
		// stores 20 and sends off with 20.
		int temp = seekBar.getProgress() + baseOffset;
		if (offon == 1) {
			if (this.temperature != temp) {
				this.temperature = temp;
				if (HoneyTag.hasAite && AiteNet.aitenet.heatList.size() > 0) {
					optUfh(this.offon, this.temperature);
				} else {
					optUfh(mSelectedDevice, this.offon, this.temperature);
				}
			}
		} else {
			if (this.temperatureOff != temp) {
				this.temperatureOff = temp;
				if (HoneyTag.hasAite && AiteNet.aitenet.heatList.size() > 0) {
					optUfh(this.offon, this.temperatureOff);
				} else {
					optUfh(mSelectedDevice, this.offon, this.temperatureOff);
				}
			}
		}
		if (HoneyTag.demoShow) {
			Toast.makeText(this, "你选择设置地暖温度" + temp, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		int vid = adapterView.getId();
		switch (vid) {
		// Area chosen: devices are reloaded for that area and the first is selected; it is queried
		// only when it differs from the current selection.
		case 256:
			mPopupWindow.dismiss();
			// 改变区域名称
			HoneyWidget area = mAreaData.get(position);
			tvArea.setText(area.getName());

			// 加载新的设备
			loadDevice(area.getId(), area.getHwhost() == null ? "" : area.getHwhost().getHost());
			

			// 改变设备名称
			if (mDeviceData != null && !mDeviceData.isEmpty()) {
				mDeviceAdapter.notifyDataSetChanged(); // 通知数据改变
				HoneyWidget device = mDeviceData.get(0);
				tvDevice.setText(device.getName());
				if (mSelectedDevice != null) {
					if (!mSelectedDevice.equals(device)) {
						mSelectedDevice = device;

						// 修改能耗
						int energy = mSelectedDevice.getEnergy();
						String format = this.getString(R.string.txt_format_nenghao);
						String energyStr = String.format(format, "暖气", energy);
						tvNengHao.setText(energyStr);

						// 查询改变后设备状态
						askUfh(mSelectedDevice);
					}
				} else {
					mSelectedDevice = device;

					// 修改能耗
					int energy = mSelectedDevice.getEnergy();
					String format = this.getString(R.string.txt_format_nenghao);
					String energyStr = String.format(format, "暖气", energy);
					tvNengHao.setText(energyStr);

					// 查询改变后设备状态
					askUfh(mSelectedDevice);
				}

			} else {
				// 清空设备数据,显示无数据
				mSelectedDevice = null;
				tvDevice.setText("");
			}
			// Runs even when the area has no devices, so the list shows the emptied data.
			mDeviceAdapter.notifyDataSetChanged(); // 通知数据改变
			break;
		case 512:
			mPopupWindow.dismiss();
			if (HoneyTag.hasAite
					&& AiteNet.aitenet.heatList.size() > 0) {
				mSelectedAite = AiteNet.aitenet.heatList.get(position);
				// Any nonzero deviceStatus[0] counts as on.
				isAiteopen = mSelectedAite.deviceStatus[0] != 0;
				tvDevice.setText(mSelectedAite.deviceNameStr);
				if (curgroup != null) {
					// Setting isclearcheck first makes onCheckedChanged ignore the callback that
					// clearCheck fires.
					isclearcheck = true;
					curgroup.clearCheck();
				}
			} else {
				// 改变设备名称
				HoneyWidget device = mDeviceData.get(position);
				tvDevice.setText(device.getName());
				if (mSelectedDevice != null) {
					// Picking the device already selected does not query again.
					if (!mSelectedDevice.equals(device)) {
						mSelectedDevice = device;
	
						// 修改能耗
						int energy = mSelectedDevice.getEnergy();
						String format = this.getString(R.string.txt_format_nenghao);
						String energyStr = String.format(format, "暖气", energy);
						tvNengHao.setText(energyStr);
	
						// 查询改变后设备状态
						askUfh(mSelectedDevice);
					}
				} else {
					mSelectedDevice = device;
	
					// 修改能耗
					int energy = mSelectedDevice.getEnergy();
					String format = this.getString(R.string.txt_format_nenghao);
					String energyStr = String.format(format, "暖气", energy);
					tvNengHao.setText(energyStr);
	
					// 查询改变后设备状态
					askUfh(mSelectedDevice);
				}
	
				// In is102 mode the radio group is also reset on selection.
				if (HoneyTag.is102) {
					if (curgroup != null) {
						isclearcheck = true;
						curgroup.clearCheck();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadDevice(int areaid, String hostcode) {
		// Rebuilds mDeviceData from the type-5 widgets. Area id 0 keeps all of them; any other id
		// needs both the area id and the host code to match, with a hostless widget compared as
		// "". If getWidgets is null or empty, the method returns before clearing, so the previous
		// list stays.
		ArrayList<HoneyWidget> hw = HoneyHost.getWidgets();
		if (hw == null || hw.isEmpty()) {
			return;
		}

		mDeviceData.clear();
		mDeviceAdapter.notifyDataSetChanged(); // 通知数据改变
		
		int size = hw.size();
		for (int i=0; i<size; i++) {
			HoneyWidget widget = hw.get(i);
			int type = widget.getType();
			switch (type) {
			case 5: // 暖气
				switch (areaid) {
				case 0:
					mDeviceData.add(widget);
					break;
				default:
					// 按区域和主机筛选
					int aid = widget.getArea_id();
					String hcode = widget.getHwhost() == null ? "" : widget.getHwhost().getHost();
					// For example, areaid 3 with host code "A" keeps a widget in area 3 on host
					// "A" but drops a hostless widget in area 3.
					if (aid == areaid && hcode.equals(hostcode)) {
						mDeviceData.add(widget);
					}
					break;
				}
				break;
			default:
				break;
			}
		}
	}
	
	private void initData() {

		if (HoneyTag.hasAite
				&& AiteNet.aitenet.heatList.size() > 0) {
			btnArea.setVisibility(View.GONE);
			tvArea.setVisibility(View.GONE);
			this.isSearch = false;
			mAiteAdapter = new AiteAdapter(this, AiteNet.aitenet.heatList);
			mLvDevice.setAdapter(mAiteAdapter);
			// Always starts from the first heatList entry, so a selection made before pausing is
			// not kept.
			mSelectedAite = AiteNet.aitenet.heatList.get(0);
			isAiteopen = mSelectedAite.deviceStatus[0] != 0;
			tvDevice.setText(mSelectedAite.deviceNameStr);
			Log.e("DengGuangActivity", "有地暖设备");
			AiteNet.aitenet.setAiteHandler(this);
		} else {
			btnArea.setVisibility(View.VISIBLE);
			tvArea.setVisibility(View.VISIBLE);
			if (HoneyTag.flushData[7]) {
				// The flag is cleared before reloading, so each time it is set the area and device
				// lists are rebuilt once.
				HoneyTag.flushData[7] = false;
				this.loadArea();
				if (mAreaData != null && !mAreaData.isEmpty()) {
					mAreaAdapter.notifyDataSetChanged(); // 通知数据改变
					HoneyWidget area = mAreaData.get(0);
					tvArea.setText(area.getName());

					loadDevice(area.getId(), area.getHwhost() == null ? "" : area.getHwhost().getHost());

					if (mDeviceData != null && !mDeviceData.isEmpty()) {
						mDeviceAdapter.notifyDataSetChanged(); // 通知数据改变
						HoneyWidget device = mDeviceData.get(0);
						tvDevice.setText(device.getName());
						// 修改能耗
						if (mSelectedDevice != null) {
							if (!mSelectedDevice.equals(device)) {
								mSelectedDevice = device;

								// 修改能耗
								int energy = mSelectedDevice.getEnergy();
								String format = this.getString(R.string.txt_format_nenghao);
								String energyStr = String.format(format, "暖气", energy);
								tvNengHao.setText(energyStr);
								// 问询状态
								askUfh(mSelectedDevice);
							}
						} else {
							mSelectedDevice = device;

							// 修改能耗
							int energy = mSelectedDevice.getEnergy();
							String format = this.getString(R.string.txt_format_nenghao);
							String energyStr = String.format(format, "暖气", energy);
							tvNengHao.setText(energyStr);
							// 问询状态
							askUfh(mSelectedDevice);
						}
					} else {
						tvDevice.setText("");
					}

				} else {
					tvArea.setText("");
				}
			}
		}
		
	}

	private void askUfh(HoneyWidget hw) {
		// No query is sent for a null widget, in demo or is102 mode, or for a widget without a
		// host. isSearch is cleared so that radio presses still act as commands.
		if (hw == null || HoneyTag.demoShow || HoneyTag.is102) {
			this.isSearch = false;
			return ;
		} else {
		    if (isAsk){
		    	this.isSearch = false;
		    	return ;
		    }
		    HoneyHost host = hw.getHwhost();
		    if (host == null) {
		    	this.isSearch = false;
		    	return ;
		    }
		}
		// While isSearch is true, onCheckedChanged ignores radio changes, so the mSwitch.check
		// made from the reply does not send a command back.
		this.isSearch = true;

		SmartHomeApplication app = (SmartHomeApplication) getApplication();
		boolean state = app.networkState;
		if (!state) {
			DialogUtils.showNetWorkSettingDialog(
					this, "网络设置提示", "网络连接不可用,是否进行设置?");
			this.isSearch = false;
			return ;
		}
		
		String msg = this.getString(R.string.msg_find_stats);
        mProgressDialog.setMessage(msg);
        isAsk = true;
        mProgressDialog.show();
        // Fallback for a missing reply: after 2 seconds it unblocks queries and radio commands and
        // cancels the dialog.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    isAsk = false;
                    isSearch = false;
                   mProgressDialog.cancel();
                } catch (InterruptedException ex) {
                }
            }
        });
        t.start();
        
		// 发送查询信息
		HoneyHost host = hw.getHwhost();
		// The widget id is sent as text, and the reply comes back through onReturnData.
		host.askForToWarm(hw.getId()+"", this);
	
		
	}
	
	/**
	 * Command path for the selected heatList device. In demo mode only the state checkbox follows
	 * the request.
	 */
	private void optUfh(int offon, int temp) {
	
		if (HoneyTag.demoShow) {
			if (offon == 1) {
				mState.setChecked(true);
			} else {
				mState.setChecked(false);
			}
		} else {
			
			SmartHomeApplication app = (SmartHomeApplication) getApplication();
			boolean state = app.networkState;
			if (!state) {
				DialogUtils.showNetWorkSettingDialog(
						this, "网络设置提示", "网络连接不可用,是否进行设置?");
				return ;
			}
			
			String msg = this.getString(R.string.msg_txt_send);
	        mProgressDialog.setMessage(msg);
	        mProgressDialog.show();
	        // Same 2-second fallback as askUfh, except that it leaves isAsk untouched.
	        Thread t = new Thread(new Runnable() {

	            @Override
	            public void run() {
	                try {
	                    Thread.sleep(2000);
	                    isSearch = false;
	                    mProgressDialog.cancel();
	                } catch (InterruptedException ex) {
	                }
	            }
	        });
	        t.start();
			
			// Sends from a separate thread, and only when the selected device's deviceType is 5.
			// The state is 0 or 1 and the temperature is cast to a byte, so 27 is sent as 27.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// 下面是发送信息
					if (mSelectedAite.deviceType == 5) {
						NLConnection connection = new NLConnection();
						try {
							if (offon == 0) {
								connection.sendHeatControl(mSelectedAite.deviceId,
										(byte)0, (byte)temp);
							} else {
								connection.sendHeatControl(mSelectedAite.deviceId,
										(byte)1, (byte)temp);
							}
						} catch (Exception e) {
						}
						
					}
				}
				
			}).start();
		
		}
	}
	
	/**
	 * Host command path. Without a widget, without a host, or in demo mode, only the state
	 * checkbox follows the request and nothing is sent.
	 */
	private void optUfh(HoneyWidget hw, int offon, int temp) {
		if (hw == null || HoneyTag.demoShow) {
			if (offon == 1) {
				mState.setChecked(true);
			} else {
				mState.setChecked(false);
			}
			return ;
		} else {
			HoneyHost host = hw.getHwhost();
			if (host == null) {
				if (offon == 1) {
					mState.setChecked(true);
				} else {
					mState.setChecked(false);
				}
				return ;
			}
		}
		SmartHomeApplication app = (SmartHomeApplication) getApplication();
		boolean state = app.networkState;
		if (!state) {
			DialogUtils.showNetWorkSettingDialog(
					this, "网络设置提示", "网络连接不可用,是否进行设置?");
			return ;
		}
		
		String msg = this.getString(R.string.msg_txt_send);
        mProgressDialog.setMessage(msg);
        // Records the requested state on the widget before any reply arrives.
        hw.setState(offon);
        mProgressDialog.show();
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    isSearch = false;
                   mProgressDialog.cancel();
                } catch (InterruptedException ex) {
                }
            }
        });
        t.start();
        
		// 发送控制信息
		HoneyHost host = hw.getHwhost();
		// The reply to this command arrives in onReturnData and is handled as an "$ack,ufh,"
		// message.
		host.opentToWarm(hw.getId()+"", offon, temp, this);
	
	}

	/**
	 * Group from the latest user change, kept so that later code can clear it.
	 */
	RadioGroup curgroup;
	/**
	 * One-shot flag: the next onCheckedChanged call is skipped and the flag reset.
	 */
	boolean isclearcheck;
	/**
	 * Cached on/off state of the selected heatList device; a repeated press on the same state
	 * sends nothing.
	 */
	boolean isAiteopen;
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(isclearcheck){
			isclearcheck = false;
			return;
		}
		curgroup = group;
		// curgroup is recorded even when the change is ignored.
		if (isSearch) {
			return;
		}
		switch (checkedId) {
		case R.id.close:
			if (HoneyTag.hasAite
					&& AiteNet.aitenet.heatList.size() > 0) {
				// Only sends when the cached state differs, then updates the cache without waiting
				// for the device.
				if (isAiteopen) {
					optUfh(0, temperatureOff);
					isAiteopen = false;
				}
				offon = 0;
			} else {
				// The host path sends on every press, even when the state is unchanged.
				optUfh(mSelectedDevice, 0, temperatureOff);
				offon = 0;
				if (HoneyTag.demoShow && mSelectedDevice != null) {
					Toast.makeText(this, "你选择关闭地暖" + mSelectedDevice.getName(), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.open:
			if (HoneyTag.hasAite
					&& AiteNet.aitenet.heatList.size() > 0) {
				if (!isAiteopen) {
					optUfh(1, temperature);
					isAiteopen = true;
				}
				offon = 1;
			} else {
				optUfh(mSelectedDevice, 1, this.temperature);
				offon = 1;
				if (HoneyTag.demoShow && mSelectedDevice != null) {
					Toast.makeText(this, "你选择打开地暖" + mSelectedDevice.getName(), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		// One second later the group is cleared, so the radio buttons act as momentary buttons.
		// isclearcheck makes the callback fired by the clear a no-op.
		updateHandler.postAtTime(new Runnable() {

			@Override
			public void run() {
				isclearcheck = true;
				curgroup.clearCheck();
			}
		}, SystemClock.uptimeMillis() + 1000);
	}

	@Override
	public void onReturnData(boolean result) {
	}

	@Override
	public void onReturnData(String result) {
		if (result != null) {
			// A reply containing "verify" after its first character is dropped, and only isSearch
			// is reset.
			if (result.indexOf("verify") > 0) {
				// pwd
				this.isSearch = false;
				return ;
			}
			// The reply is passed to updateHandler so that parsing and view updates run on the
			// thread that created the activity.
			Message msg = updateHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("re", result);
			msg.setData(b);
			updateHandler.sendMessage(msg);
		}
	}

	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("re");
			
			boolean success = false;
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (!TextUtils.isEmpty(result)) {
				// Not logged in: every host logs in again, one second apart.
				if (!HoneyTag.login) {
					// 重新登录
					Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
					// When no hosts are loaded, HoneyHost.init loads them before the login retry.
					if (hosts == null) {
						//取出数据
						HoneyHost.init(DiNuanActivity.this);
						hosts = HoneyHost.getHosts();
					}
					if (hosts != null) {
						// The first host logs in at once and each later one 1000 ms after the
						// previous, so three hosts start at 0, 1000 and 2000 ms.
						long delay = 0;
						while(hosts.hasMoreElements()) {
							final HoneyHost host = hosts.nextElement();
							// 重新登录
							postDelayed(new Runnable() {
								@Override
								public void run() {
									Log.i("changjing", "login");
									host.initUpd(DiNuanActivity.this);
								}
							}, delay);
							delay += 1000;
						}
					}
					Toast.makeText(DiNuanActivity.this, "操作未成功，请稍后重试", Toast.LENGTH_SHORT).show();
				} else {
					isAsk = false;
					// 状态处理
					String[] temp = result.split(",");
					// Only a 7-field reply is handled. Field 3 is the on/off state, field 4 the
					// set point, field 5 the current temperature and field 6 a status code.
					if (temp.length == 7) { // 数据不能缺少
						Log.i("DiNuanActivity", "数字" + temp[6]);
						Pattern p = Pattern.compile("[^0-9]");
						// Non-digits are stripped from the status field before parsing, so "1\r\n"
						// becomes 1.
						String in = p.matcher(temp[6]).replaceAll("");
						int state = Integer.parseInt(in);
						// 根据操作状态进行
						success = HoneyHost.optState(DiNuanActivity.this, state);
						Log.i("DiNuanActivity", "成功与否" + state + success);
						if (success) {
							Log.i("DiNuanActivity", "成功与否" + temp[0] + success);
							// Command acknowledgement: the bar jumps back to the stored set point
							// for the state the reply reports.
							if (result.indexOf("$ack,ufh,") != -1) {
								// 控制后的反馈
								if (Integer.parseInt(temp[3]) == 1) {
									// 等同于开
									mState.setChecked(true);
									mWenDuSeekBar.setProgress(temperature - 16);
								} else {
									// 等同 于关
									mState.setChecked(false);
									mWenDuSeekBar.setProgress(temperatureOff - 16);
								}
							} else if (result.indexOf("$res,ufh,") != -1) {
								// 问询返回
								if (Integer.parseInt(temp[3]) == 0) {
									// 状态为关
									Log.i("DiNuanActivity", "查询状态为关");
									mState.setChecked(false);
									// 选中关闭
									mSwitch.check(R.id.close);
									// 防止状态改变
									isSearch = false;
									
									// 修改状态
									if (mSelectedDevice != null) {
										mSelectedDevice.setState(0);
									}
									offon = 0;
									// 改变地暖温度
									temperatureOff = Integer.parseInt(temp[4]);
								} else {
									// 状态为开
									Log.i("DiNuanActivity", "查询状态为开");
									mState.setChecked(true);
									// 选中打开
									mSwitch.check(R.id.open);
									// 防止状态改变
									isSearch = false;
									// 修改状态
									if (mSelectedDevice != null) {
										mSelectedDevice.setState(1);
									}
									offon = 1;
									// 改变地暖温度
									temperature = Integer.parseInt(temp[4]);
								}
								Log.i("DiNuanActivity", "查询状态设置温度为"+temp[4]);
								Log.i("DiNuanActivity", "查询状态当前温度为"+temp[5]);
								// 修改温度显示
								int settemp = 0;
								if (offon == 0) {
									settemp = temperatureOff;
								} else {
									settemp = temperature;
								}
								// The bar is moved only when its shown value differs. For example,
								// a set point of 24 with progress 8 (24) leaves it unchanged.
								int pro = mWenDuSeekBar.getProgress() + 16;
								if (pro != settemp) {
									mWenDuSeekBar.setProgress(settemp -16);
									if (isflush) {
										// 记录需要刷新的数据
										isAskCheck = true;
										isflush = false;
									}
								}
								// 显示当前温度
								mCurrentWenDu.setText(temp[5]);
							}
						}
						
					}
					
					// 刷新能耗
					MainActivityGroup.mNengHao_DiNuan = HoneyWidget.countOpenEnergy(5, HoneyHost.getWidgets());
					Intent mIntent = new Intent("ACTION_NENGHAO_CHANGE");
					sendBroadcast(mIntent);
				}
			} else {
				// 提示打开失败
				isAsk = false;
				isSearch = false;
				Toast.makeText(DiNuanActivity.this, "操作未成功，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			// Every reply that does not succeed resets the radio group, and the resulting callback
			// is suppressed.
			if (!success) {
				if (curgroup != null) {
					isclearcheck = true; // 重要逻辑
					curgroup.clearCheck();
				}
			}
			
		}
	};

	@Override
	public void onAiteReturnData(Intent intent) {
		ArrayList<NLDevice> list = (ArrayList<NLDevice>) intent.getSerializableExtra("DEVICE_UPDATE");
		// Only the first device in the DEVICE_UPDATE list is considered.
		NLDevice device = list.get(0);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Updates for any device other than the selected one are ignored; ids are compared as
		// two-byte integers.
		if (NLConvert.byte2ToInt(device.deviceId) == NLConvert.byte2ToInt(mSelectedAite.deviceId)) {
			if (device.deviceStatus[0] == 0) {
				Log.e("DengGuangActivity", device.deviceNameStr+"Aite更新状态为关");
				mState.setChecked(false);
				// The flag follows the device, and isSearch keeps the check below (which also
				// reports the button it unchecks) from sending a command back.
				isAiteopen = false;
				isSearch = true;
				// 选中关闭
				mSwitch.check(R.id.close);
				isSearch = false;
				// Temperatures are read only when the status has more than two entries: index 1 is
				// the current temperature and index 2 the set point. For example, a set point of
				// 24 sets the progress to 8.
				if (device.deviceStatus.length > 2) {
					mWenDuSeekBar.setProgress(device.deviceStatus[2] - baseOffset);
					temperatureOff = device.deviceStatus[2];
					mCurrentWenDu.setText(String.valueOf(device.deviceStatus[1]));
				}
			} else {
				Log.e("DengGuangActivity", device.deviceNameStr+"Aite更新状态为开");
				mState.setChecked(true);
				isAiteopen = true;
				isSearch = true;
				// 选中打开
				mSwitch.check(R.id.open);
				isSearch = false;
				if (device.deviceStatus.length > 2) {
					mWenDuSeekBar.setProgress(device.deviceStatus[2] - baseOffset);
					temperature = device.deviceStatus[2];
					mCurrentWenDu.setText(String.valueOf(device.deviceStatus[1]));
				}
			}
		}
	}

}
