/*
 * Plain bean for one tab row: a name, a description, an icon resource ID and a checked flag, each
 * with a getter and a setter and no checks.
 */
package com.dalbeno.smarthome.beans;

/**
 * One row of the left tab list.
 */
public class ControlBean {
	private String name; // 名称
	private String desc; // 描述
	private int img; // 图标资源ID
	private boolean checked; // 是否选中

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
