/*
 * Builds fixed-layout command frames for a networked audio host in caller-supplied byte arrays,
 * and defines the byte codes those frames carry. Every builder writes from index 0 and returns the
 * frame length. The search and route requests are three bytes: protocol ID, address byte and LRC.
 * All others are five bytes: protocol ID, address, word1, word2 and LRC. Each builder calls
 * calcLRC, which XORs a byte range; for five-byte frames that range is indexes 1 to 3, so the
 * leading protocol ID is left out of the check byte. The caller owns and sizes the buffer, and the
 * builders keep no state between calls.
 */
package com.dalbeno.smarthome.data.backadio;

import android.util.Log;

/**
 * <p>Title: 背景协议组装与解析类</p>
 * <p>Description: 背景协议组装与解析类</p>
 */
public class BsProtocol {

	/**
	 * Public, static and mutable, with a default of false; no method in this class reads or writes
	 * it.
	 */
	public static boolean linking = false;		// 是否处于连接态
	
	/**
	 * Starts at 0x00; the builders never read it and take their protocol IDs from ControlCommand
	 * constants instead.
	 */
	public static byte protocolID = 0x00;		// 当前侦听到的连接协议
	
	/**
	 * Starts at 0x00; the builders never read it and take the host address as an argument on every
	 * call.
	 */
	public static byte terminalID = 0x00;		// 当前侦听到的主机地址 
	
	/**
	 * EQ效果
	 * 普通：EQ_NORMAL(0x00)
	 * 流行：EQ_POP(0x01)
	 * 柔和：EQ_SOFTNESS(0x02)
	 * 古典：EQ_CLASSICAL(0x03)
	 * 爵士：EQ_JAZZ(0x04)
	 * 摇滚：EQ_ROCK(0x05)
	 */
	public static final class SoundEffects{
		
		/**
		 * The six codes run consecutively from 0x00 to 0x05; setMusicEQ and setAllEQ take the EQ
		 * byte as a plain argument and place it in word2 (index 3).
		 */
		public static final byte EQ_NORMAL = 0x00;
		public static final byte EQ_POP = 0x01;		
		public static final byte EQ_SOFTNESS = 0x02;	
		public static final byte EQ_CLASSICAL = 0x03;
		public static final byte EQ_JAZZ = 0x04;
		public static final byte EQ_ROCK = 0x05;
		
	}
	
	/**
	 * 波段类型
	 * 波段-AM：1011 0001(0xB1)
	 * 波段-FM：1011 0000(0xB0)
	 */
	public static final class Band{
		
		/**
		 * AM and FM differ only in the lowest bit, 0xB1 versus 0xB0.
		 */
		public static final byte BAND_AM = (byte)0xB1;
		public static final byte BAND_FM = (byte)0xB0;
		
	}
	
	/**
	 * 开关状态
	 * 开：1000 0000(0x80)
	 * 关：1000 0001（0x81）
	 */
	public static final class SwitchStatus{
		
		/**
		 * Open and close differ only in the lowest bit, 0x80 versus 0x81; openHost and closeHost
		 * do not send these values, but put 0x07 or 0x03 in word1.
		 */
		public static final byte SS_OPEN = (byte)0x80;
		public static final byte SS_CLOSE = (byte)0x81;
		
	}
	
	/**
	 * 信源类型
	 * AUX：0000 1100(0x0C)
	 * MP3：0000 1011(0X0B)
	 * FM：0000 1010(0X0A)
	 * DVD：0000 0110(0x06) 
	 * 
	 */
	public static final class ProgramSource{

		/**
		 * setMusicSrc writes its src argument unchanged into word1 (index 2), so PRO_SRC_MP3
		 * yields word1 0x0B under protocol ID 0xA3.
		 */
		public static final byte PRO_SRC_AUX = 0x0C;
		public static final byte PRO_SRC_MP3 = 0x0B;
		public static final byte PRO_SRC_FM = 0x0A;
		public static final byte PRO_SRC_DVD = 0x06;
		
	}
	 
	/**
	 * 播放状态
	 * 播放：1000 0100（0x84）
	 * 暂停：1000 0101（0x85）
	 * 停止：1000 0110（0x86）
	 */
	public static final class PlayStatus{

		/**
		 * Play, pause and stop are 0x84 to 0x86 in order; the playMusic and puasedMusic frames
		 * instead carry 0x00 or 0x01 in word2.
		 */
		public static final byte PS_PLAY = (byte)0x84;
		public static final byte PS_PAUSE = (byte)0x85;
		public static final byte PS_STOP = (byte)0x86;
		
	}

	/**
	 * 静音状态
	 * 静音：1001 0000（0x90）
	 * 非静音：1001 0001（0x91）
	 */
	public static final class MuteStatus{

