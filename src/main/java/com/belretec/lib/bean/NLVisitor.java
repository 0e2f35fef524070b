/*
 * Visitor record holding ID bytes, calibrated seconds as bytes and as an int, and visit time as
 * bytes and as a String.
 */
package com.belretec.lib.bean;

import java.io.Serializable;

public class NLVisitor implements Serializable{
	public byte[] visitorId;
	public byte[] calibratedSec;
	public int calibratedSecInt;
	public byte[] visitTime;
	public String visitTimeStr;
}
