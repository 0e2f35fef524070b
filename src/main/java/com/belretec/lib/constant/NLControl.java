/*
 * Byte codes for control commands, grouped by device kind: on/off, air-conditioner power, mode and
 * fan speed, floor heat, lights, sound power, mute, playback, track step, effect, source and loop,
 * scenes, global control, bulbs and curtains. Codes are small values starting at 0x00 and repeat
 * freely across groups, so a byte's meaning comes from the group it is used in, not from the value
 * alone.
 */
package com.belretec.lib.constant;

public class NLControl {
    /**
     * Two-state switch: 0x00 is off and 0x01 is on; every ON/OFF pair below uses this same
     * mapping.
     */
    public static final byte ONOFF_OFF = (byte)0x00;
    public static final byte ONOFF_ON = (byte)0x01;
    public static final byte AIRCON_ON = (byte)0x01;
    public static final byte AIRCON_OFF = (byte)0x00;
    /**
     * Mode codes run from 0x00 auto to 0x04; the fan speeds below run from 0x00 auto up to 0x03
     * high.
     */
    public static final byte AIRCON_MODE_AUTO = (byte)0x00;
    public static final byte AIRCON_MODE_COLD= (byte)0x01;
    public static final byte AIRCON_MODE_WARM = (byte)0x02;
    public static final byte AIRCON_MODE_WET = (byte)0x03;
    public static final byte AIRCON_MODE_WIND = (byte)0x04;
    public static final byte AIRCON_WIND_AUTO = (byte)0x00;
    public static final byte AIRCON_WIND_LOW = (byte)0x01;
    public static final byte AIRCON_WIND_MIDDLE = (byte)0x02;
    public static final byte AIRCON_WIND_HIGH = (byte)0x03;
    /**
     * Three-state switch: the extra code 0x02 means stop, the same value CURTAIN_STOP uses.
     */
    public static final byte ONOFFSTOP_OFF = (byte)0x00;
    public static final byte ONOFFSTOP_ON = (byte)0x01;
    public static final byte ONOFFSTOP_STOP = (byte)0x02;
    public static final byte HEAT_ON = (byte)0x01;
    public static final byte HEAT_OFF = (byte)0x00;
    public static final byte LIGHT_ON = (byte)0x01;
    public static final byte LIGHT_OFF = (byte)0x00;
    public static final byte SOUND_ON = (byte)0x01;
    public static final byte SOUND_OFF = (byte)0x00;
    /**
     * Mute is 0x00 and cancel is 0x01, the reverse of the on/off pattern. Play/pause and
     * next/previous reuse the same two codes, so SOUND_MUTE, SOUND_PLAY and SOUND_NEXT are all
     * equal.
     */
    public static final byte SOUND_MUTE = (byte)0x00;
    public static final byte SOUND_MUTE_CANCEL = (byte)0x01;
    public static final byte SOUND_PLAY = (byte)0x00;
    public static final byte SOUND_PAUSE = (byte)0x01;
    public static final byte SOUND_NEXT = (byte)0x00;
    public static final byte SOUND_PRE = (byte)0x01;
    public static final byte SOUND_EFFECT_NORMAL = (byte)0x00;                            //正常
    public static final byte SOUND_EFFECT_POP = (byte)0x01;                               //流行
    public static final byte SOUND_EFFECT_SOFT = (byte)0x02;                              //柔和
    public static final byte SOUND_EFFECT_CLASSICAL = (byte)0x03;                        //古典
    public static final byte SOUND_EFFECT_JAZZ = (byte)0x04;                              //爵士
    public static final byte SOUND_EFFECT_ROCK = (byte)0x05;                              //摇滚
    public static final byte SOUND_SRC_DVD = (byte)0x00;										         //DVD
    public static final byte SOUND_SRC_FM = (byte)0x01;									         //FM
    public static final byte SOUND_SRC_MP3 = (byte)0x02;									             //MP3
    public static final byte SOUND_SRC_AUX = (byte)0x03;									             //AUX
    public static final byte SOUND_LOOP_NORMAL = (byte)0x00;									     //正常
    public static final byte SOUND_LOOP_SINGLE = (byte)0x01;									     //单曲循环
    /**
     * The order here is the opposite of SOUND_NEXT/SOUND_PRE above: previous is 0x00 and next is
     * 0x01, while SOUND_NEXT is 0x00 and SOUND_PRE is 0x01.
     */
    public static final byte SOUND_DIR_PRE = (byte)0x00;										//前一项
    public static final byte SOUND_DIR_NEXT = (byte)0x01;										//后一项
    public static final byte SCENE_ON = (byte)0x01;
    public static final byte SCENE_OFF = (byte)0x00;
    public static final byte GLOBAL_ON = (byte)0x01;
    public static final byte GLOBAL_OFF = (byte)0x00;
    public static final byte BULB_ON = (byte)0x01;
    public static final byte BULB_OFF = (byte)0x00;
    /**
     * Curtains take three states like ONOFFSTOP, with stop at 0x02.
     */
    public static final byte CURTAIN_ON = (byte)0x01;
    public static final byte CURTAIN_OFF = (byte)0x00;
    public static final byte CURTAIN_STOP = (byte)0x02;
}
