/*
 * Mutable holder for one skin: an id, a custom-or-default flag, image paths and a thumbnail id.
 */
package com.dalbeno.smarthome.beans;

public class SkinBean {

		
		public int skinId ;
		// 背景类型 为false表示默认皮肤  为true表示自定义
		
		public boolean isDefine;
		// 自定义时背景的路径
		
		public String skinPath;
		public String thumbPath;
		
		public int thumbID;
}
