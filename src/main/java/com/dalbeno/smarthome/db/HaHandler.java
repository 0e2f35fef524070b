/*
 * Receives returned data tagged with one of the five command codes declared here.
 */
package com.dalbeno.smarthome.db;

public interface HaHandler {

    int HONEYLOGIN = 0;
    int HONEYDATE = 1;
    int ITACHCONNECT = 2;
    int ITACHSEND = 3;
    int ITACHCATCH = 4;
    void onReturnData(int happyHomeCmd,String data);
}
