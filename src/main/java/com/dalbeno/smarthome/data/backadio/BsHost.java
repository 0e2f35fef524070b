/*
 * Decodes a host description record from a received byte array into a BsHost. It also rebuilds
 * one-byte addresses by packing two 4-bit values into the high and low nibble. getBsHost reads the
 * fields in a fixed order, and it returns null when the buffer is too short or a declared length
 * runs past its end. The address getters are the reverse of the nibble split done while parsing.
 */
package com.dalbeno.smarthome.data.backadio;

import android.util.Log;

public class BsHost{
	public static final byte protocolId=(byte)0xef;

	public byte pid;
	public byte address;
	public byte clentId;
	public byte channlId;
	
	public byte  machineType;
	public byte model;
	public byte iphonenum;
	
	public String ip;
	public String name;
	public byte nameid;
	
	public byte  version;
	
	public BsChannl[] channlist;
	
	public byte curChannlId=0;
	private static String LOG_TAG = "BsHost";

	/**
	 * Reads in this order: pid, address, a reserved byte, machineType, model, iphonenum, nameid, a
	 * name length with its bytes, a second id, a second length with its bytes, and an end byte. A
	 * null buffer or one under 8 bytes returns null.
	 */
	public static BsHost getBsHost(byte[] buffer) {
		BsHost host=null;
		if(buffer!=null&&buffer.length>=8){
          host=new BsHost();
          int pos=0;
          host.pid=buffer[pos++];
          Log.i(LOG_TAG,"pid"+host.pid);
          host.address=buffer[pos++];
          Log.i(LOG_TAG,"host.address"+host.address);
          
          // Splits the address into nibbles. For example, 0xA5 gives clentId 10 and channlId 5.
          // The mask drops the sign bits that the shift carries down from a negative byte.
          host.clentId=(byte)(host.address>>4&0x0f);
          Log.i(LOG_TAG,"host.clentId"+host.clentId);
          host.channlId=(byte)(host.address&0x0f);
          Log.i(LOG_TAG,"host.channlId"+host.channlId);
          byte reserve2=buffer[pos++]; //添加字来扩张结构
          host.machineType=buffer[pos++];
          Log.i(LOG_TAG,"host.machineType"+host.machineType);
          host.model=buffer[pos++];
          Log.i(LOG_TAG,"host.model"+host.model);
          // A zero or negative model leaves channlist null, and the loop below does not run.
          if(host.model>0)
        	  host.channlist=new BsChannl[host.model];
          for(int i=0;i<host.model;i++){
        	  host.channlist[i]=new BsChannl();
          }
          host.iphonenum=buffer[pos++];
          Log.i(LOG_TAG,"host.iphonenum"+host.iphonenum);
          host.nameid=buffer[pos++];
          Log.i(LOG_TAG,"nameid"+host.nameid);
          byte  namelen=buffer[pos++];
          // Needs room for the name plus the second id and length bytes that follow; a negative
          // length counts as 0. For example, at pos 8 with length 3 and a 12-byte buffer,
          // 8+3+2=13>12, so the result is null.
          if(pos+Math.max(namelen,0)+2>buffer.length)
        	  return null;
          if(namelen>0)
         	 {
        	  byte[] name=new byte[namelen];
        	  for(int i=0;i<namelen;i++)
        	  {   
        		  name[i]=buffer[pos++];
        	  }
        	  // Decodes with the platform default charset.
        	  host.name=new String(name);
         	 }
          Log.i(LOG_TAG,"name"+host.name);
          byte  nameid1=buffer[pos++];
          Log.i(LOG_TAG,"nameid1"+nameid1);
          namelen=buffer[pos++];
          // The +1 leaves room for the end byte read below.
          if(pos+Math.max(namelen,0)+1>buffer.length)
        	  return null;
          if(namelen>0)
         	 {
        	  byte[] name1=new byte[namelen];
        	  for(int i=0;i<namelen;i++)
        	  {   
        		  name1[i]=buffer[pos++];
        	  }
        	  String name=new String(name1);
        	  Log.i(LOG_TAG,"name"+host.name);
         	 }
          byte  endid11=buffer[pos++];
          Log.i(LOG_TAG,"endid"+endid11);
      }
		return host;
	}
                                       
    /**
     * Packs clentId and channlId back together, so 3 and 5 give 0x35. channlId must fit in 4 bits,
     * or it ORs into the high nibble.
     */
    public byte getAddress(){
    	byte btch=(byte)(clentId<<4);
    	byte btch1=(byte)(btch|channlId);
    	return btch1;
    }
    public byte getChannlAddress(){
    	Log.i(LOG_TAG,"curChannlId"+curChannlId);
    	// Uses iphonenum, not clentId, as the high nibble. For example, iphonenum 2 with
    	// curChannlId 1 gives 0x21.
    	byte b1=(byte)(iphonenum<<4);
    	byte b2=(byte)(b1|curChannlId);
    	return b2;
    }
    public byte getChannlAddressByID(byte id)
    {
    	byte b1=(byte)(iphonenum<<4);
    	byte b2=(byte)(b1|id);
    	return b2;
    }

}
