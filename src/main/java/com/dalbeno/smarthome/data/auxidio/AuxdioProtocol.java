package com.dalbeno.smarthome.data.auxidio;

/**
 * DM 音频系统协议， 定义各种命令请求/响应指令 支持音源类型：FM、DVD、IPOD、AUX、TV、动圈输入(MIC)、SD卡、MP3-USB
 *
 */
public class AuxdioProtocol {
	/**
	 * sequence 指令序列号 terminalId 终端ID
	 */
	public static byte cmdSequence = 0;
	/**
	 * Written into byte 4 of every request except the host search, so it must be set before the
	 * other builders are used.
	 */
	public static byte terminalID = 0;

	/**
	 * 功能：计算数据纵向冗余率 LRC, LonggitudinalRedundancy Code 返回：返回LRC校验和
	 * 
	 * @param date
	 *            待校验数据
	 * @param begin
	 *            校验开始位置，从0开始数，每次叠加开始
	 * @param length
	 *            待校验数据长度
	 * @return 校验和
	 */
	public static byte calcLRC(byte[] date, int begin, int length) {
		// Returns 0 both for an out-of-range span and for data whose XOR is 0, so the two cases
		// can't be told apart.
		byte lrc = 0;
		// 如果数据长度不足，那么返回0。
		if ((date.length <= begin) || (date.length < begin + length))
			return lrc;

		int i = 0;

		// Seeds with the first byte and XORs the rest; with length 0 the first byte is still
		// returned.
		lrc = date[begin + i++];
		while (i < length)
			lrc ^= date[begin + i++];

		return lrc;
	}

	/**
	 * ControlCommand 指令相关定义： 该类用户封装 网关请求、响应指令代码
	 *
	 */
	public static final class ControlCommand {
		// 主机通信指令
		public static final byte CMD_SEARCH_HOST_REQUEST = 0x23; // 搜索网关 设备请求
																	// 35
		public static final byte CMD_SEARCH_HOST_RESPONSE = (byte) 0x91;
		/**
		 * Each response code is its request code with the top bit set (0x12 to 0x92), except host
		 * search, which is answered with 0x91.
		 */
		public static final byte CMD_CHECK_ROUTE_REQUEST = 0x12; // 网关检测请求 18
		public static final byte CMD_CHECK_ROUTE_RESPONSE = (byte) 0x92; // 网关检测响应
		public static final byte CMD_VERSION_REQUEST = 0x13; // 网关版本检测请求 19
		public static final byte CMD_VERSION_RESPONSE = (byte) 0x93; // 网关版本检测响应

		// 网关参数设置指令
		public static final byte CMD_HOST_PROP_SET_REQUEST = 0x22; // 网关功能参数设置请求
																	// 34
		public static final byte CMD_HOST_PROP_SET_RESPONSE = (byte) 0xA2; // 网关功能参数设置响应
		/**
		 * Same value as CMD_SEARCH_HOST_REQUEST; netSearchHost and hostGetHostProperty send the
		 * same command byte and differ only in length (6 vs 5) and payload.
		 */
		public static final byte CMD_HOST_PROP_GET_REQUEST = 0x23; // 网关功能参数获取请求
																	// 35
		public static final byte CMD_HOST_PROP_GET_RESPONSE = (byte) 0xA3; // 网关功能参数获取响应

		// 音源控制指令
		public static final byte CMD_SRC_CTRL_REQUEST = 0x31; // 音源控制请求 49
		public static final byte CMD_SRC_CTRL_RESPONSE = (byte) 0xB1; // 音源控制响应

		// 音源参数设置
		public static final byte CMD_SRC_PROP_SET_REQUEST = 0x32; // 音源功能参数设置请求
																	// 50
		public static final byte CMD_SRC_PROP_SET_RESPONSE = (byte) 0xB2; // 音源功能参数设置响应
		public static final byte CMD_SRC_PROP_GET_REQUEST = 0x33; // 音源功能参数获取请求
																	// 51
		public static final byte CMD_SRC_PROP_GET_RESPONSE = (byte) 0xB3; // 音源功能参数获取响应

		// 音源事件
		public static final byte CMD_SRC_EVENT_ORDER_REQUEST = 0x34; // 音源事件订阅请求
																		// 52
		public static final byte CMD_SRC_EVENT_ORDER_RESPONSE = (byte) 0xB4; // 音源事件订阅响应
		public static final byte CMD_SRC_EVENT_NOTIFY = 0x35; // 音源事件推送 53

