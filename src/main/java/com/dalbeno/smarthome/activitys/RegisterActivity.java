/*
 * Registration screen that shows whether the app is activated, mails the device code to request
 * activation, checks an entered activation code, toggles a demo mode and sends feedback mail. Its
 * state lives in static flags on HoneyTag (isActive, demoShow, demoSync). onCreate and onResume
 * read these flags to set labels and visibility, and onClick changes them. Switching between demo
 * and real data goes through initDemo, which builds a fixed widget list, and initData, which loads
 * the stored widgets. Each hands its list to HoneyHost.setWidgets.
 */
package com.dalbeno.smarthome.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.itach.ItachDevice;
import com.dalbeno.smarthome.util.DataStorageUtils;
import com.dalbeno.smarthome.util.DialogUtils;
import com.dalbeno.smarthome.util.SmartHomeUtils;

import java.util.ArrayList;

/**
 * 注册
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * Field where the user types the activation code; its text is compared as is against the key
	 * from SmartHomeUtils.formSerialKey.
	 */
	private EditText mRegCode;
	/**
	 * Status label, device code value, explanatory text and the device code label. The last three
	 * are hidden together once the app is active, both in onCreate and after a successful
	 * activation.
	 */
	private TextView mDeviceCode, mState, mDesc, mDeviceCodeLab;
	/**
	 * Demo toggle button; its text is set from HoneyTag.demoShow in onResume and after each
	 * toggle, showing the cancel-demo label while demo data is on and the demo label otherwise.
	 */
	private Button mYanShi;
	/**
	 * Free text for the feedback mail sent by the btnMailque button; an empty field still sends a
	 * mail holding just the body prefix.
	 */
	private EditText metQue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every view id looked up below must exist in setting_reg, otherwise findViewById returns
		// null and the later setText or setVisibility calls fail.
		setContentView(R.layout.setting_reg);

		mState = (TextView) findViewById(R.id.tvState);
		mDeviceCode = (TextView) findViewById(R.id.tvDeviceCode);
		mDesc = (TextView) findViewById(R.id.tvDesc);
		mRegCode = (EditText) findViewById(R.id.etCode);
		mDeviceCodeLab = (TextView) findViewById(R.id.tvDeviceCodeLab);
		mYanShi = (Button) findViewById(R.id.btnQuXiaoYanShi);
		metQue = (EditText) findViewById(R.id.etQue);
		// The activation state comes from the static HoneyTag.isActive flag as it stands in the
		// process, not from anything read on this screen.
		if (HoneyTag.isActive) {
			/*如果已经激活*/
			mState.setText(R.string.txt_state_reg);
			mDesc.setVisibility(View.GONE);
			mDeviceCode.setVisibility(View.GONE);
			mDeviceCodeLab.setVisibility(View.GONE);
		} else {
			/*如果未激活*/
			mState.setText(R.string.txt_state_unreg);
			mDesc.setVisibility(View.VISIBLE);
			mDeviceCode.setVisibility(View.VISIBLE);
			mDeviceCodeLab.setVisibility(View.VISIBLE);
			// The device code is filled only when the view is empty, so any text preset in the
			// layout is kept; otherwise SmartHomeUtils.getUUID supplies the code the user mails
			// for activation.
			String txt = mDeviceCode.getText().toString();
			if (TextUtils.isEmpty(txt)) {
				txt = SmartHomeUtils.getUUID(this);
				mDeviceCode.setText(txt);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the button label matches demoShow even if the
		// flag changed while this screen was paused.
		if (HoneyTag.demoShow) {
			mYanShi.setText(R.string.lab_txt_quxiaoyanshi);
		} else {
			mYanShi.setText(R.string.lab_txt_yanshi);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Activation request: a mail to the address in the email string resource, with the
			// device code in the body. getUUID is called again here instead of reading
			// mDeviceCode, so the body is filled even when the code view is hidden or was never
			// set.
			case R.id.btnReg:
				String email = getString(R.string.email);
				Uri uri = Uri.parse("mailto:" + email);
				Intent itSend = new Intent(Intent.ACTION_SEND, uri);
				String[] emailReciver = new String[]{
						email
				};
				String emailSubject = "请求激活";
				String emailBody = "设备识别码:" + SmartHomeUtils.getUUID(this);
				itSend.putExtra(Intent.EXTRA_EMAIL, emailReciver);
				itSend.putExtra(Intent.EXTRA_TEXT, emailBody);
				itSend.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
				// 设置邮件格式
				itSend.setType("message/rfc822");
				// The chooser lets the user pick the sending app; setType with message/rfc822 asks
				// for apps that handle mail messages.
				startActivity(Intent.createChooser(itSend, "请选择邮件类应用发送"));
				break;
			case R.id.btnJiHuo:
				// An empty entry is ignored with no message. A non-empty one must equal
				// formSerialKey exactly, case and whitespace included, because String.equals is
				// used.
				String accredit = mRegCode.getText().toString();
				if (!TextUtils.isEmpty(accredit)) {
					String serialKey = SmartHomeUtils.formSerialKey(this);
					if (serialKey.equals(accredit)) {
						// On a match demo mode is turned off and the label reset before initData,
						// so the stored widgets replace any demo widgets that were showing.
						HoneyTag.isActive = true;
						HoneyTag.demoShow = false;
						mYanShi.setText(R.string.lab_txt_yanshi);
						initData();
						// The accepted code is persisted in the config store under the accredit
						// key, after the in-memory flags and widget list are already updated.
						DataStorageUtils.saveString(this,"config","accredit",accredit);
						// Same UI changes as the active branch of onCreate: the status text
						// switches and the device code parts are hidden.
						mState.setText(R.string.txt_state_reg);
						mDesc.setVisibility(View.GONE);
						mDeviceCode.setVisibility(View.GONE);
						mDeviceCodeLab.setVisibility(View.GONE);
					} else {
						// The warning dialog is given getParent() as its context, which is the
						// hosting activity when this screen is embedded in another one.
						DialogUtils.showDialog(this.getParent(),"警告","激活码不正确！",null,null);
					}
				}
				break;
			case R.id.btnQuXiaoYanShi:
				// When active, each press flips between demo data and the stored widgets. When not
				// active, every press sets demoShow to true and reloads the demo set, so this
				// button never leads back to real data before activation.
				if (HoneyTag.isActive == true) {
					if (HoneyTag.demoShow == true) {
						HoneyTag.demoShow = false;
						mYanShi.setText(R.string.lab_txt_yanshi);
						initData();
					} else {
						// demoSync is set only when an activated user enters demo mode; the
						// unactivated branch below leaves it unchanged.
						HoneyTag.demoShow = true;
						mYanShi.setText(R.string.lab_txt_quxiaoyanshi);
						initDemo();
						HoneyTag.demoSync = true;
					}
				} else {
					HoneyTag.demoShow = true;
					mYanShi.setText(R.string.lab_txt_quxiaoyanshi);
					initDemo();
				}
				break;
			case R.id.btnMailque:
				// Feedback mail, built the same way as the activation request but with the user's
				// text from metQue as the body after a fixed prefix.
				String email2 = getString(R.string.email);
				Uri uri2 = Uri.parse("mailto:" + email2);
				Intent itSend2 = new Intent(Intent.ACTION_SEND, uri2);
				String[] emailReciver2 = new String[]{
						email2
				};
				String emailSubject2 = "软件反馈：";
				String que = metQue.getText().toString();
				String emailBody2 = "我的建议:" + que;
				itSend2.putExtra(Intent.EXTRA_EMAIL, emailReciver2);
				itSend2.putExtra(Intent.EXTRA_TEXT, emailBody2);
				itSend2.putExtra(Intent.EXTRA_SUBJECT, emailSubject2);
				// 设置邮件格式
				itSend2.setType("message/rfc822");
				startActivity(Intent.createChooser(itSend2, "请选择邮件类应用发送"));
				break;
			default:
				break;
		}
	}

	/**
	 * Static, so it can be called without an instance of this activity. flushData runs first. A
	 * fresh list of area, light, irac, aC485, irdev, curtain, ufh, relay, wizone, scenario and
	 * fasescenario entries is then built and given to HoneyHost.setWidgets in a single call at the
	 * end.
	 */
	public static void initDemo() {
		HoneyTag.flushData();
		ArrayList<HoneyWidget> demoList = new ArrayList<HoneyWidget>();
		// Areas take ids 0 to 4; other widgets point at them through setArea_id, and scenarios
		// with area 0 refer to the first area entry, id 0.
		HoneyWidget hww = HoneyWidget.area();
		hww.setId(0);
		hww.setName("全部");
		demoList.add(hww);
		hww = HoneyWidget.area();
		hww.setId(1);
		hww.setName("主卧");
		demoList.add(hww);
		hww = HoneyWidget.area();
		hww.setId(2);
		hww.setName("次卧");
		demoList.add(hww);
		hww = HoneyWidget.area();
		hww.setId(3);
		hww.setName("客厅");
		demoList.add(hww);
		hww = HoneyWidget.area();
		hww.setId(4);
		hww.setName("厨房");
		demoList.add(hww);
		// Every light starts at dimmer 0xff, which is 255. Ids run 1 to 15: lights 1 to 6 are in
		// area 1, 7 to 10 in area 2, 11 to 14 in area 3 and 15 in area 4.
		hww = HoneyWidget.light();
		hww.setId(1);
		hww.setName("座灯右");
		hww.setArea_id(1);
		hww.setDimmer(0xff);
		demoList.add(hww);
		hww = HoneyWidget.light();
		hww.setId(2);
		hww.setName("座灯左");
		hww.setArea_id(1);
		hww.setDimmer(0xff);
		demoList.add(hww);
		hww = HoneyWidget.light();
		hww.setId(3);
		hww.setName("吊灯");
		hww.setArea_id(1);
		hww.setDimmer(0xff);
		demoList.add(hww);
		hww = HoneyWidget.light();
		hww.setId(4);
		hww.setName("床灯左");
		hww.setArea_id(1);
		hww.setDimmer(0xff);
		demoList.add(hww);
		hww = HoneyWidget.light();
		hww.setId(5);
		hww.setName("床灯右");
		hww.setArea_id(1);
		hww.setDimmer(0xff);
		demoList.add(hww);
		hww = HoneyWidget.light();
		hww.setId(6);
		hww.setName("厕灯");
		hww.setArea_id(1);
		hww.setDimmer(0xff);
		// setLayers is called only on some entries; the others keep whatever value the widget
		// factory gives them.
		hww.setLayers(1);
		demoList.add(hww);
		hww = HoneyWidget.light();
		hww.setId(7);
		hww.setName("座灯");
		hww.setArea_id(2);
		hww.setDimmer(0xff);
		demoList.add(hww);
		hww = HoneyWidget.light();
		hww.setId(8);
		hww.setName("吊灯");
		hww.setArea_id(2);
		hww.setDimmer(0xff);
		hww.setLayers(2);
		demoList.add(hww);
		hww = HoneyWidget.light();
		hww.setId(9);
		hww.setName("床灯左");
		hww.setArea_id(2);
		hww.setDimmer(0xff);
		demoList.add(hww);
		hww = HoneyWidget.light();
		hww.setId(10);
		hww.setName("床灯右");
		hww.setArea_id(2);
		hww.setDimmer(0xff);
		demoList.add(hww);
		hww = HoneyWidget.light();
		hww.setId(11);
		hww.setName("座灯右");
		hww.setArea_id(3);
		hww.setDimmer(0xff);
		demoList.add(hww);
		hww = HoneyWidget.light();
		hww.setId(12);
		hww.setName("座灯左");
		hww.setArea_id(3);
		hww.setDimmer(0xff);
		demoList.add(hww);
		hww = HoneyWidget.light();
		hww.setId(13);
		hww.setName("吊灯");
		hww.setArea_id(3);
		hww.setDimmer(0xff);
		demoList.add(hww);
		hww = HoneyWidget.light();
		hww.setId(14);
		hww.setName("厕灯");
		hww.setArea_id(3);
		hww.setDimmer(0xff);
		demoList.add(hww);
		hww = HoneyWidget.light();
		hww.setId(15);
		hww.setName("吊灯");
		hww.setLayers(3);
		hww.setArea_id(4);
		hww.setDimmer(0xff);
		demoList.add(hww);
		// Entries with the same id and name describe one device, each entry adding one mode
		// through mode_id and mode_name. Here irac id 11 gets four modes in area 1.
		hww = HoneyWidget.irac();
		hww.setId(11);
		hww.setName("主卧红外空调");
		hww.setArea_id(1);
		hww.setMode_id(1);
		hww.setMode_name("制冷24");
		demoList.add(hww);
		hww = HoneyWidget.irac();
		hww.setId(11);
		hww.setName("主卧红外空调");
		hww.setArea_id(1);
		hww.setMode_id(2);
		hww.setMode_name("制冷23");
		demoList.add(hww);
		hww = HoneyWidget.irac();
		hww.setId(11);
		hww.setName("主卧红外空调");
		hww.setArea_id(1);
		hww.setMode_id(3);
		hww.setMode_name("制热23");
		hww.setLayers(1);
		demoList.add(hww);
		hww = HoneyWidget.irac();
		hww.setId(11);
		hww.setName("主卧红外空调");
		hww.setArea_id(1);
		hww.setMode_id(4);
		hww.setMode_name("制冷28");
		demoList.add(hww);
		// aC485 entries carry settings rather than modes: mode 1, fan 1, dir 1 and a set
		// temperature of 26. There is one entry for each of areas 1 to 4, with ids matching the
		// area.
		hww = HoneyWidget.aC485();
		hww.setId(1);
		hww.setName("主卧空调");
		hww.setArea_id(1);
		hww.setMode_id(1);
		hww.setFan(1);
		hww.setDir(1);
		hww.setTemp_set(26);
		demoList.add(hww);
		hww = HoneyWidget.aC485();
		hww.setId(2);
		hww.setName("次卧空调");
		hww.setArea_id(2);
		hww.setMode_id(1);
		hww.setFan(1);
		hww.setDir(1);
		hww.setTemp_set(26);
		demoList.add(hww);
		hww = HoneyWidget.aC485();
		hww.setId(3);
		hww.setName("客厅空调");
		hww.setArea_id(3);
		hww.setMode_id(1);
		hww.setFan(1);
		hww.setDir(1);
		hww.setTemp_set(26);
		demoList.add(hww);
		hww = HoneyWidget.aC485();
		hww.setId(4);
		hww.setName("厨房空调");
		hww.setArea_id(4);
		hww.setMode_id(1);
		hww.setFan(1);
		hww.setDir(1);
		hww.setTemp_set(26);
		hww.setLayers(1);
		demoList.add(hww);
		// IR device entries use the same one-entry-per-mode pattern, grouped by device ids 6, 1,
		// 8, 2 and 7. These id values also occur for other widget types in this list, for example
		// light 1 and aC485 1.
		hww = HoneyWidget.irdev();
		hww.setId(6);
		hww.setName("红外");
		hww.setArea_id(3);
		hww.setMode_id(1);
		hww.setMode_name("打开");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(6);
		hww.setName("红外");
		hww.setArea_id(3);
		hww.setMode_id(2);
		hww.setMode_name("关闭");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(6);
		hww.setName("红外");
		hww.setArea_id(3);
		hww.setMode_id(3);
		hww.setMode_name("音量增加");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(6);
		hww.setName("红外");
		hww.setArea_id(3);
		hww.setMode_id(4);
		hww.setMode_name("音量减少");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(1);
		hww.setName("电视");
		hww.setArea_id(3);
		hww.setMode_id(1);
		hww.setMode_name("开关");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(1);
		hww.setName("电视");
		hww.setArea_id(3);
		hww.setMode_id(2);
		hww.setMode_name("增大音量");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(1);
		hww.setName("电视");
		hww.setArea_id(3);
		hww.setMode_id(3);
		hww.setMode_name("减小音量");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(1);
		hww.setName("电视");
		hww.setArea_id(3);
		hww.setMode_id(4);
		hww.setMode_name("上一频道");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(1);
		hww.setName("电视");
		hww.setArea_id(3);
		hww.setMode_id(5);
		hww.setMode_name("下一频道");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(1);
		hww.setName("电视");
		hww.setArea_id(3);
		hww.setMode_id(6);
		hww.setMode_name("avtv");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(1);
		hww.setName("电视");
		hww.setArea_id(3);
		hww.setMode_id(6);
		hww.setMode_name("静音");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(8);
		hww.setName("机顶盒");
		hww.setArea_id(3);
		hww.setMode_id(1);
		hww.setMode_name("开关");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(8);
		hww.setName("机顶盒");
		hww.setArea_id(3);
		hww.setMode_id(2);
		hww.setMode_name("增大音量");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(8);
		hww.setName("机顶盒");
		hww.setArea_id(3);
		hww.setMode_id(3);
		hww.setMode_name("减小音量");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(8);
		hww.setName("机顶盒");
		hww.setArea_id(3);
		hww.setMode_id(4);
		hww.setMode_name("上一频道");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(8);
		hww.setName("机顶盒");
		hww.setArea_id(3);
		hww.setMode_id(5);
		hww.setMode_name("下一频道");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(8);
		hww.setName("机顶盒");
		hww.setArea_id(3);
		hww.setMode_id(6);
		hww.setMode_name("声道");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(8);
		hww.setName("机顶盒");
		hww.setArea_id(3);
		hww.setMode_id(6);
		hww.setMode_name("静音");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(2);
		hww.setName("音响");
		hww.setArea_id(1);
		hww.setMode_id(1);
		hww.setMode_name("开关");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(2);
		hww.setName("音响");
		hww.setArea_id(1);
		hww.setMode_id(2);
		hww.setMode_name("增大音量");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(2);
		hww.setName("音响");
		hww.setArea_id(1);
		hww.setMode_id(3);
		hww.setMode_name("减小音量");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(2);
		hww.setName("音响");
		hww.setArea_id(1);
		hww.setMode_id(3);
		hww.setMode_name("上一曲");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(2);
		hww.setName("音响");
		hww.setArea_id(1);
		hww.setMode_id(4);
		hww.setMode_name("下一曲");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(2);
		hww.setName("音响");
		hww.setArea_id(1);
		hww.setMode_id(5);
		hww.setMode_name("随机");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(2);
		hww.setName("音响");
		hww.setArea_id(1);
		hww.setMode_id(6);
		hww.setMode_name("重复");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(2);
		hww.setName("音响");
		hww.setArea_id(1);
		hww.setMode_id(6);
		hww.setMode_name("静音");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(7);
		hww.setName("DVD");
		hww.setArea_id(1);
		hww.setMode_id(1);
		hww.setMode_name("开关");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(7);
		hww.setName("DVD");
		hww.setArea_id(1);
		hww.setMode_id(2);
		hww.setMode_name("增大音量");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(7);
		hww.setName("DVD");
		hww.setArea_id(1);
		hww.setMode_id(3);
		hww.setMode_name("减小音量");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(7);
		hww.setName("DVD");
		hww.setArea_id(1);
		hww.setMode_id(3);
		hww.setMode_name("快进");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(7);
		hww.setName("DVD");
		hww.setArea_id(1);
		hww.setMode_id(4);
		hww.setMode_name("快退");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(7);
		hww.setName("DVD");
		hww.setArea_id(1);
		hww.setMode_id(5);
		hww.setMode_name("声道");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(7);
		hww.setName("DVD");
		hww.setArea_id(1);
		hww.setMode_id(6);
		hww.setMode_name("开/关仓");
		demoList.add(hww);
		hww = HoneyWidget.irdev();
		hww.setId(7);
		hww.setName("DVD");
		hww.setArea_id(1);
		hww.setMode_id(6);
		hww.setMode_name("静音");
		demoList.add(hww);
		// Curtains start at position 0 and their ids start at 0, unlike the lights, relays and
		// wizone entries, which start at 1.
		hww = HoneyWidget.curtain();
		hww.setId(0);
		hww.setName("主卧帘");
		hww.setArea_id(1);
		hww.setPosition(0);
		demoList.add(hww);
		hww = HoneyWidget.curtain();
		hww.setId(1);
		hww.setName("次卧帘");
		hww.setLayers(2);
		hww.setArea_id(2);
		hww.setPosition(0);
		demoList.add(hww);
		hww = HoneyWidget.curtain();
		hww.setId(2);
		hww.setName("客厅帘");
		hww.setLayers(3);
		hww.setArea_id(3);
		hww.setPosition(0);
		demoList.add(hww);
		// ufh entries set only a temperature of 26 besides id, name and area. The relay and wizone
		// entries below carry just id, name, area and sometimes layers.
		hww = HoneyWidget.ufh();
		hww.setId(1);
		hww.setName("主卧地暖");
		hww.setArea_id(1);
		hww.setTemp_set(26);
		demoList.add(hww);
		hww = HoneyWidget.ufh();
		hww.setId(2);
		hww.setName("客厅地暖");
		hww.setArea_id(3);
		hww.setTemp_set(26);
		demoList.add(hww);
		hww = HoneyWidget.relay();
		hww.setId(1);
		hww.setName("主卧新风开关");
		hww.setArea_id(1);
		demoList.add(hww);
		hww = HoneyWidget.relay();
		hww.setId(2);
		hww.setName("客厅新风开关");
		hww.setArea_id(3);
		hww.setLayers(2);
		demoList.add(hww);
		hww = HoneyWidget.relay();
		hww.setId(3);
		hww.setName("主厕热水器开关");
		hww.setArea_id(3);
		hww.setLayers(3);
		demoList.add(hww);
		hww = HoneyWidget.relay();
		hww.setId(4);
		hww.setName("主卧热水器开关");
		hww.setArea_id(1);
		demoList.add(hww);
		hww = HoneyWidget.wizone();
		hww.setId(1);
		hww.setName("主卧防区");
		hww.setArea_id(1);
		demoList.add(hww);
		hww = HoneyWidget.wizone();
		hww.setId(2);
		hww.setName("次卧防区");
		hww.setArea_id(2);
		demoList.add(hww);
		hww = HoneyWidget.wizone();
		hww.setId(3);
		hww.setName("客厅防区");
		hww.setArea_id(3);
		demoList.add(hww);
		hww = HoneyWidget.wizone();
		hww.setId(4);
		hww.setName("餐厅防区");
		hww.setLayers(3);
		hww.setArea_id(4);
		demoList.add(hww);
		// Every scenario gets setIsenergy(0). Ids are not consecutive: 1 to 15 in mixed order,
		// then 91 to 99, then 119 to 199 and 219 to 249 in steps of 10. Most of the numbered
		// entries sit in area 3.
		hww = HoneyWidget.scenario();
		hww.setId(1);
		hww.setName("外出");
		hww.setArea_id(0);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(2);
		hww.setName("回家回家回家回家回家回家回家");
		hww.setArea_id(0);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(3);
		hww.setName("聚餐聚餐聚餐聚餐聚餐聚餐聚餐");
		hww.setArea_id(0);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(4);
		hww.setName("观影");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(5);
		hww.setName("休闲");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(12);
		hww.setName("舒适");
		hww.setArea_id(2);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(13);
		hww.setName("明亮");
		hww.setArea_id(2);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(10);
		hww.setName("就寝");
		hww.setArea_id(2);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(11);
		hww.setName("起夜");
		hww.setArea_id(2);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(14);
		hww.setName("舒适");
		hww.setArea_id(1);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(15);
		hww.setName("明亮");
		hww.setArea_id(1);
		hww.setIsenergy(0);
		demoList.add(hww);

		hww = HoneyWidget.scenario();
		hww.setId(6);
		hww.setName("就寝");
		hww.setArea_id(1);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(7);
		hww.setName("起夜");
		hww.setArea_id(1);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(8);
		hww.setName("全开");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(9);
		hww.setName("全关");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);

		hww = HoneyWidget.scenario();
		hww.setId(91);
		hww.setName("全关1");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(92);
		hww.setName("全关2");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(93);
		hww.setName("全关3");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(94);
		hww.setName("全关");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(95);
		hww.setName("全关4");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(96);
		hww.setName("全关5");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(97);
		hww.setName("全关6");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(98);
		hww.setName("全关7");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);
		hww = HoneyWidget.scenario();
		hww.setId(99);
		hww.setName("全关8");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);

		hww = HoneyWidget.scenario();
		hww.setId(119);
		hww.setName("全关9");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);

		hww = HoneyWidget.scenario();
		hww.setId(129);
		hww.setName("全关10");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);

		hww = HoneyWidget.scenario();
		hww.setId(139);
		hww.setName("全关11");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);

		hww = HoneyWidget.scenario();
		hww.setId(149);
		hww.setName("全关12");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);

		hww = HoneyWidget.scenario();
		hww.setId(159);
		hww.setName("全关13");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);

		hww = HoneyWidget.scenario();
		hww.setId(169);
		hww.setName("全关14");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);

		hww = HoneyWidget.scenario();
		hww.setId(179);
		hww.setName("全关15");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);

		hww = HoneyWidget.scenario();
		hww.setId(189);
		hww.setName("全关16");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);

		hww = HoneyWidget.scenario();
		hww.setId(199);
		hww.setName("全关17");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);

		hww = HoneyWidget.scenario();
		hww.setId(219);
		hww.setName("全关18");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);

		hww = HoneyWidget.scenario();
		hww.setId(229);
		hww.setName("全关19");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);

		hww = HoneyWidget.scenario();
		hww.setId(239);
		hww.setName("全关20");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);

		hww = HoneyWidget.scenario();
		hww.setId(249);
		hww.setName("全关21");
		hww.setArea_id(3);
		hww.setIsenergy(0);
		demoList.add(hww);


		// fasescenario entries link to scenarios through setScenario_id 1, 2 and 3, which are the
		// ids of the first three scenarios above. No area is set on them.
		hww = HoneyWidget.fasescenario();
		hww.setId(10);
		hww.setScenario_id(1);
		hww.setName("离家");
		demoList.add(hww);
		hww = HoneyWidget.fasescenario();
		hww.setId(12);
		hww.setScenario_id(2);
		hww.setName("回家回家回家回家回家回家回家回家回家");
		demoList.add(hww);
		hww = HoneyWidget.fasescenario();
		hww.setId(11);
		hww.setScenario_id(3);
		hww.setName("聚餐");
		demoList.add(hww);
		// The list reaches HoneyHost only here, so HoneyHost never sees a partly built demo set.
		HoneyHost.setWidgets(demoList);
	}

	/**
	 * Loads the real widget list from shared storage into HoneyHost and then calls flushData. This
	 * is the reverse order of initDemo, which flushes before setting the widgets.
	 */
	private void initData() {
		ArrayList<HoneyWidget> hw = HoneyWidget.fetchAllByShared(this);
		HoneyHost.setWidgets(hw);
		HoneyTag.flushData();
		// The ItachDevice list is read only while it is empty, so repeated activations or demo
		// toggles do not read it again.
		if (ItachDevice.devicelist.size() == 0) {
			ItachDevice.readDeviceList();
		}
	}
}
