/*
 * Holds the raw bytes of one visitor image in a serializable bean.
 */
package com.belretec.lib.bean;

import java.io.Serializable;

/**
 * 访客图片
 */
public class NLVisitorImage implements Serializable {
	public byte[] imageByte; // 图片数据
}
