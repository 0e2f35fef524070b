package com.belretec.lib.constant;

/**
 * One type byte per packet. The high nibble groups them: 0x0x security, 0x1x auth, 0x2x devices,
 * 0x3x scenes, 0x4x visitors, 0x5x heartbeat, 0x60 global control.
 */
public class NLPacketType {

	public static final byte SECURITY_LISTEN = (byte)0x01;                           //数据包类型：核心内控系统对话。监听核心内控系统发送的数据包头  值：01H
    public static final byte SECURITY_DEVICEID_REQUEST = (byte)0x02;                 //获取设备ID请求。  值：02H
    public static final byte SECURITY_DEVICEID_RESPONSE = (byte)0x03;                //获取设备ID回复。  值：03H
    /**
     * Within a group, a request and its reply take adjacent values, e.g. 0x10 request and 0x11
     * reply.
     */
    public static final byte AUTH_REQUEST = (byte)0x10;                              //身份验证协商请求。	 值：10H
    public static final byte AUTH_RESPONSE = (byte)0x11;                             //身份验证协商回复。	 值：11H
    public static final byte AUTH_SUCCESS = (byte)0x12;                              //身份验证协商成功。	 值：12H
    public static final byte AUTH_FAIL = (byte)0x13;                                 //身份验证协商失败。	 值：13H
    public static final byte DEVICE_POLLING = (byte)0x20;                            //给移动端主动发送控件清单更新。		值：20H
    public static final byte DEVICE_LIST = (byte)0x21;                               //移动端请求控件清单。	 值：21H
    public static final byte DEVICE_UPDATE = (byte)0x22;                             //控件状态返回（无须返回）。		值：22H
    public static final byte DEVICE_CONTROL = (byte)0x23;                            //移动端请求控制控件。		值：23H
    public static final byte SCENE_POLLING = (byte)0x30;                             //给移动端主动发送场景更新。		值：30H
    public static final byte SCENE_LIST = (byte)0x31;                                //移动端请求场景清单。	 值：31H
    public static final byte SCENE_UPDATE = (byte)0x32;                              //场景状态返回。		值：32H
    public static final byte SCENE_CONTROL = (byte)0x33;                             //移动端请求控制场景。		值：33H
    public static final byte VISITOR_POLLING = (byte)0x40;                           //给移动端主动发送访客更新。		值：40H
    public static final byte VISITOR_LIST = (byte)0x41;                              //移动端请求下载访客列表。	 值：41H
    public static final byte VISITOR_REQUEST = (byte)0x42;                           //移动端请求访客具体信息。		值：42H
    public static final byte VISITOR_RESPONSE = (byte)0x43;                          //访客具体信息返回。		值：43H
    public static final byte GLOBAL_CONTROL = (byte)0x60;                            //一键控制。  值：60H
    /**
     * ECHO_REQUEST and ECHO_RESPONSE are both 0x51. The type byte alone cannot tell them apart,
     * and they cannot both be case labels in one switch.
     */
    public static final byte ECHO_REQUEST = (byte)0x51;                              //心跳信号请求。	 值：51H
    public static final byte ECHO_RESPONSE = (byte)0x51;                             //心跳信号回复。	 值：51H

}