		// 通道控制
		public static final byte CMD_CHN_CTRL_REQUEST = 0x41; // 通道控制请求 65
		public static final byte CMD_CHN_CTRL_RESPONSE = (byte) 0xC1; // 通道控制响应

		// 通道参数设置
		public static final byte CMD_CHN_PROP_SET_REQUEST = 0x42; // 通道参数设置请求
																	// 66
		public static final byte CMD_CHN_PROP_SET_RESPONSE = (byte) 0xC2; // 通道参数设置响应
		public static final byte CMD_CHN_PROP_GET_REQUEST = 0x43; // 通道参数获取请求
																	// 67
		public static final byte CMD_CHN_PROP_GET_RESPONSE = (byte) 0xC3; // 通道参数获取相应

		// 通道事件
		public static final byte CMD_CHN_EVENT_ORDER_REQUEST = 0x44; // 通道事件订阅请求
																		// 68
		public static final byte CMD_CHN_EVENT_ORDER_RESPONSE = (byte) 0xC4;
		/**
		 * Not in the 0x4x channel range: it sits next to CMD_SRC_EVENT_NOTIFY (0x35).
		 */
		public static final byte CMD_CHN_EVENT_NOTIFY = 0x36; // 通道事件推送 54
	}

	/**
	 * ControlFunction 功能码定义： 主要对播放/暂停/停止等控制功能进行定义 主要用于音源控制指令中，相对第三参数 formatIndex-1
	 *
	 */
	public static final class ControlFunction {
		public static final byte CTRL_FUNC_NEXT_SONG = (byte) 0x88;// 下一曲,第三参数为媒体序号最小 1，最大值为媒体文件总数
		public static final byte CTRL_FUNC_PREV_SONG = (byte) 0x87; // 上一曲,第三参数为媒体序号最小
																	// 1，最大值为媒体文件总数
		public static final byte CTRL_FUNC_NEXT_ALBUM = (byte) 0x8A; // 下一专辑,第三参数为媒体序号最小
																		// 1，最大值为专辑总数
		public static final byte CTRL_FUNC_PREV_ALBUM = (byte) 0x89; // 上一专辑,第三参数为媒体序号最小
																		// 1，最大值为专辑总数
		public static final byte CTRL_FUNC_AUTO_SEARCH = (byte) 0xB5; // 自动搜搜（第三参数无效）
		public static final byte CTRL_FUNC_VOLUME_REDUCE = (byte) 0x93; // 音量减少, 第三参数为目标值（0x00
																		// ~ 0xff）
		public static final byte CTRL_FUNC_VOLUME_ADD = (byte) 0x92; // 音量增大，第三参数为目标值（0x00 ~
																		// 0xff）
		public static final byte CTRL_FUNC_LOW_VOLUME_REDUCE = (byte) 0x97; // 低音减少,必须第三参数为目标值（0x00
																			// ~
																			// 0xff）
		public static final byte CTRL_FUNC_LOW_VOLUME_ADD = (byte) 0x96; // 低音增大,必须第三参数为目标值（0x00
																			// ~ 0xff）
		public static final byte CTRL_FUNC_HIGH_VOLUME_REDUCE = (byte) 0x95; // 高音减少,必须第三参数为目标值（0x00
																				// ~
																				// 0xff）
		public static final byte CTRL_FUNC_HIGH_VOLUME_ADD = (byte) 0x94; // 高音增大,必须第三参数为目标值（0x00
																			// ~ 0xff）
	}

	/**
	 * ErrorCode 错误代码定义： 统一的错误检测机制
	 *
	 */
	public static final class ErrorCode {
		public static final byte ERR_CODE_SUCCESS = 0x00; // 没有错误
		public static final byte ERR_CODE_CMD = 0x01; // 指令错误
		public static final byte ERR_CODE_PARAM = 0x02; // 参数错误
		public static final byte ERR_CODE_CHECKOUT = 0x03; // 校验错误
		public static final byte ERR_CODE_SYSTEM = 0x04; // 系统错误
		public static final byte ERR_CODE_TUNER = 0x05; // FM错误
	}