		/**
		 * As with the other status pairs, only the low bit differs; muteMusic and notmuteMusic
		 * send the separate word1 values 0x01 and 0x00.
		 */
		public static final byte MS_MUTE = (byte)0x90;
		public static final byte MS_NOT_MUTE = (byte)0x91;
		
	}
	
	/**
	 * 主机属性
	 * 音量 ：0x21
	 * 高音  ：0x22
	 * 低音  ：0x23
	 * 静音状态：0x30
	 * 开关状态：0x28
	 * 播放状态：0x29
	 * 波段：0x31
	 * 信源：0x26
	 * 字符：0x25
	 */
	public static final class Property{
		
		/**
		 * The fourteen identifiers are distinct values from 0x21 to 0x34, with no values between
		 * 0x2A and 0x2F; no builder in this class writes them.
		 */
		public static final byte PRO_VOLUME = 0x21;
		public static final byte PRO_HIGH_VOLUME = 0x22;
		public static final byte PRO_LOW_VOLUME = 0x23;
		public static final byte PRO_MUTE_STATUS = 0x30;
		public static final byte PRO_SWITCH_STATUS = 0x28;
		public static final byte PRO_PLAY_STATUS = 0x29;
		public static final byte PRO_BAND = 0x31;
		public static final byte PRO_PROGRAM_SOURCE = 0x26;
		public static final byte PRO_EQ = 0x24;
		public static final byte PRO_PROGRAM_NAME = 0x25;
		public static final byte PRO_PLAY_MODE = 0x27;
		public static final byte PRO_CHANNEL_NAME = 0x33;
		public static final byte PRO_CHANNEL_STATUS = 0x34;
		public static final byte PRO_PLAY_TIME = 0x32;

	}
	
	/**
	 * 控制命令
	 * 
	 */
	public static final class ControlCommand{
		

		//与主机上线搜寻相关 
		public static final byte CMD_SEARCH_HOST_PROTOCLO_ID = (byte)0xCE;		//主机上线搜寻请求协议ID
		public static final byte CMD_SEARCH_HOST_ADDRESS = (byte)0xFF;			//主机上线搜寻请求APP地址
		//与主机连接态相关
		public static final byte CMD_CHECK_ROUTE_REQUEST = (byte)0xCF;			//判断通道保持请求协议ID
		/**
		 * Open and close share protocol ID 0xA3 with the volume-step, music and version requests,
		 * so word1 (0x07 open, 0x03 close) is what tells these frames apart.
		 */
		public static final byte CMD_HOST_CLOSE_WORD1 = (byte)0x03;				//主机关闭
		public static final byte CMD_HOST_OPEN_WORD1 = (byte)0x07;				//主机打开
		public static final byte CMD_HOST_OPEN_REQUEST = (byte)0xA3;			//主机开关请求协议ID
		public static final byte CMD_HOST_CLOSE_REQUEST = (byte)0xA3;			//主机开关请求协议ID
		public static final byte CMD_HOST_NAME_SET_REQUEST = (byte)0xEE;		//主机名称设置请求协议ID
		public static final byte CMD_HOST_PROP_SET_RESPONSE = (byte)0xA2;		//主机属性设置回应协议ID
		public static final byte CMD_HOST_SET_TIME_REQUEST = (byte)0xA6;		//主机时间设置请求协议ID
		/**
		 * Get and set use separate IDs, 0xA5 and 0xA6; getHostTime sends zero word bytes, while
		 * setHostTime sends hour and minute as word1 and word2.
		 */
		public static final byte CMD_HOST_GET_TIME_REQUEST = (byte)0xA5;		//主机获取时间请求协议ID
		//音量控制相关
		public static final byte CMD_VOLUME_TAG = (byte)0xA3; 					//音量控制
		/**
		 * Volume-step frames use tag 0xA3 with word1 0x01 for up or 0x08 for down, but setVolume
		 * pairs this 0x00 word1 with tag 0xC0 and puts the level in word2.
		 */
		public static final byte CMD_VOLUME_SET_WORD1 = (byte)0x00; 			//设置音量
		public static final byte CMD_VOLUME_ADD_WORD1 = (byte)0x01; 			//音量加
		public static final byte CMD_VOLUME_SUB_WORD1 = (byte)0x08;				//音量减
		public static final byte CMD_VOLUME_SET_TAG = (byte)0xC0; 				//定时音量控制
		//音量相关
		public static final byte CMD_LOW_VOLUME_TAG = (byte)0xAF; 				//低音控制
		/**
		 * Bass and treble share tag 0xAF. The low nibble of word1 picks get, add, sub or set (0 to
		 * 3), and the high nibble picks bass (0x0_) or treble (0x1_), which is why the treble
		 * builders also write CMD_LOW_VOLUME_TAG.
		 */
		public static final byte CMD_LOW_VOLUME_GET_WORD1= (byte)0x00;			//获取低音步长，00获取
		public static final byte CMD_LOW_VOLUME_ADD_WORD1 = (byte)0x01;			//设置低音加
		public static final byte CMD_LOW_VOLUME_SUB_WORD1 = (byte)0x02;			//设置低音减
		public static final byte CMD_LOW_VOLUME_SET_WORD1 = (byte)0x03;			//设置低音
		
