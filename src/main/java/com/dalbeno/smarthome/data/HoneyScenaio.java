/*
 * Models a named scenario as a map of commands keyed by command name, and keeps one static list of
 * scenarios shared by every static method. addDeviceList and delDeviceList edit that list.
 * saveDeviceList persists it as a JSON array whose elements are each scenario's JSON text, and
 * readDeviceList restores it, reading DataStorageUtils first and falling back to the FileUtils
 * copy under the same name. toJosn and creatFormString are inverse conversions built on the same
 * key constants.
 */
package com.dalbeno.smarthome.data;

import android.content.Context;
import android.util.Log;

import com.dalbeno.smarthome.itach.learn.DataStorageUtils;
import com.dalbeno.smarthome.util.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoneyScenaio {

	public String ha_name;
	public int ha_id;
	public int ha_areaid;
	public int ha_type;
	/**
	 * Keyed by command name, so a second command with the same name replaces the first.
	 */
	public Map<String, HoneyScenaioCmd> ha_scecmdlist;
	public static Context context;
	/**
	 * The add, delete, read, save and lookup methods all work on this one list, so its contents
	 * depend on the order of those calls.
	 */
	public static List<HoneyScenaio> devicelist = new ArrayList<HoneyScenaio>();
	
	/**
	 * Key names used by both toJosn and creatFormString; changing one stops previously saved data
	 * from reading back.
	 */
	public static String HANAME = "ha_name";
	public static String HAAREAID = "ha_areaid";
	public static String HAID = "ha_id";
	public static String HATYPE = "ha_type";
	public static String HAHOSTCODE = "ha_hostcode";
	public static String HAHOSTTYOE = "ha_hosttype";
	public static String HAIP = "ha_ip";
	public static String HAPART = "ha_part";
	public static String HACMDID = "ha_cmdid";
	public static String HACMDTEXT = "ha_cmdtext";
	public static String HADELAY = "ha_delay";
	public static String HACMDNAME = "ha_cmdname";
	public static String HASCECMDLIST = "ha_scecmdlist";
	/**
	 * Also the storage key and the file name used by saveDeviceList and readDeviceList.
	 */
	public static String HASCENAIONAME = "ha_scenaioname";
	
	
	public HoneyScenaio() {
		ha_scecmdlist = new HashMap<String, HoneyScenaioCmd>();
	}
	
	
	public HoneyScenaio(String name, int id, int areaid,int type) {

		ha_name = name;
		ha_id = id;
		ha_areaid = areaid;
		ha_type = type;
		
		ha_scecmdlist = new HashMap<String, HoneyScenaioCmd>();
		
	}
	 public void removeCommand(String name){
		 ha_scecmdlist.remove(name);
	 }
	
	 public void putScenaioCommand(String name,HoneyScenaioCmd value){
		 ha_scecmdlist.put(name, value);
	 }
	 
	 public HoneyScenaioCmd getScenaioCommandByName(String name){
		 return ha_scecmdlist.get(name);
	 }

	/**
	 * Equality uses only name, id, area id and type. Two scenarios with different commands still
	 * compare equal, which is how addDeviceList replaces an entry and delDeviceList finds one.
	 */
	@Override
	public boolean equals(Object o) {
		 if (this == o) return true;
	        if (!(o instanceof HoneyScenaio)) return false;
	        final HoneyScenaio other = (HoneyScenaio)o;
	        if (!this.ha_name.equals(other.ha_name)){
	            return false;
	        }else if (!(this.ha_id == other.ha_id)){
	            return false;
	        }else if (!(this.ha_areaid == other.ha_areaid)){
	            return false;
	        }else if (!(this.ha_type == other.ha_type)){
	            return false;
	        }else
	            return true;
	}

	// ==========生成json字符串======================
		public String toJosn() {
			try {
				JSONObject device = new JSONObject();
				JSONArray commands = new JSONArray();
				// HashMap iteration order is unspecified, so commands may be written in a
				// different order than they were added; creatFormString does not depend on that
				// order.
				Iterator<Map.Entry<String, HoneyScenaioCmd>> iter = ha_scecmdlist.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, HoneyScenaioCmd> entry = iter.next();
					String key = entry.getKey();
					HoneyScenaioCmd val = (HoneyScenaioCmd) entry.getValue();
					JSONObject itach = new JSONObject();
					
					// The map key itself is not written. On reading, ha_cmdname becomes the key,
					// so entries round-trip distinctly only when each key equals its command's
					// ha_cmdname.
					itach.put(HAHOSTCODE,val.ha_hostcode);
					itach.put(HAHOSTTYOE, val.ha_hosttype);
					itach.put(HAIP, val.ha_ip);
					itach.put(HAPART, val.ha_part);
					itach.put(HACMDID, val.ha_cmdid);
					itach.put(HACMDTEXT, val.ha_cmdtext);
					itach.put(HADELAY, val.ha_delay);
					itach.put(HACMDNAME, val.ha_cmdname);
					
					commands.put(itach);
				}
				// JSONObject.put returns the same object, which is what lets these calls chain.
				String s = device.put(HANAME, this.ha_name)
						.put(HAAREAID, this.ha_areaid)
						.put(HAID, this.ha_id)
						.put(HATYPE, this.ha_type)
						.put(HASCECMDLIST, commands)
						.toString();
				Log.i("itachdevice",s);
				return s;
			} catch (JSONException e) {
				e.printStackTrace();
				// Callers get null on a JSON error.
				return null;
			}

		}

		// ===============存储设备===================
		public static void saveDeviceList(Context context) {

			// Each element is a JSON string rather than a nested object, for example
			// ["{\"ha_name\":...}"], and readDeviceList reads it back with getString.
			JSONArray commands = new JSONArray();
			for (int i = 0; i < devicelist.size(); i++) {
				HoneyScenaio idevice = devicelist.get(i);
				commands.put(idevice.toJosn());
			}
			// The same text is stored twice, through DataStorageUtils and in a file. A failed file
			// write is only logged.
			DataStorageUtils.saveString(context, HASCENAIONAME, HASCENAIONAME, commands.toString());

			try {
				FileUtils.writeFileSdcardFile(HASCENAIONAME,commands.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// ===============删除设备===================
		public static void delDeviceList(HoneyScenaio idevice) {

			if (devicelist.contains(idevice)) {
				devicelist.remove(idevice);
			}

		}

		// ===============增加设备===================
		public static void addDeviceList(HoneyScenaio idevice) {

			// Removing an equal entry first means re-adding replaces it and moves it to the end.
			// Example: [A,B] plus a new A equal to the old one gives [B,A].
			if (devicelist.contains(idevice)) {
				devicelist.remove(idevice);
			}
			devicelist.add(idevice);

		}
		// ===============读取设备===================
		public static void readDeviceList(Context context) {

			String data = DataStorageUtils.getString(context, HASCENAIONAME,
					HASCENAIONAME, "[]");
			// "[]" is both the default for a missing value and the text of an empty saved list, so
			// either case falls back to the file copy.
			if(data.equals("[]")){
				try {
					// If the file read throws, data stays "[]" and the list ends up empty.
					data = FileUtils.readFileSdcardFile(HASCENAIONAME);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (!data.equals("")) {
				try {
					JSONArray commands = new JSONArray(data);
					// The list is emptied before loading, so a read replaces its contents rather
					// than merging into them.
					if (devicelist.size() > 0) {
						devicelist.removeAll(devicelist);
					}

					for (int i = 0; i < commands.length(); i++) {
						String cmd = commands.getString(i);
						// An entry that fails to parse comes back null and is skipped, so one bad
						// entry does not stop the rest.
						HoneyScenaio idevice = creatFormString(cmd);
						if (idevice != null) addDeviceList(idevice);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * Name, id, area id, type and the command array are required; a missing one throws, and
		 * the method returns null. Command fields are read with opt getters, which fall back to
		 * defaults when a field is absent.
		 */
		public static HoneyScenaio creatFormString(String data) {
			try {
				JSONObject device = new JSONObject(data);

				HoneyScenaio scenaio = new HoneyScenaio(
						device.getString(HANAME),	
						device.getInt(HAID),
						device.getInt(HAAREAID),						
						device.getInt(HATYPE));
				JSONArray commands = device.getJSONArray(HASCECMDLIST);
				for (int i = 0; i < commands.length(); i++) {
					JSONObject itachobj = commands.getJSONObject(i);
					HoneyScenaioCmd val = new HoneyScenaioCmd();
					val.ha_hostcode = itachobj.optString(HAHOSTCODE);
					val.ha_hosttype = itachobj.optInt(HAHOSTTYOE);
					val.ha_ip = itachobj.optString(HAIP);
					val.ha_part = itachobj.optInt(HAPART);
					val.ha_cmdid = itachobj.optInt(HACMDID);
					val.ha_cmdtext = itachobj.optString(HACMDTEXT);
					val.ha_delay = itachobj.optInt(HADELAY);
					val.ha_cmdname = itachobj.optString(HACMDNAME);
					
					// Unlike the opt reads above, getString throws when ha_cmdname is missing,
					// which drops the whole scenario.
					scenaio.putScenaioCommand(itachobj
							.getString(HACMDNAME), val);
				}

				return scenaio;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		/**
		 * Returns the first match in list order and handles a null name on either side. Returns
		 * null when nothing matches.
		 */
		public static HoneyScenaio findbyName(String name){
			for(HoneyScenaio sce:devicelist){
				if(sce.ha_name == null ? name == null : sce.ha_name.equals(name)){
					return sce;
				}
			}
			
			return null;
		}

}