	/**
	 * Property 属性代码定义：主设备信息、音源信息、FM收音机信息
	 *
	 */
	public static final class Property {
		public static final byte PRO_LOW_VOLUME = 0x23;
		public static final byte PRO_HIGH_VOLUME = 0x22;
		public static final byte PRO_VOLUME = 0x21; // 以下是音源属性值
		public static final byte PRO_PROGRAM_NAME = 0x25; // 节目名称
		public static final byte PRO_PROGRAM_SOURCE = 0x26; // 音源类型
		public static final byte PRO_PLAY_MODE = 0x27; // 播放模式
		public static final byte PRO_EQ = 0x24; // 均衡
		public static final byte PRO_MUTE_STATUS = 0x30; // 禁音状态
		public static final byte PRO_PLAY_STATUS = 0x29; // 媒体播放状态
		public static final byte PRO_SWITCH_STATUS = 0x28; // 主音源开关状态
		public static final byte PRO_PLAY_TIME = 0x32; // 媒体总时间
		public static final byte PRO_CHANNEL_STATUS = 0x34; // （频段/转道）状态

		public static final byte PRO_BAND = 0x31; // 波段
		public static final byte PRO_CHANNEL_NAME = 0x33; // 频段名
	}

	/**
	 * ProgramSource 播放源类型：
	 *
	 */
	public static final class ProgramSource {
		public static final byte PRO_SRC_FM = 0x01; // FM收音机
		public static final byte PRO_SRC_TUNER = 0x11; // 调谐器
		public static final byte PRO_SRC_TV = 0x31; // TV类型
		public static final byte PRO_SRC_MIC = 0x21; // 动圈输入
		public static final byte PRO_SRC_DVD = 0x41; // DVD类型
		public static final byte PRO_SRC_IPOD = 0x61; // IPOD类型
		public static final byte PRO_SRC_AUX = 0x51; // AUX类型
		public static final byte PRO_SRC_MP3_USB = 0x71; // MP3-USB类型
		public static final byte PRO_SRC_SD = (byte) 0x81; // SD卡类型
		public static final byte PRO_SRC_BLUETOOTH = (byte) 0x91; // 蓝牙类型
	}

	/**
	 * PlayStatus 播放状态
	 *
	 */
	public static final class PlayStatus {
		/**
		 * These codes are above 0x7F, so as Java bytes they are negative (0x84 is -124); compare
		 * with a byte, or mask both sides with 0xFF.
		 */
		public static final byte PS_PLAY = (byte) 0x84; // 播放
		public static final byte PS_STOP = (byte) 0x86; // 停止
		public static final byte PS_PAUSE = (byte) 0x85; // 暂停
	}

	/**
	 * PlayMode 播放模式:
	 *
	 */
	public static final class PlayMode {
		public static final byte PM_UNKNOWN = 0x00; // 未知
		public static final byte PM_SINGLE = 0x01; // 单曲
		public static final byte PM_SINGLE_CYCLE = 0x02; // 单曲循环
		public static final byte PM_ORDER = 0x03;// 顺序播放
		public static final byte PM_ORDER_CYCLE = 0x04; // 循环播放
		public static final byte PM_RANDOM = 0x05; // 随机播放
	}

	/**
	 * MuteStatus 禁音状态:
	 */
	public static final class MuteStatus {
		public static final byte MS_MUTE = (byte) 0x90; // 禁音
		public static final byte MS_NOT_MUTE = (byte) 0x91; // 非禁音
	}

	/**
	 * SwitchStatus 开关状态:
	 */
	public static final class SwitchStatus {
		public static final byte SS_OPEN = (byte) 0x80; // 开
		public static final byte SS_CLOSE = (byte) 0x81; // 关
	}

	/**
	 * SoundEffects 音效状态:
	 */
	public static final class SoundEffects {
		public static final byte EQ_NORMAL = 0x00; // 正常
		public static final byte EQ_POP = 0x01; // 流行音乐
		public static final byte EQ_SOFTNESS = 0x02; // 柔和
		public static final byte EQ_CLASSICAL = 0x03; // 古典音乐
		public static final byte EQ_JAZZ = 0x04; // 爵士乐
		public static final byte EQ_ROCK = 0x05; // 硬摇滚
		/**
		 * One past EQ_ROCK, so valid presets run from 0 to EQ_NUMBER - 1.
		 */
		public static final byte EQ_NUMBER = 0x06; // 数量
	}

	/**
	 * Band 播放波段:
	 */
	public static final class Band {
		public static final byte BAND_FM = (byte) 0xb0; // FM
		public static final byte BAND_AM = (byte) 0xb1; // AM
	}

