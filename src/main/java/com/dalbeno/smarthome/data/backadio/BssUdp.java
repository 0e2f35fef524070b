/*
 * Finds a background-music host on the local network over UDP, then exchanges command and status
 * frames with it. seachHost starts a BroadCastUdp task that broadcasts a search frame on port
 * 10061 until a valid BsHost reply arrives or its counter runs out. An accepted reply becomes
 * bshost and starts a Bslistion task. Bslistion owns the shared datagramsocket: it sends one
 * version query, then passes every datagram it receives to the current BsHandler, and the command
 * methods send their BsProtocol frames through sendUdp on that same socket. Command methods do
 * nothing until bshost is set, and the del* decoders dereference bshost and write the reply data
 * into its channel and music state.
 */
package com.dalbeno.smarthome.data.backadio;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.util.DataStorageUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.Selector;
import java.util.Enumeration;
import java.util.Timer;

public class BssUdp {
    private static BssUdp bsudp = null;//单例对象
    private static Object object = new Object();
    BsProtocol protocol;
    /**
     * Host accepted by the last search. It is null until BroadCastUdp accepts a reply, which is
     * why each command method below checks it first.
     */
    public BsHost bshost;
    /**
     * Loop flag for BroadCastUdp. seachHost sets it to true; the search task clears it when setup
     * fails, when a reply is accepted, or when its counter reaches 30.
     */
    private boolean start = true;
    private boolean amstart = true;
    public final static int BROADCAST_PORT = 10061;
    public static final String US_ASCII = "US-ASCII";
    public static final String ISO_8859_1 = "ISO-8859-1";
    public static final String UTF_8 = "UTF-8";
    public static final String UTF_16BE = "UTF-16BE";
    public static final String UTF_16LE = "UTF-16LE";
    public static final String UTF_16 = "UTF-16";
    public static final String GBK = "GBK";
    private static final int DATA_LEN = 4096;
    DatagramChannel channel = null;
    Selector selector = null;
    SocketAddress sa = null;
    /**
     * Socket of the latest Bslistion run. send, close and the receive loop all use this one outer
     * field, and each new run overwrites it, so the old listener is always closed before a new one
     * starts.
     */
    DatagramSocket datagramsocket;
    private static String LOG_TAG = "BssUdp";
    Bslistion bslistion;
    public static Timer bsstimer;
    public int albumindex = 0;
    BsHandler bshandler;
    /**
     * Private, so the only way to get an instance is getBssUdp.
     */
    private BssUdp(BsHandler handler) {
        bshandler = handler;
    }

    /**
     * Creates the shared instance lazily on the first call. Later calls keep the existing bshost
     * and listener and only replace the handler. That handler is what BroadCastUdp passes to the
     * listener it starts.
     */
    public static BssUdp getBssUdp(BsHandler handler) {
        if (bsudp == null) {
            bsudp = new BssUdp(handler);
        } else {
            bsudp.bshandler = handler;
        }
        return bsudp;
    }

    /**
     * Resets the loop flag and runs the search with AsyncTask.execute. There is no return value:
     * the result shows up only through bshost being set and a new listener running.
     */
    public void seachHost(Context context) {
        start = true;
        System.out.println("init() start");
        BroadCastUdp broadcast = new BroadCastUdp(context);
        broadcast.execute();
    }

