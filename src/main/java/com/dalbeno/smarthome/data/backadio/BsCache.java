/*
 * Sends fixed audio-zone commands to a host, and through AXUdp runs single UDP request-and-reply
 * exchanges. One instance, built lazily by getInstance, starts a MulticastUDP listener on its own
 * thread and holds the shared BsHostList. Each command method picks one ten-character command from
 * the all flag, the channel (0 to 7) and, for sources, src (0 to 6). It then passes that command,
 * port 10061 and the caller's handler to BsHostList.sendDate. A channel or source outside those
 * ranges, or a null host, sends nothing. AXUdp tasks share one socket and take turns on a common
 * lock.
 */
package com.dalbeno.smarthome.data.backadio;

import android.os.AsyncTask;
import android.util.Log;

import com.dalbeno.smarthome.itach.core.GMulticastHandler;
import com.dalbeno.smarthome.itach.core.MulticastUDP;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Registered as its own multicast handler in the constructor, but both callback methods below have
 * empty bodies, so replies routed to this object are dropped.
 */
public class BsCache implements BsHandler, GMulticastHandler {
	
	/**
	 * Set once by getInstance; every command method sends through this instance's host list.
	 */
	private static BsCache glCache;
	private StringBuffer learncache;
	private boolean isLearning;
	private String tag = "BsCache";
	private String glEnd = "\r";
	private String gSplit = ",";
	private MulticastUDP multicast;

	/**
	 * Destination port for every command passed to sendDate and for each AXUdp request.
	 */
	public static final int BROADCAST_PORT = 10061;
    private BsHostList bshostlist;
    /**
     * Lock taken by every AXUdp task, so tasks use datagramsocket one at a time and their sends
     * and receives never interleave.
     */
    private Object object =new Object();
    /**
     * Receive buffer size of 4096 bytes; DatagramSocket cuts a longer reply datagram to this
     * length.
     */
    private static final int DATA_LEN = 1024 * 4;
    /**
     * Created by an AXUdp request and reused by later ones. It is closed and dropped after a failed request.
     */
    DatagramSocket	datagramsocket ;

	/**
	 * Private, so only getInstance constructs it; building it starts the MulticastUDP thread with
	 * this object as its handler.
	 */
	private BsCache() {		
		multicast = new MulticastUDP(this);
	    new Thread(multicast).start();    
	    bshostlist = BsHostList.getInstance();
	}

	/**
	 * Synchronized, so concurrent first calls build a single instance and start a single listener
	 * thread.
	 */
	public synchronized static BsCache getInstance() {
		if (null == glCache) {
			glCache = new BsCache();
		}
		return glCache;
	}
	/**
	 * Empty: multicast data handed to this object is ignored.
	 */
	@Override
	public void onGMulticastReturnData(String hostip, String result) {
		
	}
	/**
	 * Empty: when a BsCache is passed as the handler, nothing is done with the reply.
	 */
	@Override
	public void onBsReturnData(byte[] result) {
		
	}
	
	/**
	 * With all true, one all-channel command is chosen and channl is ignored; otherwise channl 0
	 * to 7 picks a per-channel command, e.g. channl 3 gives "a303070004". Any other channl leaves
	 * data null. getBytes turns each of the ten ASCII characters into one byte, so every command
	 * is 10 bytes.
	 */
	public void setHostOpen(String bshost, BsHandler handler, boolean all, int channl){
		byte[] data = null;
		if(all){
			//把所有通道的音频打开
			data = "900f01000e".getBytes();
		}else{
			//把某个通道的音频打开
			switch(channl){
			case 0:
				data = "a300070007".getBytes();
				break;
			case 1:
				data = "a301070006".getBytes();
				break;
			case 2:
				data = "a302070005".getBytes();
				break;
			case 3:
				data = "a303070004".getBytes();
				break;			
			case 4:
				data = "a304070003".getBytes();
				break;
			case 5:
				data = "a305070002".getBytes();
				break;
			case 6:
				data = "a306070001".getBytes();
				break;
			case 7:
				data = "a307070000".getBytes();
				break;
			}
		}
		// Skipped when bshost is null or no case matched; the handler is only passed on to
		// sendDate.
		if ((bshost != null) && (data != null))
			glCache.bshostlist.sendDate(bshost, BROADCAST_PORT, handler, data);
	}
	
