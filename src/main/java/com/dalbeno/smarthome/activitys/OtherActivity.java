/*
 * Runs a settings screen where the user picks one of nine fixed categories from a popup list and
 * then edits the energy, floor and type values of that category's devices. Picking a category sets
 * mCurrentType, which is that entry's id from 1 to 9. It also refills the shared mDeviceList from
 * HoneyHost.getWidgets(), turns the ViewFlipper to the matching page and fills the page's fields
 * from the device its spinner shows. Saving writes the fields into mSelectedDevice, stores it with
 * HoneyWidget.saveHoneyWidgetToShared and refreshes the totals. The calculate button sums energy
 * for the category into a HoneyTag static field and the "config" store. Each page's views are
 * looked up lazily by an init method guarded by a flag, so switchView calls the init method before
 * it touches any field.
 */
package com.dalbeno.smarthome.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.adapter.ItemAdapter;
import com.dalbeno.smarthome.adapter.WidgetAdapter;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.util.DataStorageUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Serves as the click listener for three buttons, the item-click listener for the popup category
 * list and the item-selected listener for the three device spinners; the type spinner has no
 * listener and is read only when saving.
 */
public class OtherActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener{
	/**
	 * Child 0 is shown for category 9, child 1 for categories 1 and 6, child 2 for category 8 and
	 * child 3 for categories 2, 3, 4, 5 and 7.
	 */
	private ViewFlipper mContent;
	private TextView mDeviceName;
	/**
	 * Holds the nine category entries built by init; an entry at list position p has id p + 1.
	 */
	private ArrayList<HoneyWidget> items = new ArrayList<HoneyWidget>(10);
	private ItemAdapter mAdapter;
	private PopupWindow mPopupWindow;
	/**
	 * One adapter over mDeviceList backs all three device spinners, so every load method changes
	 * whatever spinner the shown page holds.
	 */
	private WidgetAdapter mDevicesAdapter;
	/**
	 * Backs the type spinner over mDeviceTypesData, which switchView refills from a string array
	 * for categories 1 and 6.
	 */
	private DeviceTypeAdapter mDevictTypesAdapter;
	private Spinner spDevice_Deng_IR, spType_Deng_IR, spDevice_Other;
	private Spinner spDevice_ChangJing;
	private EditText etNengHao_Deng_IR, etLouCeng_Deng_IR;
	private EditText etLouCeng, etLouCengDefault;
	private EditText etNengHaoDefault;
	private EditText etNengHaoDeng, etNengHaoKongTiao, etNengHaoKaiGuan,
			etNengHaoAnFang, etNengHaoDiNuan, etNengHaoChuangLian, etNengHaoYingYin;
    private EditText etNengHaoAll,etLouCengZongShuAll;
    private CheckBox ckShiPinJianKongAll;
	/**
	 * Each flag records that its page's views have been looked up, so the matching init method
	 * does its lookups only once.
	 */
	private boolean mDengAndIR = false, mChangJing = false, mOther = false, mAll = false;
	/**
	 * Target of save; set by switchView and onItemSelected, and null when the shown spinner has no
	 * device.
	 */
	private HoneyWidget mSelectedDevice;
	/**
	 * Rebuilt by the load methods, which clear it first, so it stays empty when HoneyHost has no
	 * widgets.
	 */
	private ArrayList<HoneyWidget> mDeviceList = new ArrayList<HoneyWidget>(10);
	private ArrayList<String> mDeviceTypesData = new ArrayList<String>(5);
	/**
	 * Id of the chosen category; it is 0 until switchView first runs, and no branch in onClick or
	 * countEnergy handles 0.
	 */
	private int mCurrentType;
	private TextView mZongNengHao;
	/**
	 * Vertical offset for the popup, read from a dimension resource in onCreate.
	 */
	private int yoffset;
	private ListView mLvDevices;

	/**
	 * Looks up the page shared by categories 1 and 6, whose device spinner and type spinner both
	 * show a selected widget's values.
	 */
	private void initDengAndIR() {
		if (!mDengAndIR) {
			spDevice_Deng_IR = (Spinner) findViewById(R.id.spDevicesDeng);
			spType_Deng_IR = (Spinner) findViewById(R.id.spTypesDeng);
			etNengHao_Deng_IR = (EditText) findViewById(R.id.etNengHaoDengIR);
			etLouCeng_Deng_IR = (EditText) findViewById(R.id.etLouCengDengIR);
			spDevice_Deng_IR.setAdapter(mDevicesAdapter);
			spType_Deng_IR.setAdapter(mDevictTypesAdapter);
			spDevice_Deng_IR.setOnItemSelectedListener(this);
			mDengAndIR = true;
		}
	}
	