    /**
     * Holds the same monitor as sendUdp and the restart block in BroadCastUdp, so only one of them
     * can replace bslistion at a time. The parameter shadows the bshandler field.
     */
    public synchronized void initUpd(BsHandler bshandler) {
        if (bslistion == null) {
            bslistion = new Bslistion(bshandler);
            // executeOnExecutor with the thread pool runs the never-ending receive loop in
            // parallel, so it does not occupy the serial executor that execute() uses for
            // BroadCastUdp.
            bslistion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (!bslistion.isconnet()) {
            bslistion.close();
            bslistion.cancel(true);
            bslistion = null;
            initUpd(bshandler);
        }
    }

    /**
     * Sends nothing unless HoneyTag.isActive is set and a listener exists. The datagram goes to
     * bshost.ip through the listener's socket, whatever the ip argument holds.
     */
    public synchronized void sendUdp(String ip, byte[] data, BsHandler bshan) {
        if (HoneyTag.isActive) {
            if(bslistion != null){
                // The handler is switched before sending, so the reply to this frame and every
                // later datagram go to the most recent caller's handler.
                bslistion.bsshandler = bshan;
                if (bslistion.isconnet()) {
                    bslistion.send(data);
                } else {
                    bslistion.close();
                    bslistion.cancel(true);
                    bslistion = null;
                    // The field was just set to null, so initUpd takes its first branch and
                    // bslistion is a fresh listener when send runs on the next line.
                    initUpd(bshan);
                    bslistion.send(data);
                }
            }
        }
    }

    /**
     * Splits a byte into eight 0/1 values, most significant bit first, filling from index 7 down.
     * For example, 0x05 gives {0,0,0,0,0,1,0,1}, so index 7 holds bit 0.
     */
    public static byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];
        // The shift sign-extends negative bytes, but only the low bit is read on each of the eight
        // passes. So (byte)0x81 still gives 1 at index 0 and at index 7.
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    /**
     * Builds the same bits as an eight-character string, most significant first. For example, 0x05
     * gives "00000101" and (byte)0xA0 gives "10100000".
     */
    public static String byteToBit(byte b) {
        return "" + (int) (byte) ((b >> 7) & 0x1) + (int) (byte) ((b >> 6) & 0x1) + (int) (byte) ((b >> 5) & 0x1) + (int) (byte) ((b >> 4) & 0x1) + (int) (byte) ((b >> 3) & 0x1) + (int) (byte) ((b >> 2) & 0x1) + (int) (byte) ((b >> 1) & 0x1) + (int) (byte) ((b >> 0) & 0x1);
    }

    /**
     * Frame layout: pid, address, length, sub-byte, total minutes, total seconds. The total is
     * stored on the channel at bshost.curChannlId, not on the channlId decoded from the frame.
     * delMusicPlayTime compares against this total.
     */
    public void delMusicTime(byte[] data) {
        int i = 0;
        bshost.pid = data[i++];
        bshost.address = data[i++];
        // Address high nibble becomes clentId and low nibble becomes channlId. For example,
        // (byte)0xA5 gives 10 and 5, because the mask removes the sign extension.
        bshost.clentId = (byte) ((bshost.address >> 4) & 0x0F);
        bshost.channlId = (byte) (bshost.address & 0x0F);
        byte len = data[i++];
        byte clen = data[i++];
        // Only the BsMusic is created here. The BsChannl at curChannlId must already exist, and
        // within this class only delChannl creates it.
        if (bshost.channlist[bshost.curChannlId].bsmusic == null)
            bshost.channlist[bshost.curChannlId].bsmusic = new BsMusic();
        bshost.channlist[bshost.curChannlId].bsmusic.min = data[i++];
        bshost.channlist[bshost.curChannlId].bsmusic.sec = data[i++];
    }

