/*
 * Models a device, with name, vendor and model, that holds IR commands keyed by command name, plus
 * a static devicelist stored as a JSON array of JSON strings, one per device. Devices are built
 * from a raw resource of whitespace-separated name and code pairs (creatFormRaw) or from JSON
 * (creatFormString); the JSON path also links each command to HoneyHost widgets whose names match
 * its relay or scenario IDs. saveDeviceList writes the list both to DataStorageUtils and to an
 * sdcard file, and readDeviceList tries storage first and falls back to the file. The static
 * context must be assigned before either is called.
 */
package com.dalbeno.smarthome.itach;

import android.content.Context;
import android.util.Log;

import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.itach.learn.DataStorageUtils;
import com.dalbeno.smarthome.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItachDevice {
	public String name;// 装置名
	public String vendor;// 供給元
	public String model;// モデル
	/**
	 * Adding a command under an existing name replaces the earlier command.
	 */
	public Map<String, ItachCommand> commandList;// device付き命令書

	public static String ITACHNAME = "itachname";
	public static String ITACHPROTOCOL = "itachprotocol";
	public static String ITACHIPADDRESS = "itachipAddress";
	public static String ITACHPART = "itachpart";
	public static String ITACHIR = "itachir";
	public static String ITACHISOTHER = "itachisother";
	public static String ITACHSCENARIOIDS = "itachscenarioIDs";
	public static String ITACHREPLAYIDS = "itachreplayIDs";

	public static String ITACHDEVICE = "itachdevice";
	public static String ITACHDEVICENAME = "itachdevicename";
	public static String VENDOR = "vendor";
	public static String MODEL = "model";
	public static String COMMANDLIST = "commandList";

	public static Context context;
	/**
	 * Membership checks use equals, which compares name, vendor and model, so addDeviceList skips
	 * a device equal to one already listed.
	 */
	public static List<ItachDevice> devicelist = new ArrayList<ItachDevice>();

	/**
	 * 装置のコンストラクタ
	 * 
	 * @param name
	 * @param vendor
	 * @param model
	 */
	public ItachDevice(String name, String vendor, String model) {
		this.name = name;
		this.vendor = vendor;
		this.model = model;
		commandList = new HashMap<String, ItachCommand>();
	}

	/**
	 * 装置のコンストラクタ
	 */
	public ItachDevice() {

		commandList = new HashMap<String, ItachCommand>();
	}

	/**
	 * 装置命令設定
	 * 
	 * @param name
	 *            命令名
	 * @param ipAddress
	 *            itachのipアドレス
	 * @param port
	 *            命令の出口
	 * @param command
	 *            指令
	 */
	public void addCommand(String name, String ipAddress, int port, String command) {
		ItachCommand icommand = new ItachCommand(name, ipAddress, port, command);
		commandList.put(name, icommand);
	}

	/**
	 * 装置命令の削除
	 * 
	 * @param name
	 */
	public void removeCommand(String name) {
		commandList.remove(name);
	}

	/**
	 * 装置命令書の設定
	 * 
	 * @param name
	 * @param command
	 */
	public void putItachCommand(String name, ItachCommand command) {
		commandList.put(name, command);
	}

	/**
	 * 装置命令書の取得
	 */
	public ItachCommand getItachCommandByName(String name) {
		return commandList.get(name);
	}

	/**
	 * 予備の指令ファイルから装置を作る
	 */
	public static ItachDevice creatFormRaw(Context context, int id) {
		// Returns null if an exception occurs before the device is created, and a partly filled
		// device if one occurs later.
		ItachDevice idevice = null;
		try {
			InputStream inputStream = context.getResources().openRawResource(
					id);
			// Takes available() as the whole resource length and fills the buffer with one read.
			int length = inputStream.available();
			/* 予備ファイルの読み込み */
			byte[] buffer = new byte[length];
			inputStream.read(buffer);
			String res = EncodingUtils.getString(buffer, "UTF-8");
			inputStream.close();
			// Tokens alternate between name and code: for t0 t1 t2 t3, command t0 gets IR t1 and
			// command t2 gets IR t3; with an odd count, the last command has no IR.
			String[] s = res.trim().split("\\s{1,}");// 切り出し
			idevice = new ItachDevice("defalut", "defalut", "defalut");
			int i = 0;
			String cname = "";
			for (String value : s) {
				if (i % 2 == 0) {// 命令のキー値
					idevice.putItachCommand(value, new ItachCommand(value));
					cname = value;
				} else {// 命令の指令
					// The lookup works because the preceding even token has just added this name.
					idevice.getItachCommandByName(cname).setIR(value);
				}
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return idevice;
	}

	/**
	 * Every command must have its ir set, because val.ir.gcir is read with no null check; commands
	 * come out in HashMap order, which is unspecified.
	 */
	public String toJosn() {
		try {
			JSONObject jo = new JSONObject();
			JSONArray commanddata = new JSONArray();
			Iterator<Map.Entry<String, ItachCommand>> iter = commandList.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ItachCommand> en = (Map.Entry<String, ItachCommand>) iter
						.next();
				String key = en.getKey();
				ItachCommand val = en.getValue();
				JSONObject joc = new JSONObject();
				joc.put(ITACHNAME, val.name);
				joc.put(ITACHPROTOCOL, val.protocol);
				joc.put(ITACHIPADDRESS, val.ipAddress);
				joc.put(ITACHPART, val.port);
				joc.put(ITACHIR, val.ir.gcir);
				joc.put(ITACHISOTHER, val.isother);
				if (val.scenarioIDs != null) {
					JSONArray sid = new JSONArray();
					for (String a : val.scenarioIDs) {
						sid.put(a);
					}
					joc.put(ITACHSCENARIOIDS, sid);
				}
				if (val.replayIDs != null) {
					JSONArray rid = new JSONArray();
					for (String a : val.replayIDs) {
						rid.put(a);
					}
					joc.put(ITACHREPLAYIDS, rid);
				}
				commanddata.put(joc);
			}
			String result = jo.put(ITACHDEVICENAME, name).put(VENDOR, vendor)
					.put(MODEL, model).put(COMMANDLIST, commanddata).toString();
			Log.i(ITACHDEVICE, result);
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only on a JSONException.
		return null;
	}
	public static void saveDeviceList(){
		JSONArray all=new JSONArray();
		int size=devicelist.size();
		for(int i=0;i<size;i++){
			ItachDevice idevice=devicelist.get(i);
			// Each device is stored as a JSON string inside the array, not as a nested object,
			// which is why readDeviceList reads entries with getString.
			all.put(idevice.toJosn());
		}
		DataStorageUtils.saveString(context, ITACHDEVICENAME, ITACHDEVICENAME, all.toString());
		try {
			FileUtils.writeFileSdcardFile(ITACHDEVICENAME, all.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void delDeviceList(ItachDevice idevice){
		if(devicelist.contains(idevice)){
			devicelist.remove(idevice);
		}
	}
	public static void addDeviceList(ItachDevice idevice){
		if(!devicelist.contains(idevice))
			devicelist.add(idevice);
	}
	public static void readDeviceList(){
		// The "[]" default means nothing is stored, which triggers the sdcard fallback.
		String devicestr=DataStorageUtils.getString(context, ITACHDEVICENAME, ITACHDEVICENAME, "[]");
		if(devicestr.equals("[]")){
			try {
				// If the file read fails, devicestr stays "[]" and the parse below empties
				// devicelist.
				devicestr=FileUtils.readFileSdcardFile(ITACHDEVICENAME);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(!devicestr.equals("")){
			try {
				JSONArray deviceList=new JSONArray(devicestr);
				// Clears the list before refilling it, so reading replaces the list rather than
				// appending to it.
				if(devicelist.size()>0){
					devicelist.removeAll(devicelist);
				}
				for(int i=0;i<deviceList.length();i++){
					String istr=deviceList.getString(i);
					ItachDevice idevice=ItachDevice.creatFormString(istr);
					// Entries that fail to parse are skipped, and the rest still load.
					if(idevice!=null)
						ItachDevice.addDeviceList(idevice);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The device name, vendor, model and each command's name and IR are required, and a missing
	 * one returns null; the IP defaults to "", the port to 0 and isother to false.
	 */
	public static ItachDevice creatFormString(String str) {
		try {
			JSONObject jdata = new JSONObject(str);
			ItachDevice idevice = new ItachDevice(
					jdata.getString(ITACHDEVICENAME),
					jdata.getString(VENDOR), jdata.getString(MODEL));
			JSONArray listj = jdata.getJSONArray(COMMANDLIST);
			for (int i = 0; i < listj.length(); i++) {
				JSONObject item = listj.getJSONObject(i);
				ItachCommand icommand = new ItachCommand(
						item.getString(ITACHNAME),
						item.optString(ITACHIPADDRESS),
						item.optInt(ITACHPART), item.getString(ITACHIR));
				icommand.isother = item.optBoolean(ITACHISOTHER);
				JSONArray rid = item.optJSONArray(ITACHREPLAYIDS);
				if (rid != null) {
					for (int j = 0; j < rid.length(); j++) {
						String id = rid.getString(j);
						icommand.addreplayID(id);
						// Linking happens only if HoneyHost widgets are already loaded; otherwise
						// the IDs are recorded and only a log line is written.
						if (HoneyHost.getWidgets() != null
								&& HoneyHost.getWidgets().size() != 0) {
							for (HoneyWidget hwidget : HoneyHost.getWidgets()) {
								if (hwidget.isRelay()
										&& hwidget.getName().equals(id)) {
									hwidget.addItachCommand(icommand);
								}
							}
						} else {
							Log.i("itachdevice", "没有设备");
						}
					}
				}
				JSONArray sid = item.optJSONArray(ITACHSCENARIOIDS);
				if (sid != null) {
					for (int j = 0; j < sid.length(); j++) {
						String id = sid.getString(j);
						icommand.addScenarioID(id);
						if (HoneyHost.getWidgets() != null
								&& HoneyHost.getWidgets().size() != 0) {
							for (HoneyWidget hwidget : HoneyHost.getWidgets()) {
								// Scenario IDs link to scenario or fasescenario widgets, while
								// relay IDs above link only to relay widgets.
								if ((hwidget.isScenario() || hwidget
										.isFasescenario())
										&& hwidget.getName().equals(id)) {
									hwidget.addItachCommand(icommand);
								}
							}
						} else {
							Log.i("itachdevice", "没有设备");
						}
					}
				}
				idevice.putItachCommand(item.getString(ITACHNAME), icommand);
			}
			return idevice;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Two devices are equal when name, vendor and model all match; a null name in this device
	 * throws NullPointerException.
	 */
	@Override
	public boolean equals(Object another) {
		if (this == another) {
			return true;
		}
		if (!(another instanceof ItachDevice)) {
			return false;
		}
		ItachDevice temp = (ItachDevice) another;
		return name.equals(temp.name) && vendor.equals(temp.vendor)
				&& model.equals(temp.model);
	}
}
