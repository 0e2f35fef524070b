package com.belretec.lib.bean;

/**
 * 访客图片
 */
public class NLVisitorImage {
	public byte[] imageByte; // 图片数据
}
