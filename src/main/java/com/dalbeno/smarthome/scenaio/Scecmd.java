/*
 * Wraps one scenario row as a queue task. execute posts the send on a Handler to run ha_delay
 * milliseconds later. Host type 0 looks up a HaHost by code and type and sends the text through
 * its honeyaction's sendUdp. Type 1 opens an ItachSocket to ha_ip and ha_part on a new thread,
 * sends the text with a carriage return appended, and closes the socket. Any other host type sends
 * nothing.
 */
package com.dalbeno.smarthome.scenaio;

import android.os.Handler;

import com.dalbeno.smarthome.db.HaHandler;
import com.dalbeno.smarthome.host.HaHost;
import com.dalbeno.smarthome.itach.ItachSocket;
import com.dalbeno.smarthome.tape.Task;

//场景下的命令
public class Scecmd implements  Task<HaHandler>{
	private static final long serialVersionUID = 5845968867252498175L;

	public HaScenaio sce;
	
	//核心业务：按主机类型延时发送命令
		@Override
		public void execute(final HaHandler callback) {
            switch(sce.ha_hosttype){
            case 0:
            	// new Handler() binds to the calling thread's Looper, so execute must be called on
            	// a thread that has one.
            	Handler x7Handler=new Handler();
            	x7Handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						HaHost x7host=HaHost.findByCodeType(sce.ha_hostcode, sce.ha_hosttype);
            	        x7host.honeyaction.sendUdp(sce.ha_cmdtext, callback);
					}
				}, sce.ha_delay);
            break;
            case 1:
            	Handler itachHandler=new Handler();
            	itachHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						 // The socket work runs on its own thread, so the blocking connect and
						 // send calls do not hold the Handler's thread.
						 new Thread(){
	            	    	 public void run(){
	            	    		 ItachSocket isocket=new ItachSocket(sce.ha_ip,sce.ha_part,callback);
	            	    		 // Each command connects, sends and closes in turn, so no
	            	    		 // connection is kept between commands.
	            	    		 isocket.GC_ConnectItach();
	            	    		 isocket.GC_SendToItach(sce.ha_cmdtext+"\r");
	            	    		 isocket.GC_CloseItach();
	            	    	 }
	            	     }.start();
					}
				}, sce.ha_delay);
            	break;
            }
		}

	
	
}