	/**
	 * Looks up the page for category 8, which has seven energy fields and one floor field for the
	 * selected scene widget.
	 */
	private void initChangJing(){
		if(!mChangJing){
			spDevice_ChangJing = (Spinner) findViewById(R.id.spChangJing);
			etNengHaoKongTiao = (EditText) findViewById(R.id.etNengHaoKongTiao);
			etNengHaoKaiGuan = (EditText) findViewById(R.id.etNengHaoKaiGuan);
			etNengHaoDeng = (EditText) findViewById(R.id.etNengHaoDeng);
			etNengHaoYingYin = (EditText) findViewById(R.id.etNengHaoYingYin);
			etNengHaoAnFang = (EditText) findViewById(R.id.etNengHaoAnFang);
			etNengHaoChuangLian = (EditText) findViewById(R.id.etNengHaoChuangLian);
			etNengHaoDiNuan = (EditText) findViewById(R.id.etNengHaoDiNuan);
			etLouCeng = (EditText) findViewById(R.id.etLouCeng);
			spDevice_ChangJing.setAdapter(mDevicesAdapter);
			spDevice_ChangJing.setOnItemSelectedListener(this);
			mChangJing = true;
		}
	}
	
	/**
	 * Looks up the default page shared by categories 2, 3, 4, 5 and 7, with one energy field and
	 * one floor field.
	 */
	private void initOther(){
		if(!mOther){
			spDevice_Other = (Spinner) findViewById(R.id.spDevicesDefault);
			etNengHaoDefault = (EditText)findViewById(R.id.etNengHaoDefault);
			etLouCengDefault = (EditText) findViewById(R.id.etLouCengDefault);
			spDevice_Other.setAdapter(mDevicesAdapter);
			spDevice_Other.setOnItemSelectedListener(this);
			mOther = true;
		}
	}
	
