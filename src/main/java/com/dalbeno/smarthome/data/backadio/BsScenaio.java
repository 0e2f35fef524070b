/*
 * Keeps, in a shared static map keyed by channel number as text, the scenario widget names tied to
 * each background-music channel. It persists that map as one JSON array string through
 * DataStorageUtils. Adding or removing an entry rewrites the whole stored array at once. Reading
 * parses each array element back into an object and links matching scenario widgets to its
 * channel. It then adds the entry through the same add path, so each loaded entry triggers another
 * save.
 */
package com.dalbeno.smarthome.data.backadio;

import android.content.Context;
import android.util.Log;

import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.itach.learn.DataStorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BsScenaio {

    /**
     * 背景音乐的情景模式集合
     */

    public static Map<String, BsScenaio> bsSceList = new HashMap<>();

    public static String BACKMUISC = "backmuisc";

    public static String BACKMUISCCHANNLID = "backmuiscchannlid";

    public static String BACKMUISCSCENAIOID = "backmuiscscenaioid";


    /**
     * Channel number; it also becomes the map key once turned into text, and is copied into the
     * bmChannlID of matching widgets on load.
     */
    int channlID;

    public ArrayList<String> scenarioIDs;

    public BsScenaio(int channlID) {

        this.channlID = channlID;
        scenarioIDs = new ArrayList<>();
    }


    public void addScenarioID(String scenarioID) {
        // Keeps the list free of duplicates; contains compares with equals, scanning the whole
        // list each time.
        if (!scenarioIDs.contains(scenarioID)) {
            scenarioIDs.add(scenarioID);
        }
    }

    public String toJosn() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(BACKMUISCCHANNLID,channlID);

            if (scenarioIDs != null){
                JSONArray scenariosArr = new JSONArray();
                for (String scID :scenarioIDs){
                    scenariosArr.put(scID);
                }
                jsonObject.put(BACKMUISCSCENAIOID,scenariosArr);

            }
            String jsonStr = jsonObject.toString();

            Log.i("itachdevice", jsonStr);
            return jsonStr;

        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        }
    }


    public static void saveDeviceList(Context context) {
        JSONArray jsonArray = new JSONArray();
        for (BsScenaio idevice : bsSceList.values()) {
            // Each array element is a JSON string that holds an object, not a nested object, so
            // reading must parse twice.
            String jsonStr = idevice.toJosn();
            jsonArray.put(jsonStr);
        }
        Log.i("itachdevice", jsonArray.toString());
        DataStorageUtils.saveString(context, BACKMUISC, BACKMUISC, jsonArray.toString());
    }



    public static void removeBmScenaio(BsScenaio bsSce, Context context){

        // Removes by channel key, so whatever entry holds the same channlID is dropped, not only
        // this instance.
        bsSceList.remove(""+ bsSce.channlID);
        saveDeviceList(context);

    }

    public static void addBMScenaio(BsScenaio bsSce, Context context){

        bsSceList.put(""+ bsSce.channlID,bsSce);
        saveDeviceList(context);
    }

    public static void readDeviceList(Context context) {
        // Defaults to an empty array when nothing was stored, giving zero iterations below.
        String source = DataStorageUtils.getString(context, BACKMUISC, BACKMUISC, "[]");
        if(!source.equals("")){
            try {
                JSONArray jsonArray = new JSONArray(source);
                for (int i=0;i<jsonArray.length();i++){
                    String str = jsonArray.getString(i);
                    BsScenaio idevice = creatFormString(str);
                    // Goes through addBMScenaio, so the full list is saved again after every
                    // element; loading 3 entries writes storage 3 times.
                    if (idevice != null) addBMScenaio(idevice,context);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static BsScenaio creatFormString(String source) {
        try {
            JSONObject jsonObject = new JSONObject(source);

            // optInt yields 0 when the channel key is missing or not numeric, so such records end
            // up under key "0".
            BsScenaio bsScenaio = new BsScenaio(jsonObject.optInt(BACKMUISCCHANNLID));

            JSONArray JSOARRY = jsonObject.optJSONArray(BACKMUISCSCENAIOID);
            if (JSOARRY!=null) {
                for (int i = 0; i < JSOARRY.length(); i++) {
                String name = JSOARRY.getString(i);
                bsScenaio.addScenarioID(name);

                // The stored string is compared with the names of scenario-type widgets, and every
                // match, not just the first, gets this channel.
                if (HoneyHost.getWidgets() != null && HoneyHost.getWidgets().size() != 0) {
                    for (HoneyWidget hw : HoneyHost.getWidgets()) {
                        if (hw.isScenario() || hw.isFasescenario()) {

                            if (hw.getName().equals(name)){
                                hw.bmChannlID = bsScenaio.channlID;
                                Log.i("itachdevice", "hw设备" + hw.getName());
                            }


                        }
                    }

                } else {

                    Log.i("itachdevice", "没有设备");
                }

            }


            }
            return bsScenaio;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }




}
