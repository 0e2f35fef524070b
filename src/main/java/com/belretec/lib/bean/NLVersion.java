/*
 * Serializable record of two byte-sized version parts for each of two platforms.
 */
package com.belretec.lib.bean;

import java.io.Serializable;

public class NLVersion implements Serializable {

    public byte iphoneVer;
    public byte iphoneVer2;
    public byte androidVer;
    public byte androidVer2;

    /**
     * Starts every version part at 0, the same value Java gives byte fields by default.
     */
    public NLVersion()
    {
        iphoneVer = 0;
        iphoneVer2 = 0;

        androidVer = 0;
        androidVer2 = 0;
    }

}