	/**
	 * Same layout as setHostOpen with its own all-channel and per-channel commands, e.g. channl 0
	 * gives "a300030003"; with all false, a channl outside 0 to 7 sends nothing.
	 */
	public void setHostClose(String bshost, BsHandler handler, boolean all, int channl){
		byte[] data = null;
		if(all){
			//把所有通道的音频都关掉
			data = "900fc000cf".getBytes();
		}else{
			//把某个通道的音频关掉
			switch(channl){
			case 0:
				data = "a300030003".getBytes();
				break;
			case 1:
				data = "a301030002".getBytes();
				break;
			case 2:
				data = "a302030001".getBytes();
				break;
			case 3:
				data = "a303030000".getBytes();
				break;			
			case 4:
				data = "a304030007".getBytes();
				break;
			case 5:
				data = "a305030006".getBytes();
				break;
			case 6:
				data = "a306030005".getBytes();
				break;
			case 7:
				data = "a307030004".getBytes();
				break;
			}
		}
		if ((bshost != null) && (data != null))
			glCache.bshostlist.sendDate(bshost, BROADCAST_PORT, handler, data);
	}

	/**
	 * With all true only src matters (0 to 6). Otherwise channl (0 to 7) picks the outer case and
	 * src (0 to 6) the inner one, giving 56 commands. Example: channl 2 with src 4 gives
	 * "a302060004"; src 7 on any channel leaves data null, so nothing is sent.
	 */
	public void setMusicSrc(String bshost, BsHandler handler, boolean all, int channl, int src) {		
		
		byte[] data = null;
		if(all){
			switch(src){
			case 0:
				data = "900f02020f".getBytes();
				break;
			case 1:
				data = "900f02010c".getBytes();
				break;
			case 2:
				data = "900f020409".getBytes();
				break;
			case 3:
				data = "900f020508".getBytes();
				break;
			case 4:
				data = "900f02000d".getBytes();
				break;
			case 5:
				data = "900f02030e".getBytes();
				break;
			case 6:
				data = "900f02070a".getBytes();
				break;
			}
		}else{
			
			// Each inner break only leaves the src switch; the outer break after it is needed, or
			// the case would fall through into the next channel's switch and overwrite data.
			switch(channl){
			case 0://通道1
				switch(src){
				case 0:
					data = "a3000b000b".getBytes();
					break;
				case 1:
					data = "a3000a000a".getBytes();
					break;
				case 2:
					data = "a300100010".getBytes();
					break;
				case 3:
					data = "a300110011".getBytes();
					break;
				case 4:
					data = "a300060006".getBytes();
					break;
				case 5:
					data = "a3000c000c".getBytes();
					break;
				case 6:
					data = "a300130013".getBytes();
					break;
				}
				break;
			case 1://通道2
				switch(src){
				case 0:
					data = "a3010b000a".getBytes();
					break;
				case 1:
					data = "a3010a000b".getBytes();
					break;
				case 2:
					data = "a301100011".getBytes();
					break;
				case 3:
					data = "a301110010".getBytes();
					break;
				case 4:
					data = "a301060007".getBytes();
					break;
				case 5:
					data = "a3010c000d".getBytes();
					break;
				case 6:
					data = "a301130012".getBytes();
					break;
				}
				break;
			case 2://通道3
				switch(src){
				case 0:
					data = "a3020b0009".getBytes();
					break;
				case 1:
					data = "a3020a0008".getBytes();
					break;
				case 2:
					data = "a302100012".getBytes();
					break;
				case 3:
					data = "a302110013".getBytes();
					break;
				case 4:
					data = "a302060004".getBytes();
					break;
				case 5:
					data = "a3020c000e".getBytes();
					break;
				case 6:
					data = "a302130011".getBytes();
					break;
				}
				break;
			case 3://通道4
				switch(src){
				case 0:
					data = "a3030b0008".getBytes();
					break;
				case 1:
					data = "a3030a0009".getBytes();
					break;
				case 2:
					data = "a303100013".getBytes();
					break;
				case 3:
					data = "a303110012".getBytes();
					break;
				case 4:
					data = "a303060005".getBytes();
					break;
				case 5:
					data = "a3030c000f".getBytes();
					break;
				case 6:
					data = "a303130010".getBytes();
					break;
				}
				break;
			case 4://通道5
				switch(src){
				case 0:
					data = "a3040b000f".getBytes();
					break;
				case 1:
					data = "a3040a000e".getBytes();
					break;
				case 2:
					data = "a304100014".getBytes();
					break;
				case 3:
					data = "a304110015".getBytes();
					break;
				case 4:
					data = "a304060002".getBytes();
					break;
				case 5:
					data = "a3040c0008".getBytes();
					break;
				case 6:
					data = "a304130017".getBytes();
					break;
				}
				break;
			case 5://通道6
				switch(src){
				case 0:
					data = "a3050b000e".getBytes();
					break;
				case 1:
					data = "a3050a000f".getBytes();
					break;
				case 2:
					data = "a305100015".getBytes();
					break;
				case 3:
					data = "a305110014".getBytes();
					break;
				case 4:
					data = "a305060003".getBytes();
					break;
				case 5:
					data = "a3050c0009".getBytes();
					break;
				case 6:
					data = "a305130016".getBytes();
					break;
				}
				break;
			case 6://通道7
				switch(src){
				case 0:
					data = "a3060b000d".getBytes();
					break;
				case 1:
					data = "a3060a000c".getBytes();
					break;
				case 2:
					data = "a306100016".getBytes();
					break;
				case 3:
					data = "a306110017".getBytes();
					break;
				case 4:
					data = "a306060000".getBytes();
					break;
				case 5:
					data = "a3060c000a".getBytes();
					break;
				case 6:
					data = "a306130015".getBytes();
					break;
				}
				break;
			case 7://通道8
				switch(src){
				case 0:
					data = "a3070b000c".getBytes();
					break;
				case 1:
					data = "a3070a000d".getBytes();
					break;
				case 2:
					data = "a307100017".getBytes();
					break;
				case 3:
					data = "a307110016".getBytes();
					break;
				case 4:
					data = "a307060001".getBytes();
					break;
				case 5:
					data = "a3070c000b".getBytes();
					break;
				case 6:
					data = "a307130014".getBytes();
					break;
				}
				break;
			}
		}
		// A null host or an unmatched channl or src leaves nothing to send.
		if ((bshost != null) && (data != null))
			glCache.bshostlist.sendDate(bshost, BROADCAST_PORT, handler, data);
	}