	/**
	 * Looks up the page for category 9, which has no device spinner and so never sets
	 * mSelectedDevice.
	 */
	private void initAll(){
		if(!mAll){
			etNengHaoAll = (EditText)findViewById(R.id.etNengHaoAll);
			etLouCengZongShuAll = (EditText) findViewById(R.id.etLouCengZongShuAll);
			ckShiPinJianKongAll = (CheckBox)findViewById(R.id.ckShiPinJianKongAll);
			mAll = true;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated with the parent activity as context, while the popup list below
		// is inflated with this activity.
		View mView = LayoutInflater.from(getParent()).inflate(R.layout.setting_other, null);
		setContentView(mView);
		mContent = (ViewFlipper) mView.findViewById(R.id.vsContent);
		mDeviceName = (TextView) mView.findViewById(R.id.tvDeviceName);
		Button btnDeviceSel = (Button) mView.findViewById(R.id.btnDeviceSel);
		btnDeviceSel.setOnClickListener(this);
		Button btnSave = (Button) mView.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		Button btnCount = (Button) mView.findViewById(R.id.btnJiSuanNengHao);
		btnCount.setOnClickListener(this);
		mZongNengHao = (TextView) mView.findViewById(R.id.tvZongNengHao);
		// The adapters keep the same list objects that init and the load methods fill later, so
		// changes show after notifyDataSetChanged.
		mDevicesAdapter = new WidgetAdapter(this, mDeviceList);
		mDevictTypesAdapter = new DeviceTypeAdapter(this, mDeviceTypesData);
		mAdapter = new ItemAdapter(this, items);
		mLvDevices = (ListView) LayoutInflater.from(this).inflate(
				R.layout.popupwindow_content, null);
		mLvDevices.setId(8193);
		mLvDevices.setAdapter(mAdapter);
		mLvDevices.setOnItemClickListener(this);
		Resources resources = getResources();
		int width = resources.getDimensionPixelSize(R.dimen.popupwindow_width);
		int height = resources
				.getDimensionPixelSize(R.dimen.popupwindow_height);
		yoffset = resources.getDimensionPixelSize(R.dimen.popupwindow_yoffset);
		// Popup size comes from dimension resources; with a background set and outside touches
		// enabled, a tap outside the popup closes it.
		mPopupWindow = new PopupWindow(mLvDevices, width, height);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popupwindow_bg));
		mPopupWindow.setAnimationStyle(R.style.popup);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// init must run before switchView(0), which reads items.get(0); with nine entries the
		// first page shown is category 1.
		init();
	  // 没有数据不显示默认项
		if (items != null && !items.isEmpty())
		switchView(0);
	}

	/**
	 * Adds the categories with ids 1 to 9 in list order; these ids are the values that switchView,
	 * countEnergy, save and onClick branch on.
	 */
	private void init() {
		HoneyWidget area = HoneyWidget.newOne();
		area.setId(1);
		area.setName("灯");
		items.add(area);
		area = HoneyWidget.newOne();
		area.setId(2);
		area.setName("窗帘");
		items.add(area);
		area = HoneyWidget.newOne();
		area.setId(3);
		area.setName("空调");
		items.add(area);
		area = HoneyWidget.newOne();
		area.setId(4);
		area.setName("开关");
		items.add(area);
		area = HoneyWidget.newOne();
		area.setId(5);
		area.setName("地暖");
		items.add(area);
		area = HoneyWidget.newOne();
		area.setId(6);
		area.setName("影音");
		items.add(area);
		area = HoneyWidget.newOne();
		area.setId(7);
		area.setName("安防");
		items.add(area);
		area = HoneyWidget.newOne();
		area.setId(8);
		area.setName("场景");
		items.add(area);
		area = HoneyWidget.newOne();
		area.setId(9);
		area.setName("全部");
		items.add(area);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnSave:
			save();
			break;
		case R.id.btnDeviceSel:
			// The popup opens only when it is not already showing; its x offset is the button's
			// width plus 5 pixels, so it drops down to the right of the button.
			if (mPopupWindow != null && !mPopupWindow.isShowing()) {
				int position = v.getWidth() + 5;
				mPopupWindow.showAsDropDown(v, position, yoffset);
			}
			break;
		case R.id.btnJiSuanNengHao:
			// The total covers only the current category; category 8 has no branch here, so
			// nothing is stored or shown for it.
			int all = countEnergy();
			switch(mCurrentType){
			case 1:
				// Each branch sets the same three things: a HoneyTag static field, the total
				// label, and a string under the matching key in the "config" store.
				HoneyTag.lightenergy = all;
				mZongNengHao.setText(""+all);
				DataStorageUtils.saveString(this, "config", "lightenergy", ""+all);
				break;
			case 2:
				HoneyTag.curtainenergy = all;
				mZongNengHao.setText(""+all);
				DataStorageUtils.saveString(this, "config", "curtainenergy", ""+all);
				break;
			case 3:
				HoneyTag.acenergy = all;
				mZongNengHao.setText(""+all);
				DataStorageUtils.saveString(this, "config", "acenergy", ""+all);
				break;
			case 4:
				HoneyTag.relayenergy = all;
				mZongNengHao.setText(""+all);
				DataStorageUtils.saveString(this, "config", "relayenergy", ""+all);
				break;
			case 5:
				HoneyTag.ufhenergy = all;
				mZongNengHao.setText(""+all);
				DataStorageUtils.saveString(this, "config", "ufhenergy", ""+all);
				break;
			case 6:
				HoneyTag.musicenergy = all;
				mZongNengHao.setText(""+all);
				DataStorageUtils.saveString(this, "config", "musicenergy", ""+all);
				break;
			case 7:
				HoneyTag.safeenergy = all;
				mZongNengHao.setText(""+all);
				DataStorageUtils.saveString(this, "config", "safeenergy", ""+all);
				break;
			case 9:
				// For category 9 the floor-count field is also stored as an int under "layerscot",
				// but only when the field is not empty.
				String st = etLouCengZongShuAll.getText().toString();
				if(!TextUtils.isEmpty(st)){
					DataStorageUtils.saveInt(this, "config", "layerscot", Integer.parseInt(st));
				}
				HoneyTag.allenergy = all;
				mZongNengHao.setText(""+all);
				DataStorageUtils.saveString(this, "config", "allenergy", ""+all);
				break;
			}
			break;
		}
	}

	/**
	 * Sums getEnergy() over every widget whatever its type, and returns 0 for a null or empty
	 * list. For energies 10, 20 and 5 it returns 35. save uses it to refresh HoneyTag.allenergy.
	 */
	private int countAllEnergy(){
		int all = 0;
		ArrayList<HoneyWidget> widgets = HoneyHost.getWidgets();
		if(widgets == null || widgets.isEmpty())
			return all;
		int size =  widgets.size();
		for(int i = 0; i < size; i ++){
			HoneyWidget widget = widgets.get(i);
			int energy = widget.getEnergy();
			all += energy;
		}
		return all;
	}
	
	/**
	 * Sums energy only for widgets whose type belongs to mCurrentType: 1 takes type 1, 2 takes 4,
	 * 3 takes 2 and 3, 4 takes 6, 5 takes 5, 6 takes 13, 7 takes 7 and 8, 8 takes 9 and 10, and 9
	 * takes every type. For category 3 with widgets of type 2 (energy 100), type 3 (50) and type 1
	 * (30), it returns 150. The widget list is read fresh on each call.
	 */
	private int countEnergy() {
		int all = 0;
		ArrayList<HoneyWidget> widgets = HoneyHost.getWidgets();
		if (widgets == null || widgets.isEmpty())
			return all;
		int size = widgets.size();
		for (int i = 0; i < size; i++) {
			HoneyWidget widget = widgets.get(i);
			int type = widget.getType();
			switch (mCurrentType) {
			case 1:// 灯
				switch (type) {
				case 1:
					int energy = widget.getEnergy();
					all += energy;
					break;
				}
				break;
			case 2:// 窗帘
				switch (type) {
				case 4:
					int energy = widget.getEnergy();
					all += energy;
					break;
				}
				break;
			case 3:// 空调
				switch (type) {
				case 2:
				case 3:
					int energy = widget.getEnergy();
					all += energy;
					break;
				}
				break;
			case 4:// 继电器
				switch (type) {
				case 6:
					int energy = widget.getEnergy();
					all += energy;
					break;
				}
				break;
			case 5:// 地暖
				switch (type) {
				case 5:
					int energy = widget.getEnergy();
					all += energy;
					break;
				}
				break;
			case 6:// 影音
				switch (type) {
				case 13:
					int energy = widget.getEnergy();
					all += energy;
					break;
				}
				break;
			case 7:// 安防
				switch (type) {
				case 7:
				case 8:
					int energy = widget.getEnergy();
					all += energy;
					break;
				}
				break;
			case 8:// 场景
				switch (type) {
				case 9:
				case 10:
					int energy = widget.getEnergy();
					all += energy;
					break;
				}
				break;
			case 9:// 全部
					int energy = widget.getEnergy();
					all += energy;
				break;
			}
		}
		return all;
		
	}

	/**
	 * Returns early when no device is set, except for category 9, which works without one. It then
	 * writes the current page's fields by category and, if a device is set, stores it and
	 * refreshes the totals.
	 */
	private void save() {
		if (mSelectedDevice == null && mCurrentType != 9)
			return;
		switch (mCurrentType) {
		case 1:
		case 6:
			// DeviceTypeAdapter.getItemId returns the position, so typeid is the spinner index;
			// switchView and onItemSelected pass it back to setSelection.
			int typeid = (int) spType_Deng_IR.getSelectedItemId();
			System.out.println("setting_device===>typeid:" + typeid);
			mSelectedDevice.setTypeid(typeid);
			String nengHaoStr_1 = etNengHao_Deng_IR.getText().toString();
			String louCengStr_1 = etLouCeng_Deng_IR.getText().toString();
			// An energy value that does not parse is ignored, and the device keeps its earlier
			// energy.
			if (!TextUtils.isEmpty(nengHaoStr_1)) {
				try {
					mSelectedDevice.setEnergy(Integer.parseInt(nengHaoStr_1));
				} catch (NumberFormatException e) {
				}
			}
			if (!TextUtils.isEmpty(louCengStr_1)) {
				mSelectedDevice.setLayers(Integer.parseInt(louCengStr_1));
			}
			break;
		case 8:
			// Category 8 reads all seven energy fields and turns each empty one into "0" before
			// joining them.
			String nengHaoDengStr = etNengHaoDeng.getText().toString();
			String nengHaoKongTiaoStr = etNengHaoKongTiao.getText().toString();
			String nengHaokaiGuanStr = etNengHaoKaiGuan.getText().toString();
			String nengHaoYingYinStr = etNengHaoYingYin.getText().toString();
			String nengHaoAnFangStr = etNengHaoAnFang.getText().toString();
			String nengHaoChuangLianStr = etNengHaoChuangLian.getText().toString();
			String nengHaoDiNuanStr = etNengHaoDiNuan.getText().toString();
			String louCengStr = etLouCeng.getText().toString();
			if (TextUtils.isEmpty(nengHaoDengStr)) {
				nengHaoDengStr = "0";
			}
			if (TextUtils.isEmpty(nengHaoKongTiaoStr)) {
				nengHaoKongTiaoStr = "0";
			}
			if (TextUtils.isEmpty(nengHaokaiGuanStr)) {
				nengHaokaiGuanStr = "0";
			}
			if (TextUtils.isEmpty(nengHaoYingYinStr)) {
				nengHaoYingYinStr = "0";
			}
			if (TextUtils.isEmpty(nengHaoAnFangStr)) {
				nengHaoAnFangStr = "0";
			}
			if (TextUtils.isEmpty(nengHaoChuangLianStr)) {
				nengHaoChuangLianStr = "0";
			}
			if (TextUtils.isEmpty(nengHaoDiNuanStr)) {
				nengHaoDiNuanStr = "0";
			}
			// The seven values are joined with ':' in the order Deng, KongTiao, ChuangLian,
			// YingYin, KaiGuan, AnFang, DiNuan, which differs from the order they were read. Deng
			// 10, KongTiao 20 and the rest empty give "10:20:0:0:0:0:0".
			StringBuffer comments = new StringBuffer();
			comments.append(nengHaoDengStr).append(":")
					.append(nengHaoKongTiaoStr).append(":")
					.append(nengHaoChuangLianStr).append(":")
					.append(nengHaoYingYinStr).append(":")
					.append(nengHaokaiGuanStr).append(":")
					.append(nengHaoAnFangStr).append(":")
					.append(nengHaoDiNuanStr);
			mSelectedDevice.setComments(comments.toString());
			if (!TextUtils.isEmpty(louCengStr)) {
				int louCeng = Integer.parseInt(louCengStr);
				mSelectedDevice.setLayers(louCeng);
			}
			break;
		case 9:
			// The monitor flag is handled only when HoneyTag.demoShow is false. The
			// "ACTION_TAB_CONTROL" broadcast carrying "showMonitor" is sent only when the checkbox
			// differs from the stored value, so saving again without a change sends nothing.
			if(!HoneyTag.demoShow){
				boolean oldValue = DataStorageUtils.getBoolean(this, "config", "hasMonitor", false);
				boolean newValue = ckShiPinJianKongAll.isChecked();
				if(newValue != oldValue){
					DataStorageUtils.saveBoolean(this, "config", "hasMonitor", newValue);
					Intent intent = new Intent("ACTION_TAB_CONTROL");
					intent.putExtra("showMonitor", newValue);
					sendBroadcast(intent);
				}
			}
			String st = etLouCengZongShuAll.getText().toString();
			if(!TextUtils.isEmpty(st)){
				int layers = Integer.parseInt(st);
				DataStorageUtils.saveInt(this, "config", "layerscot", layers);
			}
			// For category 9 countEnergy sums every widget, so the label shows the total over all
			// widgets.
			int energy = countEnergy();
			mZongNengHao.setText(""+energy);
			break;
		// Covers categories 2, 3, 4, 5 and 7, which all use the default page's two fields.
		default:
			String nengHaoStr = etNengHaoDefault.getText().toString();
			if(!TextUtils.isEmpty(nengHaoStr)){
				int nengHao = Integer.parseInt(nengHaoStr);
				mSelectedDevice.setEnergy(nengHao);
			} 
			String layerStr = etLouCengDefault.getText().toString();
			if(!TextUtils.isEmpty(layerStr)){
				int layer = Integer.parseInt(layerStr);
				mSelectedDevice.setLayers(layer);
			}
			break;
		}
		// After the branch, the device is stored, HoneyTag.allenergy is set in memory to the sum
		// over all widgets, and the label shows the current category's total; only onClick writes
		// allenergy to the "config" store.
		if(mSelectedDevice != null){
			HoneyWidget.saveHoneyWidgetToShared(this, mSelectedDevice);
			int energy = countAllEnergy();
			HoneyTag.allenergy = energy;
			energy = countEnergy();
			mZongNengHao.setText(""+energy);
			Toast.makeText(this, "数据已保存", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Closes the popup before the page changes, so the chosen category shows at once.
		if (mPopupWindow != null && mPopupWindow.isShowing())
			mPopupWindow.dismiss();
		switchView(position);
	}

	/**
	 * Takes a position in items, shows that entry's name and sets mCurrentType. For each category
	 * it then looks up the page views, reloads mDeviceList, notifies the adapters, turns the
	 * flipper and fills the fields from the device the spinner shows.
	 */
	private void switchView(int position) {
		HoneyWidget area = items.get(position);
		mDeviceName.setText(area.getName());
		mCurrentType = area.getId();
		switch (area.getId()) {
		case 1:// 灯
			initDengAndIR();
			loadOtherDevices(1);
			// The type list is refilled on each visit because categories 1 and 6 share this
			// spinner but use different string arrays.
			mDeviceTypesData.clear();
			String[] types = getResources().getStringArray(
					R.array.dengguang_leixing);
			int size = types.length;
			for (int i = 0; i < size; i++)
				mDeviceTypesData.add(types[i]);
			mDevicesAdapter.notifyDataSetChanged();
			mDevictTypesAdapter.notifyDataSetChanged();
			mContent.setDisplayedChild(1);
			// Preselects the device the spinner shows so that save has a target before the user
			// touches the spinner. When the list is empty, the fields are cleared.
			mSelectedDevice = getShownDevice(spDevice_Deng_IR);
			if(mSelectedDevice != null){
				int energy = mSelectedDevice.getEnergy();
				etNengHao_Deng_IR.setText("" + energy);
				int louceng = mSelectedDevice.getLayers();
				etLouCeng_Deng_IR.setText(""+louceng);
				// The stored typeid is used directly as the type spinner's position.
				spType_Deng_IR.setSelection(mSelectedDevice.getTypeid());
			} else {
				etNengHao_Deng_IR.setText("");
				etLouCeng_Deng_IR.setText("");
			}
			break;
		case 2:// 窗帘
			initOther();
			loadOtherDevices(4);
			mDevicesAdapter.notifyDataSetChanged();
			mContent.setDisplayedChild(3);
			mSelectedDevice = getShownDevice(spDevice_Other);
			if(mSelectedDevice != null){
				int energy = mSelectedDevice.getEnergy();
				etNengHaoDefault.setText("" + energy);
				int lc = mSelectedDevice.getLayers();
				etLouCengDefault.setText(""+lc);
			} else {
				etNengHaoDefault.setText("");
				etLouCengDefault.setText("");
			}
			break;
		case 3:// 空调
			initOther();
			loadACDevices();
			mDevicesAdapter.notifyDataSetChanged();
			mContent.setDisplayedChild(3);
			mSelectedDevice = getShownDevice(spDevice_Other);
			if(mSelectedDevice != null){
				int energy = mSelectedDevice.getEnergy();
				etNengHaoDefault.setText("" + energy);
				int lc = mSelectedDevice.getLayers();
				etLouCengDefault.setText(""+lc);
			} else {
				etNengHaoDefault.setText("");
				etLouCengDefault.setText("");
			}
			break;
		case 4:// 开关
			initOther();
			loadOtherDevices(6);
			mDevicesAdapter.notifyDataSetChanged();
			mContent.setDisplayedChild(3);
			mSelectedDevice = getShownDevice(spDevice_Other);
			if(mSelectedDevice != null){
				int energy = mSelectedDevice.getEnergy();
				etNengHaoDefault.setText("" + energy);
				int lc = mSelectedDevice.getLayers();
				etLouCengDefault.setText(""+lc);
			} else {
				etNengHaoDefault.setText("");
				etLouCengDefault.setText("");
			}
			break;
		case 5:// 地暖
			initOther();
			loadOtherDevices(5);
			mDevicesAdapter.notifyDataSetChanged();
			mContent.setDisplayedChild(3);
			mSelectedDevice = getShownDevice(spDevice_Other);
			if(mSelectedDevice != null){
				int energy = mSelectedDevice.getEnergy();
				etNengHaoDefault.setText("" + energy);
				int lc = mSelectedDevice.getLayers();
				etLouCengDefault.setText(""+lc);
			} else {
				etNengHaoDefault.setText("");
				etLouCengDefault.setText("");
			}
			break;
		case 6:// 影音
			initDengAndIR();
			loadYingYinDevices();
			mDeviceTypesData.clear();
			String[] musictypes = getResources().getStringArray(R.array.music_types);
			size = musictypes.length;
			for (int i = 0; i < size; i++)
				mDeviceTypesData.add(musictypes[i]);
			mDevicesAdapter.notifyDataSetChanged();
			mDevictTypesAdapter.notifyDataSetChanged();
			mContent.setDisplayedChild(1);
			mSelectedDevice = getShownDevice(spDevice_Deng_IR);
			if(mSelectedDevice != null){
				int energy = mSelectedDevice.getEnergy();
				etNengHao_Deng_IR.setText("" + energy);
				int louceng = mSelectedDevice.getLayers();
				etLouCeng_Deng_IR.setText(""+louceng);
				spType_Deng_IR.setSelection(mSelectedDevice.getTypeid());
			} else {
				etNengHao_Deng_IR.setText("");
				etLouCeng_Deng_IR.setText("");
			}
			break;
		case 7:// 安防
			loadAnFangDevices();
			initOther();
			mDevicesAdapter.notifyDataSetChanged();
			mContent.setDisplayedChild(3);
			mSelectedDevice = getShownDevice(spDevice_Other);
			if(mSelectedDevice != null){
				int energy = mSelectedDevice.getEnergy();
				etNengHaoDefault.setText("" + energy);
				int lc = mSelectedDevice.getLayers();
				etLouCengDefault.setText(""+lc);
			} else {
				etNengHaoDefault.setText("");
				etLouCengDefault.setText("");
			}
			break;
		case 8:// 场景
			loadChangJingDevices();
			initChangJing();
			mDevicesAdapter.notifyDataSetChanged();
			// A spinner that comes back at the same position reports no selection, so the scene it
			// shows is taken here (null when there is none), as the other pages take their device.
			mContent.setDisplayedChild(2);
			mSelectedDevice = (HoneyWidget) spDevice_ChangJing.getSelectedItem();
			break;
		case 9:// 全部
			initAll();
			// The checkbox shows the stored "hasMonitor" value, which is false when nothing is
			// stored. This branch leaves mSelectedDevice as the previous category set it.
			boolean isChecked = DataStorageUtils.getBoolean(this, "config", "hasMonitor", false);
			ckShiPinJianKongAll.setChecked(isChecked);
			mContent.setDisplayedChild(0);
			break;
		}
	}


	/**
	 * Clamps the spinner's selected position into the range 0 to count - 1 before reading the
	 * item. This matters because mDeviceList may have shrunk since the spinner last selected: a
	 * position of 4 with only 2 devices now becomes 1, and a position of -1 becomes 0.
	 */
	private HoneyWidget getShownDevice(Spinner spinner) {
		int position = spinner.getSelectedItemPosition();
		if (position >= spinner.getCount())
			position = spinner.getCount() - 1;
		if (position < 0)
			position = 0;
		return (HoneyWidget) spinner.getItemAtPosition(position);
	}

	/**
	 * Adds every type-2 widget, but adds a type-3 widget only for the first time its id appears,
	 * using the Vector of ids already seen. Type-3 widgets with ids 7, 7 and 9 give two entries.
	 */
	private void loadACDevices(){
		
		mDeviceList.clear();
		ArrayList<HoneyWidget> widgets = HoneyHost.getWidgets();
		if(widgets == null || widgets.isEmpty()){
			return;
		}
		int size = widgets.size();
		Vector<Integer> v = new Vector<Integer>();
		for(int i = 0; i < size; i++){
			HoneyWidget widget = widgets.get(i);
			int type = widget.getType();
			switch(type){
			case 2:
				mDeviceList.add(widget);
				break;
			case 3:
				int id = widget.getId();
				if(v.contains(id))
					continue;
				v.add(id);
				mDeviceList.add(widget);
				break;
			}
		}
	}
	
	/**
	 * Keeps only type-13 widgets, one per id; the first widget with each id is the one listed.
	 */
	private void loadYingYinDevices(){

		mDeviceList.clear();
		ArrayList<HoneyWidget> widgets = HoneyHost.getWidgets();
		if(widgets == null || widgets.isEmpty()){
			return;
		}
		int size = widgets.size();
		Vector<Integer> v = new Vector<Integer>();
		for(int i = 0; i < size; i++){
			HoneyWidget widget = widgets.get(i);
			int type = widget.getType();
			switch(type){
			case 13:
				int id = widget.getId();
				if(v.contains(id))
					continue;
				v.add(id);
				mDeviceList.add(widget);
				break;
			}
		}
	
	}
	
	/**
	 * Keeps every widget of type 7 or 8 with no check for duplicates, the same types countEnergy
	 * sums for category 7.
	 */
	private void loadAnFangDevices(){

		
		mDeviceList.clear();
		ArrayList<HoneyWidget> widgets = HoneyHost.getWidgets();
		if(widgets == null || widgets.isEmpty()){
			return;
		}
		int size = widgets.size();
		for(int i = 0; i < size; i++){
			HoneyWidget widget = widgets.get(i);
			int type = widget.getType();
			switch(type){
			case 7:
			case 8:
				mDeviceList.add(widget);
				break;
			}
		}
		
	}
	
	/**
	 * Keeps every widget of type 9 or 10, the scene types that countEnergy sums for category 8.
	 */
	private void loadChangJingDevices(){
		mDeviceList.clear();
		ArrayList<HoneyWidget> widgets = HoneyHost.getWidgets();
		if(widgets == null || widgets.isEmpty()){
			return;
		}
		int size = widgets.size();
		for(int i = 0; i < size; i++){
			HoneyWidget widget = widgets.get(i);
			int type = widget.getType();
			switch(type){
			case 9:
			case 10:
				mDeviceList.add(widget);
				break;
			}
		}
		
	}
	
	/**
	 * Keeps the widgets whose type equals the argument exactly; switchView passes type 1 for
	 * category 1, 4 for 2, 6 for 4 and 5 for 5.
	 */
	private void loadOtherDevices(int type){
		mDeviceList.clear();
		ArrayList<HoneyWidget> widgets = HoneyHost.getWidgets();
		if(widgets == null || widgets.isEmpty()){
			return;
		}
		int size = widgets.size();
		for(int i = 0; i < size; i++){
			HoneyWidget widget = widgets.get(i);
			int tp = widget.getType();
			if(tp == type)
				mDeviceList.add(widget);
		}
	}
	
	/**
	 * Runs for all three device spinners, including a page's first layout once it has items, and
	 * shows the chosen device's name in a toast.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The energy, floor and type fields show the selected device's values, so a save keeps
		// its own floor and type. Categories 8 and 9 update only mSelectedDevice.
		mSelectedDevice = (HoneyWidget) adapterView.getItemAtPosition(position);
		String name = mSelectedDevice.getName();
		Toast.makeText(this, "当前设备为:"+name, Toast.LENGTH_SHORT).show();
		int energy = mSelectedDevice.getEnergy();
		switch(mCurrentType){
		case 1:
		case 6:
			etNengHao_Deng_IR.setText(""+energy);
			etLouCeng_Deng_IR.setText(""+mSelectedDevice.getLayers());
			spType_Deng_IR.setSelection(mSelectedDevice.getTypeid());
			break;
		case 8:
		case 9:
			break;
		default:
			etNengHaoDefault.setText(""+energy);
			etLouCengDefault.setText(""+mSelectedDevice.getLayers());
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	/**
	 * Shows the type names as plain text rows; item ids equal positions, which lets save store a
	 * type as a spinner index.
	 */
	private class DeviceTypeAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<String> items;

		public DeviceTypeAdapter(Context context, ArrayList<String> items) {
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list, so the spinner shows no rows before switchView
			// first fills the types.
			return items != null && !items.isEmpty() ? items.size() : 0;
		}

		@Override
		public String getItem(int position) {
			return items != null && !items.isEmpty() ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView mTextView;
			// Reuses the row view the spinner passes in and inflates a new one only when there is
			// none.
			if (convertView == null) {
				mTextView = (TextView) inflater.inflate(R.layout.spinner_item,
						null);
			} else
				mTextView = (TextView) convertView;
			mTextView.setText(items.get(position));
			return mTextView;
		}

	}

}