	/**
	 * DescribeType 订阅类型:
	 */
	public static final class DescribeType {
		public static final byte kDescribeTypeChange = 0x01; // 音量/频率 变化时发送
		public static final byte kDescribeTypeCycle = 0x02; // 定时 循环 发送
		public static final byte kDescribeTypeCancel = (byte) 0xff; // 取消订阅
	}

	/**
	 * CharacterType 字符类型:
	 */
	public static final class CharacterType {
		/**
		 * Each type is a single distinct bit.
		 */
		public static final byte CHAR_ANSI = 0x01; // ANSI 类型
		public static final byte CHAR_GB2312 = 0x02; // GB2312 类型
		public static final byte CHAR_UTF8 = 0x04; // UTF8类型
		public static final byte CHAR_UNICODE16 = 0x08; // UnicodeBig16编码
		public static final byte CHAR_BIG5 = 0x10; // BIG5编码
	}

	/**
	 * Function: 功能：检索网关 Return: 返回检索网关指令的包内字节数
	 *
	 * @param dst
	 *            待写入的数据数组，格式参照《音频主机功能指令包》
	 * @return 包内字节数
	 */
	public static int netSearchHost(byte[] dst) {
		// Every request is: command, sequence, two-byte length (low first), terminal ID, payload,
		// LRC. The length counts bytes from the length field through the LRC, so the returned size
		// is always length + 2, and dst must hold that many bytes.
		byte j = 0;
		dst[j++] = ControlCommand.CMD_SEARCH_HOST_REQUEST; // 主机命令

		// Pre-increment, so the first packet carries 1. cmdSequence is one byte shared by all
		// builders: after 127 it wraps to -128 (0x80), and after -1 to 0.
		dst[j++] = ++cmdSequence; // 序列号1

		dst[j++] = 6; // 长度
		dst[j++] = 0;
		// Terminal slot and both data bytes are sent as zero here, whatever terminalID holds.
		dst[j++] = 0;
		dst[j++] = 0; // 下面是数据2
		dst[j++] = 0;
		// Starts at index 2, so command and sequence are never covered. Here 0x06 ^ 0 ^ 0 ^ 0 ^ 0
		// = 0x06.
		dst[j++] = calcLRC(dst, 2, j - 3); // 校验和

		return j;
	}

	/**
	 * Function: 功能：检索连接状态 Return: 返回检索网关指令的包内字节数
	 *
	 * @param dst
	 *            待写入的数据数组，格式参照《音频主机功能指令包》
	 * @return 包内字节数
	 */
	public static int netCheckRoute(byte[] dst) {
		byte j = 0;
		dst[j++] = ControlCommand.CMD_CHECK_ROUTE_REQUEST; // 主机命令

		dst[j++] = ++cmdSequence; // 序列号1

		dst[j++] = 4; // 长度
		dst[j++] = 0;
		dst[j++] = terminalID; // 下面是数据2
		// Length 4 covers the length pair, terminal ID and LRC. Example: terminalID 0x01 gives
		// 0x04 ^ 0x00 ^ 0x01 = 0x05.
		dst[j++] = calcLRC(dst, 2, j - 3);

		return j;
	}

	/**
	 * Function: 功能：检索版本状态 Return: 返回检索网关指令的包内字节数
	 *
	 * @param dst
	 *            待写入的数据数组，格式参照《音频主机功能指令包》
	 * @return 包内字节数
	 */
	public static int netQueryVersion(byte[] dst) {
		byte j = 0;
		// Same frame as netCheckRoute; only the command byte differs.
		dst[j++] = ControlCommand.CMD_VERSION_REQUEST; // 主机命令

		dst[j++] = ++cmdSequence; // 序列号1

		dst[j++] = 4; // 长度
		dst[j++] = 0;
		dst[j++] = terminalID; // 下面是数据2
		dst[j++] = calcLRC(dst, 2, j - 3);

		return j;
	}