		public static final byte CMD_HIGH_VOLUME_GET_WORD1= (byte)0x10;			//获取高音步长，10获取
		public static final byte CMD_HIGH_VOLUME_ADD_WORD1 = (byte)0x11;		//设置高音加
		public static final byte CMD_HIGH_VOLUME_SUB_WORD1 = (byte)0x12;		//设置高音减
		public static final byte CMD_HIGH_VOLUME_SET_WORD1 = (byte)0x13;		//设置高音
		
		//定时关设置相关
		public static final byte CMD_SET_TIME_CLOSE_CTRL_TAG = (byte)0xA1; 			//定时关
		/**
		 * The open-timer constants below repeat these values, 0xA1 for set and 0xA7 for get. As a
		 * result, setOpenHostTime and setCloseHostTime emit identical bytes for the same
		 * arguments, and so do getOpenHostTime and getCloseHostTime.
		 */
		public static final byte CMD_GET_TIME_CLOSE_CTRL_TAG = (byte)0xA7; 			//获取定时关
		//定时开设置相关
		public static final byte CMD_SET_TIME_OPEN_CTRL_TAG = (byte)0xA1; 			//定时开
		public static final byte CMD_GET_TIME_OPEN_CTRL_TAG = (byte)0xA7; 			//获取定时开
		//静音控制
		public static final byte CMD_MS_MUTE_TAG = (byte)0xAB;							//静音
		/**
		 * Under tag 0xAB, word1 0x01 mutes and 0x00 unmutes; both builders leave word2 at zero.
		 */
		public static final byte CMD_MS_MUTE_WORD1 = (byte)0x01;						//静音
		public static final byte CMD_MS_NOT_MUTE_WORD1 = (byte)0x00;					//取消静音
		//音源控制
		public static final byte CMD_SRC_CTRL_TAG = (byte)0xA3;							//音源控制
		public static final byte CMD_SRC_CTRL_WORD1 = (byte)0x02;			
		//EQ设置
		public static final byte CMD_EQ_CTRL_TAG = (byte)0xA4; 							//EQ设置
		public static final byte CMD_EQ_CTRL_WORD1 = (byte)0x00;
		//背包播放器相关
		public static final byte CMD_MUSIC_TAG = (byte)0xA3; 					//背包播放控制
		/**
		 * Play and pause share word1 0x02 and differ in word2 (0x00 play, 0x01 pause). Track up
		 * (0x05) and down (0x09) instead put the caller's usb byte in word2.
		 */
		public static final byte CMD_MUSIC_PLAY_WORD1 = (byte)0x02; 			//音乐播放控制
		public static final byte CMD_MUSIC_PLAY_WORD2 = (byte)0x00; 				//播放
		public static final byte CMD_MUSIC_PUASE_WORD1 = (byte)0x02; 				//音乐播放控制
		public static final byte CMD_MUSIC_PUASE_WORD2 = (byte)0x01; 			//暂停
		public static final byte CMD_MUSIC_UP_WORD1 = (byte)0x05; 				//音乐控制
		public static final byte CMD_MUSIC_DOWN_WORD1 = (byte)0x09; 				//音乐控制
		public static final byte CMD_SELECT_MUSIC_TAG = (byte)0xE5; 	//进入选歌曲模式
		/**
		 * Selection mode uses tag 0xE5 with word1 0x00 to enter, 0x01 for page up, 0x02 for page
		 * down and 0x03 to exit. The name list under 0xED reuses 0x01, 0x02 and 0x03 for up, down
		 * and back.
		 */
		public static final byte CMD_SELECT_MUSIC_WORD1 = (byte)0x00; 	//进入选歌曲模式
		public static final byte CMD_SELECT_MUSIC_LIST_UP_WORD1 = (byte)0x01;
		public static final byte CMD_SELECT_MUSIC_LIST_DOWN_WORD1 = (byte)0x02;
		public static final byte CMD_SELECT_MUSIC_ESC = (byte)0x03;
		public static final byte CMD_MUSICNAME_LIST_TAG = (byte)0xED;
		public static final byte CMD_MUSICNAME_LIST_UP_WORD1 = (byte)0x01;
		public static final byte CMD_MUSICNAME_LIST_DOWN_WORD1 = (byte)0x02;
		public static final byte CMD_MUSICNAME_BACK_MUSIC_LIST_WORD1 = (byte)0x03;
		/**
		 * List and track picks (0xE2 and 0xE3) carry the caller's index in word1 and a fixed 0x01
		 * in word2, the value these WORD2 constants hold.
		 */
		public static final byte CMD_MUSIC_LIST_TAG = (byte)0xE2; 			//选歌
		public static final byte CMD_MUSIC_LIST_NUM_WORD2 = (byte)0x01;
		public static final byte CMD_MUSIC_NUM_TAG = (byte)0xE3; 			//选歌
		public static final byte CMD_MUSIC_NUM_WORD2 = (byte)0x01;
		
