/*
 * Each instance is one row of the database's Scenaios table, and one row holds one command (text,
 * host type, address, delay). A scenario is the set of rows that share ha_id. initScenaio loads
 * every row into the static sceList. executeSecCmdListBySce collects the rows that match a
 * scenario's ha_id and wraps each one as a Scecmd. execute then sorts them, passes them through
 * the TaskQueue and runs each with the shared callback. initScenaio must run first, or
 * executeSecCmdListBySce does nothing.
 */
package com.dalbeno.smarthome.scenaio;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalbeno.smarthome.db.HaDatabase;
import com.dalbeno.smarthome.db.HaHandler;
import com.dalbeno.smarthome.tape.InMemoryObjectQueue;
import com.dalbeno.smarthome.tape.TaskQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HaScenaio {

	public int ha_id;
	public int ha_type;
	/**
	 * Filled from the ha_port column.
	 */
	public int ha_part;
	public int ha_cmdid;
	public int ha_delay;
	public int ha_hosttype;
	public String ha_name;
	public String ha_ip;
	public String ha_cmdtext;
	public String ha_time;
	public String ha_season;
	public String ha_weather;
	public String ha_hostcode;
	public List<Scecmd> ha_scecmdlist;//场景下的命令列表
	/**
	 * Backed by cmdlist; execute fills it and then drains it.
	 */
	private TaskQueue<Scecmd> queue;  
	InMemoryObjectQueue<Scecmd> cmdlist;
	HaHandler callback;/*命令执行结果的回调接口*/
	
    public HaScenaio(HaHandler callback){
    	this.callback=callback;
    	this.cmdlist = new InMemoryObjectQueue<Scecmd>(); 
		this.queue = new TaskQueue<Scecmd>(cmdlist);
		this.ha_scecmdlist=new ArrayList<Scecmd>();
    }
	public HaScenaio() {
		this.cmdlist = new InMemoryObjectQueue<Scecmd>(); 
		this.queue = new TaskQueue<Scecmd>(cmdlist);
		this.ha_scecmdlist=new ArrayList<Scecmd>();
	}

	/*把setHandler单独提供出来，可以改变Handler*/
	public void setHandler(HaHandler callback){
		this.callback=callback;
	}
	/*添加一条命令*/
	public void addScecmd(Scecmd scec){
		this.ha_scecmdlist.add(scec);
	}
   /*删除一条命令*/
	public void removeScecmd(Scecmd scec){
		this.ha_scecmdlist.remove(scec);
	}
   
	/**
	 * peek returns the head without removing it; a null head means the queue is empty and stops
	 * the loop in execute.
	 */
	private boolean executeNext() {  
		Scecmd task = queue.peek();  
		boolean result;  
		if (task == null) {  
			result = false;  
		} else {  
			task.execute(callback);  
			result = true;  
		}  
		return result;  
	} 
	public void execute(){
		ComparatorCmd comparator=new ComparatorCmd();
		Collections.sort(ha_scecmdlist, comparator);
		for(int i=0;i<ha_scecmdlist.size();i++){
			 queue.add(ha_scecmdlist.get(i)); 
		}
		
		// Each task is removed only after its execute() was called. Scecmd only posts delayed
		// work, so this loop returns before any command is sent, and every ha_delay counts from
		// now rather than from the previous command.
		while(executeNext()){
			queue.remove();
		}
	}
	
	/***********************初始化数据库的场景列表*********************************/
	private static ArrayList<HaScenaio> sceList;
	/**
	 * A query with no projection or selection returns all columns of all rows; a null cursor or
	 * zero rows leaves list null.
	 */
	public static void initScenaio(Context context
			) {
		ArrayList<HaScenaio> list = null;  
		ContentResolver cr = context.getContentResolver();  
		Uri uri = HaDatabase.Scenaios.CONTENT_URI;  

		Cursor c = cr.query(uri,  
				null,  
				null, null, null);  

		if (c != null) {  
			if (c.getCount() > 0) {  
				list = fetchAllDBMsgs(c);  
			}  
			c.close();  
		}  
		// sceList is replaced even with null, so an empty table makes executeSecCmdListBySce a
		// no-op.
		sceList = list;  
	}
   
	/**************************根据场景执行相应的命令列表**********************/
	public static void executeSecCmdListBySce(HaScenaio hasec){
		// Only hasec.ha_id is used. For example, rows with ha_id 3 and ha_cmdid 2 and 1 become two
		// commands, and after sorting cmdid 1 is queued first.
		if(sceList!=null){
			// Cleared first so repeated calls do not add the same commands twice.
			hasec.ha_scecmdlist.clear();
			 for (HaScenaio sce : sceList) {
			    if(sce.ha_id==hasec.ha_id){
		            Scecmd scecmd=new Scecmd();
		            scecmd.sce=sce;
		             hasec.ha_scecmdlist.add(scecmd); 
			    }
	       }
			 hasec.execute();
		}
		
	}

	/**
	 * Reads the cursor's current row, so the caller must position the cursor first; ha_part comes
	 * from the ha_port column.
	 */
	public static HaScenaio fetchOneMsg(Cursor c) {
		HaScenaio sce = new HaScenaio();
		sce.ha_id = c.getInt(c.getColumnIndex("ha_id"));
		sce.ha_type = c.getInt(c.getColumnIndex("ha_type"));
		sce.ha_part = c.getInt(c.getColumnIndex("ha_port"));
		sce.ha_cmdid = c.getInt(c.getColumnIndex("ha_cmdid"));
		sce.ha_delay = c.getInt(c.getColumnIndex("ha_delay"));
		sce.ha_hosttype = c.getInt(c.getColumnIndex("ha_hosttype"));
		sce.ha_name = c.getString(c.getColumnIndex("ha_name"));
		sce.ha_ip = c.getString(c.getColumnIndex("ha_ip"));
		sce.ha_cmdtext = c.getString(c.getColumnIndex("ha_cmdtext"));
		sce.ha_time = c.getString(c.getColumnIndex("ha_time"));
		sce.ha_season = c.getString(c.getColumnIndex("ha_season"));
		sce.ha_weather = c.getString(c.getColumnIndex("ha_weather"));
		sce.ha_hostcode = c.getString(c.getColumnIndex("ha_hostcode"));
		return sce;
	}  
	
	private static ArrayList<HaScenaio> fetchAllDBMsgs(Cursor c) {
		ArrayList<HaScenaio> ret = new ArrayList<HaScenaio>();
		// A freshly queried cursor sits before the first row, so the first moveToNext lands on row
		// 0.
		while (c.moveToNext()) {
			HaScenaio msg = fetchOneMsg(c);
			ret.add(msg);
		}
		return ret;
	}  
	
	
}
