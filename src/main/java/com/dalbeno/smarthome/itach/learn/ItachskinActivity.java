/*
 * Shows the itachskin layout and closes itself when the back key is pressed.
 */
package com.dalbeno.smarthome.itach.learn;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dalbeno.smarthome.R;

public class ItachskinActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itachskin);
		init();
	}
	private void init() {
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // Back finishes the activity and consumes the event; other keys get the default
		  // handling.
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
		         finish();
		         return true;
		     } else {
		         return super.onKeyDown(keyCode, event);
		     }
	}
}