	/**
	 * Function: 功能：设置、修改网关功能参数 Return: 返回网关设置指令的包内字节数
	 *
	 * @param dst
	 *            待写入的数据数组，格式参照《音频主机功能指令包》
	 *            已知网关功能参数：0x22：高音量（无效），0x23：低音量（无效）
	 * @param property
	 *            参数代码
	 * @param propertyValue
	 *            参数值
	 * @return 包内字节数
	 */
	public static int hostSetHostProperty(byte[] dst, byte property,
										  byte propertyValue) {
		byte j = 0;
		dst[j++] = ControlCommand.CMD_HOST_PROP_SET_REQUEST; // 主机命令

		dst[j++] = ++cmdSequence; // 序列号1

		// Six: length pair, terminal ID, property, value and LRC; 8 bytes are written in all.
		dst[j++] = 6; // 长度
		dst[j++] = 0;
		dst[j++] = terminalID; // 下面是数据2
		dst[j++] = property; // 功能号参数

		dst[j++] = propertyValue; // 功能数据

		dst[j++] = calcLRC(dst, 2, j - 3);

		return j;
	}

	/**
	 * Function: 功能：获取网关功能参数 Return: 返回网关获取指令的包内字节数
	 *
	 * @param dst
	 *            待写入数据的数组，格式参照《音频主机功能指令包》
	 * @param property
	 *            需要查询的功能号
	 * @return 包内字节数
	 */
	public static int hostGetHostProperty(byte[] dst, byte property) {
		byte j = 0;
		dst[j++] = ControlCommand.CMD_HOST_PROP_GET_REQUEST; // 主机命令

		dst[j++] = ++cmdSequence; // 序列号1

		// One fewer than the set request, since no value byte follows.
		dst[j++] = 5; // 长度
		dst[j++] = 0;
		dst[j++] = terminalID; // 终端ID1
		dst[j++] = property; // 功能号参数

		dst[j++] = calcLRC(dst, 2, j - 3);

		return j;
	}

	/**
	 * Builds the same packet as hostGetHostProperty(dst, Property.PRO_CHANNEL_STATUS): 0x23 is
	 * CMD_HOST_PROP_GET_REQUEST and 0x34 is PRO_CHANNEL_STATUS.
	 */
	public static int hostGetHostProperty1(byte[] dst) {
		byte j = 0;
		dst[j++] = 0x23; // 主机命令

		dst[j++] = ++cmdSequence; // 序列号1

		dst[j++] = 5; // 长度
		dst[j++] = 0;
		dst[j++] = terminalID; // 终端ID1
		dst[j++] = 0x34; // 功能号参数

		dst[j++] = calcLRC(dst, 2, j - 3);

		return j;
	}
	/**
	 * Function: 功能：控制音源 Return: 返回音源参数发送指令的包内字节数
	 *
	 * @param dst
	 *            待写入数据的数组，格式参照《音频主机功能指令包》
	 * @param format
	 *            请求码，音源类型，音源请求码定义请参照：protocol.ProgramSource 里面的定义
	 * @param controlFunction
	 *            控制码，音源控制功能码定义，请参照：protocol.ControlFunction 里面的定义
	 * @return 包内字节数
	 */
	public static int srcControlSource(byte[] dst, byte format,
									   byte controlFunction) {
		byte j = 0;
		dst[j++] = ControlCommand.CMD_SRC_CTRL_REQUEST; // 主机命令

		dst[j++] = ++cmdSequence; // 序列号2

		// Six: length pair, terminal ID, format, control code and LRC.
		dst[j++] = 6; // 长度
		dst[j++] = 0;
		dst[j++] = terminalID; // 终端ID1
		dst[j++] = format; // 音源类型如：ProgramSource.PRO_SRC_TUNER

		dst[j++] = controlFunction; // 控制码，如：ControlFunction.CTRL_FUNC_NEXT_SONG
		dst[j++] = calcLRC(dst, 2, j - 3);

		return j;
	}

	/**
	 * Function: 功能：设置、修改音源功能参数 Return: 返回音源参数设置指令的包内字节数
	 *
	 *
	 * @param dst
	 *            待写入数据的数组，格式参照《音频主机功能指令包》
	 * @param format
	 *            请求码，音源类型，音源请求码定义请参照：protocol.ProgramSource 里面的定义
	 * @param property
	 *            参数代码，参数代码定义请参照：protocol.Property 里面的定义
	 * @param propertyValue
	 *            参数值
	 * @return 包内字节长度
	 */
	public static int srcSetProperty(byte[] dst, byte format, byte property,
									 byte propertyValue) {
		byte j = 0;
		// Incremented before writing, so the packet carries the same next value the pre-increment
		// builders send.
		cmdSequence++;

		dst[j++] = ControlCommand.CMD_SRC_PROP_SET_REQUEST; // 主机命令
		dst[j++] = cmdSequence; // 序列号3
		// Seven: length pair, terminal ID, format, property, value and LRC; 9 bytes are written.
		dst[j++] = 7; // 长度
		dst[j++] = 0;
		dst[j++] = terminalID; // 终端ID1
		dst[j++] = format; // 音源类型，如：ProgramSource.PRO_SRC_TUNER
		dst[j++] = property; // 功能号参数,如： Property.PRO_EQ
		dst[j++] = propertyValue; // 功能数据
		dst[j++] = calcLRC(dst, 2, j - 3);

		return j;
	}

