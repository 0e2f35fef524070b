/*
 * Holds one configured item per instance, tagged by an integer type code from 0 to 15, with static
 * helpers that search, filter and total lists of these items and convert them to and from JSON.
 * Items come in through fetchAllByJSONArray, either from a caller's array or from the "data"
 * string in the "config" SharedPreferences via fetchAllByShared. Each item is paired with the
 * HoneyHost returned for its "hostcode". The type code decides which JSON keys are read, which
 * keys saveHoneyWidgetToShared overwrites, which keys saveforJson emits, and which label getName
 * falls back to. The energy totals return 0 whenever the shared HoneyTag.allenergy value is 0.
 */
package com.dalbeno.smarthome.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dalbeno.smarthome.itach.ItachCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so instances come from the static factories, newOne, or
 * fetchAllByJSONArray in this class. All of them set type before handing the object out, except
 * newOne, which leaves it at 0.
 */
public class HoneyWidget {

    /**
     * Type codes are contiguous from 0 to 15 and double as indexes into names, so adding a code
     * needs a matching label appended there.
     */
    public static final int TYPE_AREA     = 0;
    public static final int TYPE_LIGHT    = 1;
    public static final int TYPE_AC485    = 2;
    public static final int TYPE_IRAC     = 3;
    public static final int TYPE_CURTAIN  = 4;
    public static final int TYPE_UFH      = 5;
    public static final int TYPE_RELAY    = 6;
    public static final int TYPE_WIZONE   = 7;
    public static final int TYPE_ZONE     = 8;
    public static final int TYPE_SCENARIO = 9;
    public static final int TYPE_FASESCENARIO = 10;
    public static final int TYPE_TRIGGERRULE  = 11;
    public static final int TYPE_TRIGGERITEM  = 12;
    public static final int TYPE_IRDEV	      = 13;
    public static final int TYPE_HBUSLIGHT    = 14;
    public static final int TYPE_HBUSCURTAIN  = 15;
    /**
     * Labels indexed by type code. The array holds entries for codes 0 through 15, and
     * getName indexes it directly with type.
     */
    public static final String[]names = {"区域","灯","空调","空调","窗帘","温控","开关","无线防区","有线防区","场景","快捷场景","规则","规则项目","红外设备","灯","窗帘"};
    /**
     * Created lazily by addItachCommand, so it stays null until the first command is added.
     */
    private ArrayList <ItachCommand> itachlist ;//红外码库
    private ArrayList <String> aclist;
    /**
     * Maps a letter to its index, while modes holds the reverse. addIMode and addMode fill them
     * separately, so nothing keeps the two maps consistent.
     */
    private HashMap<String,Integer> imodes;
    private HashMap<Integer,String> modes;
    private HoneyHost hwhost;
    /**
     * What id identifies depends on type. Fast scenarios are keyed by scenario_id instead, and
     * trigger rules and items never have id read from JSON.
     */
    private int type,id,area_id;
    private int Layers;
    /**
     * countOpenEnergy treats 1 as on. The JSON parser never sets this field, so it starts at 0
     * until setState is called.
     */
    private int state;
    private int x,y;
    private int fan,dir,temp_set,temp_cur,position,mode_id;//风扇，风向，设置温度，当前温度，窗帘位置,空调模式
    private int isenergy ;
    private int scenario_id;//场景id
    private String scenario_name;
    private String name;
    private int dimmer;//调光器
    private int energy;
    private String mode_name;//空调模式
    private int typeid;
    private int fireval;//火警值
    private String comments;//备注
    /**
     * Defaults to the string "0" for every new instance.
     */
    private String version="0";
    public int bmChannlID;
   
    private int itemid;//规则子项
    private int seconds;

    /**
     * Private, so the factory methods below are the way to get an instance.
     */
    private HoneyWidget(){    }
   
    public int getLayers() {
		return Layers;
	}
	public void setLayers(int layers) {
		Layers = layers;
	}
	
	public int getEnergy() {
		return energy;
	}
	public void setEnergy(int energy) {
		this.energy = energy;
	}
	/* 红外设备操作*/
    public void addItachCommand(ItachCommand cmd){
    	// Duplicate detection uses ArrayList.contains, so it depends on ItachCommand.equals. With
    	// the default identity equals, two equal-looking commands are both kept.
    	if(itachlist==null)itachlist=new ArrayList<ItachCommand>();
    	if(!itachlist.contains(cmd)){
    		itachlist.add(cmd);
	    }
    }
    public void delItachCommand(ItachCommand cmd){
    	// Does nothing when the list was never created or the command is absent. At most one
    	// matching entry is removed.
    	if(itachlist!=null&&itachlist.contains(cmd)){
    		itachlist.remove(cmd);
	    }
    }
    public void delallItachComman(){
    	// Empties the list but keeps it, so after this call getItachCmdList returns an empty list
    	// rather than null.
    	if(itachlist!=null){
    		itachlist.clear();
    	}
    }
    public ArrayList<ItachCommand> getItachCmdList(){
    	// Returns the internal list itself, so callers' changes affect this widget. Returns null
    	// if nothing was ever added.
    	return itachlist;
    }
    
