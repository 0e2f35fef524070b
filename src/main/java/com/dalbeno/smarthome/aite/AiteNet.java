package com.dalbeno.smarthome.aite;

import android.content.Context;

import com.belretec.lib.bean.NLDevice;

import java.util.ArrayList;

// TODO(issue 6): login, polling and listening
public class AiteNet {
	public static AiteNet aitenet;
	public static boolean online = false;
	public ArrayList<NLDevice> liglist = new ArrayList<NLDevice>();
	public ArrayList<NLDevice> curtainlist = new ArrayList<NLDevice>();
	public ArrayList<NLDevice> acList = new ArrayList<NLDevice>();
	public ArrayList<NLDevice> heatList = new ArrayList<NLDevice>();
	public ArrayList<NLDevice> soundlist = new ArrayList<NLDevice>();
	public ArrayList<NLDevice> replaylist = new ArrayList<NLDevice>();
	private AiteHandler handler;

	public static AiteNet getAiteNet(Context context) {
		if (aitenet == null)
			aitenet = new AiteNet();
		return aitenet;
	}

	public void loginServer() {
	}

	public void setAiteHandler(AiteHandler handler) {
		this.handler = handler;
	}
}