	/**
	 * Function: 功能：获取音源功能参数 Return: 返回音源获取指令的包内字节数
	 *
	 * @param dst
	 *            待写入数据的数组，格式参照《音频主机功能指令包》
	 * @param format
	 *            请求码，音源类型，音源请求码定义请参照：protocol.ProgramSource 里面的定义
	 * @param property
	 *            参数代码，参数代码定义请参照：protocol.Property 里面的定义
	 * @return 包内字节长度
	 */
	public static int srcGetProperty(byte[] dst, byte format, byte property) {
		byte j = 0;
		cmdSequence++;

		dst[j++] = ControlCommand.CMD_SRC_PROP_GET_REQUEST; // 主机命令
		dst[j++] = cmdSequence; // 序列号3
		dst[j++] = 6; // 长度
		dst[j++] = 0;
		dst[j++] = terminalID; // 终端ID1
		dst[j++] = format; // 音源类型，如：ProgramSource.PRO_SRC_TUNER
		dst[j++] = property; // 功能号参数如：Property.PRO_EQ
		dst[j++] = calcLRC(dst, 2, j - 3);

		return j;
	}

	/**
	 * Function: 功能：请求订阅某一音源信息 Return: 返回音源事件订阅指令的包内字节数
	 *
	 * @param dst
	 *            待写入数据的数组，格式参照《音频主机功能指令包》
	 * @param format
	 *            请求码，音源类型，音源请求码定义请参照：protocol.ProgramSource 里面的定义
	 * @param describeType
	 *            描述类型 描述类型如（变化，定时器，取消）参照protocol. DescribeType
	 * @param endPeriod
	 *            周期值，低字节在前写入
	 * @param property
	 *            参数代码，参数代码定义请参照：protocol.Property 里面的定义
	 * @return 包内字节长度
	 */
	public static int srcOrderEvent(byte[] dst, byte format, byte describeType,
									short endPeriod, byte property) {
		byte j = 0;
		cmdSequence++;

		dst[j++] = ControlCommand.CMD_SRC_EVENT_ORDER_REQUEST; // 主机命令
		dst[j++] = cmdSequence; // 序列号3
		// Nine bytes are counted and 11 written, so dst needs at least 11.
		dst[j++] = 9; // 长度
		dst[j++] = 0;
		dst[j++] = terminalID; // 终端ID1
		dst[j++] = format; // 音源类型如：ProgramSource.PRO_SRC_TUNER
		dst[j++] = describeType; // 描述类型如（变化，定时器，取消）参照protocol.
										// DescribeType
		dst[j++] = (byte) (endPeriod % 256); // 低字节
		dst[j++] = (byte) (endPeriod / 256); // 高字节

		dst[j++] = property; // 功能号参数 如：Property.PRO_EQ
		dst[j++] = calcLRC(dst, 2, j - 3);

		return j;
	}

	/**
	 * Function: 功能：通道控制 Return: 返回通道控制指令包内字节数
	 *
	 * @param dst
	 *            待写入数据的数组 通道控制指令，格式参照《音频主机功能指令包》
	 * @param channel
	 *            频段
	 * @param controlFunction
	 *            控制码
	 * @return 包内字节长度
	 */
	public static int chnControlChannel(byte[] dst, byte channel,
										byte controlFunction) {
		byte j = 0;
		cmdSequence++;

		dst[j++] = ControlCommand.CMD_CHN_CTRL_REQUEST; // 主机命令
		dst[j++] = cmdSequence; // 序列号3
		// Same frame as srcControlSource, with the channel in place of the source type.
		dst[j++] = 6; // 长度
		dst[j++] = 0;
		dst[j++] = terminalID; // 终端ID1
		dst[j++] = channel; // 频道
		dst[j++] = controlFunction; // 控制码
		dst[j++] = calcLRC(dst, 2, j - 3);

		return j;
	}

