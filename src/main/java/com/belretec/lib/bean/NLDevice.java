/*
 * Holds one device's record in byte form: an ID, a type code, a normal flag, status bytes, and the
 * device and room names, each kept as raw bytes with a length byte plus a String form;
 * showDeviceInfo prints these to standard output.
 */
package com.belretec.lib.bean;

import java.io.Serializable;

public class NLDevice implements Serializable{

	public byte[] deviceId;		//设备ID
	public byte deviceType;		//设备种类
	public byte deviceIsNormal;	//设备状态是否正常标识：0x01正常
	public byte[] deviceStatus;	//设备当前状态
	public byte deviceNameLength;	//设备名称字节数
	public byte[] deviceName;		//设备名称
	public String deviceNameStr;	//设备名称
	public byte roomNameLength;	//房间名称字节数
	public byte[] roomName;		//房间名称
	public String roomNameStr;	//房间名称

	/**
	 * 显示设备信息
	 */
	public void showDeviceInfo(){
		System.out.println("**** DeviceUpdate **************");
		System.out.println("  **** Device ************");
		// Only the first two ID bytes are printed, so deviceId must hold at least two bytes.
		System.out.printf("    DeviceId: %#x %#x",deviceId[0],deviceId[1]);
		System.out.println();
		System.out.printf("    DeviceType: %#x",deviceType);
		System.out.println();
		System.out.printf("    DeviceIsNormal: %#x",deviceIsNormal);
		System.out.println();
		System.out.printf("    DeviceStatus:");
		// deviceStatus must be non-null here; an empty array prints the label alone.
		for(int j=0;j<deviceStatus.length;j++){
			System.out.printf(" %#x",deviceStatus[j]);
		}
		System.out.println();
		System.out.println("    DeviceName: "+deviceNameStr);
		System.out.println("    RoomName: "+roomNameStr);
		System.out.println("  ******************************");
		System.out.println("******************************");
		System.out.println();
	}
}
