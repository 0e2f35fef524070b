/*
 * Builds and shows alert dialogs and builds progress dialogs for a given Context. The
 * network-setting dialog wires its positive button to a private listener that opens the system
 * wireless settings screen, choosing how to start it by API level. The progress-dialog factories
 * return the dialog without showing it, so the caller decides when to show and dismiss it.
 */
package com.dalbeno.smarthome.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

public class DialogUtils {

	/**
	 * Shows a two-button dialog at once; either listener may be null, in which case that button
	 * just closes the dialog.
	 */
	public static void showDialog(Context mContext, String title,String message, DialogInterface.OnClickListener OkListener, DialogInterface.OnClickListener CancelListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton("确定", OkListener);
		
		builder.setNegativeButton("取消", CancelListener);
		builder.create().show();
	}

	/**
	 * The cancel button gets no listener and simply dismisses, so only the positive button reaches
	 * DialogOnClickListener.
	 */
	public static void showNetWorkSettingDialog(Context mContext,String title, String msg) {		
		DialogOnClickListener listener = new DialogOnClickListener(mContext);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton("设置", listener);	
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * Keeps the Context given to showNetWorkSettingDialog and uses it to start the settings
	 * activity, so that context must be able to start activities.
	 */
	private static class DialogOnClickListener implements
			DialogInterface.OnClickListener {
		private Context mContext;

		public DialogOnClickListener(Context context) {
			mContext = context;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Intent intent ;
				
				// Above API 10 the public ACTION_WIRELESS_SETTINGS action is used; on API 10 and
				// below the intent names the settings app's WirelessSettings component directly
				// and uses the VIEW action.
				if(Build.VERSION.SDK_INT > 10){
					
					intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					
				}else{
					intent = new Intent();
					ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");
				}
				
				mContext.startActivity(intent);
				
				break;
			case DialogInterface.BUTTON_NEGATIVE:

				break;
			}
		}
	}

	/**
	 * The title is set only when non-empty, so null or "" leaves the dialog untitled; the dialog
	 * is not shown here.
	 */
	public static ProgressDialog createProgressDialog(Context mContext,
			String title, String message, boolean cancelable) {
		ProgressDialog mCloudSendTipDialog = new ProgressDialog(mContext);
		mCloudSendTipDialog.setCancelable(cancelable);
		mCloudSendTipDialog.setMessage(message);
		if (!TextUtils.isEmpty(title)) {
			mCloudSendTipDialog.setTitle(title);
		}
		return mCloudSendTipDialog;
	}

	public static ProgressDialog createProgressDialog(Context mContext,
			int titleResource, int msgResource, boolean isCancelable) {
		ProgressDialog mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(isCancelable);
		String msg = mContext.getString(msgResource);
		mProgressDialog.setMessage(msg);
		// Zero or a negative id means no title, while msgResource is always resolved through
		// getString and must therefore be a valid string resource id.
		if (titleResource > 0) {
			mProgressDialog.setTitle(titleResource);
		}
		return mProgressDialog;
	}
}