    public void addIMode(int index,String letter){
    	// A repeated letter overwrites its earlier index.
    	if(imodes==null)imodes=new HashMap<String, Integer>();
    	imodes.put(letter, index);
    }
    public HashMap<String, Integer> getIMode(){
    	return imodes;
    }
    
    public void addMode(int index,String letter){
    	// A repeated index overwrites its earlier letter.
    	if(modes==null)modes=new HashMap<Integer,String>();
    	modes.put(index, letter);
    }
    public HashMap<Integer,String> getMode(){
    	return modes;
    }
    
    /**
     * Sums energy over widgets of one type whose state is 1, in a plain int. Example: three type-1
     * widgets with (state, energy) of (1, 40), (1, 60) and (0, 100) give 100. Returns 0 for a null
     * or empty list.
     */
    public static int countOpenEnergy(int type,ArrayList<HoneyWidget>data){
    	// Checked first, so even a list full of running widgets totals 0 while allenergy is 0.
    	if(HoneyTag.allenergy==0)return 0;
    	int all=0;
    	if(data==null||data.isEmpty())return all;
    	int size=data.size();
    	for(int i=0;i<size;i++){
    		HoneyWidget widget =data.get(i);
	    	int mtype = widget.getType();
	    	int state = widget.getState();
	    	if(mtype == type && state==1){
	    		int energy=widget.getEnergy();
	    		all+=energy;
	    	}
    	}
    	return all;
    }
    
    /**
     * Same as the one-type version, but a widget counts if its type equals either type or tm.
     * Example: type=1, tm=14 adds the energy of both kinds of switched-on widget.
     */
    public static int countOpenEnergy(int type,int tm,ArrayList<HoneyWidget>data){
    	if(HoneyTag.allenergy==0)return 0;
    	int all=0;
    	if(data==null||data.isEmpty())return all;
    	int size=data.size();
    	for(int i=0;i<size;i++){
    		HoneyWidget widget =data.get(i);
	    	int mtype = widget.getType();
	    	int state = widget.getState();
	    	if((mtype == type||mtype == tm) && state==1){
	    		int energy=widget.getEnergy();
	    		all+=energy;
	    	}
    	}
    	return all;
    }
    
    
    /**
     * Sums energy of every widget with state 1, regardless of type. A null list (no widgets
     * loaded yet) gives 0.
     */
    public static int countOpenEnergy(ArrayList<HoneyWidget>data){
    	if(HoneyTag.allenergy==0||data==null)return 0;
    	int all=0;
    	for(HoneyWidget widget : data){
	    	int state = widget.getState();
	    	if(state==1){
	    		// Writes a log line for each counted widget, so large lists produce many log
	    		// entries.
	    		Log.i("widget","all=="+widget.getEnergy());
	    		all+=widget.getEnergy();
	    	}
    	}
    	return all;
    }
    
    /**
     * Linear scan that returns the first widget whose id and type both match, in list order.
     * Returns null for a null or empty list or when nothing matches.
     */
    public static HoneyWidget findWidgetByID(int type,int id,ArrayList<HoneyWidget>data){
    	if(data==null||data.isEmpty())return null;
    	int size = data.size();
    	for(int i=0 ;i<size;i++){
    		HoneyWidget hwwg = data.get(i);
    		int _id=hwwg.getId();
	    	int mtype=hwwg.getType();
	    	if(_id==id&&mtype==type)return hwwg;
    	}
    	return null;
    }
    
    /**
     * Widgets of type tp1 are matched on id and widgets of type tp2 on scenario_id, and both must
     * also match name through getName. An unnamed widget therefore matches its generated label,
     * e.g. type 9 id 3 matches "场景3". data must not be null.
     */
    public static HoneyWidget findWidget(int tp1,int tp2,int id,String name ,ArrayList<HoneyWidget>data){
    	int size = data.size();
    	for(int i=0 ;i<size;i++){
    		HoneyWidget hwwg = data.get(i);
	    	int mtype=hwwg.getType();
	    	if(mtype==tp1){
	    		int _id=hwwg.getId();
	    		if(_id==id&&hwwg.getName().equals(name))return hwwg;
	    	}else if(mtype==tp2){
	    		int sce_id = hwwg.getScenario_id();
	    		if(sce_id==id&&hwwg.getName().equals(name))return hwwg;
	    	}
    	}
    	return null;
    }
    
    /**
     * Ignores type, so when several kinds share an id the one earliest in the list wins. Example:
     * an area with id 2 placed before a light with id 2 returns the area.
     */
    public static HoneyWidget findWidgetByID(int id ,ArrayList<HoneyWidget>data){
    	Iterator<HoneyWidget> iterator = data.iterator();
    	while(iterator.hasNext()){
    		HoneyWidget hwwg = iterator.next();
    		int _id=hwwg.getId();
	    	if(_id==id)return hwwg;
    	}
    	return null;
    }
    /**
     * Compares hosts with ==, so hh must be the very object stored in the widget; an equal but
     * different HoneyHost never matches. Returns the first widget of that host with the given
     * type.
     */
    public static HoneyWidget findWidget(HoneyHost hh,int type,ArrayList<HoneyWidget>data){
    	int size=data.size();
    	for(int i=0;i<size;i++){
    		HoneyWidget hwwg = data.get(i);
    		HoneyHost host = hwwg.getHwhost();
    		if(host ==  hh){
    			int mtype=hwwg.getType();
    			if(mtype==type)return hwwg;
    		}
    	}
    	return null;
    }
    