	/**
	 * With all false, channl 0 to 7 selects one of eight per-channel commands, e.g. channl 5 gives
	 * "a305010004"; any other channl sends nothing.
	 */
	public void setVolumeAdd(String bshost, BsHandler handler, boolean all, int channl) {
		byte[] data = null;
		if(all){
			
			data = "900f01000e".getBytes();
			
		}else{
			
			switch(channl){
			case 0://通道1
				
				data = "a300010001".getBytes();
				break;
			case 1:
				
				data = "a301010000".getBytes();
				break;
			case 2:
				
				data = "a302010003".getBytes();
				break;
			case 3:
				
				data = "a303010002".getBytes();
				break;			
			case 4:
				
				data = "a304010005".getBytes();
				break;
			case 5:
				
				data = "a305010004".getBytes();
				break;
			case 6:
				
				data = "a306010007".getBytes();
				break;
			case 7:
				
				data = "a307010006".getBytes();
				break;
			}
		}
		if ((bshost != null) && (data != null))
			glCache.bshostlist.sendDate(bshost, BROADCAST_PORT, handler, data);
	}

	/**
	 * Same shape as setVolumeAdd with its own per-channel table, e.g. channl 7 gives "a30708000f";
	 * channl outside 0 to 7 with all false sends nothing.
	 */
	public void setVolumeSub(String bshost, BsHandler handler, boolean all, int channl) {
		byte[] data = null;
		if(all){
			
			data = "900f01000e".getBytes();
			
		}else{
			
			switch(channl){
			case 0://通道1
				
				data = "a300080008".getBytes();
				break;
			case 1:
				
				data = "a301080009".getBytes();
				break;
			case 2:
				
				data = "a30208000a".getBytes();
				break;
			case 3:
				
				data = "a30308000b".getBytes();
				break;			
			case 4:
				
				data = "a30408000c".getBytes();
				break;
			case 5:
				
				data = "a30508000d".getBytes();
				break;
			case 6:
				
				data = "a30608000e".getBytes();
				break;
			case 7:
				
				data = "a30708000f".getBytes();
				break;
			}
		}
		if ((bshost != null) && (data != null))
			glCache.bshostlist.sendDate(bshost, BROADCAST_PORT, handler, data);
	}
	
