package com.belretec.lib.main;

import com.belretec.lib.bean.NLDevice;
import com.belretec.lib.bean.NLVisitorImage;

public interface OnNLReceiveListener {
	/**
	 * This method will be called when Echo Received
	 */
	public void onEchoReceived();

	/**
	 * This method will be called when Device List Received
	 */
	public void onDeviceListReceived();

	/**
	 * This method will be called when Device Update Received
	 */
	public void onDeviceUpdateReceived(NLDevice device);

	/**
	 * This method will be called when Scene List Received
	 */
	public void onSceneListReceived();

	/**
	 * This method will be called when Visitor List Received
	 */
	public void onVisitorListReceived();

	/**
	 * This method will be called when Visitor Image Received
	 */
	public void onVisitorImageReceived(NLVisitorImage visitorImage);
}
