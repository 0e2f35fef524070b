/*
 * Non-blocking TCP client for one host and port, run on its own thread. run opens a selector and
 * channel, connects, and loops on select while running is true. send stores one pending string
 * under a lock, and the loop writes and clears it when the socket is writable. Each read is
 * decoded and handed to the handler with the host. On end of stream or an exception the loop stops
 * and run closes the selector and channel.
 */
package com.dalbeno.smarthome.itach.core;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalMThread implements Runnable {

	private String host;
	private int port;
	SocketChannel channel = null;
	SocketAddress sa = null;
	private int flag = 0;
	/**
	 * Reads are capped at 4096 bytes each, so a reply may reach the handler split over several
	 * calls.
	 */
	private int BLOCK = 4096;
	private ByteBuffer sendbuffer = ByteBuffer.allocate(BLOCK);
	private ByteBuffer receivebuffer = ByteBuffer.allocate(BLOCK);
	private AtomicInteger count = new AtomicInteger(0);
	/**
	 * Lock shared by send and the read and write handlers, so the pending sendtext is swapped
	 * atomically.
	 */
	private Object object = new Object();
	private String sendtext;
	private Selector selector;
	private Collection<SelectionKey> keys;
	/**
	 * Cleared by gCancle, end of stream or an exception; GlobalHost checks it to decide whether to
	 * start a replacement.
	 */
	boolean running = true;
	private GHandler gHandler;

	GlobalMThread(String host, int port, GHandler gHandler) {
		this.host = host;
		this.port = port;
		this.gHandler = gHandler;
	}

	public void gCancle() {
		this.running = false;
	}

	/**
	 * Only the latest text is held; two calls before the socket turns writable lose the first.
	 */
	public void send(String text) {
		synchronized (object) {
			sendtext = text;
		}
	}

	private void connet() throws Exception {
		selector = Selector.open();
		channel = SocketChannel.open();
		channel.configureBlocking(false);
		channel.connect(new InetSocketAddress(host, port));
		channel.register(selector, SelectionKey.OP_CONNECT);
		keys = selector.keys();
		while (running) {
			int i = selector.select();
			if (i != 0) {
				Set<SelectionKey> keys = selector.selectedKeys();
				for (SelectionKey k : keys) {
					if (k.isConnectable()) {
						// Read and write interest is set only after the connection completes; if
						// finishConnect throws, run catches it and the thread stops.
						if (channel.finishConnect()) {
							k.interestOps(SelectionKey.OP_READ
									| SelectionKey.OP_WRITE);
						}
					}
					if (k.isReadable()) {
						readOperation(k);
					}
					if (k.isWritable()) {
						writeOperation(k);
					}
					// The selector never clears its selected-key set by itself, so the handled key
					// is removed here.
					keys.remove(k);
				}
			}
		}
	}

	@Override
	public void run() {
		try {
			connet();
		} catch (ClosedSelectorException e) {
			running = false;
		} catch (Exception e) {
			running = false;
			e.printStackTrace();
		} finally {
			try {
				if (selector != null) {
					selector.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (channel != null) {
					channel.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void validOperation(SelectionKey k) throws Exception { // 连接需要处理的函数
	}

	private void writeOperation(SelectionKey k) throws Exception {

		synchronized (object) {
			if (sendtext != null) {
				sendbuffer.clear();
				channel = (SocketChannel) k.channel();
				sendbuffer.put(sendtext.getBytes());
				sendbuffer.flip();
				channel.write(sendbuffer);
				System.out.println(host + "客户端向服务器端发送数据--：" + sendtext);
				sendtext = null;
				channel.register(selector, SelectionKey.OP_READ
						| SelectionKey.OP_WRITE);
			}
		}
	}

	private void readOperation(SelectionKey k) throws Exception { // 读取服务器端返回的数据
		synchronized (object) {
			channel = (SocketChannel) k.channel();
			int size = -1;
			receivebuffer.clear();
			try {
				size = channel.read(receivebuffer);
			} catch (Exception e) {
				System.err.println("client read error");
			}
			// A negative count means the peer closed, or that the read threw and size kept its -1;
			// the loop then ends and run closes the channel.
			if (size < 0) {
				running = false;
				return;
			}
			if (size > 0) {
				// Decoded with the default charset; the handler runs on this thread while the lock
				// is held.
				String receiveData = new String(receivebuffer.array(), 0, size);				
				System.out.println(host + "客户端接受服务器端数据--:" + receiveData);
				gHandler.onGReturnData(host, receiveData);
			}
			channel.register(selector, SelectionKey.OP_READ
					| SelectionKey.OP_WRITE);
		}

	}

	/**
	 * 返回遍历选择键对应通道的迭代器
	 */
	public SocketChannelIterator getSocketChannelIter() {
		// keys is set only after connet registers the channel, so calling this earlier throws.
		if (keys == null) {
			throw new IllegalStateException("the key is null");
		}
		return new SocketChannelIterator(keys);
	}

	/**
	 * 这个嵌套类是解析所有的选择器里面的key
	 */
	private static class SocketChannelIterator implements
			Iterator<SocketChannel> {
		private final Iterator<SelectionKey> iterator;

		private SocketChannelIterator(Collection<SelectionKey> keys) {
			this.iterator = keys.iterator();
		}

		@Override
		public boolean hasNext() {
			return iterator.hasNext();
		}

		@Override
		public SocketChannel next() {
			SelectionKey key = iterator.next();
			// Invalid keys yield null instead of being skipped, so callers must check each
			// element.
			return key.isValid() ? (SocketChannel) key.channel() : null;
		}

		@Override
		public void remove() {
			iterator.remove();
		}
	}

}