	/**
	 * Per-channel command table indexed by channl 0 to 7, e.g. channl 2 gives "a302050007"; an
	 * out-of-range channl with all false sends nothing.
	 */
	public void upMusic(String bshost, BsHandler handler, boolean all, int channl) {
		byte[] data = null;
		if(all){
			
			data = "900f01000e".getBytes();
			
		}else{
			
			switch(channl){
			case 0://通道1
			data = "a300050005".getBytes();
				break;
			case 1:
				data = "a301050004".getBytes();
				break;
			case 2:
				data = "a302050007".getBytes();
				break;
			case 3:
				data = "a303050006".getBytes();
				break;			
			case 4:
				data = "a304050001".getBytes();
				break;
			case 5:
				data = "a305050000".getBytes();
				break;
			case 6:
				data = "a306050003".getBytes();
				break;
			case 7:
				data = "a307050002".getBytes();
				break;
			}
		}
		if ((bshost != null) && (data != null))
			glCache.bshostlist.sendDate(bshost, BROADCAST_PORT, handler, data);
	}
	
	/**
	 * Per-channel table for channl 0 to 7, e.g. channl 4 gives "a30409000d"; other channl values
	 * with all false leave data null.
	 */
	public void downMusic(String bshost, BsHandler handler, boolean all, int channl) {
		byte[] data = null;
		if(all){
			
			data = "900f01000e".getBytes();
			
		}else{
			
			switch(channl){
			case 0://通道1
				data = "a300090009".getBytes();
				break;
			case 1:
				data = "a301090008".getBytes();
				break;
			case 2:
				data = "a30209000b".getBytes();
				break;
			case 3:
				data = "a30309000a".getBytes();
				break;			
			case 4:
				data = "a30409000d".getBytes();
				break;
			case 5:
				data = "a30509000c".getBytes();
				break;
			case 6:
				data = "a30609000f".getBytes();
				break;
			case 7:
				data = "a30709000e".getBytes();
				break;
			}
		}
		if ((bshost != null) && (data != null))
			glCache.bshostlist.sendDate(bshost, BROADCAST_PORT, handler, data);
	}
	
	/**
	 * Per-channel table for channl 0 to 7, e.g. channl 1 gives "a301020003"; other values with all
	 * false send nothing.
	 */
	public void playMusic(String bshost, BsHandler handler, boolean all, int channl) {
		byte[] data = null;
		if(all){
			
			data = "900f01000e".getBytes();

		}else{		
			switch(channl){
			case 0://通道1
				data = "a300020002".getBytes();
				break;
			case 1:
				data = "a301020003".getBytes();
				break;
			case 2:
				data = "a302020000".getBytes();
				break;
			case 3:
				data = "a303020001".getBytes();
				break;			
			case 4:
				data = "a304020006".getBytes();
				break;
			case 5:
				data = "a305020007".getBytes();
				break;
			case 6:
				data = "a306020004".getBytes();
				break;
			case 7:
				data = "a307020005".getBytes();
				break;
			}
		}
		if ((bshost != null) && (data != null))
			glCache.bshostlist.sendDate(bshost, BROADCAST_PORT, handler, data);
	}
	
