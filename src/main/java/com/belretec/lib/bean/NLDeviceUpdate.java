/*
 * Serializable holder pairing a device's identifier with its status, both kept as raw byte arrays.
 */
package com.belretec.lib.bean;

import java.io.Serializable;

public class NLDeviceUpdate implements Serializable {
    public byte[] deviceId;
    public byte[] deviceStatus;
}
