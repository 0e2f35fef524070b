package com.dalbeno.smarthome.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names, MIME types and content URIs for the tables served through HaProvider.AUTHORITY.
 * The class is not instantiable. Each table class inherits _ID and _COUNT from BaseColumns.
 * Several tables reuse the same column strings, such as "ha_id", "ha_name" and "ha_type", so a
 * column name alone does not identify its table.
 */
public final class HaDatabase {

    /**
     * 构造函数
     */
    private HaDatabase() {}
    
    /**
     * 主机表
     * 存储主机信息
     */
    public static final class Hosts implements BaseColumns {
        
    	/**
    	 * MIME type for a host collection URI. Under the Android content provider convention, the
    	 * "vnd.android.cursor.dir" prefix marks a set of rows. Any code matching on this exact
    	 * string must change with it.
    	 */
    	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xorcode.smarthome.host";
        /**
         * MIME type for a single host row. It differs from CONTENT_TYPE only by the "item" prefix.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xorcode.smarthome.host";		
        
        // URI 用于操作数据库
        public static final Uri CONTENT_URI = Uri.parse("content://" + HaProvider.AUTHORITY + "/hosts");        

        // 主机所属分区
        public static final String PART = "part";
        // 主机用户名
        public static final String USERNAME = "username";	
        // 主机密码
        public static final String PWD = "pwd";
        // 主机网址
        public static final String HOST = "host";
        // 远程端口
        public static final String WEBPORT = "webport";
        // Android客户端和主机通讯的UDP端口
        public static final String UDPPORT = "udpport";
        // 主机编码，用于识别主机及主机加密码的
        public static final String HOSTCODE = "hostcode";
        // 主机类型
        public static final String HOSTTYPE = "hosttype";
        

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = USERNAME + " DESC";
    }    
    
    
    
    /**
     * 设备表，用于保存设备信息
     */
    public static final class Devices implements BaseColumns {
    	
    	/**
    	 * MIME type for the device collection. SEARCH_URI and CONTENT_COUNT_URI are extra paths
    	 * under the same "/devices" root, so the provider has to tell "search" and "count" apart
    	 * from an ordinary device path.
    	 */
    	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xorcode.smarthome.device";
        /**
         * DEFAULT_SORT_ORDER sorts ha_id ascending. For a VarChar column this is text order: the
         * three-digit IDs "000" to "127" sort correctly, and letter IDs such as "A0" or "P0" come
         * after every digit ID.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xorcode.smarthome.device";
        
        // URI 用于操作数据库
        public static final Uri CONTENT_URI = Uri.parse("content://" + HaProvider.AUTHORITY + "/devices");        
        // URI 用于搜索
        public static final Uri SEARCH_URI = Uri.parse("content://" + HaProvider.AUTHORITY + "/devices/search");        
        // URI 用于 COUNT(*)
        public static final Uri CONTENT_COUNT_URI = Uri.parse("content://" + HaProvider.AUTHORITY + "/devices/count");         

        /**
         * 设备ID，对于 URL 和 MI 为 000~127， 对于 CM17 A0~AF，P0~PF, Q0~QF, R0~Rf
         * <P>Type: VarChar</P>
         */
        public static final String HA_ID = "ha_id";
        
        /**
         * 设备地址，对于 ZigBee 设备是16个字节的
         * Bee 型号（目前不用）: 0, Bee HA用户区基本命令: 0, Bee OTA升级映像: 0
         * <P>Type: VarChar</P>
         */
        public static final String HA_ZTYPE = "ha_ztype";
        
        /**
         * 设备类型
         * O: 正常/ON, I: 异常/OFF
         * <P>Type: VarChar</P>
         */
        public static final String HA_TYPE = "ha_type";

        /**
         * 设备模式类型， 
         * 6：其他不能识别的设备，1：数字量，2：温度传感器，3：窗帘，4：门禁，5：对讲，6：色彩，0：其他,7,背景音乐,8,地板采暖,9,新风设备
         * 10: 空调设备，11: 空气检测/空气检测系列（PM2.5、CO2、O3、TVOC、HCHO传感器）
         * <P>Type: VarChar</P>
         */
        public static final String HA_MODEID = "ha_modeid";
        