	/**
	 * Per-channel table for channl 0 to 7, e.g. channl 6 gives "a30609010e"; other values with all
	 * false send nothing.
	 */
	public void puasedMusic(String bshost, BsHandler handler, boolean all, int channl) {
		byte[] data = null;
		if(all){
			
			data = "900f01000e".getBytes();
			
		}else{
			
			switch(channl){
			case 0://通道1
				data = "a300090108".getBytes();
				break;
			case 1:
				data = "a301090109".getBytes();
				break;
			case 2:
				data = "a30209010a".getBytes();
				break;
			case 3:
				data = "a30309010b".getBytes();
				break;			
			case 4:
				data = "a30409010c".getBytes();
				break;
			case 5:
				data = "a30509010d".getBytes();
				break;
			case 6:
				data = "a30609010e".getBytes();
				break;
			case 7:
				data = "a30709010f".getBytes();
				break;
			}
		}
		if ((bshost != null) && (data != null))
			glCache.bshostlist.sendDate(bshost, BROADCAST_PORT, handler, data);
	}

	/**
	 * Per-channel table for channl 0 to 7, e.g. channl 0 gives "ab00010001"; other values with all
	 * false send nothing.
	 */
	public void muteMusic(String bshost, BsHandler handler, boolean all, int channl) {
		byte[] data = null;
		if(all){
			
			data = "900f01000e".getBytes();
			
		}else{
			
			switch(channl){
			case 0://通道1
				data = "ab00010001".getBytes();
				break;
			case 1:
				data = "ab01010000".getBytes();
				break;
			case 2:
				data = "ab02010003".getBytes();
				break;
			case 3:
				data = "ab03010002".getBytes();
				break;			
			case 4:
				data = "ab04010005".getBytes();
				break;
			case 5:
				data = "ab05010004".getBytes();
				break;
			case 6:
				data = "ab06010007".getBytes();
				break;
			case 7:
				data = "ab07010006".getBytes();
				break;
			}
		}
		if ((bshost != null) && (data != null))
			glCache.bshostlist.sendDate(bshost, BROADCAST_PORT, handler, data);
	}
	
	/**
	 * Pairs with muteMusic, using the same channel numbering, e.g. channl 0 gives "ab00000101";
	 * other values with all false send nothing.
	 */
	public void notmuteMusic(String bshost, BsHandler handler, boolean all, int channl) {
		byte[] data = null;
		if(all){
			
			data = "900f01000e".getBytes();
			
		}else{
			
			switch(channl){
			case 0://通道1
				data = "ab00000101".getBytes();
				break;
			case 1:
				data = "ab01000100".getBytes();
				break;
			case 2:
				data = "ab02000103".getBytes();
				break;
			case 3:
				data = "ab03000102".getBytes();
				break;			
			case 4:
				data = "ab04000105".getBytes();
				break;
			case 5:
			data = "ab05000104".getBytes();
				break;
			case 6:
				data = "ab06000107".getBytes();
				break;
			case 7:
				data = "ab07000106".getBytes();
				break;
			}
		}
		if ((bshost != null) && (data != null))
			glCache.bshostlist.sendDate(bshost, BROADCAST_PORT, handler, data);
	}
	
	/**
	 * Per-channel table for channl 0 to 7, e.g. channl 3 gives "ea03010102"; other values with all
	 * false send nothing.
	 */
	public void setMusicSingle(String bshost, BsHandler handler, boolean all, int channl) {
		byte[] data = null;
		if(all){
			
			data = "900f01000e".getBytes();
			
		}else{
			
			switch(channl){
			case 0://通道1
				data = "ea00010101".getBytes();
				break;
			case 1:
				data = "ea01010100".getBytes();
				break;
			case 2:
				data = "ea02010103".getBytes();
				break;
			case 3:
				data = "ea03010102".getBytes();
				break;			
			case 4:
				data = "ea04010105".getBytes();
				break;
			case 5:
				data = "ea05010104".getBytes();
				break;
			case 6:
				data = "ea06010107".getBytes();
				break;
			case 7:
				data = "ea07010106".getBytes();
				break;
			}
		}
		if ((bshost != null) && (data != null))
			glCache.bshostlist.sendDate(bshost, BROADCAST_PORT, handler, data);
	}
	