	/**
	 * Function: 功能：设置通道属性 Return: 返回通道属性设置指令包内字节数
	 *
	 * @param dst
	 *            待写入数据的数组 通道控制指令，格式参照《音频主机功能指令包》
	 * @param channel
	 *            频段
	 * @param property
	 *            频段属性参数代码
	 * @param propertyValue
	 *            频段属性值
	 * @return 包内字节长度
	 */
	public static int chnSetChannelProperty(byte[] dst, byte channel,
											byte property, byte propertyValue) {
		byte j = 0;
		cmdSequence++;

		dst[j++] = ControlCommand.CMD_CHN_PROP_SET_REQUEST; // 主机命令
		dst[j++] = cmdSequence; // 序列号3
		dst[j++] = 7; // 长度
		dst[j++] = 0;
		dst[j++] = terminalID; // 终端ID1
		dst[j++] = channel; // 频道
		dst[j++] = property; // 频道属性参数代码
		dst[j++] = propertyValue; // 频道属性值
		dst[j++] = calcLRC(dst, 2, j - 3);

		return j;
	}

	/**
	 * Function: 功能：获取通道属性 Return: 返回通道属性获取指令包内字节数
	 *
	 * @param dst
	 *            待写入数据的数组 通道控制指令，格式参照《音频主机功能指令包》
	 * @param channel
	 *            频段
	 * @param property
	 *            频段属性参数代码
	 * @return 包内字节长度
	 */
	public static int chnGetChannelProperty(byte[] dst, byte channel,
											byte property) {
		byte j = 0;
		cmdSequence++;

		dst[j++] = ControlCommand.CMD_CHN_PROP_GET_REQUEST; // 主机命令
		dst[j++] = cmdSequence; // 序列号3
		// Six, one fewer than the set request, since no value byte follows.
		dst[j++] = 6; // 长度
		dst[j++] = 0;

		dst[j++] = terminalID; // 终端ID1
		dst[j++] = channel; // 频道
		dst[j++] = property; // 频道属性参数代码
		dst[j++] = calcLRC(dst, 2, j - 3);

		return j;
	}

	public static int chnGetChannelProperty1(byte[] dst, byte channel) {
		byte j = 0;
		cmdSequence++;

		// Uses command 0x23, the host-property-get code, not CMD_CHN_PROP_GET_REQUEST (0x43), and
		// fixes the property to 0x34 (PRO_CHANNEL_STATUS); length 6 still matches the bytes
		// written.
		dst[j++] = 0x23; // 主机命令
		dst[j++] = cmdSequence; // 序列号3
		dst[j++] = 6; // 长度
		dst[j++] = 0;

		dst[j++] = terminalID; // 终端ID1
		dst[j++] = channel; // 频道
		dst[j++] = 0x34; // 频道属性参数代码
		dst[j++] = calcLRC(dst, 2, j - 3);

		return j;
	}

	/**
	 * Function: 功能：通道事件订阅 Return: 返回通道事件订阅指令包内字节数
	 *
	 * @param dst
	 *            待写入数据的数组 通道事件请求指令，格式参照《音频主机功能指令包》
	 * @param channel
	 *            频段
	 * @param describeType
	 *            事件类型，同 protocol.DescribeType
	 * @param endPeriod
	 *            周期值，低字节在前写入
	 * @param property
	 *            指定要接受主机返回的通道属性
	 * @return 包内字节长度
	 */
	public static int chnOrderEvent(byte[] dst, byte channel,
									byte describeType, short endPeriod, byte property) {
		byte j = 0;
		cmdSequence++;

		dst[j++] = ControlCommand.CMD_CHN_EVENT_ORDER_REQUEST; // 主机命令
		dst[j++] = cmdSequence; // 序列号3
		// Nine counted, 11 written; dst needs at least 11 bytes.
		dst[j++] = 9; // 长度
		dst[j++] = 0;

		dst[j++] = terminalID; // 终端ID1
		dst[j++] = channel; // 频道
		dst[j++] = describeType; // 描述类型如（变化，定时器，取消）参照protocol.
										// DescribeType
		dst[j++] = (byte) (endPeriod % 256); // 低字节
		dst[j++] = (byte) (endPeriod / 256); // 高字节

		dst[j++] = property; // 功能号参数 如：Property.PRO_EQ
		dst[j++] = calcLRC(dst, 2, j - 3);

		return j;
	}
}
