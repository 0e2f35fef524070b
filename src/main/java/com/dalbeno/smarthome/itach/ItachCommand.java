package com.dalbeno.smarthome.itach;

import android.util.Log;

import java.util.ArrayList;

/**
 * One named IR command for an iTach port, with the relay and scenario ids it is linked to.
 */
public class ItachCommand {
	public String name;// 赤外線の指令の名称
	public ItachIr ir;// 指令
	public String protocol;// アクションプロトコル
	public int port;// itach 命令の出口
	public String ipAddress;// itach ipアドレス
	public int itachid;
	public boolean isother;
	public ArrayList<String> scenarioIDs;
	public ArrayList<String> replayIDs;
	/**
	 * Shared by all instances. itachid counts from 0 in construction order, is not synchronized,
	 * and starts again at 0 in each process.
	 */
	private static int cout = 0;

	/**
	 * 赤外線の指令コンストラクタ
	 * 
	 * @param name
	 */
	public ItachCommand(String name) {
		// ir stays null until setIR is given a non-null command.
		this.protocol = "tcp/ip";
		this.name = name;
		scenarioIDs = new ArrayList<String>();
		replayIDs = new ArrayList<String>();
		itachid = cout;
		cout++;
	}

	/**
	 * 赤外線の指令コンストラクタ
	 * 
	 * @param name
	 *            指令名
	 * @param ipAddress
	 *            itach ipアドレス
	 * @param port
	 *            itach 命令の出口
	 * @param command
	 *            指令
	 */
	public ItachCommand(String name, String ipAddress, int port, String command) {
		this.protocol = "tcp/ip";
		this.name = name;
		this.ipAddress = ipAddress;
		this.port = port;
		// A null command leaves ir null.
		if (command != null) {
			ir = ItachIr.creatItachIr(command);
		}
		scenarioIDs = new ArrayList<String>();
		replayIDs = new ArrayList<String>();
		itachid = cout;
		cout++;
	}

	/**
	 * 指令の設定と連携
	 * 
	 * @param command
	 *            指令
	 */
	public void setIR(String command) {
		Log.i("============command", command);
		// A null command keeps the previous ir.
		if (command != null) {
			ir = ItachIr.creatItachIr(command);
		}
	}

	/**
	 * itachのipアドレスの設定
	 * 
	 * @param ipAddress
	 *            itachのipアドレス
	 */
	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * itachの命令出口の接続
	 * 
	 * @param port
	 *            -出口番号
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * 開閉のidを設定
	 * 
	 * @param tid
	 */
	public void addreplayID(String tid) {
		// Duplicates are ignored; the list keeps insertion order.
		if (!replayIDs.contains(tid))
			replayIDs.add(tid);
	}

	/**
	 * 場面idを設定
	 * 
	 * @param tid
	 */
	public void addScenarioID(String tid) {
		// Duplicates are ignored; the list keeps insertion order.
		if (!scenarioIDs.contains(tid))
			scenarioIDs.add(tid);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("命令：" + name);
		for (int i = 0; i < scenarioIDs.size(); i++) {
			sb.append("场景：" + scenarioIDs.get(i) + ",");
		}
		for (int i = 0; i < replayIDs.size(); i++) {
			sb.append("开关：" + replayIDs.get(i) + ",");
		}
		return sb.toString();
	}

}