    /**
     * Returns the first widget of the type in list order, or null. data must not be null.
     */
    public static HoneyWidget findWidgetByType(int type,ArrayList<HoneyWidget>data){
    	int size=data.size();
    	for(int i=0;i<size;i++){
    		HoneyWidget widgt = data.get(i);
    		int mtype=widgt.getType();
    		
			if(mtype==type)return widgt;
    	}
    	return null;
    }
    
    /**
     * Returns the first widget whose type is either code, so list order decides which kind comes
     * back when both exist.
     */
    public static HoneyWidget findWidgetByType(int type1,int type2,ArrayList<HoneyWidget>data){
    	int size=data.size();
    	for(int i=0;i<size;i++){
    		HoneyWidget widgt = data.get(i);
    		int mtype=widgt.getType();
			if(mtype==type1||mtype==type2)return widgt;
    	}
    	return null;
    }
    
    /**通过type类型找到所有该type的设备
     * */
    public static ArrayList<HoneyWidget> findListByType(int type,ArrayList<HoneyWidget>data){
    	// Always returns a new list, empty when nothing matches. The input list must not be null.
    	ArrayList<HoneyWidget>list=new ArrayList<HoneyWidget>();
    	for(HoneyWidget hww : data){
    		if(hww.getType()==type){
    			list.add(hww);
    		}
    	}
    	return list;
    }
   /**通过area ID 找到区域下的设备
    * */
    public static ArrayList<HoneyWidget> findListByID(int id,ArrayList<HoneyWidget>data){
    	// Types whose parse branch does not read "areaid" keep area_id 0, so asking for id 0 also
    	// collects those widgets.
    	ArrayList<HoneyWidget>list=new ArrayList<HoneyWidget>();
    	for(HoneyWidget hww : data){
    		if(hww.getArea_id()==id){
    			list.add(hww);
    		}
    	}
    	return list;
    }
    
    /**
     * Each factory sets only the type; every other field keeps its default (0, null, version "0").
     */
    public static HoneyWidget aC485(){
    	HoneyWidget hww=new HoneyWidget();
    	hww.setType(TYPE_AC485);
    	return hww;
    }
    public static HoneyWidget curtain(){
    	HoneyWidget hww=new HoneyWidget();
    	hww.setType(TYPE_CURTAIN);
    	return hww;
    }
    public static HoneyWidget irac(){
    	HoneyWidget hww=new HoneyWidget();
    	hww.setType(TYPE_IRAC);
    	return hww;
    }
    public static HoneyWidget irdev(){
    	HoneyWidget hww=new HoneyWidget();
    	hww.setType(TYPE_IRDEV);
    	return hww;
    }
    public static HoneyWidget light(){
    	HoneyWidget hww=new HoneyWidget();
    	hww.setType(TYPE_LIGHT);
    	return hww;
    }
    public static HoneyWidget hbuslight(){
    	HoneyWidget hww=new HoneyWidget();
    	hww.setType(TYPE_HBUSLIGHT);
    	return hww;
    }
    public static HoneyWidget hbuscurtain(){
    	HoneyWidget hww=new HoneyWidget();
    	hww.setType(TYPE_HBUSCURTAIN);
    	return hww;
    }
    public static HoneyWidget relay(){
    	HoneyWidget hww=new HoneyWidget();
    	hww.setType(TYPE_RELAY);
    	return hww;
    }
    public static HoneyWidget ufh(){
    	HoneyWidget hww=new HoneyWidget();
    	hww.setType(TYPE_UFH);
    	return hww;
    }
    public static HoneyWidget fasescenario(){
    	HoneyWidget hww=new HoneyWidget();
    	hww.setType(TYPE_FASESCENARIO);
    	return hww;
    }
    public static HoneyWidget scenario(){
    	HoneyWidget hww=new HoneyWidget();
    	hww.setType(TYPE_SCENARIO);
    	return hww;
    }
    public static HoneyWidget area(){
    	HoneyWidget hww=new HoneyWidget();
    	hww.setType(TYPE_AREA);
    	return hww;
    }
    public static HoneyWidget wizone(){
    	HoneyWidget hww=new HoneyWidget();
    	hww.setType(TYPE_WIZONE);
    	return hww;
    }
    public static HoneyWidget zone(){
    	HoneyWidget hww=new HoneyWidget();
    	hww.setType(TYPE_ZONE);
    	return hww;
    }
    public static HoneyWidget triggerrule(){
    	HoneyWidget hww=new HoneyWidget();
    	hww.setType(TYPE_TRIGGERRULE);
    	return hww;
    }
    public static HoneyWidget triggeritem(){
    	HoneyWidget hww=new HoneyWidget();
    	hww.setType(TYPE_TRIGGERITEM);
    	return hww;
    }
    /**
     * type stays 0, which equals TYPE_AREA, so isArea() is true and getName falls back to the
     * first label.
     */
    public static HoneyWidget newOne(){
    	HoneyWidget hww=new HoneyWidget();
    	return hww;
    }
    /**
     * Acts on lights alone: sends the id as a decimal string to the host's openLight with a null
     * second argument. Every other type does nothing. A light here needs a non-null hwhost.
     */
    public void scenarioAction(){
    	switch (type) {
		case HoneyWidget.TYPE_LIGHT:
			hwhost.openLight(""+id,null);
			break;
		}
    }
    
