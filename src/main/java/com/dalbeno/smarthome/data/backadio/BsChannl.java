package com.dalbeno.smarthome.data.backadio;

/**
 * Plain holder of one channel's state as raw integer codes. Nothing here checks the ranges listed
 * in the field comments.
 */
public class BsChannl {
	
	public int usb; //0：关   1：开
	
	/**
	 * setMusicSrc accepts the same range, 0 to 6.
	 */
	public int src; //0：TUNER	1：BT	2：AUX1	3：AUX2	4：AUX3	5：LINE	6：MEDIA
	
	public int eq;	//0：关	1：重低音	2：乡村	3：摇滚	4：爵士	5：流行
	
	public int voice;	//1：对讲
	
	public int phonemute; //电话接入时  0：音频输出 	1：来电自动静音
	
	public int phonecome; //回拨  0：结束通话	1：呼回
	
	public int lowVulme;
	
	public int highVulme;
	
	//当内机开启定时时
	public int hosttimehour;	//内机时间的   时
	
	public int hosttimemin;		//内机时间的   分
	
	public int openhour;	//开机时间	 时 
	
	public int openmin;		//开机时间	 分
	
	public int closehour;	//关机时间 	 时
	
	public int clostmin;	//关机时间	 分
	
	public int lock;		//定时优先    0：开机优先	1：关机优先
	
	public int mute;  //0：mute    1:Unmute
	
	public int play;	// 1:play pause    2:pause    4:stop	5:pre    6.next
	
	public int offon;		//当内机定时开机时	0:待机	1:关机(不设闹钟 下次开机时为关机状态) 2:在内机关机状态时 为开机状态
	
	public BsMusic bsmusic;
	
	public int single;	//0 : 取消对应通道的单独播放  ；1：通道单独播放  2：该通道对应的源单独播放
	
}
