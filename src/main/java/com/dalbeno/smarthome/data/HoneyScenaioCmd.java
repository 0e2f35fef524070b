/*
 * Plain holder for one scenario command; HoneyScenaio writes and reads every field as JSON.
 */
package com.dalbeno.smarthome.data;

public class HoneyScenaioCmd {
	public String ha_hostcode;
	public int ha_hosttype;
	public String ha_ip;
	public int ha_part;
	public int ha_cmdid;
	public String ha_cmdtext;
	public int ha_delay;
	public String ha_cmdname;
}
