/*
 * Holds the address, port and text of one iTach command.
 */
package com.dalbeno.smarthome.device;

public class ItachCmd {
    public int ha_port;
    public String ha_ip;
    public String ha_cmdname;
    public int ha_cmdid;
    public boolean ha_isother;
    public String ha_cmdtext;
}