        /**
         * 情景模式类型， 
         * 1+情景设备
         * <P>Type: VarChar</P>
         */
        public static final String HA_SCETYPE = "ha_scetype";

        /**
         * 设备编号， 
         * 前是下标，后是 编号， 比如 00 22，表示是编号为 22
         * <P>Type: VarChar</P>
         */
        public static final String HA_CMDID = "ha_cmdid";

        /**
         * 设备名字，方便记录
         * <P>Type: VarChar</P>
         */
        public static final String HA_NAME = "ha_name";

        /**
         * 设备模式名字，方便记录
         * <P>Type: VarChar</P>
         */
        public static final String HA_MODENAME = "ha_modename";

        /**
         * 设备命令名字，方便记录
         * <P>Type: VarChar</P>
         */
        public static final String HA_CMDNAME = "ha_cmdname";

        /**
         * 设备命令说明，方便记录
         * <P>Type: VarChar</P>
         */
        public static final String HA_CMDTEXT = "ha_cmdtext";

        /**
         * 能耗，当前功率，如果是-1则表示是总能耗
         * <P>Type: VarChar</P>
         */
        public static final String HA_ENERGY = "ha_energy";

        /**
         * 分区名字，方便记录
         * <P>Type: VarChar</P>
         */
        public static final String HA_AREAID = "ha_areaid";
        /**
         * 设备当前的状态
         * <P>Type: VarChar</P>
         */
        public static final String HA_STATE = "ha_state";
        /**
         * 皮肤类型
         * <P>Type: VarChar</P>
         */
        public static final String HA_SKINTYPE = "ha_skintype";

        /**
         * 当前设备在哪个主机
         * <P>Type: VarChar</P>
         */
        public static final String HA_HOSTCODE = "ha_hostcode";
        /**
         * 当前设备在哪个主机类型
         * <P>Type: VarChar</P>
         */
        public static final String HA_HOSTTYPE = "ha_hosttype";
        /**
         * 当前设备所在主机的IP
         * <P>Type: VarChar</P>
         */
        public static final String HA_IP = "ha_ip";
        /**
         * 当前设备所在主机的端口
         * <P>Type: VarChar</P>
         */
        public static final String HA_PORT = "ha_port";
        /**
         * 备注
         * <P>Type: VarChar</P>
         */
        public static final String HA_COMMENTS = "ha_comments";

        /**
         * 是否是能耗
         * <P>Type: VarChar</P>
         */
        public static final String HA_ISENERGY = "ha_isenergy";
        /**
         * 是否是调光类
         * <P>Type: VarChar</P>
         */
        public static final String HA_ISDIMMER = "ha_isdimmer";
        /**
         * 当前设备是否是网关设备
         * <P>Type: VarChar</P>
         */
        public static final String HA_ISOTHER = "ha_isother";
        /**
         * 当前设备的Z坐标
         * <P>Type: VarChar</P>
         */
        public static final String HA_Z = "ha_z";
        /**
         * 当前设备的X坐标
         * <P>Type: VarChar</P>
         */
        public static final String HA_X = "ha_x";
        /**
         * 当前设备的Y坐标
         * <P>Type: VarChar</P>
         */
        public static final String HA_Y = "ha_y";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = HA_ID + " ASC";
    }
    
    
    /**
     * 情景表，用于保存情景信息
     */
    public static final class Scenaios implements BaseColumns {
    	
    	/**
    	 * MIME type for the scenario collection. The path segment "scenaios" used here and in
    	 * CONTENT_URI must match exactly what HaProvider handles.
    	 */
    	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xorcode.smarthome.scenaios";
        /**
         * MIME type for a single scenario row. This table reuses the device column names ha_id,
         * ha_name, ha_cmdid and the host columns, but they are separate constants with the same
         * values.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xorcode.smarthome.scenaios";
        
        // URI 用于操作数据库
        public static final Uri CONTENT_URI = Uri.parse("content://" + HaProvider.AUTHORITY + "/scenaios");        

        /**
         * 设备ID，对于 URL 和 MI 为 000~127， 对于 CM17 A0~AF，P0~PF, Q0~QF, R0~Rf
         * <P>Type: VarChar</P>
         */
        public static final String HA_ID = "ha_id";
        
        /**
         * 类型
         * <P>Type: VarChar</P>
         */
        public static final String HA_TYPE = "ha_type";

