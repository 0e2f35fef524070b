/*
 * Shows the saved camera address in a label and edits the four camera settings in a dialog. FIELDS
 * fixes the order of the values read and written through DataStorageUtils, so index 0 is the
 * address, 1 the port, 2 the user name and 3 the password, both in showCamera and in the dialog.
 * Saving writes all four values and then redraws the label from storage.
 */
package com.dalbeno.smarthome.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.util.DataStorageUtils;

/**
 * 视频监控：保存摄像头的地址、端口、用户名和密码（config 中的 ip、port、username、password），
 * 打开设置对话框时读回。项目中没有摄像头客户端，不播放视频。
 */
public class ShiPinActivity extends Activity implements View.OnClickListener {
	/**
	 * DataStorageUtils pairs the values with these keys by index, so this order must match every
	 * values[i] and input[i] below.
	 */
	private static final String[] FIELDS = { DataStorageUtils.FIELD_SHIPIN_IP,
			DataStorageUtils.FIELD_SHIPIN_PORT,
			DataStorageUtils.FIELD_SHIPIN_USERNAME,
			DataStorageUtils.FIELD_SHIPIN_PASSWORD };

	private TextView tvIP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipin);
		tvIP = (TextView) findViewById(R.id.tvIP);
		showCamera();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSettingCamera:
			showSettingDialog();
			break;
		}
	}

	/** 显示已保存的摄像头地址 */
	private void showCamera() {
		String[] values = DataStorageUtils.getStrings(this, "config", FIELDS, "");
		// With no saved address the label shows unset and the port is not shown either.
		if (TextUtils.isEmpty(values[0])) {
			tvIP.setText("摄像头：未设置");
		} else {
			// E.g. address "a" and port "554" give 摄像头：a:554, and an empty port drops the colon.
			tvIP.setText("摄像头：" + values[0] + (TextUtils.isEmpty(values[1]) ? "" : ":" + values[1]));
		}
	}

	/** 摄像头设置对话框，打开时填入已保存的值，保存后刷新显示 */
	private void showSettingDialog() {
		// 本界面是 MainTest 中的子界面，对话框挂在父界面上
		View view = LayoutInflater.from(getParent()).inflate(R.layout.camera_dialog, null);
		final EditText etIp = (EditText) view.findViewById(R.id.etCamerIp);
		final EditText etPort = (EditText) view.findViewById(R.id.etPort);
		final EditText etUserName = (EditText) view.findViewById(R.id.etUserName);
		final EditText etPassword = (EditText) view.findViewById(R.id.etPassword);
		// Read again on each open so the fields show the last saved values, with empty strings for
		// unset keys.
		String[] values = DataStorageUtils.getStrings(this, "config", FIELDS, "");
		etIp.setText(values[0]);
		etPort.setText(values[1]);
		etUserName.setText(values[2]);
		etPassword.setText(values[3]);
		// Built on getParent() like the inflated view, so this activity has to be running inside a
		// parent activity.
		new AlertDialog.Builder(getParent())
				.setTitle("摄像头设置")
				.setView(view)
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Address and port are trimmed, while user name and password are stored
						// exactly as typed, spaces included.
						String[] input = { etIp.getText().toString().trim(),
								etPort.getText().toString().trim(),
								etUserName.getText().toString(),
								etPassword.getText().toString() };
						DataStorageUtils.saveStrings(ShiPinActivity.this, "config", FIELDS, input);
						// Redraws the label from storage so that it matches what was just saved.
						showCamera();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
