/*
 * Keeps user-built scenarios, each a list of widgets, in the private "config" preferences under
 * one key. The stored value is a JSON array of arrays, with one inner array per scenario.
 * saveToShare appends one entry, getFromShare rebuilds the whole list in stored order, and
 * removeFromShare rewrites the key from the in-memory list, so the stored order follows that list.
 */
package com.dalbeno.smarthome.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomScenario {
	private ArrayList<HoneyWidget> devices;
	public void scenarioAction(){};
	public void setDevices(ArrayList<HoneyWidget> devices) {
		this.devices = devices;
	}
	
	/**
	 * Appends rather than replaces, so saving the same scenario twice stores two copies. Example:
	 * stored [[a],[b]] plus this scenario's [c] becomes [[a],[b],[c]].
	 */
	public void saveToShare(Context context){
		SharedPreferences config = context.getSharedPreferences(HoneyTag.CONFIG,Context.MODE_PRIVATE);
		SharedPreferences.Editor configeditor = config.edit();
		String data = config.getString(HoneyTag.CUSTOMSCENARIO, "[]");
		try {
			JSONArray ja = new JSONArray(data);
			JSONArray tmp = new JSONArray();
			for(int i = 0; i < devices.size(); i++){
				tmp.put(devices.get(i).saveforJson(context));
			}
			ja.put(tmp);
			configeditor.putString(HoneyTag.CUSTOMSCENARIO, ja.toString());
			// commit writes synchronously before returning.
			configeditor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On malformed JSON it returns the scenarios parsed before the error. A missing key yields an
	 * empty list.
	 */
	public static ArrayList<CustomScenario> getFromShare(Context context){
		ArrayList<CustomScenario> scenarios = new ArrayList<CustomScenario>();
		SharedPreferences config = context.getSharedPreferences(HoneyTag.CONFIG,Context.MODE_PRIVATE);
		String data = config.getString(HoneyTag.CUSTOMSCENARIO, "[]");
		try{
			JSONArray ja = new JSONArray(data);
            for(int i = 0; i < ja.length(); i++){
            	JSONArray tmp = ja.getJSONArray(i);
            	CustomScenario cs = new CustomScenario();
            	cs.setDevices(HoneyWidget.fetchAllByJSONArray(tmp));
            	scenarios.add(cs);
            }
			return scenarios;
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return scenarios;
	}
	
	public static boolean removeFromShare(ArrayList<CustomScenario> css,
			CustomScenario cs, Context context){
		// remove uses equals, which CustomScenario inherits from Object, so only the same instance
		// matches.
		if(css.remove(cs)){
			// 清空已保存的数据后重新写入剩余的场景
			context.getSharedPreferences(HoneyTag.CONFIG, Context.MODE_PRIVATE).edit()
					.remove(HoneyTag.CUSTOMSCENARIO).commit();
			// Re-saving one by one works because saveToShare appends, so after the key is cleared
			// the stored order ends up matching css.
			for(int i = 0; i < css.size(); i++){
				css.get(i).saveToShare(context);
			}
			return true;
		}
		return false;
	}
}
