/*
 * Keeps process-wide lists of devices, scenes and visitors, plus a version object, in static
 * fields. It offers lookups by two-byte ID, a status update for a known device, and console dumps
 * of each list. Lookups compare only the first two bytes of an ID and scan the list in order.
 * updateDevice goes through findDevice, so an update takes effect only once the device is already
 * in the list, and nothing in this class adds entries.
 */
package com.belretec.lib.data;

import com.belretec.lib.bean.NLDevice;
import com.belretec.lib.bean.NLDeviceUpdate;
import com.belretec.lib.bean.NLScene;
import com.belretec.lib.bean.NLVersion;
import com.belretec.lib.bean.NLVisitor;

import java.util.ArrayList;

public class NLGlobalData {

	/**
	 * These fields are public, static and mutable, so any caller may replace or edit them. The
	 * lookups below read whichever list is current.
	 */
	public static NLVersion version = new NLVersion();
	public static ArrayList<NLDevice> devices = new ArrayList<NLDevice>();
	public static ArrayList<NLScene> scenes = new ArrayList<NLScene>();
	public static ArrayList<NLVisitor> visitors = new ArrayList<NLVisitor>();

	/**
	 * Linear scan that returns the index of the first device whose ID bytes 0 and 1 match, or -1.
	 * With duplicate IDs the later entries are never found, and each stored deviceId needs at
	 * least two bytes.
	 */
	public static int findDevice(byte deviceId0,byte deviceId1){
		int index = -1;
		for(int i=0;i<devices.size();i++){
			if(devices.get(i).deviceId[0] == deviceId0 && devices.get(i).deviceId[1] == deviceId1){
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Returns null when the ID is unknown, so callers must check the result before use.
	 */
	public static NLDevice getDevice(byte deviceId0,byte deviceId1){
		NLDevice device = null;
		int index = findDevice(deviceId0,deviceId1);
		if(index != -1){
			device = devices.get(index);
		}
		return device;
	}
	
	/**
	 * Unknown IDs are ignored silently. On a match the device is marked normal (0x01), and its
	 * status array is replaced by the update's array itself, so later edits to du.deviceStatus
	 * show up in the stored device.
	 */
	public static void updateDevice(NLDeviceUpdate du){
		int index = findDevice(du.deviceId[0],du.deviceId[1]);
		if(index != -1){
			devices.get(index).deviceIsNormal = 0x01;
			devices.get(index).deviceStatus = du.deviceStatus;
		}
	}
	
	/**
	 * Same first-match scan as findDevice, run over scenes.
	 */
	public static int findScene(byte sceneId0,byte sceneId1){
		int index = -1;
		for(int i=0;i<scenes.size();i++){
			if(scenes.get(i).sceneId[0] == sceneId0 && scenes.get(i).sceneId[1] == sceneId1){
				index = i;
				break;
			}
		}
		return index;
	}
	
	public static NLScene getScene(byte sceneId0,byte sceneId1){
		NLScene scene = null;
		int index = findScene(sceneId0,sceneId1);
		if(index != -1){
			scene = scenes.get(index);
		}
		return scene;
	}
	
	public static void showDevicesInfo(){
		System.out.println("**** DeviceList **************");
		for(int i=0;i<devices.size();i++){
			System.out.println("  **** Device "+(i+1)+" ************");
			System.out.printf("    DeviceId: %#x %#x",devices.get(i).deviceId[0],devices.get(i).deviceId[1]);
			System.out.println();
			System.out.printf("    DeviceType: %#x",devices.get(i).deviceType);
			System.out.println();
			System.out.printf("    DeviceIsNormal: %#x",devices.get(i).deviceIsNormal);
			System.out.println();
			System.out.printf("    DeviceStatus:");
			// Each device needs a non-null deviceStatus here, or the loop throws.
			for(int j=0;j<devices.get(i).deviceStatus.length;j++){
				System.out.printf(" %#x",devices.get(i).deviceStatus[j]);
			}
			System.out.println();
			System.out.println("    DeviceName: "+devices.get(i).deviceNameStr);
			System.out.println("    RoomName: "+devices.get(i).roomNameStr);
			System.out.println("  ******************************");
		}
		System.out.println("******************************");
		System.out.println();
	}
	
	public static void showScenesInfo(){
		System.out.println("**** SceneList **************");
		for(int i=0;i<scenes.size();i++){
			System.out.println("  **** Scene "+(i+1)+" ************");
			System.out.printf("    SceneId: %#x %#x",scenes.get(i).sceneId[0],scenes.get(i).sceneId[1]);
			System.out.println();
			System.out.println("    SceneName: "+scenes.get(i).sceneNameStr);
			System.out.println("  ******************************");
		}
		System.out.println("******************************");
		System.out.println();
	}
	
	public static void showVisitorsInfo(){
		System.out.println("**** VisitorList **************");
		for(int i=0;i<visitors.size();i++){
			System.out.println("  **** Visitor "+(i+1)+" ************");
			System.out.printf("    VisitorId: %#x %#x",visitors.get(i).visitorId[0],visitors.get(i).visitorId[1]);
			System.out.println();
			// Only the int form is printed; the calibratedSec bytes are not shown.
			System.out.printf("    CalibratedSec: %d",visitors.get(i).calibratedSecInt);
			System.out.println();
			System.out.println("    VisitTime: "+visitors.get(i).visitTimeStr);
			System.out.println("  ******************************");
		}
		System.out.println("******************************");
		System.out.println();
	}
}
