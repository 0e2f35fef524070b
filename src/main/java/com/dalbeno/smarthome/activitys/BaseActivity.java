/*
 * Builds one shared popup list of areas for subclass screens. onCreate inflates a list view, binds
 * it to an adapter over mAreaData, registers this activity for item clicks and wraps the list in a
 * focusable popup sized from dimension resources. loadArea later swaps in HoneyHost's area list.
 * Subclasses supply loadDevice to fill devices for a chosen area.
 */
package com.dalbeno.smarthome.activitys;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.adapter.ItemAdapter;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyWidget;

import java.util.ArrayList;

public abstract class BaseActivity extends Activity implements AdapterView.OnItemClickListener {
	protected ItemAdapter mAreaAdapter;
	protected ItemAdapter mDeviceAdapter;
	protected ListView mLvDevice;
	protected ListView mLvArea;
	protected ArrayList<HoneyWidget> mAreaData = new ArrayList<HoneyWidget>(5);
	protected ArrayList<HoneyWidget> mDeviceData = new ArrayList<HoneyWidget>(
			10);
	protected PopupWindow mPopupWindow;
	/**
	 * View ids given to the lists so a single onItemClick handler can tell the area list apart
	 * from another list that shares this listener.
	 */
	protected static final int AREA_LISTVIEW_ID = 0x100;
	protected static final int DEVICE_LISTVIEW_ID = 0x200;
	/**
	 * Read once in onCreate from a dimension resource and kept for subclasses that position the
	 * popup.
	 */
	protected int yoffset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLvArea = (ListView) LayoutInflater.from(this).inflate(
				R.layout.popupwindow_content, null);
		mLvArea.setId(AREA_LISTVIEW_ID);
		mAreaAdapter = new ItemAdapter(this, mAreaData);
		mLvArea.setAdapter(mAreaAdapter);
		mLvArea.setOnItemClickListener(this);
		Resources mResources = getResources();
		int width = mResources
				.getDimensionPixelSize(R.dimen.popupwindow_width);
		int height = mResources
				.getDimensionPixelSize(R.dimen.popupwindow_height);
		yoffset = mResources.
				getDimensionPixelSize(R.dimen.popupwindow_yoffset);
		Drawable mDrawable = mResources
				.getDrawable(R.drawable.popupwindow_bg);
		mPopupWindow = new PopupWindow(mLvArea, width, height);
		mPopupWindow.setBackgroundDrawable(mDrawable);
		mPopupWindow.setAnimationStyle(R.style.popup);
		// Together with the background drawable set above, these let a touch outside the popup
		// close it and let the list inside take focus and clicks.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
	}

	protected void loadArea() {
		// The field is reassigned rather than refilled, so a new adapter must be built and set;
		// the adapter made in onCreate still points at the old list.
		mAreaData = HoneyHost.getAreaList();
		mAreaAdapter = new ItemAdapter(this, mAreaData);
		mLvArea.setAdapter(mAreaAdapter);
	}

	protected abstract void loadDevice(int areaId, String areaName);
}