		//相册播放相关
		public static final byte CMD_ALBUM_CTRL_TAG = (byte)0xAD; 			//相册控制
		/**
		 * Album paging under tag 0xAD uses word1 0x00 for previous and 0x01 for next, with word2
		 * zero.
		 */
		public static final byte CMD_ALBUM_UP_CTRL_WORD1 = (byte)0x00;  	//前一首
		public static final byte CMD_ALBUM_DOWN_CTRL_WORD1 = (byte)0x01; 	//下一首
		
		//单曲相关
		public static final byte CMD_SINGLE_CTRL_TAG = (byte)0xEA; 			//单曲循环控制
		/**
		 * Single-track repeat keeps word1 at 0x01 and toggles with word2: 0x01 sets it and 0x00
		 * cancels it.
		 */
		public static final byte CMD_SINGLE_CTRL_WORD1 = (byte)0x01;  		//单曲循环
		public static final byte CMD_SINGLE_CTRL_WORD2 = (byte)0x01;  		//设置单曲
		public static final byte CMD_SINGLE_CTRL_CANCLE_WORD2 = (byte)0x00;  	//取消单曲循环
		
		//开关相关
		public static final byte CMD_CHN_CTRL_TAG = (byte)0xCC;  				//通道开关
		public static final byte CMD_CHN_OPEN_CTRL_TAG = (byte)0xCD;  			//通道开关
		public static final byte CMD_CHN_OPEN_CTRL_WORD1 = (byte)0x01;  		//通道开
		public static final byte CMD_CHN_CLOSE_CTRL_WORD1 = (byte)0x00;  		//通道关
		
		/**
		 * Tag 0x90 addresses every channel at once: word1 0x01 opens, 0xC0 closes, and setAllEQ
		 * uses 0x02 with the EQ index in word2.
		 */
		public static final byte CMD_ALL_CTRL_TAG = (byte)0x90; 				//所有通道控制
		public static final byte CMD_ALL_OPEN_CTRL_WORD1 = (byte)0x01;  		//所有通道开
		public static final byte CMD_ALL_CLOSE_CTRL_WORD1 = (byte)0xC0;  		//所有通道关
		
		/**
		 * The FM get request sends two zero word bytes, while the set request under 0xA0 carries
		 * two caller-supplied bytes.
		 */
		public static final byte CMD_GET_FM_CTRL_TAG = (byte)0xD7;  			//FM获取控制
		public static final byte CMD_SET_FM_CTRL_TAG = (byte)0xA0;  			//FM设置控制
		
		/**
		 * Each of these four IDs builds a five-byte query with zero word bytes; no reply parsing
		 * is done in this class.
		 */
		public static final byte CMD_GET_MUSICNAME = (byte)0xF1;
		public static final byte CMD_GET_MUSICINFO = (byte)0xF2;
		public static final byte CMD_GET_MUSICTIME = (byte)0xF8;
		public static final byte CMD_GET_MUSICPLAYTIME = (byte)0xF5;
		
		public static final byte CMD_SET_HOST_NAME = (byte)0xEE;
		
