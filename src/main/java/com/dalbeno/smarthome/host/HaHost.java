/*
 * Keeps three static in-memory tables of controller hosts, keyed by host code, for hosttype 0, 1
 * and 2, loaded from the Hosts content provider table. initHost runs one filter query per type;
 * fetchAllDBMsgs walks the cursor, and fetchOneMsg builds a HaHost from each row, attaching a
 * HaHoneyHostAction only for type 0. initHost must run before findByCodeType or any getter or size
 * method, because the tables are null until then. saveOrUpdateHaHosttoDB and delHaHostByHostcode
 * change only the provider, never the tables, so the tables show those changes only after initHost
 * runs again.
 */
package com.dalbeno.smarthome.host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalbeno.smarthome.db.HaDatabase;

import java.util.ArrayList;
import java.util.Hashtable;

public class HaHost {
	
	/**
	 * Keyed by hostcode, so a later row with the same code replaces an earlier one; Hashtable
	 * throws NullPointerException if a row's hostcode is null.
	 */
	private static Hashtable<String,HaHost> honeyhostList;
	private static Hashtable<String,HaHost> itachhostList;
	private static Hashtable<String,HaHost> dahuahostList;
	public static boolean isLock=false;
	private String ha_username;// ここを設定（ユーザー名）
	private String ha_userpwd;// ここを設定（ユーザーパスワード）
	private String ha_hostcode;//ここを設定（本体のハード番号）
	private String ha_host;// ここを設定（本体のIPアドレス）
	private int ha_hosttype;// ここを設定（コントローラタイプ：0-蜜蜂コントローラ 1-itach,2-大華）
	private int ha_udpport;// ここを設定（UDP のPORT）
	private int ha_webport;// ここを設定（WEB のPORT）
	/**
	 * Read from and written to the "part" column; no getter or setter exposes it.
	 */
	private int ha_port;
	/**
	 * Of these constants, only HONEYDATA is compared in this class, against ha_hosttype in
	 * fetchOneMsg.
	 */
	public static final int HONEYDATA=0;
	public static final int HONEYLOGIN=1;
	public static final int ITACHDATA=2;
	public static final int DAHUADATA=3;
	/**
	 * Set by fetchOneMsg only for type 0 rows and null otherwise, unless a caller sets it.
	 */
	public HaHoneyHostAction honeyaction;
	/**
	 * Held by saveOrUpdateHaHosttoDB so that concurrent update-then-insert pairs cannot interleave
	 * and insert the same hostcode twice; delete does not take it.
	 */
	private static final Object lock = new Object();

	public HaHoneyHostAction getHaHoneyHostAction() {
		return honeyaction;
	}
	public void setHaHoneyHostAction(HaHoneyHostAction action) {
		this.honeyaction = action;
	}
	/**
	 * Each call builds three new tables, so a table obtained earlier from a getter keeps its old
	 * contents.
	 */
	public static void initHost(Context cw){
		ContentResolver cr=cw.getContentResolver();
		honeyhostList=new Hashtable<String,HaHost>();
		
		// The filter methods return null, not an empty list, when there are no rows, so each
		// result is checked before the loop.
		ArrayList<HaHost> borad=filterHoneyHost(cr);
		if(borad!=null){
			for(HaHost hh:borad){
				honeyhostList.put(hh.ha_hostcode, hh);
			}
		}
		itachhostList=new Hashtable<String, HaHost>();
		borad=filterItachHost(cr);
		if(borad!=null){
			for(HaHost hh:borad){
				itachhostList.put(hh.ha_hostcode, hh);
			}
		}
		dahuahostList=new Hashtable<String, HaHost>();
		borad=filterDahuaHost(cr);
		if(borad!=null){
			for(HaHost hh:borad){
				dahuahostList.put(hh.ha_hostcode, hh);
			}
		}
	}
	
	// hosttype: 0-蜜蜂コントローラ 1-itach 2-大華
	public static HaHost findByCodeType(String hostcode,int hosttype){
		HaHost host=null;
		switch (hosttype) {
		case 0:
			host=honeyhostList.get(hostcode);
			break;
		case 1:
			host=itachhostList.get(hostcode);
			break;
		case 2:
			host=dahuahostList.get(hostcode);
			break;
		}
		return host;
	}
	/**
	 * Returns the live table, so a caller's changes to it affect every other caller.
	 */
	public static Hashtable<String,HaHost> getHoneyHost(){
		return honeyhostList;
	}
	public static int getHoneyHostSize(){
		return honeyhostList.size();
	}
	public static Hashtable<String,HaHost> getItachHost(){
		return itachhostList;
	}
	public static int getItachHostSize(){
		return itachhostList.size();
	}
	public static Hashtable<String,HaHost> getDahuaHost(){
		return dahuahostList;
	}
	public static int getDahuaHostSize(){
		return dahuahostList.size();
	}
	public String getUsername() {
		return ha_username;
	}

	public void setUsername(String username) {
		this.ha_username = username;
	}
	public String getPassword() {
		return ha_userpwd;
	}

	public void setPassword(String password) {
		this.ha_userpwd = password;
	}
	public String getHostcode() {
		return ha_hostcode;
	}

	public void setHostcode(String hostcode) {
		this.ha_hostcode = hostcode;
	}
	
	public int getHosttype() {
		return ha_hosttype;
	}