    /**
     * Builds one widget per array element, in array order. optInt and optString return 0 and ""
     * for absent keys, so missing fields become defaults instead of errors. An unknown type code
     * still yields a widget carrying only type and host. If any element is not an object, the
     * JSONException ends the loop and the widgets parsed before it are returned.
     */
    public static ArrayList<HoneyWidget> fetchAllByJSONArray(JSONArray ja){
    	ArrayList<HoneyWidget>hw=new ArrayList<HoneyWidget>();
    	try {
			for(int i=0;i<ja.length();i++){				
				JSONObject jo=ja.getJSONObject(i);
				HoneyWidget hww = new HoneyWidget();
				// Type must be set before the switch because it selects which keys are read next.
				int type = jo.optInt("type");
				hww.setType(type);
				String hostcode = jo.optString("hostcode");
		    	HoneyHost host = HoneyHost.getHost(hostcode);
		    	hww.setHwhost(host);
				switch (type){
					case TYPE_AREA:
						int id = jo.optInt("id");//设置ID
						hww.setId(id);
						// An area with id 0 gets the fixed label "全部", and any "name" in the JSON
						// is ignored.
						if(id==0){
							hww.setName("全部");
						}else{
							String name = jo.optString("name");
							hww.setName(name);//设置名称
						}
						break;
					case TYPE_LIGHT:
						id = jo.optInt("id");
						hww.setId(id);
						// The two-argument optString supplies "无名灯" when "name" is absent, so
						// lights get this label instead of the generated type-plus-id label.
						String name = jo.optString("name", "无名灯");
						hww.setName(name);
						int areaid = jo.optInt("areaid");
						hww.setArea_id(areaid);
						int dimmer = jo.optInt("dimmer");
						hww.setDimmer(dimmer);
						int typeid = jo.optInt("typeid");
						hww.setTypeid(typeid);
						int energy = jo.optInt("energy");
						hww.setEnergy(energy);
						int layers = jo.optInt("layers");
						hww.setLayers(layers);
						int x = jo.optInt("hx");
						hww.setX(x);
						int y = jo.optInt("hy");
						hww.setY(y);
						break;
					case TYPE_HBUSLIGHT:
						id = jo.optInt("id");
						hww.setId(id);
						name = jo.optString("name","无名灯");
						hww.setName(name);
						areaid = jo.optInt("areaid");
						hww.setArea_id(areaid);
						energy = jo.optInt("energy");
						hww.setEnergy(energy);
						layers = jo.optInt("layers");
						hww.setLayers(layers);
						x = jo.optInt("hx");
						hww.setX(x);
						y = jo.optInt("hy");
						hww.setY(y);
						break;
					// No "name" is read for this type, so getName falls back to the label; e.g. id
					// 5 yields "空调5".
					case TYPE_AC485:
						id = jo.optInt("id");
						hww.setId(id);
						areaid = jo.optInt("areaid");
						hww.setArea_id(areaid);
						int modeid = jo.optInt("modeid");
						hww.setMode_id(modeid);
						int fan = jo.optInt("fan");
						hww.setFan(fan);
						int dir = jo.optInt("dir");
						hww.setDir(dir);
						int tempset = jo.optInt("temp_set");
						hww.setTemp_set(tempset);
						energy = jo.optInt("energy");
						hww.setEnergy(energy);
						layers = jo.optInt("layers");
						hww.setLayers(layers);
						x = jo.optInt("hx");
						hww.setX(x);
						y = jo.optInt("hy");
						hww.setY(y);
						break;
					case TYPE_IRAC:
						id = jo.optInt("id");
						hww.setId(id);
						areaid = jo.optInt("areaid");
						hww.setArea_id(areaid);
						modeid = jo.optInt("modeid");
						hww.setMode_id(modeid);
						// optString yields "" rather than null when the key is missing, so
						// setMode_name can call indexOf safely. Any "*" suffix is cut there.
						String modename = jo.optString("modename");
						hww.setMode_name(modename);
						energy = jo.optInt("energy");
						hww.setEnergy(energy);
						layers = jo.optInt("layers");
						hww.setLayers(layers);
						x = jo.optInt("hx");
						hww.setX(x);
						y = jo.optInt("hy");
						hww.setY(y);
						break;
					case TYPE_IRDEV:
						id = jo.optInt("id");
						hww.setId(id);
						areaid = jo.optInt("areaid");
						hww.setArea_id(areaid);
						modeid = jo.optInt("modeid");
						hww.setMode_id(modeid);
						modename = jo.optString("modename");
						hww.setMode_name(modename);
						energy = jo.optInt("energy");
						hww.setEnergy(energy);
						layers = jo.optInt("layers");
						hww.setLayers(layers);
						typeid = jo.optInt("typeid");
						hww.setTypeid(typeid);
						x = jo.optInt("hx");
						hww.setX(x);
						y = jo.optInt("hy");
						hww.setY(y);
						break;
					case TYPE_CURTAIN:
						id = jo.optInt("id");
						hww.setId(id);
						name = jo.optString("name");
						hww.setName(name);
						areaid = jo.optInt("areaid");
						hww.setArea_id(areaid);
						int position = jo.optInt("position");
						hww.setPosition(position);
						energy = jo.optInt("energy");
						hww.setEnergy(energy);
						layers = jo.optInt("layers");
						hww.setLayers(layers);
						x = jo.optInt("hx");
						hww.setX(x);
						y = jo.optInt("hy");
						hww.setY(y);
						break;
					case TYPE_HBUSCURTAIN:
						id = jo.optInt("id");
						hww.setId(id);
						name = jo.optString("name");
						hww.setName(name);
						areaid = jo.optInt("areaid");
						hww.setArea_id(areaid);
						position = jo.optInt("position");
						hww.setPosition(position);
						energy = jo.optInt("energy");
						hww.setEnergy(energy);
						layers = jo.optInt("layers");
						hww.setLayers(layers);
						x = jo.optInt("hx");
						hww.setX(x);
						y = jo.optInt("hy");
						hww.setY(y);
						break;
					case TYPE_RELAY:
						id = jo.optInt("id");
						hww.setId(id);
						name = jo.optString("name");
						hww.setName(name);
						areaid = jo.optInt("areaid");
						hww.setArea_id(areaid);
						energy = jo.optInt("energy");
						hww.setEnergy(energy);
						layers = jo.optInt("layers");
						hww.setLayers(layers);
						x = jo.optInt("hx");
						hww.setX(x);
						y = jo.optInt("hy");
						hww.setY(y);
						break;
					case TYPE_UFH:
						id = jo.optInt("id");
						hww.setId(id);
						name = jo.optString("name");
						hww.setName(name);
						areaid = jo.optInt("areaid");
						hww.setArea_id(areaid);
						tempset = jo.optInt("temp_set");
						hww.setTemp_set(tempset);
						energy = jo.optInt("energy");
						hww.setEnergy(energy);
						layers = jo.optInt("layers");
						hww.setLayers(layers);
						x = jo.optInt("hx");
						hww.setX(x);
						y = jo.optInt("hy");
						hww.setY(y);
						break;
					case TYPE_WIZONE:
						id = jo.optInt("id");
						hww.setId(id);
						name = jo.optString("name");
						hww.setName(name);
						areaid = jo.optInt("areaid");
						hww.setArea_id(areaid);
						energy = jo.optInt("energy");
						hww.setEnergy(energy);
						layers = jo.optInt("layers");
						hww.setLayers(layers);
						x = jo.optInt("hx");
						hww.setX(x);
						y = jo.optInt("hy");
						hww.setY(y);
						break;
					case TYPE_ZONE:
						id = jo.optInt("id");
						hww.setId(id);
						name = jo.optString("name");
						hww.setName(name);
						areaid = jo.optInt("areaid");
						hww.setArea_id(areaid);
						energy = jo.optInt("energy");
						hww.setEnergy(energy);
						layers = jo.optInt("layers");
						hww.setLayers(layers);
						x = jo.optInt("hx");
						hww.setX(x);
						y = jo.optInt("hy");
						hww.setY(y);
						break;
					case TYPE_SCENARIO:
						id = jo.optInt("id");
						hww.setId(id);
						name = jo.optString("name");
						hww.setName(name);
						areaid = jo.optInt("areaid");
						hww.setArea_id(areaid);
						int isenergy = jo.optInt("isenergy");
						hww.setIsenergy(isenergy);
						String comments=jo.optString("comments");
						hww.setComments(comments);
						x = jo.optInt("hx");
						hww.setX(x);
						y = jo.optInt("hy");
						hww.setY(y);
						break;
					case TYPE_TRIGGERRULE:
						// Trigger rules read no id, name or area. The id stays 0, so
						// findWidgetByID cannot tell rules apart.
						typeid=jo.optInt("typeid");
						hww.setTypeid(typeid);
						int fireval = jo.optInt("fireval");
						hww.setFireval(fireval);
						// Accepts "modeid", falling back to "modid", which is the key saveforJson
						// writes for this type, so its output parses back.
						modeid=jo.optInt("modeid", jo.optInt("modid"));
						hww.setMode_id(modeid);
						break;
					case TYPE_TRIGGERITEM:
						modeid=jo.optInt("modeid");
						hww.setMode_id(modeid);
						modename = jo.optString("modename");
						hww.setMode_name(modename);
						comments = jo.optString("comments");
						hww.setComments(comments);
						String scename = jo.optString("sname");
						hww.setScenario_name(scename);
						// Accepts "scenarioid", falling back to "sid", matching the key
						// saveforJson emits for trigger items.
						int sceid = jo.optInt("scenarioid", jo.optInt("sid"));
						hww.setScenario_id(sceid);
						int itemid = jo.optInt("itemid");
						hww.setItemid(itemid);
						int seconds = jo.optInt("seconds");
						hww.setSeconds(seconds);
						break;
					case TYPE_FASESCENARIO:
						 // Fast scenarios store their key in scenario_id, which
						 // saveHoneyWidgetToShared also matches on.
						 sceid = jo.optInt("scenarioid");
						hww.setScenario_id(sceid);
						name = jo.optString("name");
						hww.setName(name);
						comments=jo.optString("comments");
						hww.setComments(comments);
						x = jo.optInt("hx");
						hww.setX(x);
						y = jo.optInt("hy");
						hww.setY(y);
						break;
					}
				// Added whatever the type, so the result has exactly one widget per parsed
				// element.
				hw.add(hww);
			}
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    	return hw;
    }
    
    /**
     * Reads the array saved under "data" in the private "config" preferences. A missing key parses
     * as "[]" and gives an empty list. If the stored text is not a valid JSON array, the exception
     * is caught and null is returned.
     */
    public static ArrayList<HoneyWidget> fetchAllByShared(Context context){
    	SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String data = config.getString("data", "[]");
        Log.i("widget", data);
        ArrayList<HoneyWidget>hw=null;
        try {
			JSONArray ja=new JSONArray(data);
			    hw= fetchAllByJSONArray(ja);
			} catch (JSONException e) {
			e.printStackTrace();
		}
        return hw;
    }
    
    /**
     * Rewrites the stored copy of one widget. It walks the saved array to the first object with
     * the same type and id (scenarioid for fast scenarios), overwrites that type's keys in place,
     * then writes the whole array back. If nothing matches, the unchanged array is still written.
     */
    public static void saveHoneyWidgetToShared(Context context,HoneyWidget widget){
    	SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String data = config.getString("data", "[]");
        try {
			JSONArray ja=new JSONArray(data);
			Boolean find=false;
			for(int i=0;i<ja.length();i++){	
				JSONObject jo=ja.getJSONObject(i);
				HoneyWidget hww = new HoneyWidget();
				// getInt and getString throw when a key is missing, so an earlier element without
				// "type", "hostcode" or "id" aborts the method before anything is committed.
				int type = jo.getInt("type");
				hww.setType(type);
				String hostcode = jo.getString("hostcode");
		    	HoneyHost host = HoneyHost.getHost(hostcode);
		    	hww.setHwhost(host);
				// Types without a case here (areas, types 14 and 15, trigger rules and items)
				// never match, so their stored entries are left as they were.
				switch (type){
					case TYPE_LIGHT:
						int id = jo.getInt("id");
						// Requires the widget to be a light with the same id; keys not listed
						// here, such as "areaid", keep their stored values.
						if(widget.isLight()&&widget.id==id){
							jo.put("dimmer", widget.dimmer);
							jo.put("name", widget.getName());
							jo.put("energy", widget.getEnergy());
							jo.put("layers", widget.getLayers());
							jo.put("typeid", widget.getTypeid());
							jo.put("hx", widget.getX());
							jo.put("hy", widget.getY());
							find=true;
						}
						break;
					case TYPE_AC485:
						id =jo.getInt("id");
						if(widget.isAC485()&&widget.id==id){
							jo.put("temp_set", widget.temp_set);
							jo.put("modeid", widget.mode_id);
							jo.put("fan", widget.fan);
							jo.put("dir", widget.dir);
							jo.put("name", widget.getName());
							jo.put("energy", widget.getEnergy());
							jo.put("layers", widget.getLayers());
							jo.put("hx", widget.getX());
							jo.put("hy", widget.getY());
							find=true;
						}
						break;
					case TYPE_IRAC:
						id = jo.getInt("id");
						if(widget.isIrac()&&widget.id==id){
							jo.put("modeid", widget.mode_id);
							jo.put("modename", widget.getMode_name());
							jo.put("name", widget.getName());
							jo.put("energy", widget.getEnergy());
							jo.put("layers", widget.getLayers());
							jo.put("hx", widget.getX());
							jo.put("hy", widget.getY());
							find=true;
						}
						break;
					case TYPE_IRDEV:
						id = jo.getInt("id");
						if(widget.isIrdev()&&widget.id==id){
							jo.put("modeid", widget.mode_id);
							jo.put("modename", widget.getMode_name());
							jo.put("name", widget.getName());
							jo.put("energy", widget.getEnergy());
							jo.put("layers", widget.getLayers());
							jo.put("typeid", widget.getTypeid());
							jo.put("hx", widget.getX());
							jo.put("hy", widget.getY());
							find=true;
						}
						break;
					case TYPE_CURTAIN:
						id = jo.getInt("id");
						if(widget.isCurtain()&&widget.id==id){
							jo.put("position", widget.position);
							jo.put("name", widget.getName());
							jo.put("energy", widget.getEnergy());
							jo.put("layers", widget.getLayers());
							jo.put("hx", widget.getX());
							jo.put("hy", widget.getY());
							find=true;
						}
						break;
					case TYPE_RELAY:
						id = jo.getInt("id");
						if(widget.isRelay()&&widget.id==id){
							jo.put("name", widget.getName());
							jo.put("energy", widget.getEnergy());
							jo.put("layers", widget.getLayers());
							jo.put("hx", widget.getX());
							jo.put("hy", widget.getY());
							find=true;
						}
						break;
					case TYPE_UFH:
						id = jo.getInt("id");
						if(widget.isUfh()&&widget.id==id){
							jo.put("temp_set", widget.temp_set);
							jo.put("name", widget.getName());
							jo.put("energy", widget.getEnergy());
							jo.put("layers", widget.getLayers());
							jo.put("hx", widget.getX());
							jo.put("hy", widget.getY());
							find=true;
						}
						break;
					case TYPE_WIZONE:
						id =jo.getInt("id");
						if(widget.isWizone()&&widget.id==id){
							jo.put("name", widget.getName());
							jo.put("energy", widget.getEnergy());
							jo.put("layers", widget.getLayers());
							jo.put("hx", widget.getX());
							jo.put("hy", widget.getY());
							find=true;
						}
						break;
					case TYPE_ZONE:
						id =jo.getInt("id");
						if(widget.isZone()&&widget.id==id){
							jo.put("name", widget.getName());
							jo.put("energy", widget.getEnergy());
							jo.put("layers", widget.getLayers());
							jo.put("hx", widget.getX());
							jo.put("hy", widget.getY());
							find=true;
						}
						break;
					case TYPE_SCENARIO:
						id =jo.getInt("id");
						if(widget.isScenario()&&widget.id==id){
							jo.put("isenergy", widget.isenergy);
							jo.put("name", widget.getName());
							jo.put("comments", widget.getComments());
							jo.put("hx", widget.getX());
							jo.put("hy", widget.getY());
							find=true;
						}
						break;
					case TYPE_FASESCENARIO:
						int sceid = jo.getInt("scenarioid");
						if(widget.isFasescenario()&& widget.scenario_id ==sceid){
							jo.put("name", widget.getName());
							jo.put("comments", widget.getComments());
							jo.put("hx", widget.getX());
							jo.put("hy", widget.getY());
							find=true;
						}
						break;
					}
				
				// Stops at the first match, so a later duplicate entry with the same type and id
				// is not updated.
				if(find)break;
			}
			// commit writes synchronously on the calling thread and replaces the whole stored
			// string.
			SharedPreferences.Editor configeditor = config.edit();
			Log.i("saveHoneyWidgetToShare", ja.toString());
            configeditor.putString("data", ja.toString());
			configeditor.commit();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public boolean isAC485(){
    	return type==TYPE_AC485;
    }
    public boolean isCurtain(){
    	return type==TYPE_CURTAIN;
    }
    public boolean isIrac(){
    	return type==TYPE_IRAC;
    }
    public boolean isIrdev(){
    	return type==TYPE_IRDEV;
    }
    public boolean isLight(){
    	return type==TYPE_LIGHT;
    }
    public boolean isRelay(){
    	return type==TYPE_RELAY;
    }
    public boolean isUfh(){
    	return type==TYPE_UFH;
    }
    public boolean isFasescenario() { return type == TYPE_FASESCENARIO; }
    public boolean isScenario() {
    	return type==TYPE_SCENARIO;
    }
    public boolean isArea(){
    	return type==TYPE_AREA;
    }
    public boolean isWizone(){
    	return type==TYPE_WIZONE;
    }
    public boolean isZone(){
    	return type==TYPE_ZONE;
    }
    public boolean isTriggerrule() {return type==TYPE_TRIGGERRULE;}
    public boolean isTriggeritem() {return type==TYPE_TRIGGERITEM; }
    /**
     * Builds a compact object whose keys depend on type. It omits hostcode, type and the
     * hx/hy/energy/layers keys that the stored form carries, so its output differs from what
     * saveHoneyWidgetToShared keeps. An unknown type gives an empty object.
     */
    public JSONObject saveforJson(Context context){
    	JSONObject jo = new JSONObject();
    	switch (type) {
    	case TYPE_AREA:
			try {
				// Chaining works because JSONObject.put returns the same object. A null name
				// leaves the "name" key out.
				jo.put("id", id).put("name", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}    		
    		break;
    	case TYPE_CURTAIN:
			try {
				jo.put("id", id).put("name", name).put("areaid", area_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}    		
    		break;
    	case TYPE_LIGHT:
			try {
				jo.put("id", id).put("name", name).put("areaid", area_id).put("dimmer", dimmer);
			} catch (JSONException e) {
				e.printStackTrace();
			}    		
    		break;
    	case TYPE_AC485:
			try {
				jo.put("id", id).put("areaid", area_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}    		
    		break;
    	case TYPE_IRAC:
			try {
				jo.put("id", id).put("modeid", mode_id).put("areaid", area_id).put("modename", mode_name);
			} catch (JSONException e) {
				e.printStackTrace();
			}    		
    		break;
    	case TYPE_IRDEV:
			try {
				jo.put("id", id).put("modeid", mode_id).put("areaid", area_id).put("modename", mode_name);
			} catch (JSONException e) {
				e.printStackTrace();
			}    		
    		break;
    	case TYPE_RELAY:
			try {
				jo.put("id", id).put("name", name).put("areaid", area_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}    		
    		break;
    	case TYPE_UFH:
			try {
				jo.put("id", id).put("name", name).put("areaid", area_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}    		
    		break;
    	case TYPE_SCENARIO:
			try {
				jo.put("id", id).put("name", name).put("areaid", area_id).put("isenergy", isenergy);
			} catch (JSONException e) {
				e.printStackTrace();
			}    		
    		break;
    	case TYPE_FASESCENARIO:
			try {
				jo.put("scenarioid", scenario_id).put("name", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
    	case TYPE_WIZONE:
			try {
				jo.put("id", id).put("name", name).put("areaid", area_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}    		
    		break;
    	case TYPE_ZONE:
			try {
				jo.put("id", id).put("name", name).put("areaid", area_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}    		
    		break;
    	case TYPE_TRIGGERRULE:
    		try {
    			// Written as "modid", which the parser accepts as a fallback for "modeid".
    			jo.put("typeid", typeid).put("fireval", fireval).put("modid", mode_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}    		
    		break;
    	case TYPE_TRIGGERITEM:
    		try {
    			// Uses the short keys "sid" and "sname", which fetchAllByJSONArray also reads.
    			jo.put("modeid", mode_id).put("modename", mode_name).put("comments", comments)
    			.put("itemid", itemid).put("seconds", seconds).put("sid", scenario_id).put("sname", scenario_name);
    		} catch (JSONException e) {
				e.printStackTrace();
			}
    		break;
		default:
			break;
		}
    	// Every call logs the full object.
    	Log.i("tag",jo.toString());
    	return jo;
    }
    
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public HoneyHost getHwhost() {
		return hwhost;
	}

	public void setHwhost(HoneyHost hwhost) {
		this.hwhost = hwhost;
	}

	public int getScenario_id() {
		return scenario_id;
	}

	public void setScenario_id(int scenario_id) {
		this.scenario_id = scenario_id;
	}
	
	public String getScenario_name() {
		return scenario_name;
	}
	
	public void setScenario_name(String scenario_name) {
		this.scenario_name = scenario_name;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public int getFireval() {
		return fireval;
	}

	public void setFireval(int fireval) {
		this.fireval = fireval;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
	public String getName() {
		// Falls back to the type label plus id when name is null or empty. Example: type 1, id 7,
		// no name gives "灯7". A type outside 0..15 makes the array lookup throw.
		return TextUtils.isEmpty(name)?names[type]+id:name;
	}
    public void setName(String name) {
        this.name = name;
    }
	
	public int getIsenergy() {
		return isenergy;
	}

	public void setIsenergy(int isenergy) {
		this.isenergy = isenergy;
	}

	public int getType() {
		return type;
	}

	/**
	 * Changing type changes which parse, save and label branches apply to this widget.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getArea_id() {
		return area_id;
	}

	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}

	/**
	 * 1 means on for countOpenEnergy; other values are not counted.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getFan() {
		return fan;
	}

	public void setFan(int fan) {
		this.fan = fan;
	}

	public int getDir() {
		return dir;
	}

	public void setDir(int dir) {
		this.dir = dir;
	}

	public int getTemp_set() {
		return temp_set;
	}

	public void setTemp_set(int temp_set) {
		this.temp_set = temp_set;
	}

	public int getTemp_cur() {
		return temp_cur;
	}

	public void setTemp_cur(int temp_cur) {
		this.temp_cur = temp_cur;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getMode_id() {
		return mode_id;
	}

	public void setMode_id(int mode_id) {
		this.mode_id = mode_id;
	}

	public String getMode_name() {
		return mode_name;
	}

	/**
	 * Keeps only the text before the first "*", e.g. "cool*3" is stored as "cool", and a string
	 * without "*" is stored unchanged. The argument must not be null, since indexOf is called on
	 * it directly.
	 */
	public void setMode_name(String mode_name) {
		int len=mode_name.indexOf("*");
		if(len!=-1){
			mode_name=mode_name.substring(0, len);
		}
		this.mode_name = mode_name;
	}

	public int getDimmer() {
		return dimmer;
	}

	public void setDimmer(int dimmer) {
		this.dimmer = dimmer;
	}
	
	/**
	 * Uses the stored name field, not getName, so unnamed widgets print name=null; hwhost prints
	 * through HoneyHost's own toString.
	 */
	@Override
	public String toString() {
		return "HoneyWellWidget [type=" + type + ", id=" + id + ", area_id="
				+ area_id + ", scenario_id=" + scenario_id
				+ ", scenario_name=" + scenario_name
				+ ", name=" + name
				+ ", hwhost=" + hwhost + "]";
	}



}