		//背包主机版本请求协议ID
		public static final byte CMD_VERSION_REQUEST = (byte)0xA3;
		//背包主机版本请求WORD1
		public static final byte CMD_VERSION_WORD1 = (byte)0x7f;
		//背包主机上线搜寻应答协议ID
		public static final byte CMD_SEARCH_HOST_RESPONSE_PROTOCLO_ID = (byte)0xEF;

		
		
	}
	
	
	/**
	 * <b>函数名称</b>  	: calcLRC<br>
	 * <b>函数描述</b>  	: LRC计算<br>
	 * <b>输入参数</b>  	: dataBuf：待计算的数据数组<code>byte[]</code><br>
	 * <b>输入参数</b>  	: offset：待计算的第一个字节在数组中的位置<code>int</code><br>
	 * <b>输入参数</b>  	: length：待计算的数据的长度<code>int</code><br>
	 * <b>输出参数</b>  	: 无<br>
	 * <b>返回参数</b>  	: LRC数据<code>byte</code><br>
	 * <b>异常描述</b>  	: 如果offset或offset + length超出数组范围，返回0<br>
	 */
	public static byte calcLRC(byte[] dataBuf, int offset, int length){
		// The result stays 0 when the range check below fails, so a positive offset past the end
		// yields a zero check byte and no exception.
		byte ret = 0;
		
		// With a length of 0 or less, the check still passes and the result is dataBuf[offset],
		// because the loop then runs zero times. A negative offset passes the first test and then
		// throws ArrayIndexOutOfBoundsException on the read.
		if (dataBuf.length > offset && dataBuf.length >= offset + length){
			// Seeding with the first byte and XORing the rest gives the XOR of all length bytes.
			// For example, 0x01, 0x07 and 0x0B give 0x01^0x07 = 0x06, then 0x06^0x0B = 0x0D.
			byte result = dataBuf[offset];
			for(int i = offset + 1; i < offset + length; i++){
				// The compound ^= narrows the int result back to a byte. XOR works bit by bit, so
				// sign extension of negative bytes cancels out, and 0xCE^0x01 still gives 0xCF.
				result ^= dataBuf[i];
			}
			ret = result;
		}
		return ret;
	}
	
	/**
	 * <b>函数名称</b>  	: netSearchHost<br>
	 * <b>函数描述</b>  	: 网络上线搜寻请求协议组装<br>
	 * <b>输入参数</b>  	: buf:待组装的字节数组<code>byte[]</code><br>
	 * <b>输出参数</b>  	: buf:组装后字节数组<code>byte[]</code><br>
	 * <b>返回参数</b>  	: 组装后长度<code>int</code><br>
	 * <b>异常描述</b>  	: 无<br>
	 */
	public static int netSearchHost(byte buf[]){
		// buf needs at least three bytes; index 1 is fixed at 0x00 here, while the overload lets
		// the caller choose it.
		buf[0] = ControlCommand.CMD_SEARCH_HOST_PROTOCLO_ID;
		buf[1] = 0x00;
		// An LRC over one byte is that byte itself, so index 2 always equals the protocol ID 0xCE,
		// and index 1 has no effect on it.
		buf[2] = BsProtocol.calcLRC(buf, 0, 1);
		// Log.i prints bytes as signed decimals, so 0xCE appears as -50 here and on the LRC line.
		Log.i("bsprotocol","0:"+buf[0]);
		Log.i("bsprotocol","1:"+buf[1]);
		Log.i("bsprotocol","2："+buf[2]);
		// Returns the count of bytes written; any bytes after index 2 in buf keep their earlier
		// values.
		return 3;
	}
	
