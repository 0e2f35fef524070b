/*
 * Device-type codes, each given twice: as a byte and as a String holding the same number written
 * in decimal.
 */
package com.belretec.lib.constant;

public class NLDeviceType {
    /**
     * Codes 0x06 and 0x09 have no constant here.
     */
    public static final byte BULB = (byte)0x01;                                //灯泡
    public static final String BULB_STR = "1";                                //灯泡
    public static final byte BC_LIGHT = (byte)0x02;                                                 //背景灯
    public static final String BC_LIGHT_STR = "2";                                                 //背景灯
    public static final byte CURTAIN = (byte)0x03;                                                  //窗帘
    public static final String CURTAIN_STR = "3";                                                  //窗帘
    public static final byte AIRCON = (byte)0x04;                                                 //空调
    public static final String AIRCON_STR = "4";                                                 //空调
    public static final byte HEAT = (byte)0x05;                                                   //地暖
    public static final String HEAT_STR = "5";                                                   //地暖
    public static final byte YG_LIGHT = (byte)0x07;                                               //隐藏灯
    public static final String YG_LIGHT_STR = "7";                                               //隐藏灯
    public static final byte SOUND = (byte)0x08;                                               //音响
    public static final String SOUND_STR = "8";                                               //音响
    /**
     * The String forms are decimal, not hex. 0x0A gives "10" and 0x0B gives "11", so comparing a
     * String against a hex rendering of the byte would miss these two.
     */
    public static final byte ON_OFF_DEVICE = (byte)0x0A;                                          //ON_OFF设备
    public static final String ON_OFF_DEVICE_STR = "10";
    public static final byte ON_OFF_STOP_DEVICE = (byte)0x0B;                                          //ON_OFF_STOP设备
    public static final String ON_OFF_STOP_DEVICE_STR = "11";
}
