package com.dalbeno.smarthome.data.backadio;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalbeno.smarthome.data.HoneyHost;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs on its own thread and owns one non-blocking UDP channel to host:port. Other threads hand it
 * bytes through send, and run writes them on the next writable event. Each received datagram is
 * passed to bshandler. The loop keeps going until running is cleared.
 */
public class BsMThread implements Runnable {
	// 信道选择器  
	private Selector selector;
	/**
	 * A single pending message, guarded by object. Calling send again before the loop writes
	 * replaces the earlier bytes.
	 */
	private byte[] sendbytes;
	// 与Selector一起使用的通道的标记  
	private Collection<SelectionKey> keys;
	private int flag = 0;
	// 缓存区大小
	private int BLOCK = 4096;
	// 发送数据缓存区  
	private ByteBuffer sendbuffer = ByteBuffer.allocate(BLOCK);
	// 接受数据缓存区  
	private ByteBuffer receivebuffer = ByteBuffer.allocate(BLOCK);
	private AtomicInteger count = new AtomicInteger(0);

	private Object object = new Object();
	
	private BsHandler bshandler;

	/**
	 * Cleared by gCancle or by a failed setup. BsHostList checks it to decide whether to start a
	 * replacement thread.
	 */
	boolean running = true;
	private String host;
	private int port;
	
	BsMThread(String host,int port,BsHandler bshandler){
		this.host=host;
		this.port=port;
		this.bshandler=bshandler;
	}
	private String getIp(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// 判断wifi是否开启
		if (!wm.isWifiEnabled()) {
			wm.setWifiEnabled(true);
		}
		WifiInfo wi = wm.getConnectionInfo();
		int ipAdd = wi.getIpAddress();
		String ip = intToIp(ipAdd);
		return ip;

	}

	/**
	 * The lowest byte comes first, so 0x0100A8C0 becomes 192.168.0.1.
	 */
	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);

	}
	public static String getLocalIpAddress() {  
	    try {  
	        for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {  
	            NetworkInterface intf = (NetworkInterface) en.nextElement();  
	            for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {  
	                InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();  
	                if (!inetAddress.isLoopbackAddress()) {  
	                    return inetAddress.getHostAddress().toString();  
	                }  
	            }  
	        }  
	    } catch (SocketException ex) {  
	    }  
	    return "127.0.0.1";  
	} 
	public void gCancle()
	{
		running=false;
	}
	/**
	 * Only stores the bytes; the write itself happens inside run.
	 */
	public void send(byte[] byt) {
		synchronized (object) {
			sendbytes = byt;
		}

	}
	DatagramChannel channel = null;
	SocketAddress sa = null;
	@Override
	public void run() {
		try {
			channel = DatagramChannel.open();
			channel.configureBlocking(false);
			sa = new InetSocketAddress(host, port);       
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			// 打开信道选择器  
			selector = Selector.open();
			// 给channel注册选择器（channel要设置为非阻塞模式）  
			channel.register(selector, SelectionKey.OP_READ);
			// Connecting the datagram channel fixes its peer, which lets the plain read and write
			// calls below be used.
			channel.connect(sa);
			// 数据可能在线程启动后才设置，届时由写事件发送
			synchronized (object) {
			// Bytes given to send before the thread started are written right away here.
			if (sendbytes != null) {
				sendbuffer.clear();
				sendbuffer.put(sendbytes);
				sendbuffer.flip();
				channel.write(sendbuffer);
				sendbytes = null;
			}
			}
			// Registering again with the same selector replaces the interest set, adding write
			// interest to read.
			channel.register(selector, SelectionKey.OP_READ|SelectionKey.OP_WRITE);
		} catch (Exception e) {
			e.printStackTrace();
			running = false;
			return;
		}
		int col = 0;
		while (running) {
			try {
				// 连续循环
				if (HoneyHost.isLock) {
					col = col + 1;
					if (col < 1000) {
						Thread.sleep(50);
						continue;
					}
					col=0;
					
				} else {
					col = 0;
				}
				
				// 信道选择器选择一组建是哟否已经准备就绪的通道。此方法执行处于阻塞模式的选择操作。	
				int eventsCount = selector.select();
				
				// eventsCount == 0这种情况，只有在selector.wakeup()方法被调用之后才会出现 
				if (eventsCount > 0) {
					// 通道可用
					Set<SelectionKey> selectedKeys = selector.selectedKeys();
					Iterator<SelectionKey> iterator = selectedKeys.iterator();
					while (iterator.hasNext()) {
						SelectionKey sk = (SelectionKey) iterator.next();
						// Removing the key keeps it from being handled again on the next select.
						iterator.remove();
						
						if (sk.isReadable()) {
							// 有数据要读
							channel = (DatagramChannel) sk.channel();
							receivebuffer.clear(); // 接受数据
							int count = channel.read(receivebuffer); // 把channel读到buff里面
							// The handler gets the whole 4096-byte backing array, not only count
							// bytes, and stale bytes from earlier reads may follow the new data.
							if(count>0){
									if(bshandler!=null)
									{
										bshandler.onBsReturnData(receivebuffer.array());
									}
									String result = new String(receivebuffer.array(), 0, count);
									System.out.println("客户端接受服务器端数据--:" + result);
							}
							
							// 注意，再次向selector注册channel，否则下次循环就不会监听该通道上的OP_READ事件了  
							channel.register(selector, SelectionKey.OP_READ|SelectionKey.OP_WRITE);
						} else if (sk.isWritable()) {
							// 有数据要写

							synchronized (object) {
							// Nothing pending: the key keeps its read and write interest
							// unchanged.
							if (sendbytes == null) {
								continue;
							} else {
								sendbuffer.clear();
								channel = (DatagramChannel) sk.channel();
								sendbuffer.put(sendbytes);
								sendbuffer.flip();
								int count = channel.write(sendbuffer);
								System.out.println("客户端向服务器端发送数据--："+sendbytes);
								sendbytes = null;
							}
							}
							// 注意，再次向selector注册channel，否则下次循环就不会监听该通道上的OP_READ事件了  
							channel.register(selector, SelectionKey.OP_READ|SelectionKey.OP_WRITE);
						}
					}
				}
				// A connected datagram channel is nearly always writable, so select returns
				// quickly; this sleep paces the loop.
				Thread.sleep(50);
			} catch (Exception e) {
				// Errors are only printed, and the loop keeps running.
				e.printStackTrace();
			}
		}
		try {
			selector.close();
			channel.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void validOperation(SelectionKey key) throws Exception {
	}

	/**
	 * Throws IllegalStateException when keys is null.
	 */
	public SocketChannelIterator getSocketChannelIter() {
		if (keys != null) {
			return new SocketChannelIterator(keys);
		} else {
			throw new IllegalStateException("the key is null");
		}
	}

	private static class SocketChannelIterator implements
			Iterator<SocketChannel> {

		private final Iterator<SelectionKey> iterator;

		private SocketChannelIterator(Collection<SelectionKey> keys) {
			iterator = keys.iterator();
		}

		@Override
		public boolean hasNext() {
			return iterator.hasNext();
		}

		@Override
		public SocketChannel next() {
			SelectionKey key = iterator.next();
			// Invalid keys yield null instead of being skipped, so callers must check each result.
			if (key.isValid()) {
				return (SocketChannel) key.channel();
			} else {
				return null;
			}
		}

		@Override
		public void remove() {
			iterator.remove();
		}
	}
}