	/**
	 * <b>函数名称</b>  	: netSearchHost<br>
	 * <b>函数描述</b>  	: 网络上线搜寻请求协议组装<br>
	 * <b>输入参数</b>  	: buf:待组装的字节数组<code>byte[]</code><br>
	 * <b>输入参数</b>  	: adrr:地址<code>byte</code><br>
	 * <b>输出参数</b>  	: buf:组装后字节数组<code>byte[]</code><br>
	 * <b>返回参数</b>  	: 组装后长度<code>int</code><br>
	 * <b>异常描述</b>  	: 无<br>
	 */
	public static int netSearchHost(byte buf[], byte adrr){
		// Same three-byte layout as the other netSearchHost, but with the caller's adrr at index
		// 1. The LRC still covers only index 0, so it stays 0xCE whatever adrr is.
		buf[0] = ControlCommand.CMD_SEARCH_HOST_PROTOCLO_ID;
		buf[1] = adrr;
		buf[2] = BsProtocol.calcLRC(buf, 0, 1);
		// The separate log tag lets output from the two overloads be told apart.
		Log.i("8bsprotocol","0:"+buf[0]);
		Log.i("8bsprotocol","1:"+buf[1]);
		Log.i("8bsprotocol","2："+buf[2]);
		return 3;	
	}
	
	
	/**
	 * <b>函数名称</b>  	: netCheckRoute<br>
	 * <b>函数描述</b>  	: 路由表查询<br>
	 * <b>输入参数</b>  	: buf:待组装的字节数组<code>byte[]</code><br>
	 * <b>输入参数</b>  	: address:主机地址<code>byte</code><br>
	 * <b>输出参数</b>  	: buf:组装后字节数组<code>byte[]</code><br>
	 * <b>返回参数</b>  	: 组装后长度<code>int</code><br>
	 * <b>异常描述</b>  	: 无<br>
	 */
	public static int netCheckRoute(byte buf[], byte address){
		// Three-byte frame like the search request: 0xCF, the host address, then an LRC of index 0
		// alone, which is 0xCF again.
		buf[0] = ControlCommand.CMD_CHECK_ROUTE_REQUEST;
		buf[1] = address;
		buf[2] = BsProtocol.calcLRC(buf, 0, 1);
		return 3;	
	}
	
	
	/**
	 * Five-byte frame under the shared tag 0xA3, with word1 0x7F and a fixed word2 of 0x90. For
	 * address 0x01 the LRC is 0x01^0x7F^0x90 = 0xEE.
	 */
	public static int netQueryVersion(byte buf[], byte address) {
		buf[0] = ControlCommand.CMD_VERSION_REQUEST;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_VERSION_WORD1;
		buf[3] = (byte) 0x90;
		// Starting at index 1 keeps the protocol ID out of the check byte; every five-byte builder
		// uses this same offset 1, length 3 range.
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);
		return 5;
	}
	
	/**
	 * Word2 is fixed at 0x0B; with address 0x01 the LRC is 0x01^0x07^0x0B = 0x0D.
	 */
	public static int openHost(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_HOST_OPEN_REQUEST;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_HOST_OPEN_WORD1;
		buf[3] = 0x0B;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	/**
	 * Word2 is 0x00, so the LRC is address^0x03; address 0x01 gives 0x02.
	 */
	public static int closeHost(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_HOST_CLOSE_REQUEST;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_HOST_CLOSE_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	
	
	/**
	 * Both words are zero, so the LRC equals the address byte itself.
	 */
	public static int getHostTime(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_HOST_GET_TIME_REQUEST;
		buf[1] = address;
		buf[2] = 0x00;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
		
	/**
	 * Hour and minute are copied unchanged, with no range check. Hour 8 and minute 30 at address
	 * 0x01 give an LRC of 0x01^0x08^0x1E = 0x17.
	 */
	public static int setHostTime(byte buf[], byte address, byte hour, byte min){
		buf[0] = ControlCommand.CMD_HOST_SET_TIME_REQUEST;
		buf[1] = address;
		buf[2] = hour;
		buf[3] = min;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	
	/**
	 * Bass step down: tag 0xAF, word1 0x02 and word2 zero, so the LRC is address^0x02.
	 */
	public static int setLowVolumeSub(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_LOW_VOLUME_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_LOW_VOLUME_SUB_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	/**
	 * Bass step up differs from step down only in word1, which is 0x01.
	 */
	public static int setLowVolumeAdd(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_LOW_VOLUME_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_LOW_VOLUME_ADD_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	/**
	 * Word1 0x00 asks the host for the bass step. The frame carries no value, so the LRC equals
	 * the address.
	 */
	public static int getLowVolume(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_LOW_VOLUME_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_LOW_VOLUME_GET_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	
	/**
	 * The treble builders write the 0xAF tag named for bass; only a word1 value from 0x10 to 0x13
	 * marks them as treble.
	 */
	public static int setHighVolumeSub(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_LOW_VOLUME_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_HIGH_VOLUME_SUB_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	public static int setHighVolumeAdd(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_LOW_VOLUME_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_HIGH_VOLUME_ADD_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	public static int getHighVolume(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_LOW_VOLUME_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_HIGH_VOLUME_GET_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	/**
	 * The level goes into word2 unchanged, and a byte over 127 is logged as signed. For example,
	 * 0xC8 logs as -56 while the frame byte stays 0xC8.
	 */
	public static int setLowVolume(byte buf[], byte address, byte Volume){
		buf[0] = ControlCommand.CMD_LOW_VOLUME_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_LOW_VOLUME_SET_WORD1;
		buf[3] = Volume;
		Log.i("bspro","setLowVolume"+Volume);
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	/**
	 * Same as setLowVolume except that word1 is 0x13, so the LRC is address^0x13^Volume.
	 */
	public static int setHighVolume(byte buf[], byte address, byte Volume){
		buf[0] = ControlCommand.CMD_LOW_VOLUME_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_HIGH_VOLUME_SET_WORD1;
		buf[3] = Volume;
		Log.i("bspro","setHighVolume"+Volume);
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	
	/**
	 * Step frames carry no amount: word1 0x01 adds and 0x08 subtracts one step, and word2 stays
	 * zero.
	 */
	public static int setVolumeAdd(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_VOLUME_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_VOLUME_ADD_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	public static int setVolumeSub(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_VOLUME_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_VOLUME_SUB_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	/**
	 * Absolute volume uses tag 0xC0 rather than 0xA3. Level 20 (0x14) at address 0x01 gives an LRC
	 * of 0x01^0x00^0x14 = 0x15.
	 */
	public static int setVolume(byte buf[], byte address, byte value){
		buf[0] = ControlCommand.CMD_VOLUME_SET_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_VOLUME_SET_WORD1;
		buf[3] = value;
		Log.i("bspro","setVolume"+value);
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	
	
	
	/**
	 * Enters song selection. The up, down and escape builders that follow differ only in word1
	 * (0x01, 0x02, 0x03).
	 */
	public static int startSelectMusic(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_SELECT_MUSIC_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_SELECT_MUSIC_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	public static int startSelectMusicUP(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_SELECT_MUSIC_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_SELECT_MUSIC_LIST_UP_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	public static int startSelectMusicDown(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_SELECT_MUSIC_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_SELECT_MUSIC_LIST_DOWN_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	public static int escSelectMusic(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_SELECT_MUSIC_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_SELECT_MUSIC_ESC;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	/**
	 * cells goes into word1 as one byte, so values above 127 must be passed as negative bytes,
	 * e.g. 200 as (byte)0xC8. Word2 is fixed at 0x01.
	 */
	public static int selectMusicList(byte buf[], byte address, byte cells){
		buf[0] = ControlCommand.CMD_MUSIC_LIST_TAG;
		buf[1] = address;
		buf[2] = cells;
		buf[3] = 0x01;
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	
	
	/**
	 * Name-list paging under tag 0xED uses word1 0x01 for up, 0x02 for down and 0x03 to go back to
	 * the song list.
	 */
	public static int musicNameListUP(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_MUSICNAME_LIST_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_MUSICNAME_LIST_UP_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	public static int musicNameListDown(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_MUSICNAME_LIST_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_MUSICNAME_LIST_DOWN_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	public static int backSelectMusicList(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_MUSICNAME_LIST_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_MUSICNAME_BACK_MUSIC_LIST_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	/**
	 * Same layout as selectMusicList, but with tag 0xE3.
	 */
	public static int selectMusic(byte buf[], byte address, byte cells){
		buf[0] = ControlCommand.CMD_MUSIC_NUM_TAG;
		buf[1] = address;
		buf[2] = cells;
		buf[3] = 0x01;
		buf[4] = BsProtocol.calcLRC(buf, 1, 3);	
		return 5;
	}
	
	
	/**
	 * The usb byte goes into word2 and so enters the LRC; address 0x01 and usb 0x01 give
	 * 0x01^0x05^0x01 = 0x05.
	 */
	public static int upMusic(byte buf[], byte address, byte usb){
		buf[0] = ControlCommand.CMD_MUSIC_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_MUSIC_UP_WORD1;
		buf[3] = usb;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	
	/**
	 * Same as upMusic except that word1 is 0x09.
	 */
	public static int downMusic(byte buf[], byte address, byte usb){
		buf[0] = ControlCommand.CMD_MUSIC_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_MUSIC_DOWN_WORD1;
		buf[3] = usb;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	/**
	 * Play gives an LRC of address^0x02, while pause gives address^0x02^0x01 = address^0x03.
	 */
	public static int playMusic(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_MUSIC_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_MUSIC_PLAY_WORD1;
		buf[3] = ControlCommand.CMD_MUSIC_PLAY_WORD2;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	public static int puasedMusic(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_MUSIC_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_MUSIC_PUASE_WORD1;
		buf[3] = ControlCommand.CMD_MUSIC_PUASE_WORD2;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	
	/**
	 * Mute sends word1 0x01, so its LRC is address^0x01; unmute sends 0x00 and its LRC equals the
	 * address.
	 */
	public static int muteMusic(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_MS_MUTE_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_MS_MUTE_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	public static int notmuteMusic(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_MS_MUTE_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_MS_NOT_MUTE_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	
	/**
	 * The source code itself becomes word1; PRO_SRC_AUX (0x0C) at address 0x01 gives an LRC of
	 * 0x0D.
	 */
	public static int setMusicSrc(byte buf[], byte address, byte src){
		buf[0] = ControlCommand.CMD_SRC_CTRL_TAG;
		buf[1] = address;
		buf[2] = src;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	
	/**
	 * The EQ code goes into word2, with word1 fixed at 0x00; EQ_ROCK (0x05) at address 0x02 gives
	 * an LRC of 0x07.
	 */
	public static int setMusicEQ(byte buf[], byte address, byte eq){
		buf[0] = ControlCommand.CMD_EQ_CTRL_TAG;
		buf[1] = address;
		buf[2] = 0x00;
		buf[3] = eq;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	/**
	 * Word1 and word2 are both 0x01, so the LRC equals the address; the cancel form below gives
	 * address^0x01.
	 */
	public static int setMusicSingle(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_SINGLE_CTRL_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_SINGLE_CTRL_WORD1;
		buf[3] = ControlCommand.CMD_SINGLE_CTRL_WORD2;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	public static int cancleMusicSingle(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_SINGLE_CTRL_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_SINGLE_CTRL_WORD1;
		buf[3] = ControlCommand.CMD_SINGLE_CTRL_CANCLE_WORD2;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	
	/**
	 * Album paging differs only in word1 (0x00 previous, 0x01 next), with word2 zero.
	 */
	public static int albumMusicPlayUP(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_ALBUM_CTRL_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_ALBUM_UP_CTRL_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	public static int albumMusicPlayDown(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_ALBUM_CTRL_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_ALBUM_DOWN_CTRL_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	
	/**
	 * Hour and minute fill the two word bytes. The set tag is the same 0xA1 value that
	 * setCloseHostTime writes.
	 */
	public static int setOpenHostTime(byte buf[], byte address, byte hour, byte minute){
		buf[0] = ControlCommand.CMD_SET_TIME_OPEN_CTRL_TAG;
		buf[1] = address;
		buf[2] = hour;
		buf[3] = minute;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	
	/**
	 * A timer query with zero word bytes; its LRC equals the address.
	 */
	public static int getOpenHostTime(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_GET_TIME_OPEN_CTRL_TAG;
		buf[1] = address;
		buf[2] = 0x00;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	public static int setCloseHostTime(byte buf[], byte address, byte hour, byte minute){
		buf[0] = ControlCommand.CMD_SET_TIME_CLOSE_CTRL_TAG;
		buf[1] = address;
		buf[2] = hour;
		buf[3] = minute;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	public static int getCloseHostTime(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_GET_TIME_CLOSE_CTRL_TAG;
		buf[1] = address;
		buf[2] = 0x00;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;	
	}
	
	/**
	 * Both words are zero, so the LRC is just the address.
	 */
	public static int getFM(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_GET_FM_CTRL_TAG;
		buf[1] = address;
		buf[2] = 0x00;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;
	}
	/**
	 * v1 and v2 are copied unchanged into word1 and word2, and both enter the LRC.
	 */
	public static int setFM(byte buf[], byte address, byte v1, byte v2){
		buf[0] = ControlCommand.CMD_SET_FM_CTRL_TAG;
		buf[1] = address;
		buf[2] = v1;
		buf[3] = v2;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;
	}
	
	public static int setAllOpen(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_ALL_CTRL_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_ALL_OPEN_CTRL_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;
	}
	
	/**
	 * Word1 0xC0 has its high bit set, so it reads as -64 in signed form; the frame byte is still
	 * 0xC0.
	 */
	public static int setAllClose(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_ALL_CTRL_TAG;
		buf[1] = address;
		buf[2] = ControlCommand.CMD_ALL_CLOSE_CTRL_WORD1;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;
	}
	
	/**
	 * Word1 0x02 selects the all-channel EQ setting, and index goes into word2.
	 */
	public static int setAllEQ(byte buf[], byte address, byte index){
		buf[0] = ControlCommand.CMD_ALL_CTRL_TAG;
		buf[1] = address;
		buf[2] = 0x02;		// 所有EQ设置
		buf[3] = index;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;
	}
	
	
	/**
	 * Channel query under tag 0xCC with both words zero, so the LRC is just the address.
	 */
	public static int getChannlInfo(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_CHN_CTRL_TAG;
		buf[1] = address;
		buf[2] = 0x00;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;
	}
	
	/**
	 * Each of the four info queries sends zero word bytes, so its LRC equals the address; only the
	 * protocol ID (0xF1, 0xF2, 0xF8 or 0xF5) differs.
	 */
	public static int getMusicNameInfo(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_GET_MUSICNAME;
		buf[1] = address;
		buf[2] = 0x00;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;
	}
	
	public static int getMusicInfo(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_GET_MUSICINFO;
		buf[1] = address;
		buf[2] = 0x00;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;
	}
	
	public static int getMusicTimeInfo(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_GET_MUSICTIME;
		buf[1] = address;
		buf[2] = 0x00;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;
	}
	
	public static int getMusicPlayTimeInfo(byte buf[], byte address){
		buf[0] = ControlCommand.CMD_GET_MUSICPLAYTIME;
		buf[1] = address;
		buf[2] = 0x00;
		buf[3] = 0x00;
		buf[4] = BsProtocol.calcLRC(buf, 1,3);
		return 5;
	}
	
	
}
