/*
 * Keeps a static in-memory list of learned entries, each holding a command string, a file name and
 * an IP, and persists the whole list as one JSON array. saveItachlearn writes that JSON both to
 * SharedPreferences and to a file through FileUtils. readItachlearn reads preferences first, tries
 * the file when it gets "[]", and then replaces the list contents. Both use the static context
 * that every constructor sets, so an instance must be built before either is called.
 */
package com.dalbeno.smarthome.itach.learn;

import android.content.Context;

import com.dalbeno.smarthome.util.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Itachlearn {

	public String itachCommand;
	public String itachFileName;
	public String itachIp;
	static String ITACHCOMMAND="itachcommand";
	static String ITACHFILENAME="itachfilename";
	static String ITACHIP="itachip";
	static String ITACHLEAN="itachlearn";
    /**
     * Shared by all instances; each constructor call overwrites it, and the static save and read
     * methods use it.
     */
    public static Context context;
	public Itachlearn(Context context,String itachCommand,String itachFileName,String itachIp)
	{
		
		this.itachCommand=itachCommand;
		this.itachFileName=itachFileName;
		this.itachIp=itachIp;
		Itachlearn.context=context;
	}
	public Itachlearn(Context context)
	{
		Itachlearn.context=context;
	}
	public static List<Itachlearn> learnlist=new ArrayList<Itachlearn>();


	/**
	 * contains() relies on equals below, so an entry matching an existing one in all three fields
	 * is not added.
	 */
	public static void addItachlearn(Itachlearn ilearn){
		if(!learnlist.contains(ilearn))
		learnlist.add(ilearn);
	}
 public static void saveItachlearn(){
	 JSONArray ja = new JSONArray();  
     try {  
         for (Itachlearn ilearn: learnlist) {  
             JSONObject jo = new JSONObject();  
             jo.put(ITACHCOMMAND, ilearn.itachCommand);  
             jo.put(ITACHFILENAME, ilearn.itachFileName);      
             jo.put(ITACHIP, ilearn.itachIp);    
             ja.put(jo);  
         }  
  
         
     }  
     catch (JSONException e) {  
  
         e.printStackTrace();  
     }  
     // The same JSON text is stored under the key and file name "itachlearn" in preferences and
     // also in a file of that name.
     DataStorageUtils.saveString(context, ITACHLEAN, ITACHLEAN, ja.toString());
     try {
    	 
    	 FileUtils.writeFileSdcardFile(ITACHLEAN, ja.toString());
    	 
	} catch (IOException e) {
		e.printStackTrace();
	}
     
     
 }
 public static void readItachlearn()
 {
     String learn=DataStorageUtils.getString(context, ITACHLEAN, ITACHLEAN, "[]");
     // "[]" is both the read default and the text of a saved empty list, so in either case the
     // file copy is tried.
     if(learn.equals("[]")){
    	 try {
    		 learn=  FileUtils.readFileSdcardFile(ITACHLEAN);
		} catch (IOException e) {

			e.printStackTrace();
		}
     }
     if(!learn.equals("")){
     try {
		JSONArray jsonArray = new JSONArray(learn);
		// The list is cleared only after the JSON has parsed, so unparsable text leaves the
		// current entries in place.
		if(learnlist.size()>0)
		{
			learnlist.removeAll(learnlist);
		}
		for (int i=0;i<jsonArray.length();i++){
        	
        	JSONObject jsonObject=jsonArray.getJSONObject(i);
        	Itachlearn ilearn=new Itachlearn(context,
        			jsonObject.getString(ITACHCOMMAND),
        			jsonObject.getString(ITACHFILENAME),
        			jsonObject.getString(ITACHIP)
        			);
       addItachlearn(ilearn);
		
		}
	} catch (JSONException e) {

		e.printStackTrace();
	} 
 }
     
 }
/**
 * Two entries are equal when command, file name and IP all match; addItachlearn uses this to skip
 * duplicates.
 */
@Override
public boolean equals(Object obj) {

	if(this==obj)return true;
	if(obj instanceof Itachlearn){
		Itachlearn itachlearn=(Itachlearn) obj;
		return (this.itachCommand.equals(itachlearn.itachCommand) && 
				this.itachFileName.equals(itachlearn.itachFileName) &&
				this.itachIp.equals(itachlearn.itachIp));
	}
	
	return false;
}
	
	
}