	public void setHosttype(int hosttype) {
		this.ha_hosttype = hosttype;
	}
	public int getUdpPort() {
		return ha_udpport;
	}

	public void setUdpPort(int udpPort) {
		this.ha_udpport = udpPort;
	}
	
	public int getWebPort() {
		return ha_webport;
	}

	public void setWebPort(int webPort) {
		this.ha_webport = webPort;
	}
	public String getHost() {
		return ha_host;
	}

	public void setHost(String host) {
		this.ha_host = host;
	}
	/**
	 * Reads the cursor's current row without moving it; the action receives copies of the field
	 * values, so later setter calls on the HaHost do not reach it.
	 */
	public static HaHost fetchOneMsg(Cursor c){
		HaHost hahost=new HaHost();
		hahost.ha_hosttype=c.getInt(c.getColumnIndex("hosttype"));
		hahost.ha_hostcode=c.getString(c.getColumnIndex("hostcode"));
		hahost.ha_host=c.getString(c.getColumnIndex("host"));
		hahost.ha_username=c.getString(c.getColumnIndex("username"));
		hahost.ha_userpwd=c.getString(c.getColumnIndex("pwd"));
		hahost.ha_udpport=c.getInt(c.getColumnIndex("udpport"));
		hahost.ha_webport=c.getInt(c.getColumnIndex("webport"));
		hahost.ha_port=c.getInt(c.getColumnIndex("part"));
		switch(hahost.ha_hosttype){
		case HONEYDATA:
			HaHoneyHostAction action=new HaHoneyHostAction();
			action.host=hahost.ha_host;
			action.username=hahost.ha_username;
			action.password=hahost.ha_userpwd;
			action.udpPort=hahost.ha_udpport;
			action.webPort=hahost.ha_webport;
			hahost.setHaHoneyHostAction(action);
			break;
		}
		return hahost;
	}
	/**
	 * A fresh cursor sits before the first row, so the moveToNext loop visits every row once.
	 */
	private static ArrayList<HaHost> fetchAllDBMsgs(Cursor c){
		ArrayList<HaHost> ret=new ArrayList<HaHost>();
		while(c.moveToNext()){
			HaHost hahost=fetchOneMsg(c);
			ret.add(hahost);
		}
		return ret;
	}
	/*
	 * 蜜蜂主机数据
	 */
	public static ArrayList<HaHost> filterHoneyHost(ContentResolver cr){
		ArrayList<HaHost> ret=null;
		// The type is fixed in the selection string, so no selection arguments are passed.
		String selection="hosttype=0";
		Cursor c=cr.query(HaDatabase.Hosts.CONTENT_URI,null,
				selection,null, null);
		// The cursor is closed whether or not it had rows.
		if(c!=null){
			if(c.getCount()>0)
				ret=fetchAllDBMsgs(c);
			c.close();
			c=null;
		}
		return ret;
	}
	
	/*
	 * 红外数据
	 */
	public static ArrayList<HaHost> filterItachHost(ContentResolver cr){
		ArrayList<HaHost> ret=null;
		String selection="hosttype=1";
		Cursor c=cr.query(HaDatabase.Hosts.CONTENT_URI,null,
				selection,null, null);
		if(c!=null){
			if(c.getCount()>0)
				ret=fetchAllDBMsgs(c);
			c.close();
			c=null;
		}
		return ret;
	}
	
	/*
	 * 摄像头数据
	 */
	public static ArrayList<HaHost> filterDahuaHost(ContentResolver cr){
		ArrayList<HaHost> ret=null;
		String selection="hosttype=2";
		Cursor c=cr.query(HaDatabase.Hosts.CONTENT_URI,null,
				selection,null, null);
		if(c!=null){
			if(c.getCount()>0)
				ret=fetchAllDBMsgs(c);
			c.close();
			c=null;
		}
		return ret;
	}
	/**
	 * Tries an update matched on hostcode first and inserts only if zero rows changed: a new code
	 * "X" updates 0 rows and is inserted, while an existing code has every column overwritten,
	 * hosttype included.
	 */
	public static void saveOrUpdateHaHosttoDB(HaHost hahost,ContentResolver cr){
		synchronized (lock) {
			ContentValues values=new ContentValues();
			values.put("host", hahost.ha_host);
			values.put("hostcode", hahost.ha_hostcode);
			values.put("hosttype", hahost.ha_hosttype);
			values.put("username", hahost.ha_username);
			values.put("pwd", hahost.ha_userpwd);
			values.put("udpport", hahost.ha_udpport);
			values.put("webport", hahost.ha_webport);
			values.put("part", hahost.ha_port);
			if(cr.update(HaDatabase.Hosts.CONTENT_URI, values,
					"hostcode=?",new String[]{hahost.ha_hostcode})==0){
				/****************添加内容*******************/
				cr.insert(HaDatabase.Hosts.CONTENT_URI, values);
			}
		}
	}
	/**
	 * A null code is ignored; otherwise every row with that code is deleted, whatever its
	 * hosttype.
	 */
	public static void delHaHostByHostcode(String hostcode,ContentResolver cr){
		if(hostcode==null)
			return;
		String selection="hostcode=?";
		cr.delete(HaDatabase.Hosts.CONTENT_URI,selection, new String[]{hostcode});
	}
}
