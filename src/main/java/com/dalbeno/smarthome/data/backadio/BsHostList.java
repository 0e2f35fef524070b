/*
 * Holds one BsMThread per host string behind a lazily created singleton. A new sender thread is
 * started only when the host has none or its thread has stopped running. sendDate routes bytes
 * through that thread.
 */
package com.dalbeno.smarthome.data.backadio;

import java.util.HashMap;

public class BsHostList {
   HashMap<String, BsMThread> threadList = new HashMap<String, BsMThread>();
    private static BsHostList globalhost=null;
     private  BsHostList(){
    }

    public synchronized static BsHostList getInstance(){
        if(globalhost == null){
        	globalhost = new BsHostList();
        }

        return globalhost;
    }
    /**
     * The lookup uses only the host string, so port and gHandler take effect only when a new
     * thread is created.
     */
    public BsMThread getGlobalByHost(String host,int port,BsHandler gHandler)
    {
    	BsMThread gmt=globalhost.threadList.get(host);
    	if(gmt==null||!gmt.running){
    		gmt= new BsMThread(host,port,gHandler);
    		new Thread(gmt).start();
    		globalhost.threadList.put(host, gmt);
    	}
    	return gmt;
    }
    public void sendDate(String host,int port,BsHandler gHandler,byte[] byt)
    {
		BsMThread gm=getGlobalByHost(host, port, gHandler);
		gm.send(byt);
    }

}