    /**
     * Decodes one entry of a song-name list page. The high nibble of the fourth byte is read as a
     * category, the low nibble becomes the line (0 to 15), and the remaining name bytes are
     * decoded as GBK and added through BsMusic.putBsMusic.
     */
    public void delMusicNameList(byte[] data) {
        int i = 0;
        bshost.pid = data[i++];
        bshost.address = data[i++];
        bshost.clentId = (byte) ((bshost.address >> 4) & 0x0F);
        bshost.channlId = (byte) (bshost.address & 0x0F);
        byte len = data[i++];
        byte clen = data[i++];
        byte caltegery = (byte) ((clen >> 4) & 0x0F);
        byte line = (byte) (clen & 0x0F);
        // len is a signed byte and counts five bytes that are not name bytes, so the name takes
        // len - 5 bytes starting at index 4. For example, len 9 gives a 4-byte name at indices 4
        // to 7. A value of 128 or more reads as negative and is rejected by the first test. The
        // second test rejects a name that would run past the array.
        if (len < 5 || len - 5 > data.length - i) {
            Log.w(LOG_TAG, "invalid music name length: " + len);
            return;
        }
        BsMusic musicname = new BsMusic();
        musicname.line = line;
        byte[] musicmame = new byte[len - 5];
        for (int j = 0; j < len - 5; j++) {
            musicmame[j] = data[i++];
        }
        // If the platform lacks the GBK charset, the entry keeps this placeholder instead of being
        // dropped.
        String name = "***";
        try {
            name = new String(musicmame, GBK);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        musicname.name = name;
        BsMusic.putBsMusic(musicname);
        Log.i(LOG_TAG, "歌名： name" + name);
    }

    /**
     * Same framing and length check as delMusicNameList. Each valid entry becomes a BsAlbum with
     * its line number and GBK name and is added through BsAlbum.putAlbum.
     */
    public void delAlbumList(byte[] data) {
        int i = 0;
        bshost.pid = data[i++];
        bshost.address = data[i++];
        bshost.clentId = (byte) ((bshost.address >> 4) & 0x0F);
        bshost.channlId = (byte) (bshost.address & 0x0F);
        byte len = data[i++];
        byte clen = data[i++];
        byte caltegery = (byte) ((clen >> 4) & 0x0F);
        byte line = (byte) (clen & 0x0F);
        if (len < 5 || len - 5 > data.length - i) {
            Log.w(LOG_TAG, "invalid album name length: " + len);
            return;
        }
        BsAlbum album = new BsAlbum();
        album.line = line;
        byte[] musicmame = new byte[len - 5];
        for (int j = 0; j < len - 5; j++) {
            musicmame[j] = data[i++];
        }
        String name = "***";
        try {
            name = new String(musicmame, GBK);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        album.name = name;
        BsAlbum.putAlbum(album);
        Log.i(LOG_TAG, "目录 name" + name);
    }

    /**
     * Frame layout: pid, address, length, type byte, then len - 5 GBK name bytes. Unlike the list
     * decoders, the name replaces the current song name on the channel at curChannlId instead of
     * adding a list entry.
     */
    public void delMusicName(byte[] data) {
        int i = 0;
        bshost.pid = data[i++];
        Log.i(LOG_TAG, "pid" + bshost.pid);
        bshost.address = data[i++];
        Log.i(LOG_TAG, "host.address" + bshost.address);
        bshost.clentId = (byte) ((bshost.address >> 4) & 0x0F);
        bshost.channlId = (byte) (bshost.address & 0x0F);
        byte len = data[i++];
        byte type = data[i++];
        if (len < 5 || len - 5 > data.length - i) {
            Log.w(LOG_TAG, "invalid music name length: " + len);
            return;
        }
        byte[] musicmame = new byte[len - 5];
        for (int j = 0; j < len - 5; j++) {
            musicmame[j] = data[i++];
            Log.i(LOG_TAG, j + "name" + musicmame[j]);
        }
        String name = "***";
        try {
            name = new String(musicmame, GBK);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        if (bshost.channlist[bshost.curChannlId].bsmusic == null)
            bshost.channlist[bshost.curChannlId].bsmusic = new BsMusic();
        bshost.channlist[bshost.curChannlId].bsmusic.name = name;
        Log.i(LOG_TAG, "bsmusic.name" + bshost.channlist[bshost.curChannlId].bsmusic.name);
    }

    /**
     * This frame has no length byte: format, bit rate and sample rate sit at indices 2, 3 and 4,
     * right after the address. The values are stored raw as single signed bytes.
     */
    public void delMusicInfo(byte[] data) {
        int i = 0;
        bshost.pid = data[i++];
        Log.i(LOG_TAG, "pid" + bshost.pid);
        bshost.address = data[i++];
        bshost.clentId = (byte) ((bshost.address >> 4) & 0x0F);
        bshost.channlId = (byte) (bshost.address & 0x0F);
        Log.i(LOG_TAG, "host.channlId" + bshost.channlId);
        if (bshost.channlist[bshost.curChannlId].bsmusic == null)
            bshost.channlist[bshost.curChannlId].bsmusic = new BsMusic();

        bshost.channlist[bshost.curChannlId].bsmusic.fmt = data[i++];
        bshost.channlist[bshost.curChannlId].bsmusic.bps = data[i++];
        bshost.channlist[bshost.curChannlId].bsmusic.khz = data[i++];
    }

    /**
     * Frame layout: pid, address, length, sub-byte, played minutes, played seconds. Both fields are
     * stored only when the position is below the total that delMusicTime last saved, compared as a
     * whole time. For example, with a total of 3:20 and a position of 1:45, playmin becomes 1 and
     * playsec becomes 45.
     */
    public void delMusicPlayTime(byte[] data) {
        int i = 0;
        bshost.pid = data[i++];
        bshost.address = data[i++];
        bshost.clentId = (byte) ((bshost.address >> 4) & 0x0F);
        bshost.channlId = (byte) (bshost.address & 0x0F);
        byte len = data[i++];
        byte clen = data[i++];
        if (bshost.channlist[bshost.curChannlId].bsmusic == null)
            bshost.channlist[bshost.curChannlId].bsmusic = new BsMusic();
        // The bytes widen to int with their sign, so a byte of 128 or more becomes negative before
        // the total-seconds comparison below.
        int min = data[i++];
        int sec = data[i++];
        BsMusic bsmusic = bshost.channlist[bshost.curChannlId].bsmusic;
        if (min * 60 + sec < bsmusic.min * 60 + bsmusic.sec) {
            bsmusic.playmin = min;
            bsmusic.playsec = sec;
        }
    }

    /**
     * Decodes a zone status frame of at least 13 bytes (indices 0 to 12): a flag byte, volume,
     * packed volume limits, timed open and close times, host clock, and packed source and EQ.
     * Everything is written to the channel at curChannlId, which is created if missing.
     */
    public void delChannl(byte[] data) {
        byte[] state;
        int i = 0;
        bshost.pid = data[i++];
        Log.i(LOG_TAG, "pid" + bshost.pid);
        bshost.address = data[i++];
        Log.i(LOG_TAG, "host.address" + bshost.address);
        bshost.clentId = (byte) ((bshost.address >> 4) & 0x0F);
        bshost.channlId = (byte) (bshost.address & 0x0F);
        byte len = data[i++];
        // Because getBooleanArray fills from the low bit upward at index 7, bit 0 maps to offon,
        // bit 1 to play, and so on up to bit 7 for lock. For example, a flag byte of 0x03 sets
        // offon and play and clears the rest.
        state = getBooleanArray(data[i++]);

        if (bshost.channlist[bshost.curChannlId] == null)
            bshost.channlist[bshost.curChannlId] = new BsChannl();
        bshost.channlist[bshost.curChannlId].offon = state[7];
        bshost.channlist[bshost.curChannlId].play = state[6];
        bshost.channlist[bshost.curChannlId].mute = state[5];
        bshost.channlist[bshost.curChannlId].single = state[4];

        bshost.channlist[bshost.curChannlId].usb = state[3];
        bshost.channlist[bshost.curChannlId].phonemute = state[2];
        bshost.channlist[bshost.curChannlId].phonecome = state[1];
        bshost.channlist[bshost.curChannlId].lock = state[0];
        bshost.channlist[bshost.curChannlId].voice = data[i++];
        byte vul = data[i++];
        // Packed limits: the low nibble is the minimum volume and the high nibble the maximum. For
        // example, 0x3A gives lowVulme 10 and highVulme 3.
        bshost.channlist[bshost.curChannlId].lowVulme = (vul & 0x0f);
        bshost.channlist[bshost.curChannlId].highVulme = ((vul >> 4) & 0x0f);

        bshost.channlist[bshost.curChannlId].openhour = data[i++];
        bshost.channlist[bshost.curChannlId].openmin = data[i++];
        bshost.channlist[bshost.curChannlId].closehour = data[i++];
        bshost.channlist[bshost.curChannlId].clostmin = data[i++];

        bshost.channlist[bshost.curChannlId].hosttimehour = data[i++];
        bshost.channlist[bshost.curChannlId].hosttimemin = data[i++];

        byte srceq = data[i++];
        // Same packing: the low nibble is the source and the high nibble the EQ. For example, 0x21
        // gives src 1 and eq 2.
        bshost.channlist[bshost.curChannlId].src = (srceq & 0x0f);
        bshost.channlist[bshost.curChannlId].eq = ((srceq >> 4) & 0x0f);
    }

    /**
     * Reads only the version byte at index 3, after pid, address and length.
     */
    public void delVersion(byte[] data) {
        int i = 0;
        bshost.pid = data[i++];
        bshost.address = data[i++];
        bshost.clentId = (byte) ((bshost.address >> 4) & 0x0F);
        bshost.channlId = (byte) (bshost.address & 0x0F);
        byte len = data[i++];
        bshost.version = data[i++];
    }

    private String getMultiIp(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wm.isWifiEnabled()) {
            wm.setWifiEnabled(true);
        }
        WifiInfo wi = wm.getConnectionInfo();
        int ipAdd = wi.getIpAddress();
        String ip = intToIp(ipAdd);
        return ip;
    }

    private String intToIp(int i) {
        String ss = (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + '.' + 255;
        return ss;
    }


    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return "127.0.0.1";
    }

    /**
     * One search run: broadcast a search frame, wait for any datagram, and check whether it
     * describes a host. It repeats every 1.5 s until a host is accepted, setup fails, or the
     * counter stops it.
     */
    class BroadCastUdp extends AsyncTask<Void, Void, Void> {
        private String localip;
        private DatagramSocket udpSocket;
        /**
         * inBuff receives replies. outPacket is first built over it, but setData then points
         * outPacket at the 3-byte search frame, so sending never overwrites received data.
         */
        byte[] inBuff = new byte[4096];
        private DatagramPacket inPacket = new DatagramPacket(inBuff, inBuff.length);
        Context context;

        @Override
        protected Void doInBackground(Void... arg0) {
            run();
            return null;
        }

        public BroadCastUdp(Context c) {
            context = c;
        }

        public void run() {
            // The Wi-Fi broadcast address is only logged. The interface address is what is kept,
            // and it is used to drop the socket's own broadcasts.
            String ip = getMultiIp(context);
            String ip1 = getLocalIpAddress();
            Log.i("bssudp", "========================ip" + ip);
            Log.i("bssudp", "===========================ip1:" + ip1);
            localip = ip1;
            DatagramPacket outPacket = null;

            try {
                // The socket is bound to the same port the search goes to, so the broadcast can
                // come back to this socket. That is why the loop filters by source address.
                udpSocket = new DatagramSocket(BROADCAST_PORT);
                outPacket = new DatagramPacket(inBuff, inBuff.length);
                byte[] data = new byte[3];
                BsProtocol.netSearchHost(data);
                outPacket.setData(data);
                outPacket.setLength(data.length);
                outPacket.setPort(BROADCAST_PORT);
                // The address comes from the "bmsearchip" setting (prefs config). Its default, the
                // limited broadcast address, reaches only the local network segment, so only hosts
                // on the same LAN answer.
                InetAddress broadcastAddr = InetAddress.getByName(DataStorageUtils.getString(context, "config", "bmsearchip", "255.255.255.255"));
                outPacket.setAddress(broadcastAddr);

            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString());
                start = false;
            }
            int count = 0;
            while (start) {
                try {

                    udpSocket.send(outPacket);
                    // No receive timeout is set, so each pass waits for some datagram. A quiet
                    // network keeps the task blocked here and the counter does not advance.
                    udpSocket.receive(inPacket);
                    String inip = inPacket.getAddress().getHostAddress();
                    // skip packets sent from this device
                    if (!inip.equals(localip)) {
                        byte[] resbs = inPacket.getData();
                        BsHost found = BsHost.getBsHost(resbs);
                        // A reply is accepted only if BsHost.getBsHost parses it, its pid equals
                        // -17, and its machineType is nonzero. Anything else is ignored and the
                        // search continues.
                        if (found != null && found.pid == -17 && found.machineType != 0) {
                            found.ip = inPacket.getAddress().getHostAddress();
                            bshost = found;
                            start = false;
                            // Locks the same monitor as initUpd and sendUdp. Replacing the
                            // listener here cannot interleave with a command send that is
                            // restarting it.
                            synchronized (BssUdp.this) {
                                if (bslistion != null) {
                                    bslistion.close();
                                    bslistion.cancel(true);
                                    bslistion = null;
                                }

                                bslistion = new Bslistion(bshandler);
                                bslistion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                    // The check runs before the increment, so the loop ends after the pass on
                    // which count is 30, which is the 31st completed pass. A pass that throws
                    // skips the increment and does not count.
                    if (count == 30) {
                        start = false;
                    }
                    count++;
                    Thread.sleep(1500);
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.toString());
                }
            }
            if (udpSocket != null) {
                udpSocket.close();
            }
        }
    }

    /**
     * Long-lived receive task tied to bshost.ip. It opens datagramsocket on an ephemeral port,
     * sends one version query, and then forwards every datagram to bsshandler until close is
     * called.
     */
    public class Bslistion extends AsyncTask<Void, Void, Void> {
        /**
         * Stays true until close is called or socket creation fails. sendUdp and initUpd read it
         * through isconnet to decide whether to rebuild the listener.
         */
        boolean running = true;
        BsHandler bsshandler;

        private static final int DATA_LEN = 4096;

        Bslistion(BsHandler bshandler) {
            bsshandler = bshandler;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            run();
            return null;
        }

        /**
         * Reports only the running flag. It does not check whether the host is reachable.
         */
        public boolean isconnet() {
            return running;
        }

        /**
         * Clears the flag and closes the socket, so a receive in progress returns and the loop ends.
         */
        public void close() {
            running = false;
            if (datagramsocket != null) {
                datagramsocket.close();
            }
        }

        /**
         * Resolves bshost.ip on each call and sends from the listener's own socket, so the host's
         * reply comes back into the receive loop. A SocketException, including a send on a socket
         * already closed, is dropped without logging.
         */
        public void send(byte[] data) {
            try {
                InetAddress inetAdd;
                inetAdd = InetAddress.getByName(bshost.ip);
                if (data != null) {
                    System.out.println("客户端向服务器端发送数据--：" + new String(data, US_ASCII));
                    DatagramPacket packet = new DatagramPacket(data, data.length, inetAdd, BROADCAST_PORT);
                    datagramsocket.send(packet);
                }
            } catch (SocketException e) {
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the thread pool. It exits early with running false if the socket cannot be
         * opened, which makes the next sendUdp or initUpd rebuild the listener.
         */
        public void run() {
            InetAddress inetAdd;

            DatagramPacket packet;
            try {
                datagramsocket = new DatagramSocket();
            } catch (SocketException e1) {
                e1.printStackTrace();
                running = false;
                return;
            }
            // The version query goes out only once: data is set to null after the first send, and
            // later passes only receive.
            byte[] data = new byte[5];
            BsProtocol.netQueryVersion(data, bshost.getChannlAddress());
            while (running) {
                try {
                    inetAdd = InetAddress.getByName(bshost.ip);
                    if (data != null) {
                        packet = new DatagramPacket(data, data.length, inetAdd, BROADCAST_PORT);
                        datagramsocket.send(packet);
                        System.out.println("客户端向服务器端发送数据--：" + data);
                        data = null;
                    }

                    byte[] inBuff = new byte[DATA_LEN];

                    DatagramPacket inPacket = new DatagramPacket(inBuff, inBuff.length);
                    // Blocks until a datagram arrives. close() closes the socket, which makes this
                    // throw and lets the loop see running false.
                    datagramsocket.receive(inPacket);
                    String receiveData = new String(inPacket.getData(), 0, inPacket.getLength());
                    String from = inPacket.getAddress().getHostAddress();

                    System.out.println("接受到背景音乐信息：" + receiveData);

                    // The handler gets the whole 4096-byte array, not the received length, and any
                    // bytes past the datagram are zero. A new buffer is allocated for each packet,
                    // so the handler may keep the array.
                    bsshandler.onBsReturnData(inPacket.getData());

                } catch (ClosedSelectorException e) {
                    // 当前的session is close
                    running = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                try {
                    // Spaces successive receives 500 ms apart. Datagrams that arrive in the
                    // meantime wait in the socket buffer.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 检查路由。
    public void netCheckRoute(String ip, BsHandler bshandler) {
        // Builds the only 3-byte command frame here. All the other commands build 5-byte frames.
        if (bshost != null) {
            byte[] data = new byte[3];
            BsProtocol.netCheckRoute(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 查询版本。
    public void netQueryVersion(String ip, BsHandler bshandler) {
        // Every command method below follows the same pattern: nothing is sent before a host has
        // been accepted, the frame is addressed to bshost.getChannlAddress(), and sendUdp delivers
        // it to bshost.ip. The reply arrives later through bshandler.onBsReturnData.
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.netQueryVersion(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 分区开启。
    public void openHost(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.openHost(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 分区关闭。
    public void closeHost(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.closeHost(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 获取时间。
    public void getHostTime(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.getHostTime(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 设置时间
    public void setHostTime(String ip, BsHandler bshandler, byte hour, byte min) {
        if (bshost != null) {
            byte[] data = new byte[5];
            // The hour and minute are passed to BsProtocol as given; no range check is done here.
            BsProtocol.setHostTime(data, bshost.getChannlAddress(), hour, min);
            sendUdp(ip, data, bshandler);
        }
    }

    // 降低背景音乐的下限（最小音量）。
    public void setLowVolumeSub(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.setLowVolumeSub(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 增加背景音乐的下限（最小音量）。
    public void setLowVolumeAdd(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.setLowVolumeAdd(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 查询背景音乐的下限（最小音量）。
    public void getLowVolume(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.getLowVolume(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 降低背景音乐的上限（最大音量）。
    public void setHighVolumeSub(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.setHighVolumeSub(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 增加背景音乐的上限（最大音量）。
    public void setHighVolumeAdd(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.setHighVolumeAdd(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 查询背景音乐的上限（最大音量）。
    public void getHighVolume(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.getHighVolume(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 设置背景音乐的下限（最小音量）。
    public void setLowVolume(String ip, BsHandler bshandler, byte vul) {
        if (bshost != null) {
            byte[] data = new byte[5];
            // The vul byte is passed through unchanged; clamping, if any, is up to BsProtocol or
            // the host.
            BsProtocol.setLowVolume(data, bshost.getChannlAddress(), vul);
            sendUdp(ip, data, bshandler);
        }
    }

    // 设置背景音乐的上限（最大音量）。
    public void setHighVolume(String ip, BsHandler bshandler, byte vul) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.setHighVolume(data, bshost.getChannlAddress(), vul);
            sendUdp(ip, data, bshandler);
        }
    }

    // 增加背景音乐的音量（梯度变化）
    public void setVolumeAdd(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.setVolumeAdd(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 降低背景音乐的音量（梯度变化）
    public void setVolumeSub(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.setVolumeSub(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 设置背景音乐的音量
    public void setVolume(String ip, BsHandler bshandler, byte vul) {
        if (bshost != null) {
            byte[] data = new byte[5];
            // Sets an absolute volume, unlike setVolumeAdd and setVolumeSub, which each send one
            // step.
            BsProtocol.setVolume(data, bshost.getChannlAddress(), vul);
            sendUdp(ip, data, bshandler);
        }
    }

    // 选曲。
    public void startSelectMusic(String ip, BsHandler bshandler) {
        if (bshost != null) {
            Log.i(LOG_TAG, "===============发送选曲");
            byte[] data = new byte[5];
            BsProtocol.startSelectMusic(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 选曲上翻页。
    public void startSelectMusicUP(String ip, BsHandler bshandler) {
        if (bshost != null) {
            Log.i(LOG_TAG, "===============选曲上翻页");
            byte[] data = new byte[5];
            BsProtocol.startSelectMusicUP(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 选曲下翻页。
    public void startSelectMusicDown(String ip, BsHandler bshandler) {
        if (bshost != null) {
            Log.i(LOG_TAG, "===============发送选曲下翻页");
            byte[] data = new byte[5];
            BsProtocol.startSelectMusicDown(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 退出选曲。
    public void escSelectMusic(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.escSelectMusic(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 选择歌曲目录
    public void selectMusicList(String ip, BsHandler bshandler, byte list) {
        if (bshost != null) {
            Log.i(LOG_TAG, "===============发送选择歌曲目录" + list);
            byte[] data = new byte[5];
            // list is logged and passed to BsProtocol as the directory selector without any
            // checks.
            BsProtocol.selectMusicList(data, bshost.getChannlAddress(), list);
            sendUdp(ip, data, bshandler);
        }
    }

    // 上翻歌名目录
    public void musicNameListUP(String ip, BsHandler bshandler) {
        if (bshost != null) {
            Log.i(LOG_TAG, "===============发送上翻歌名目录");
            byte[] data = new byte[5];
            BsProtocol.musicNameListUP(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 下翻歌名目录
    public void musicNameListDown(String ip, BsHandler bshandler) {
        if (bshost != null) {
            Log.i(LOG_TAG, "===============发送下翻歌名目录");
            byte[] data = new byte[5];
            BsProtocol.musicNameListDown(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 退出选择歌曲目录。
    public void backSelectMusicList(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.backSelectMusicList(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 选择歌曲。
    public void selectMusic(String ip, BsHandler bshandler, byte line) {
        if (bshost != null) {
            byte[] data = new byte[5];
            // line is passed as given. Entries parsed by delMusicNameList carry a 4-bit line, so
            // values from 0 to 15 match those entries.
            BsProtocol.selectMusic(data, bshost.getChannlAddress(), line);
            sendUdp(ip, data, bshandler);
        }
    }

    // 切换上一首歌曲。
    public void upMusic(String ip, BsHandler bshandler, byte line) {
        if (bshost != null) {
            byte[] data = new byte[5];
            // The line argument travels with the previous-track command as well, so the caller
            // must supply it, just as for selectMusic.
            BsProtocol.upMusic(data, bshost.getChannlAddress(), line);
            sendUdp(ip, data, bshandler);
        }
    }

    // 切换下一首歌曲。
    public void downMusic(String ip, BsHandler bshandler, byte line) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.downMusic(data, bshost.getChannlAddress(), line);
            sendUdp(ip, data, bshandler);
        }
    }

    // 播放。
    public void playMusic(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.playMusic(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 暂停。
    public void puasedMusic(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.puasedMusic(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 静音
    public void muteMusic(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.muteMusic(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 静音取消
    public void notmuteMusic(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.notmuteMusic(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 设置音源。
    public void setMusicSrc(String ip, BsHandler bshandler, byte src) {
        if (bshost != null) {
            byte[] data = new byte[5];
            // src is passed as a whole byte, while delChannl reads the source back as only a 4-bit
            // nibble.
            BsProtocol.setMusicSrc(data, bshost.getChannlAddress(), src);
            sendUdp(ip, data, bshandler);
        }
    }

    // 设置音效。
    public void setMusicEQ(String ip, BsHandler bshandler, byte eq) {
        if (bshost != null) {
            byte[] data = new byte[5];
            // eq is passed as a whole byte, while delChannl reads the EQ back from the high nibble
            // of the packed byte.
            BsProtocol.setMusicEQ(data, bshost.getChannlAddress(), eq);
            sendUdp(ip, data, bshandler);
        }
    }

    // 音乐单曲播放
    public void setMusicSingle(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.setMusicSingle(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 音乐单曲播放取消
    public void cancleMusicSingle(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.cancleMusicSingle(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 专辑更换
    public void albumMusicPlayUP(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.albumMusicPlayUP(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 专辑更换
    public void albumMusicPlayDown(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.albumMusicPlayDown(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 定时分区开启。
    public void setOpenHostTime(String ip, BsHandler bshandler, byte hour, byte min) {
        if (bshost != null) {
            byte[] data = new byte[5];
            // Sets the timed open time. getOpenHostTime requests it back, and delChannl stores it
            // as openhour and openmin.
            BsProtocol.setOpenHostTime(data, bshost.getChannlAddress(), hour, min);
            sendUdp(ip, data, bshandler);
        }
    }

    // 获取开启设置时间
    public void getOpenHostTime(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.getOpenHostTime(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 定时分区关闭。
    public void setCloseHostTime(String ip, BsHandler bshandler, byte hour, byte min) {
        if (bshost != null) {
            byte[] data = new byte[5];
            // Sets the timed close time. delChannl stores the value the host reports as closehour
            // and clostmin.
            BsProtocol.setCloseHostTime(data, bshost.getChannlAddress(), hour, min);
            sendUdp(ip, data, bshandler);
        }
    }

    // 获取关闭设置时间
    public void getCloseHostTime(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.getCloseHostTime(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 查询收音机。
    public void getFM(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.getFM(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 设置收音机。
    public void setFM(String ip, BsHandler bshandler, byte d1, byte d2) {
        if (bshost != null) {
            byte[] data = new byte[5];
            // d1 and d2 are forwarded as two separate bytes; how they combine into a frequency is
            // decided in BsProtocol.
            BsProtocol.setFM(data, bshost.getChannlAddress(), d1, d2);
            sendUdp(ip, data, bshandler);
        }
    }

    // 开启所有分区。
    public void setAllOpen(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.setAllOpen(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 关闭所有分区。
    public void setAllClose(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.setAllClose(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 设置所有分区音效。
    public void setAllSrc(String ip, BsHandler bshandler, byte eq) {
        if (bshost != null) {
            byte[] data = new byte[5];
            // Despite the method name, the frame is built with BsProtocol.setAllEQ from the eq
            // argument.
            BsProtocol.setAllEQ(data, bshost.getChannlAddress(), eq);
            sendUdp(ip, data, bshandler);
        }
    }

    // 发送状态请求
    public void getChannlInfo(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            // Requests the zone status; delChannl decodes this kind of frame into the channel at
            // curChannlId.
            BsProtocol.getChannlInfo(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 歌名信息
    public void getMusicNameInfo(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.getMusicNameInfo(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 歌曲信息
    public void getMusicInfo(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.getMusicInfo(data, bshost.getChannlAddress());
            // Requests the song format data; delMusicInfo decodes this kind of frame from indices
            // 2 to 4.
            sendUdp(ip, data, bshandler);
        }
    }

    // 歌曲时间
    public void getMusicTimeInfo(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.getMusicTimeInfo(data, bshost.getChannlAddress());
            sendUdp(ip, data, bshandler);
        }
    }

    // 歌曲播放时间
    public void getMusicPlayTimeInfo(String ip, BsHandler bshandler) {
        if (bshost != null) {
            byte[] data = new byte[5];
            BsProtocol.getMusicPlayTimeInfo(data, bshost.getChannlAddress());
            // Requests the play position; delMusicPlayTime stores it only while it is below the
            // total saved by delMusicTime.
            sendUdp(ip, data, bshandler);
        }
    }
}
