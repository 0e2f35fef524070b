/*
 * Device action callback taking an address, a flag, arguments and a reply handler.
 */
package com.dalbeno.smarthome.db;

public interface HaDeviceAction {

    void action(String ip, boolean b, int[] ints, String[] strings, HaHandler honeyHandler);

}
