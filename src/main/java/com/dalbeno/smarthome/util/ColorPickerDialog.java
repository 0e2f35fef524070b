package com.dalbeno.smarthome.util;

import android.app.Dialog;
import android.content.Context;

// TODO(issue 5): the colour picker
public class ColorPickerDialog extends Dialog {
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	public ColorPickerDialog(Context context, int initialColor, String title, OnColorChangedListener listener) {
		super(context);
		setTitle(title);
	}
}
