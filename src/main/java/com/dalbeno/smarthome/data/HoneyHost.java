/*
 * Represents one home-automation controller, reached at an address with a web port and a UDP port,
 * and keeps a static registry of controllers plus the widget and area lists used across the app.
 * Hosts are saved to and loaded from the "config" shared preferences as a JSON array, and held in
 * memory under a key made of the address followed by the UDP port. Device configuration is fetched
 * as XML from the controller's getsysconf.cgi by an HTTP POST carrying the name and an MD5 of the
 * password. Control commands are text lines made of the token, "$", comma-separated fields and a
 * newline; the string-returning builders make them and their handler overloads pass them to
 * sendUdp. sendUdp fills a one-slot outbox that a background UDPClient task drains over a
 * non-blocking DatagramChannel; the task logs in with a verify command first and stores the token
 * the controller returns.
 */
package com.dalbeno.smarthome.data;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.dalbeno.smarthome.main.MainActivityGroup;
import com.dalbeno.smarthome.util.DataStorageUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Implements HoneyHostHandler with an empty onReturnData, so an instance passed as a handler
 * ignores replies.
 */
public class HoneyHost implements HoneyHostHandler {

	private static final Charset charset = Charset.forName("UTF-8");
	/**
	 * Every UDP command ends with this newline, and a reply is parsed only when it also ends with
	 * one.
	 */
	private static String ucEnd = "\n";
	/**
	 * Every command body starts with this marker, placed right after the verify token; the str*
	 * builders leave out the token and begin with it.
	 */
	private static String ucStart = "$";
	/**
	 * Set by init and used by the builders that start the LogService intent, so those builders
	 * need init to have run first.
	 */
	private static Context mContext;
	private static Object object = new Object();

	/**
	 * Cached subset of widgetList that holds only the widgets of type 0; setWidgets rebuilds it,
	 * and getAreaList builds it lazily.
	 */
	private static ArrayList<HoneyWidget> areaList;
	private static ArrayList<HoneyWidget> widgetList;
	private static Hashtable<String, HoneyHost> hostList;

	/**
	 * Only stored and returned by the accessors; UDP traffic goes through the DatagramChannel
	 * field instead.
	 */
	private DatagramSocket datagramsocket;

	private String username = "admin";
	private String password = "admin";
	/**
	 * Session token from the controller's verify reply and prefixed to every command, so while it
	 * is empty, commands go out with no token.
	 */
	private String verifyToken = "";
	/**
	 * Sent as the version form field by parseHoneyData.
	 */
	private String version = "0";
	private int udpPort = 9899;
	private int webPort = 80;
	private String host = "192.168.1.40";
	private int sizeChartType = 0;
	private String sizeChart = "";
	private String systeminfo;
	/**
	 * One-slot outbox shared by the sending thread and the UDP task, read and written only through
	 * the synchronized setSendtext and takeSendtext.
	 */
	private String sendtext;

	private Handler mHandler;

	/**
	 * Leaves username and password at their admin defaults and the token empty.
	 */
	public HoneyHost(String host, int wPort, int uPort) {
		this.webPort = wPort;
		this.udpPort = uPort;
		this.host = host;
	}

	/**
	 * A null credential keeps the admin default; an empty string is stored as given.
	 */
	public HoneyHost(String username, String password, String host, int wPort,
			int uPort) {
		if (username != null)
			this.username = username;
		if (password != null)
			this.password = password;
		this.webPort = wPort;
		this.udpPort = uPort;
		this.host = host;
	}