        /**
         * 时间
         * <P>Type: VarChar</P>
         */
        public static final String HA_TIME = "ha_time";

        /**
         * 名字
         * <P>Type: VarChar</P>
         */
        public static final String HA_NAME = "ha_name";

        /**
         * 命令编号
         * <P>Type: VarChar</P>
         */
        public static final String HA_CMDID = "ha_cmdid";

        /**
         * 命令说明
         * <P>Type: VarChar</P>
         */
        public static final String HA_CMDTEXT = "ha_cmdtext";

        /**
         * 所在主机编码
         * <P>Type: VarChar</P>
         */
        public static final String HA_HOSTCODE = "ha_hostcode";
        /**
         * 当前设备在哪个主机类型
         * <P>Type: VarChar</P>
         */
        public static final String HA_HOSTTYPE = "ha_hosttype";
        /**
         * 所在主机的IP
         * <P>Type: VarChar</P>
         */
        public static final String HA_IP = "ha_ip";
        /**
         * 所在主机的端口
         * <P>Type: VarChar</P>
         */
        public static final String HA_PORT = "ha_port";

        /**
         * 延时
         * <P>Type: VarChar</P>
         */
        public static final String HA_DELAY = "ha_delay";
        /**
         * 天气
         * <P>Type: VarChar</P>
         */
        public static final String HA_WEATHER = "ha_weather";
        /**
         * 季节
         * <P>Type: VarChar</P>
         */
        public static final String HA_SEASON = "ha_season";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = HA_ID + " ASC";
    }
    
    
    /**
     * 设备状态表，用于保存设备信息
     */
    public static final class DeviceState implements BaseColumns {
    	
    	/**
    	 * MIME type for the device state collection. The ha_weather, ha_season and ha_time columns
    	 * hold different meanings depending on the device kind, as their own comments state, so
    	 * readers must check the mode before interpreting them.
    	 */
    	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xorcode.smarthome.devicestate";
        /**
         * MIME type for a single device state row, ordered by ha_id as text like the other tables.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xorcode.smarthome.devicestate";
        // URI 用于操作数据库
        public static final Uri CONTENT_URI = Uri.parse("content://" + HaProvider.AUTHORITY + "/devicestate");        


        // 设备ID
        public static final String HA_ID = "ha_id";

        /**
         * 当前显示名称，分区16字节
         * <P>Type: VarChar</P>
         */
        public static final String HA_NAME = "ha_name";
        /**
         * 当前窗帘，位置[0~100]
         * <P>Type: VarChar</P>
         */
        public static final String HA_POSITION = "ha_position";
        /**
         * 当前窗帘，方向
         * <P>Type: VarChar</P>
         */
        public static final String HA_DIR = "ha_dir";
        /**
         * 调光值
         * <P>Type: VarChar</P>
         */
        public static final String HA_DIMMER = "ha_dimmer";
        /**
         * 风机状态
         * <P>Type: VarChar</P>
         */
        public static final String HA_FAN = "ha_fan";
        /**
         * 当前模式类型，如果是空调模式，见HVACWidgetType
         * <P>Type: VarChar</P>
         */
        public static final String HA_MODEID = "ha_modeid";
        /**
         * 是当前天气状态，如果是空调，室外温度
         * <P>Type: VarChar</P>
         */
        public static final String HA_WEATHER = "ha_weather";
        /**
         * 是当前季节状态，如果是空调，室内温度
         * <P>Type: VarChar</P>
         */
        public static final String HA_SEASON = "ha_season";
        /**
         * 是当前类型名字
         * <P>Type: VarChar</P>
         */
        public static final String HA_TYPE = "ha_type";
        /**
         * 如果是空调模式，室外温度设定值，[-60~60]
         * <P>Type: VarChar</P>
         */
        public static final String HA_OUTTEMPSET = "ha_outtempset";
        /**
         * 如果是空调模式，室内温度设定值，[-60~60]
         * <P>Type: VarChar</P>
         */
        public static final String HA_INTEMPSET = "ha_intempset";
        /**
         * 如果是新风系统或地暖，风机模式或工作模式
         * <P>Type: VarChar</P>
         */
        public static final String HA_TIME = "ha_time";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = HA_ID + " ASC";
    }
}