	/**
	 * Pairs with setMusicSingle over channl 0 to 7, e.g. channl 3 gives "ea03010003"; other values
	 * with all false send nothing.
	 */
	public void cancleMusicSingle(String bshost, BsHandler handler, boolean all, int channl) {
		byte[] data = null;
		if(all){
			
			data = "900f01000e".getBytes();
			
		}else{
			
			switch(channl){
			case 0://通道1
				data = "ea00010000".getBytes();
				break;
			case 1:
				data = "ea01010001".getBytes();
				break;
			case 2:
				data = "ea02010002".getBytes();
				break;
			case 3:
				data = "ea03010003".getBytes();
				break;			
			case 4:
				data = "ea04010004".getBytes();
				break;
			case 5:
				data = "ea05010005".getBytes();
				break;
			case 6:
				data = "ea06010006".getBytes();
				break;
			case 7:
				data = "ea07010007".getBytes();
				break;
			}
		}
		if ((bshost != null) && (data != null))
			glCache.bshostlist.sendDate(bshost, BROADCAST_PORT, handler, data);
	}
	
	/**
	 * One UDP request and reply per execute call. The first byte array is sent to host on port
	 * 10061, and the reply, or null on any failure, goes to the handler on the main thread. As an
	 * inner class, every task shares the outer object's socket and lock.
	 */
	class AXUdp extends AsyncTask<byte[], Void, byte[]> {
        private BsHandler honeyHandler;
        private String host;

        public AXUdp(String host, BsHandler handler) {
            this.host = host;
            honeyHandler = handler;
        }

        @Override
        protected byte[] doInBackground(byte[]... params) {
        	
        	// The lock is held across both send and receive, so a task waiting on the shared
        	// socket cannot read a reply meant for another task.
        	synchronized(object){
        		byte[] data = null;
				try {
					byte[] recbuf = new byte[DATA_LEN];
	                // Only params[0] is used; calling execute with no arrays throws here and is
	                // caught, so the result is null.
	                byte[] senddata =  params[0];
	                // May resolve a host name; an unknown host throws and gives a null result.
	                InetAddress inetAdd = InetAddress.getByName(host);
	                // Logs host followed by the first byte as a number, e.g. a command starting
	                // with 'a' logs the host then 97; an empty array throws here and is caught.
	                Log.i("host", host+senddata[0]);
	                DatagramPacket dp = new DatagramPacket(senddata, senddata.length,
	                    inetAdd, BROADCAST_PORT);
	                DatagramPacket rdp = new DatagramPacket(recbuf, recbuf.length);
	                // Created on first use; the 6-second timeout is set only here, so it holds for
	                // every later receive on this socket.
	                if(datagramsocket== null){
	                	datagramsocket = new DatagramSocket();
		        		datagramsocket.setSoTimeout(6 * 1000);
	                }
	                // 发送数据
	                datagramsocket.send(dp);
	                // Blocks until one datagram arrives or 6 seconds pass; a timeout throws and is
	                // handled by the catch below.
	                datagramsocket.receive(rdp);
		            // getData hands back the whole 4096-byte buffer, not cut to the reply length;
		            // the buffer is new for each call, so bytes past the reply are zero.
		            data = rdp.getData();
				} catch (Exception e) {
					data = null;
					e.printStackTrace();
					if (datagramsocket != null) {
						datagramsocket.close();
						datagramsocket = null;
					}
				}
    
                return data;
        	}
        }

        @Override
        protected void onPostExecute(byte[] data) {
            // Runs on the main thread; with a null handler the result is discarded, and a null
            // result tells the handler the exchange failed.
            if (honeyHandler != null) {
            	 honeyHandler.onBsReturnData(data);
            }
        }
    }
}