	/**
	 * Shows a success toast and returns true only for state 0; any other value shows a
	 * command-sent toast and returns false.
	 */
	public static boolean optState(Context context, int state) {
		boolean mark = false;
		switch (state) {
		case 0:
			Toast.makeText(context, "设备操作成功", Toast.LENGTH_SHORT).show();
			mark = true;
			break;
		default:
			Toast.makeText(context, "命令已发送", Toast.LENGTH_SHORT).show();
			break;
		}
		return mark;
	}
	
	
	/**
	 * True while the keyguard restricts input, as on a locked screen.
	 */
	public static final boolean isScreenLocked(Context c) {
		android.app.KeyguardManager mKeyguardManager = (KeyguardManager) c
				.getSystemService(Context.KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * Builds the area list on first use from the type-0 widgets, in widgetList order, and returns
	 * null when neither list is set; once built it is not rebuilt here, so later widget changes
	 * reach it only through setWidgets.
	 */
	public static ArrayList<HoneyWidget> getAreaList() {
		HoneyWidget widget;
		if (areaList == null && widgetList != null) {
			areaList = new ArrayList<HoneyWidget>();
			for (int i = 0; i < widgetList.size(); i++) {
				widget = widgetList.get(i);
				switch (widget.getType()) {
				case 0:
					areaList.add(widget);
					break;

				default:
					break;
				}
			}
		}
		return areaList;
	}

	/**
	 * A null or empty list leaves the current areas in place.
	 */
	public static void setAreaList(ArrayList<HoneyWidget> areaList) {
		if (areaList != null && areaList.size() > 0)
			HoneyHost.areaList = areaList;
	}

	/**
	 * A null or empty list is ignored; otherwise both lists are replaced and the areas are
	 * recomputed as the type-0 widgets, which discards any list set through setAreaList.
	 */
	public static void setWidgets(ArrayList<HoneyWidget> widgets) {
		HoneyWidget widget;
		if (widgets == null || widgets.size() <= 0)
			return;
		widgetList = widgets;
		areaList = new ArrayList<HoneyWidget>();
		for (int i = 0; i < widgetList.size(); i++) {
			widget = widgetList.get(i);
			switch (widget.getType()) {
			case 0:
				areaList.add(widget);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Falls back to init with the stored context when no widgets have been set.
	 */
	public static ArrayList<HoneyWidget> getWidgets() {
		if (widgetList == null)
			init(mContext);
		return widgetList;
	}

	/**
	 * Also stores the context for later intents and builds a new host registry.
	 */
	public static void init(Context context) {
		mContext = context;
		String[] fields = { "allenergy", "lightenergy", "acenergy",
				"musicenergy", "curtainenergy", "relayenergy", "safeenergy",
				"ufhenergy" };
		// Reads the eight energy settings in field order, with "0" as the default, so values[0] to
		// values[7] match the assignments below; a stored value that is not an integer throws
		// NumberFormatException out of init before any host is loaded.
		String[] values = DataStorageUtils.getStrings(context, "config", fields,
				"0");
		int temp = Integer.parseInt(values[0]);
		HoneyTag.allenergy = temp;
		// Each value after allenergy goes both to HoneyTag and to the matching MainActivityGroup
		// field.
		temp = Integer.parseInt(values[1]);
		HoneyTag.lightenergy = temp;
		MainActivityGroup.mNengHao_DengGuang = temp;
		temp = Integer.parseInt(values[2]);
		HoneyTag.acenergy = temp;
		MainActivityGroup.mNengHao_KongTiao = temp;
		temp = Integer.parseInt(values[3]);
		HoneyTag.musicenergy = temp;
		MainActivityGroup.mNengHao_YingYin = temp;
		temp = Integer.parseInt(values[4]);
		HoneyTag.curtainenergy = temp;
		MainActivityGroup.mNengHao_ChuangLian = temp;
		temp = Integer.parseInt(values[5]);
		HoneyTag.relayenergy = temp;
		MainActivityGroup.mNengHao_KaiGuan = temp;
		temp = Integer.parseInt(values[6]);
		HoneyTag.safeenergy = temp;
		MainActivityGroup.mNengHao_AnFang = temp;
		temp = Integer.parseInt(values[7]);
		HoneyTag.ufhenergy = temp;
		MainActivityGroup.mNengHao_DiNuan = temp;

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"config", Context.MODE_PRIVATE);
		// With the default "[]", a first run gives an empty registry rather than a parse error.
		String hostdata = sharedPreferences.getString("host", "[]");
		Log.i("host", "host records: " + hostdata.length());
		JSONObject hc;
		try {
			// The registry is replaced before parsing, so a JSONException partway through keeps
			// the hosts read before the bad entry and drops the rest.
			hostList = new Hashtable<String, HoneyHost>();
			JSONArray hostArray = new JSONArray(hostdata);
			for (int i = 0; i < hostArray.length(); i++) {
				hc = hostArray.getJSONObject(i);
				// optString gives an empty string for a missing credential, which is not null and
				// so replaces the admin default; host, webport and udpport are required, and a
				// missing one raises JSONException.
				HoneyHost host = new HoneyHost(hc.optString("username"),
						hc.optString("password"), hc.getString("host"),
						hc.getInt("webport"), hc.getInt("udpport"));
				// Two entries with the same address and UDP port collapse into one, and the later
				// entry wins.
				String hostcode = hc.getString("host") + hc.getInt("udpport");
				hostList.put(hostcode, host);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses into a separate table first and only then swaps the contents of the shared registry,
	 * so the same Hashtable object is kept; on a JSON error the registry receives whatever entries
	 * were parsed before it.
	 */
	public static Enumeration<HoneyHost> refreshHostList(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"config", Context.MODE_PRIVATE);
		String hostdata = sharedPreferences.getString("host", "[]");
		Hashtable<String, HoneyHost> hosts = new Hashtable<String, HoneyHost>();
		JSONObject hc;
		try {
			hosts = new Hashtable<String, HoneyHost>();
			JSONArray hostArray = new JSONArray(hostdata);
			for (int i = 0; i < hostArray.length(); i++) {
				hc = hostArray.getJSONObject(i);
				HoneyHost host = new HoneyHost(hc.optString("username"),
						hc.optString("password"), hc.getString("host"),
						hc.getInt("webport"), hc.getInt("udpport"));
				String hostcode = hc.getString("host") + hc.getInt("udpport");
				hosts.put(hostcode, host);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (hostList == null)
			hostList = new Hashtable<String, HoneyHost>();
		hostList.clear();
		hostList.putAll(hosts);
		return hostList.elements();
	}

	/**
	 * getHosts, getHost and getHostSize need the registry to exist, which init, refreshHostList or
	 * addHost ensure.
	 */
	public static Enumeration<HoneyHost> getHosts() {
		return hostList.elements();
	}

	/**
	 * Looks up by address plus UDP port, built as in init, and returns null for an unknown key.
	 */
	public static HoneyHost getHost(String hostcode) {
		return hostList.get(hostcode);
	}

	public static int getHostSize() {
		return hostList.size();
	}

	/**
	 * Replaces any host already stored under the same address and UDP port.
	 */
	public static void addHost(HoneyHost host) {
		if (hostList == null)
			hostList = new Hashtable<String, HoneyHost>();
		String hostcode = host.getHost() + host.getUdpPort();
		hostList.put(hostcode, host);
	}

	/**
	 * Returns false only when the registry was never created; removing an unknown host still
	 * returns true.
	 */
	public static boolean delHost(HoneyHost host) {
		if (hostList == null)
			return false;
		String hostcode = host.getHost() + host.getUdpPort();
		hostList.remove(hostcode);
		return true;
	}

	/**
	 * Writes every registered host as one JSON array under the "host" key, and commit writes
	 * synchronously; init reads back only username, password, host, webport and udpport from these
	 * objects.
	 */
	public static void saveToShared(Context context) {
		Enumeration<HoneyHost> it = getHosts();
		JSONArray ja = new JSONArray();
		while (it.hasMoreElements()) {
			HoneyHost host = it.nextElement();
			ja.put(host.saveforJson(context));
		}

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"config", Context.MODE_PRIVATE);
		Editor configeditor = sharedPreferences.edit();
		configeditor.putString("host", ja.toString());
		configeditor.commit();
	}

	/**
	 * Posts the name, the MD5 password and the stored version to getsysconf.cgi with a 30-second
	 * socket timeout, then parses the XML body through HoneyParse. Returns null on a status other
	 * than 200, on a body of 100 characters or fewer, or on any I/O or SAX error. It does network
	 * I/O, so it must not run on the main thread.
	 */
	public static ArrayList<HoneyWidget> parseHoneyData(Context context,
			HoneyHost host) {
		ArrayList<HoneyWidget> hws = null;
		String username = host.getUsername();
		String passwd = host.getPassword();
		String path = "http://" + host.getHost() + ":" + host.getWebPort();

		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpParams httpparams = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpparams, 30 * 1000);
		httpclient.setParams(httpparams);
		List<NameValuePair> namePairs = new ArrayList<NameValuePair>();
		// md5Encode hashes the UTF-16LE bytes of the password, not UTF-8.
		namePairs.add(new BasicNameValuePair("pwd", md5Encode(passwd)));
		namePairs.add(new BasicNameValuePair("name", username));
		namePairs.add(new BasicNameValuePair("version", host.getVersion()));
		HttpPost httppost = new HttpPost(path + "/cgi-bin/getsysconf.cgi");
		try {
			httppost.setEntity(new UrlEncodedFormEntity(namePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				String honeyxml = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				Log.i("WellGetInfo", honeyxml);
				// A body of 100 characters or fewer is treated as no configuration and skipped.
				if (honeyxml != null && honeyxml.length() > 100) {
					ByteArrayInputStream byteInput = new ByteArrayInputStream(
							honeyxml.getBytes());
					HoneyParse hp = new HoneyParse(context, host);
					try {
						Xml.parse(byteInput, Xml.Encoding.UTF_8, hp);
						hws = hp.getList_honeywell();
					} catch (SAXException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the client's connections whether the request succeeded or threw.
			httpclient.getConnectionManager().shutdown();
		}
		return hws;
	}

	/**
	 * Sends the same request as parseHoneyData, but always with version "0", and parses the reply
	 * into a DOM; on success the document is appended to the given list, which is returned, and on
	 * any failure the list comes back unchanged.
	 */
	public static ArrayList<Document> getHoneyData(ArrayList<Document> docArray,
			HoneyHost host) {
		String hostName = host.getHost();
		int webPort = host.getWebPort();
		int udp = host.getUdpPort();
		String passwd = host.getPassword();
		String username = host.getUsername();
		String path = "http://" + hostName + ":" + webPort;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpParams httpparams = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpparams, 30 * 1000);
		httpclient.setParams(httpparams);
		List<NameValuePair> namePairs = new ArrayList<NameValuePair>();
		namePairs.add(new BasicNameValuePair("pwd", md5Encode(passwd)));
		namePairs.add(new BasicNameValuePair("name", username));
		namePairs.add(new BasicNameValuePair("version", "0"));
		HttpPost httppost = new HttpPost(path + "/cgi-bin/getsysconf.cgi");
		try {
			httppost.setEntity(new UrlEncodedFormEntity(namePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				String honeyxml = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				if (honeyxml != null && honeyxml.length() > 100) {
					ByteArrayInputStream byteInput = new ByteArrayInputStream(
							honeyxml.getBytes());
					DocumentBuilder builder = DocumentBuilderFactory
							.newInstance().newDocumentBuilder();
					Document xmldom = builder.parse(byteInput);
					Element root = xmldom.getDocumentElement();
					// These two attributes match the two parts of the registry key, so each
					// document can be traced back to its host.
					root.setAttribute("host", hostName);
					root.setAttribute("udpport", udp + "");
					docArray.add(xmldom);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return docArray;
	}

	/**
	 * Reads the nine keys in the order shown; a missing or mistyped key throws, which leaves the
	 * earlier fields updated and the rest unchanged. Unlike init, it also restores the token,
	 * version and size-chart fields.
	 */
	public void parseJson(String config) {
		try {
			JSONObject jo = new JSONObject(config);
			this.username = jo.getString("username");
			this.password = jo.getString("password");
			this.verifyToken = jo.getString("verifytoken");
			this.version = jo.getString("VERSION");
			this.udpPort = jo.getInt("udpport");
			this.webPort = jo.getInt("webport");
			this.host = jo.getString("host");
			this.sizeChartType = jo.getInt("sizecharttype");
			this.sizeChart = jo.getString("sizechart");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the same nine keys that parseJson reads, including the token and the version.
	 */
	public JSONObject saveforJson(Context context) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("username", this.username).put("password", this.password)
					.put("verifytoken", this.verifyToken)
					.put("VERSION", this.version).put("udpport", this.udpPort)
					.put("webport", this.webPort).put("host", this.host)
					.put("sizecharttype", this.sizeChartType)
					.put("sizechart", this.sizeChart);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// the logged copy hides the credentials
		try {
			// The log copy is made by parsing the serialized text again, so masking it leaves the
			// returned object untouched.
			Log.i("tag", new JSONObject(jo.toString()).put("password", "***")
					.put("verifytoken", "***").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public DatagramSocket getDatagramsocket() {
		return datagramsocket;
	}

	public void setDatagramsocket(DatagramSocket datagramsocket) {
		this.datagramsocket = datagramsocket;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getVerifyToken() {
		return verifyToken;
	}

	public void setVerifyToken(String verifyToken) {
		this.verifyToken = verifyToken;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getUdpPort() {
		return udpPort;
	}

	public void setUdpPort(int udpPort) {
		this.udpPort = udpPort;
	}

	public int getWebPort() {
		return webPort;
	}

	public void setWebPort(int webPort) {
		this.webPort = webPort;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getSizeChartType() {
		return sizeChartType;
	}

	public void setSizeChartType(int sizeChartType) {
		this.sizeChartType = sizeChartType;
	}

	public String getSizeChart() {
		return sizeChart;
	}

	public void setSizeChart(String sizeChart) {
		this.sizeChart = sizeChart;
	}

	public String getSysteminfo() {
		return systeminfo;
	}

	public void setSysteminfo(String systeminfo) {
		this.systeminfo = systeminfo;
	}

	/**
	 * Builds only a token-prefixed "res,lig," prefix, with no id fields and no newline.
	 */
	public String lightAskFirst() {
		return verifyToken + ucStart + "res,lig," ;
	}
	
	/**
	 * Adds the token but not the "$" marker or the newline, so cmd must already contain them.
	 */
	public void sendcmdtoUdp(String cmd, HoneyHostHandler handler) {
		sendUdp(verifyToken + cmd, handler);
	}
	
	public void openAllLight(int id, HoneyHostHandler handler) {
		sendUdp(openAllLight(id), handler);
	}

	/**
	 * Uses 5 in the field after the id, the value optHBusLight uses for all-on; e.g. token "abc"
	 * and id 2 give "abc$cfg,lig,2,5,1,255,0\n". The string is built once for the log and again
	 * for the return value.
	 */
	public String openAllLight(int id) {
		String cmdStr = verifyToken + ucStart + "cfg,lig," + id + ","
				+ "5,1,255,0" + ucEnd;
		Log.i("openAllLight", cmdStr);
		return verifyToken + ucStart + "cfg,lig," + id + ","
				+ "5,1,255,0" + ucEnd;
	}

	public void closeAllLight(int id, HoneyHostHandler handler) {
		sendUdp(closeAllLight(id), handler);
	}

	/**
	 * Uses 6 in the field after the id, the all-off value in optHBusLight, with 0 in the on/off
	 * field.
	 */
	public String closeAllLight(int id) {
		String cmdStr = verifyToken + ucStart + "cfg,lig," + id + ","
				+ "6,0,255,0" + ucEnd;
		Log.i("closeAllLight", cmdStr);
		return verifyToken + ucStart + "cfg,lig," + id + ","
				+ "6,0,255,0" + ucEnd;
	}

	/**
	 * Example: token "abc" and id "3" give "abc$cfg,lig,3,4,1,255,0\n"; closeLight differs only in
	 * the on/off field, which is 0.
	 */
	public String openLight(String id) {
		return verifyToken + ucStart + "cfg,lig," + id + ","
				+ "4,1,255,0" + ucEnd;
	}

	public void openLight(String id, HoneyHostHandler handler) {
		sendUdp(openLight(id), handler);
	}

	/**
	 * Token-free light command where offon comes before dim, so strLight(3, 128, 1) gives
	 * "$cfg,lig,3,4,1,128,0\n".
	 */
	public String strLight(int id, int dim, int offon) {
		return ucStart + "cfg,lig," + id + ","
				+ "4," + offon + ","
				+ dim + ",0" + ucEnd;
	}

	/**
	 * Same as openLight, with the caller's dim value in place of 255; dim is inserted without any
	 * check.
	 */
	public String dimmLight(String id, String dim) {
		return verifyToken + ucStart + "cfg,lig," + id + ","
				+ "4,1,"
				+ dim + ",0" + ucEnd;
	}

	public void dimmLight(String id, String dim, HoneyHostHandler handler) {
		sendUdp(dimmLight(id, dim), handler);
	}

	public String closeLight(String id) {
		return verifyToken + ucStart + "cfg,lig," + id + ","
				+ "4,0,255,0" + ucEnd;
	}

	public void closeLight(String id, HoneyHostHandler handler) {
		sendUdp(closeLight(id), handler);
	}

	/**
	 * Query form that uses "req" instead of "cfg", with four zero fields after the id.
	 */
	public String askForLight(String id) {
		return verifyToken + ucStart + "req,lig," + id
				+ ",0,0,0,0" + ucEnd;
	}

	public void askForLight(String id, HoneyHostHandler handler) {
		sendUdp(askForLight(id), handler);
	}

	/**
	 * Token-free AC command: id, offon, mode, fan, a fixed 0, temp, then two zeros; e.g. strAC(1,
	 * 1, 2, 3, 26) gives "$cfg,ac,1,1,2,3,0,26,0,0\n".
	 */
	public String strAC(int id, int offon, int mode, int fan, int temp){
		return ucStart + "cfg,ac," + id + ","
					+ offon + "," + mode + ","
					+ fan + ",0," + temp + ",0,0" + ucEnd;
		}
	public String airCondition(String id, int offon, int mode, int fan, int temp) {
		Log.i("AC_CMD@airCondition#空调控制命令", verifyToken + ucStart + "cfg,ac," + id + ","
				+ offon + "," + mode + "," + fan + ",0,"
				+ temp + ",0,0" + ucEnd);
		
		String cmd = "@airCondition#" + verifyToken + ucStart + "cfg,ac," + id + ","
				+ offon + "," + mode + "," + fan + ",0,"
				+ temp + ",0,0" + ucEnd;
		// setPackage limits the intent to this app's own package.
		Intent mIntent = new Intent("LogService").setPackage(mContext.getPackageName());
		mIntent.putExtra("log", cmd);
		mContext.startService(mIntent);
		return verifyToken + ucStart + "cfg,ac," + id + ","
					+ offon + "," + mode + "," + fan + ",0,"
					+ temp + ",0,0" + ucEnd;
	}

	public void airCondition(String id, int offon, int mode, int fan, int temp,
			HoneyHostHandler handler) {
		sendUdp(airCondition(id, offon, mode, fan, temp), handler);
	}

	public void askForAirCondition(String id, HoneyHostHandler handler) {
		sendUdp(askForAirCondition(id), handler);
	}

	public String askForAirCondition(String id) {

		Log.i("AC_CMD@askForAirCondition#空调控制命令", verifyToken + ucStart + "req,ac," + id
				+ ",0,0,0,0,0,0,0" + ucEnd);
		String cmd = "@askForAirCondition#" + verifyToken + ucStart + "req,ac," + id
				+ ",0,0,0,0,0,0,0" + ucEnd;
		Intent mIntent = new Intent("LogService").setPackage(mContext.getPackageName());
		mIntent.putExtra("log", cmd);
		mContext.startService(mIntent);
		return verifyToken + ucStart + "req,ac," + id
				+ ",0,0,0,0,0,0,0" + ucEnd;
	}

	public void opentIrAC(String id, String irid, HoneyHostHandler handler) {
		sendUdp(opentIrAC(id, irid), handler);
	}
	/**
	 * Token-free IR air-conditioner form: id, the IR id, then 0.
	 */
	public String strIrAC(int id, int irid){
		return ucStart + "cfg,ac," + id + "," + irid
				+ ",0" + ucEnd;
	}
	public String opentIrAC(String id, String irid) {
		Log.i("AC_CMD@opentIrAC#空调控制命令", verifyToken + ucStart + "cfg,ac," + id + "," + irid
				+ ",0" + ucEnd);
		String cmd = "@opentIrAC#" + verifyToken + ucStart + "cfg,ac," + id + "," + irid
				+ ",0" + ucEnd;
		Intent mIntent = new Intent("LogService").setPackage(mContext.getPackageName());
		mIntent.putExtra("log", cmd);
		mContext.startService(mIntent);
		return verifyToken + ucStart + "cfg,ac," + id + "," + irid
				+ ",0" + ucEnd;
	}

	public void opentToWarm(String id, int offon, int temp,
			HoneyHostHandler handler) {
		sendUdp(opentToWarm(id, offon, temp), handler);
	}
	/**
	 * Floor-heating ("ufh") form: id, offon, temp, then two zeros; e.g. strToWarm(4, 1, 22) gives
	 * "$cfg,ufh,4,1,22,0,0\n".
	 */
	public String strToWarm(int id, int offon, int temp){
		return ucStart + "cfg,ufh,"
				+ id + "," + offon + "," + temp
				+ ",0,0" + ucEnd;
	}
	public String opentToWarm(String id, int offon, int temp) {
		return verifyToken + ucStart + "cfg,ufh,"
				+ id + "," + offon + "," + temp
				+ ",0,0" + ucEnd;
	}

	public void askForToWarm(String id, HoneyHostHandler handler) {
		sendUdp(askForToWarm(id), handler);
	}

	public String askForToWarm(String id) {
		return verifyToken + ucStart + "req,ufh,"
				+ id + ",0,0,0,0" + ucEnd;
	}

	/**
	 * Curtain form with 4 after the id; opentCurtain, closeCurtain and stopCurtain fix the next
	 * field at 1, 0 and 2.
	 */
	public String strCurtain(int id, int offon){
		return ucStart + "cfg,curtain,"
				+ id + "," + "4," + offon
				+ ",0,0" + ucEnd;
	}

	public String opentCurtain(String id) {
		String cmd = "@opentCurtain#" + verifyToken + ucStart + "cfg,curtain,"
				+ id + ",4,1,0,0" + ucEnd;
		Intent mIntent = new Intent("LogService").setPackage(mContext.getPackageName());
		mIntent.putExtra("log", cmd);
		mContext.startService(mIntent);
		return verifyToken + ucStart + "cfg,curtain,"
				+ id + "," + "4,1,0,0" + ucEnd;
	}

	public void openAllCurtain(int id, HoneyHostHandler handler) {
		sendUdp(openAllCurtain(id), handler);
	}

	/**
	 * Uses 5 after the id; closeAllCurtain uses 6 and keeps the next field at 1.
	 */
	public String openAllCurtain(int id) {
		return verifyToken + ucStart + "cfg,curtain,"
				+ id + "," + "5,1,0,0" + ucEnd;
	}

	public void closeAllCurtain(int id, HoneyHostHandler handler) {
		sendUdp(closeAllCurtain(id), handler);
	}

	public String closeAllCurtain(int id) {
		return verifyToken + ucStart + "cfg,curtain,"
				+ id + "," + "6,1,0,0" + ucEnd;
	}

	/**
	 * The command puts area before id, although the parameters come the other way round; area "2",
	 * id "5" and offon 1 give "$cfg,hbuscurtain,2,5,4,1,0,0\n" after the token.
	 */
	public void optHBusCurtain(String id, String area, int offon,
			HoneyHostHandler handler) {
		String cmd = verifyToken + ucStart + "cfg,hbuscurtain," + area + ","
				+ id + "," + "4," + offon + ","
				+ "0,0" + ucEnd;
		sendUdp(cmd, handler);
	}

	/**
	 * Here the parameters are already in command order, area first and then id.
	 */
	public void askHBusCurtain(String area, String id,
			HoneyHostHandler handler) {
		String cmd = verifyToken + ucStart + "req,hbuscurtain," + area + ","
				+ id + "," + "0,0,0,0" + ucEnd;
		sendUdp(cmd, handler);
	}

	/**
	 * allo is 4 for a single light; when all is set it becomes 6 if offon is 0 and 5 otherwise.
	 * Example: area "2", id "7", offon 1, dimmer 200 and all true give
	 * "$cfg,hbuslig,2,7,5,1,200,0\n" after the token.
	 */
	public void optHBusLight(String id, String area, int offon, int dimmer,
			boolean all, HoneyHostHandler handler) {
		int allo = 4;
		if (all) {
			if (offon == 0)
				allo = 6;
			else
				allo = 5;
		}

		String cmd = verifyToken + ucStart + "cfg,hbuslig," + area + "," + id
				+ "," + allo + "," + offon + "," + dimmer + "," + "0"
				+ ucEnd;
		sendUdp(cmd, handler);
	}

	public void askHBusLight(String area, String id, HoneyHostHandler handler) {
		String cmd = verifyToken + ucStart + "req,hbuslig," + area + "," + id
				+ "," + "0,0,0,0" + ucEnd;
		sendUdp(cmd, handler);
	}

	public void opentCurtain(String id, HoneyHostHandler handler) {
		sendUdp(opentCurtain(id), handler);
	}

	public String stopCurtain(String id) {
		String cmd = "@stopCurtain#" + verifyToken + ucStart + "cfg,curtain," + id
				+ ",4,2,0,0" + ucEnd;
		Intent mIntent = new Intent("LogService").setPackage(mContext.getPackageName());
		mIntent.putExtra("log", cmd);
		mContext.startService(mIntent);
		return verifyToken + ucStart + "cfg,curtain," + id + ","
				+ "4,2,0,0" + ucEnd;
	}

	public void stopCurtain(String id, HoneyHostHandler handler) {
		sendUdp(stopCurtain(id), handler);
	}

	public String closeCurtain(String id) {
		String cmd = "@closeCurtain#" + verifyToken + ucStart + "cfg,curtain," + id
				+ ",4,0,0,0" + ucEnd;
		Intent mIntent = new Intent("LogService").setPackage(mContext.getPackageName());
		mIntent.putExtra("log", cmd);
		mContext.startService(mIntent);
		return verifyToken + ucStart + "cfg,curtain," + id + ","
				+ "4,0,0,0" + ucEnd;
	}

	public void askForCurtain(String id, HoneyHostHandler handler) {
		sendUdp(askForCurtain(id), handler);
	}

	public String askForCurtain(String id) {
		return verifyToken + ucStart + "req,curtain,"
				+ id + ",0,0,0,0" + ucEnd;
	}

	public void closeCurtain(String id, HoneyHostHandler handler) {
		sendUdp(closeCurtain(id), handler);
	}

	public void opentRelay(String id, int offon, HoneyHostHandler handler) {
		sendUdp(opentRelay(id, offon), handler);
	}
	/**
	 * Relay form: id, offon, then four zeros; the askForRelay query carries five zeros.
	 */
	public String strRelay(int id, int offon){
		return ucStart +  "cfg,relay," + id + ","
				+ offon + ",0,0,0,0" + ucEnd;
	}
	public String opentRelay(String id, int offon) {
		return verifyToken + ucStart + "cfg,relay," + id + ","
				+ offon + ",0,0,0,0" + ucEnd;
	}

	public void askForRelay(String id, HoneyHostHandler handler) {
		sendUdp(askForRelay(id), handler);
	}

	public String askForRelay(String id) {
		return verifyToken + ucStart + "req,relay," + id
				+ ",0,0,0,0,0" + ucEnd;
	}

	public void opentAlarm(String id, int ztype, int action,
			HoneyHostHandler handler) {
		sendUdp(opentAlarm(id, ztype, action), handler);
	}
	/**
	 * Alarm commands join the id and the zone type with ":" rather than ",", e.g. strAlarm(3, 2,
	 * 1) gives "$cfg,alarm,3:2,1\n".
	 */
	public String strAlarm(int id, int ztype, int action){
		return ucStart + "cfg,alarm," + id + ":" + ztype
				+ "," + action + ucEnd;
	}

	public String opentAlarm(String id, int ztype, int action) {
		return verifyToken + ucStart + "cfg,alarm," + id + ":" + ztype
				+ "," + action + ucEnd;
	}

	public void openAllAlarm(int id, HoneyHostHandler handler) {
		sendUdp(openAllAlarm(id), handler);
	}

	/**
	 * Fixes the zone type at 1 and the action at 3; closeAllAlarm uses action 4.
	 */
	public String openAllAlarm(int id) {
		return verifyToken + ucStart + "cfg,alarm," + id
				+ ":1,3" + ucEnd;
	}

	public void closeAllAlarm(int id, HoneyHostHandler handler) {
		sendUdp(closeAllAlarm(id), handler);
	}

	public String closeAllAlarm(int id) {
		return verifyToken + ucStart + "cfg,alarm," + id 
				+ ":1,4" + ucEnd;
	}

	public void askForAlarm(String id, int ztype, HoneyHostHandler handler) {
		sendUdp(askForAlarm(id, ztype), handler);
	}

	/**
	 * The query joins the id, the zone type and 168 with colons, then adds ",0".
	 */
	public String askForAlarm(String id, int ztype) {
		return verifyToken + ucStart + "req,alarm," + id
				+ ":" + ztype + ":168,0" + ucEnd;
	}

	public void opentIr(String id, int modid, HoneyHostHandler handler) {
		sendUdp(opentIr(id, modid), handler);
	}
	/**
	 * IR form: device id, module id, then 0.
	 */
	public String strIr(int devid, int modid){
		return ucStart + "cfg,ir," + devid + "," + modid
				+ ",0" + ucEnd;
	}
	public String opentIr(String devid, int modid) {
		return verifyToken + ucStart + "cfg,ir," + devid + "," + modid
				+ ",0" + ucEnd;
	}

	/**
	 * Always sends 1 as the field after the scenario id, and logs the id at error level.
	 */
	public void scenario(String id, HoneyHostHandler handler) {
		String command = verifyToken + ucStart + "cfg,scenario," + id + ","
				+ "1" + ucEnd;
		Log.e("changjingg", "调用的场景id：" + id);
		sendUdp(command, handler);
	}

	public DatagramSocket getDatagramSocket() {
		return this.datagramsocket;
	}

	/**
	 * Hashes the UTF-16LE bytes of the input and writes each digest byte as two lowercase hex
	 * digits, giving 32 characters: a byte of -1 becomes 255 and "ff", and a byte of 10 becomes
	 * "0a" through the zero pad. Returns an empty string if MD5 or the encoding is unavailable.
	 */
	public static String md5Encode(String md5Str) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(md5Str.getBytes("UTF-16LE"));
			byte[] b = md5.digest();
			StringBuffer buf = new StringBuffer("");
			int i;
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Java bytes are signed, so negative values are moved into 0..255 before
				// formatting.
				if (i < 0)
					i += 256;
				// toHexString drops leading zeros, so values below 16 get one here to keep two
				// digits per byte.
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 检测检测网络
	public static boolean checkNetwork(final Context context) {
		// 得到网络连接信息
		boolean flag = false;
		ConnectivityManager cwjManager;
		cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when no network is active, which counts as
		// unavailable.
		if (cwjManager.getActiveNetworkInfo() != null)
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		else
			flag = false;

		// Shows the dialog but returns false at once without waiting for it; the context must be
		// able to host a dialog, as an Activity can.
		if (!flag) {
			AlertDialog.Builder b = new AlertDialog.Builder(context)
					.setTitle("没有可用的网络").setMessage("请开启GPRS或WIFI网络连接");
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The explicit component opens the system wireless settings screen.
					Intent mIntent = new Intent("/");
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					mIntent.setComponent(comp);
					mIntent.setAction("android.intent.action.VIEW");
					context.startActivity(mIntent);
				}
			}).create();
			b.show();
		}
		return flag;
	}

	@Override
	public String toString() {
		return "HoneyWellHost [datagramsocket=" + datagramsocket
				+ ", username=" + username + ", password=" + password
				+ ", verifyToken=" + verifyToken + ", version=" + version
				+ ", udpPort=" + udpPort + ", webPort=" + webPort + ", host="
				+ host + ", sizeChartType=" + sizeChartType + ", sizeChart="
				+ sizeChart + ", systeminfo=" + systeminfo + "]";
	}

	/**
	 * The client, channel, selector and target address are instance fields shared by this host and
	 * its UDPClient, so close, isconnet and run all work on the same channel.
	 */
	UDPClient udpclient;
	DatagramChannel channel = null;
	Selector selector = null;
	SocketAddress sa = null;
	private int flag = 0;
	/**
	 * Each buffer holds 4096 bytes: DatagramChannel.read silently drops the part of a datagram
	 * that does not fit, and put throws BufferOverflowException for a longer command.
	 */
	private int BLOCK = 4096;
	private ByteBuffer sendbuffer = ByteBuffer.allocate(BLOCK);
	private ByteBuffer receivebuffer = ByteBuffer.allocate(BLOCK);
	/**
	 * Static, so setting it slows the receive loop of every host's client at once.
	 */
	public static boolean isLock = false;

	@Override
	public void onReturnData(String result) {
	}

	/**
	 * Set when a command goes out before login and cleared by any readable event; the watchdog in
	 * sendUdp closes the client if it is still set after 5 seconds.
	 */
	private boolean needClose;

	/**
	 * Background task that runs the socket loop; closeUdp clears running, and a
	 * ClosedSelectorException or SocketException inside the loop also ends it.
	 */
	public class UDPClient extends AsyncTask<Void, Void, Void> {
		private HoneyHostHandler honeyHandler;
		boolean running = true;

		public UDPClient(HoneyHostHandler handler) {
			this.honeyHandler = handler;
		}

		/**
		 * True only after run has opened and connected the channel; a closed channel, or one not
		 * yet connected, reads as false.
		 */
		public boolean isconnet() {
			return channel != null && channel.isConnected();
		}

		/**
		 * Closes the selector and then the channel, each in its own try so a failure on one still
		 * closes the other; closing the selector wakes the loop, which ends at its next select or
		 * running check.
		 */
		public void close() {
			try {
				if (selector != null)
					selector.close();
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

		/**
		 * Only puts the verify command in the outbox; the loop sends it on its next writable pass.
		 */
		public void tologin() {
			setSendtext(ucStart + "verify," + username + "," + md5Encode(password)
					+ ucEnd);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs the whole loop inside doInBackground, so the task stays busy until the loop
			// ends.
			run();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		/**
		 * Opens, connects and sends the login, then loops reading replies and writing the outbox
		 * until running is cleared or the selector closes.
		 */
		public void run() {// 启动一个线程来监听服务端发来的信息
			try {
				// Non-blocking mode is required before registering with a selector, which
				// otherwise throws IllegalBlockingModeException.
				channel = DatagramChannel.open();
				channel.configureBlocking(false);
				sa = new InetSocketAddress(host, udpPort);
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			try {
				selector = Selector.open();
				channel.register(selector, SelectionKey.OP_READ);
				// connect fixes the peer, so read and write need no address and datagrams from
				// other senders are not delivered.
				channel.connect(sa);
				sendbuffer.clear();
				// The first login is sent right away without a token, as "$verify,<username>,<md5
				// of password>\n".
				String command = ucStart + "verify," + username + ","
						+ md5Encode(password) + ucEnd;
				sendbuffer.put(command.getBytes());
				sendbuffer.flip();
				channel.write(sendbuffer);
				// Adding OP_WRITE lets select return whenever the channel can send, so each pass
				// gets a chance to check the outbox.
				channel.register(selector, SelectionKey.OP_READ
						| SelectionKey.OP_WRITE);
				running = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("host", "udpclient.isconnet()" + udpclient.isconnet());

			// Counts skipped passes while isLock is set.
			int col = 0;
			while (running) {
				try {
					int eventsCount;
					// At 50 ms per skipped pass, 999 skips leave about 50 seconds between polls
					// while locked; after that the locked branch handles events just like the
					// unlocked one below.
					if (isLock) {
						// while locked, only poll the channel every 1000th pass
						if (++col < 1000) {
							Thread.sleep(50);
							continue;
						}
						col = 0;
						eventsCount = selector.select();
						if (eventsCount > 0) {
							Set<SelectionKey> selectedKeys = selector
									.selectedKeys();
							Iterator<SelectionKey> iterator = selectedKeys
									.iterator();
							while (iterator.hasNext()) {
								SelectionKey sk = (SelectionKey) iterator
										.next();
								// The key must be removed from the selected set, or the selector
								// keeps it there and reports it again.
								iterator.remove();
								if (sk.isReadable()) {
									needClose = false;
									channel = (DatagramChannel) sk.channel();
									receivebuffer.clear();
									int count = channel.read(receivebuffer);
									if (count > 0) {
										String result = new String(
												receivebuffer.array(), 0, count);
										System.out
												.println("客户端接受服务器端数据--:"
														+ result);
										// 处理服务端返回的结果
										if (result != null) {
											// A reply whose "verify" starts after its first
											// character, such as "$verify,...", first clears the
											// login flag; a successful verify below sets it again.
											if (result.indexOf("verify") > 0)
												HoneyTag.login = false;

											if (result.startsWith("$")
													&& result.endsWith("\n")) {
												// Example: "$verify,abc\n" gives the text between
												// "$" and the newline, "verify,abc", which splits
												// into ["verify", "abc"]; login is set and "abc"
												// becomes the token put in front of later commands.
												String[] rslist = result
														.substring(
																result.indexOf("$") + 1,
																result.indexOf("\n")).split(",");
												if (rslist.length == 2
														&& rslist[0]
																.equals("verify")) {
													if (getHostSize() <= 1)
														Log.d("honeyhost",
																"登录控制器成功！");
													else
														Log.d("honeyhost",
																"登录控制器"
																		+ host
																		+ "成功！");
													HoneyTag.login = true;
													setVerifyToken(rslist[1]);
												} else if (rslist.length == 3
														&& rslist[0]
																.equals("verify")
														&& rslist[1]
																.equals("error")) {
													// A three-part reply "$verify,error,<code>\n" with
													// code 103 queues a new login; 104 and every other
													// code are only logged.
													if (rslist[2].equals("103"))
														// 重新登录
														tologin();
													else if (rslist[2]
															.equals("104")) {
														if (getHostSize() <= 1)
															Log.d("honeyhost",
																	"登录控制器失败,用户名密码错误！");
														else
															Log.d("honeyhost",
																	"登录控制器"
																			+ host
																			+ "失败,用户名密码错误！");
													} else {
														if (getHostSize() <= 1)
															Log.d("honeyhost",
																	"登录控制器时，发生内部错误！");
														else
															Log.d("honeyhost",
																	"登录控制器"
																			+ host
																			+ "时，发生内部错误！");
													}
												}
											}
											// Every decoded reply, parsed or not, goes to the
											// current handler, which sendUdp may have replaced
											// since the task started.
											if (honeyHandler != null)
												honeyHandler.onReturnData(result);
										}
									}
									// Registering a channel that is already registered updates the
									// same key's interest set, so both read and write stay
									// enabled.
									channel.register(selector,
											SelectionKey.OP_READ
													| SelectionKey.OP_WRITE);
								} else if (sk.isWritable()) {
									// Takes and clears the outbox atomically, so each queued
									// command is written at most once; an empty outbox skips the
									// write.
									String text = takeSendtext();
									if (text != null) {
										sendbuffer.clear();
										channel = (DatagramChannel) sk
												.channel();
										sendbuffer.put(text.getBytes());
										sendbuffer.flip();
										channel.write(sendbuffer);
										System.out.println("客户端向服务器端发送数据--："
												+ text);
										channel.register(selector,
												SelectionKey.OP_READ
														| SelectionKey.OP_WRITE);
									}
								}
							}
						}
						Thread.sleep(50);
						continue;
					}
					// Unlocked path: select on every pass, then the same read and write handling
					// as the locked branch above, so a change to reply handling must be made in
					// both places.
					col = 0;
					eventsCount = selector.select();
					if (eventsCount > 0) {
						Set<SelectionKey> selectedKeys = selector
								.selectedKeys();
						Iterator<SelectionKey> iterator = selectedKeys
								.iterator();
						while (iterator.hasNext()) {
							SelectionKey sk = (SelectionKey) iterator.next();
							iterator.remove();
							if (sk.isReadable()) {
								needClose = false;
								channel = (DatagramChannel) sk.channel();
								receivebuffer.clear();
								int count = channel.read(receivebuffer);
								if (count > 0) {
									String result = new String(
											receivebuffer.array(), 0, count);
									System.out.println("客户端接受服务器端数据--:"
											+ result);
									// 处理服务端返回的结果
									if (result != null) {
										if (result.indexOf("verify") > 0)
											HoneyTag.login = false;

										if (result.startsWith("$")
												&& result.endsWith("\n")) {
											String[] rslist = result
													.substring(
															result.indexOf("$") + 1,
															result.indexOf("\n")).split(",");
											if (rslist.length == 2
													&& rslist[0]
															.equals("verify")) {
												if (getHostSize() <= 1)
													Log.d("honeyhost",
															"登录控制器成功！");
												else
													Log.d("honeyhost",
															"登录控制器" + host
																	+ "成功！");
												HoneyTag.login = true;
												setVerifyToken(rslist[1]);
											} else if (rslist.length == 3
													&& rslist[0]
															.equals("verify")
													&& rslist[1]
															.equals("error")) {
												if (rslist[2].equals("103"))
													tologin();
												else if (rslist[2]
														.equals("104")) {
													if (getHostSize() <= 1)
														Log.d("honeyhost",
																"登录控制器失败,用户名密码错误！");
													else
														Log.d("honeyhost",
																"登录控制器"
																		+ host
																		+ "失败,用户名密码错误！");
												} else {
													if (getHostSize() <= 1)
														Log.d("honeyhost",
																"登录控制器时，发生内部错误！");
													else
														Log.d("honeyhost",
																"登录控制器"
																		+ host
																		+ "时，发生内部错误！");
												}
											}
										}
										if (honeyHandler != null)
											honeyHandler.onReturnData(result);
									}
								}
								channel.register(selector,
										SelectionKey.OP_READ
												| SelectionKey.OP_WRITE);
							} else if (sk.isWritable()) {
								String text = takeSendtext();
								if (text != null) {
									sendbuffer.clear();
									channel = (DatagramChannel) sk.channel();
									sendbuffer.put(text.getBytes());
									sendbuffer.flip();
									channel.write(sendbuffer);
									System.out.println("客户端向服务器端发送数据--："
											+ text);
									channel.register(selector,
											SelectionKey.OP_READ
													| SelectionKey.OP_WRITE);
								}
							}
						}
					}
					// The 50 ms pause after each pass limits how fast the loop spins while the
					// channel stays writable.
					Thread.sleep(50);
				} catch (ClosedSelectorException e) {
					// The selector was closed, normally by close(), so the loop stops.
					running = false;
				} catch (SocketException e) {
					// Socket failures also stop the loop; any other exception is printed, and the
					// loop tries again on its next pass.
					running = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * With no client, starts one on the thread-pool executor so it runs in parallel instead of
	 * behind serial AsyncTasks. With a connected client, it only queues a new login. Otherwise it
	 * closes and cancels the stale client and calls itself once more, which then takes the first
	 * branch.
	 */
	public void initUpd(HoneyHostHandler handler) {
		if (this.udpclient == null) {
			this.udpclient = new UDPClient(handler);
			udpclient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (this.udpclient.isconnet()) {
			this.udpclient.tologin();
		} else {
			this.udpclient.close();
			this.udpclient.cancel(true);
			this.udpclient = null;
			initUpd(handler);
		}
	}

	public void sendUdp(String data, HoneyHostHandler handler) {

		// Does nothing while HoneyTag.isActive is false.
		if (!HoneyTag.isActive)
			return;

		if (data == null)
			return;
		Log.i("host", host);

		// With no client, the data is queued only when a token is already known, because a new
		// client sends its own verify first; without a token the data is dropped.
		if (this.udpclient == null) {
			if (this.verifyToken != null && this.verifyToken.length() > 0)
				setSendtext(data);
			initUpd(handler);
		} else {
			// Replies from now on go to the handler of the latest caller.
			this.udpclient.honeyHandler = handler;
			if (this.udpclient.isconnet()) {
				if (HoneyTag.login) {
					setSendtext(data);
				} else {
					// Not logged in: queue the login command when there is no token yet, otherwise
					// queue the data with the token already held.
					if (this.verifyToken == null || this.verifyToken.length() == 0)
						setSendtext(ucStart + "verify," + this.username + ","
								+ md5Encode(this.password) + ucEnd);
					else
						setSendtext(data);
					this.needClose = true;
					// drop the client if no reply arrives within 5 seconds
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(5000);
								if (HoneyHost.this.needClose) {
									Log.e("host", "needClose");
									if (HoneyHost.this.udpclient != null)
										HoneyHost.this.udpclient.close();
									if (HoneyHost.this.udpclient != null)
										HoneyHost.this.udpclient.cancel(true);
									// Clearing the field lets the next sendUdp build a new client
									// through initUpd.
									HoneyHost.this.udpclient = null;
									HoneyHost.this.needClose = false;
								}
							} catch (InterruptedException e) {
							}
						}
					});
					t.start();
				}
			} else {
				// A client whose channel is not connected is torn down and replaced, and the data
				// on this path is not queued.
				this.udpclient.close();
				this.udpclient.cancel(true);
				this.udpclient = null;
				initUpd(handler);
			}
		}
	}

	/**
	 * Overwrites any command not yet taken, so two sends between write passes keep only the later
	 * one.
	 */
	private synchronized void setSendtext(String text) {
		sendtext = text;
	}

	private synchronized String takeSendtext() {
		String text = sendtext;
		sendtext = null;
		return text;
	}

	/**
	 * Clears running, waits 500 ms for the loop to notice, then closes the selector and channel; a
	 * loop blocked in select is woken by the close and stops.
	 */
	public void closeUdp() {

		if (udpclient != null) {
			udpclient.running = false;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			udpclient.close();
		}
		udpclient = null;
	}
}
