/*
 * Provides an audio/video control screen with three tabs, switched by a radio group. The first tab
 * embeds child activities for the type-13 widgets from HoneyHost, chosen from a popup list. The
 * second tab builds an infrared remote panel for the iTach device picked in a spinner; its buttons
 * pass command names to send(), which looks them up on that device and transmits them on a
 * background thread. The third tab sends fixed hex command strings for a matrix switch through a
 * BSMultUDP object, which onResume creates. The spinner must select a device before send() can
 * work, because send() reads itachdevice.
 */
package com.dalbeno.smarthome.activitys;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.adapter.ItemAdapter;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.data.backadio.BSMultUDP;
import com.dalbeno.smarthome.itach.ItachCommand;
import com.dalbeno.smarthome.itach.ItachDevice;
import com.dalbeno.smarthome.itach.ItachDeviceAdapter;
import com.dalbeno.smarthome.itach.ItachHandler;
import com.dalbeno.smarthome.itach.Itachlib;
import com.dalbeno.smarthome.itach.core.GMulticastHandler;
import com.dalbeno.smarthome.util.DataStorageUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Acts as the listener for its own popup list, for the tab and matrix radio groups and for device
 * clicks. It also receives iTach and multicast callbacks, but both callback methods are empty.
 */
public class YingYinActivity extends ActivityGroup implements OnClickListener, OnItemClickListener,OnCheckedChangeListener,ItachHandler, GMulticastHandler
{
	private TextView tvDevice,tvlabin1,tvlabin2,tvlabin3,tvlabin4;
	private ListView mListView;
	private PopupWindow mPopupWidow;
	private ItemAdapter mAreaAdapter;
	/**
	 * Holds the type-13 widgets that back the popup list. initData clears and refills it in place,
	 * so mAreaAdapter and onResume always see the same list object.
	 */
	private ArrayList<HoneyWidget> datas = new ArrayList<HoneyWidget>(5);// 二级菜单项

	private LocalActivityManager mLocalActivityManager;
	/**
	 * Maps a widget id to the Intent that starts its child activity. initData fills it, and
	 * startChildActivity reads it. It is never cleared, so an id seen in an earlier rebuild keeps
	 * its entry until the same id is put again.
	 */
	private SparseArray<Intent> mIntentMap = new SparseArray<Intent>(5);
	private ViewAnimator mContent = null;// 显示界面的布局

	/**
	 * Vertical pixel offset used when the popup is dropped below the device label in onClick.
	 */
	private int yoffset;

	private RadioGroup rgTabs;

	RelativeLayout mainrl,hnrl;
	LinearLayout otherl,juzhenrl,otherll;

	/**
	 * Holds the connection reused by send() while the target host stays the same. It is null until
	 * the first send.
	 */
	Itachlib itachlib;
	/**
	 * Holds the device chosen in the spinner. send() reads its commandList, so no command can be
	 * sent before a spinner selection.
	 */
	ItachDevice itachdevice;
	/**
	 * Lists the names of the chosen device's commands flagged isother. Item positions in the
	 * extra-commands list index into it.
	 */
	ArrayList<String> cmdlist;
	Spinner modelfilesp;

	/**
	 * Holds the command most recently looked up by send(). Worker threads use a final copy
	 * instead, because this field can change before they run.
	 */
	ItachCommand cmd;

	Button ok,left,right,up,down,menu,offon,avtv,mute,channelup,volumedown,volumeup,channeldown,channelchange;
	Button btn0,btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9;

	Button musicup;
	Button musicdown;

	Button findtv;

	Button soundchannel;

	Button play;
	Button loop;
	Button paused;
	Button stop;

	Button random;

	Button openclose;

	//矩阵
	BSMultUDP bsmuitudp;
	/**
	 * jzip holds the matrix IP read at the previous onResume. It is null before the first resume,
	 * and that null forces the first BSMultUDP creation. jzin1 to jzin4 are the input labels.
	 */
	String jzip,jzin1,jzin2,jzin3,jzin4;
	/**
	 * Fixed command strings for the matrix. They are passed unchanged to bsmuitudp.sendCmd by
	 * onClick and onCheckedChanged.
	 */
	String jzopencmd = "AA5502020105";
	String jzclosecmd = "AA5502020004";

	String jzin1_1cmd = "AA550304010109";
	String jzin1_2cmd = "AA55030401020A";
	String jzin1_3cmd = "AA55030401040C";
	String jzin1_4cmd = "AA550304010810";

	String jzin2_1cmd = "AA55030402010A";
	String jzin2_2cmd = "AA55030402020B";
	String jzin2_3cmd = "AA55030402040D";
	String jzin2_4cmd = "AA550304020811";

	String jzin3_1cmd = "AA55030403010B";
	String jzin3_2cmd = "AA55030403020C";
	String jzin3_3cmd = "AA55030403040E";
	String jzin3_4cmd = "AA550304030812";

	String jzin4_1cmd = "AA55030404010C";
	String jzin4_2cmd = "AA55030404020D";
	String jzin4_3cmd = "AA55030404040F";
	String jzin4_4cmd = "AA550304040813";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yingyin);

		// Each child activity started in startChildActivity is managed by this group's manager,
		// which keeps it under the widget's name.
		mLocalActivityManager = getLocalActivityManager();

		tvDevice = (TextView) findViewById(R.id.tvDevice);

		tvlabin1 = (TextView) findViewById(R.id.tvlabin1);
		tvlabin2 = (TextView) findViewById(R.id.tvlabin2);
		tvlabin3 = (TextView) findViewById(R.id.tvlabin3);
		tvlabin4 = (TextView) findViewById(R.id.tvlabin4);

		mContent = (ViewAnimator) findViewById(R.id.hncontent);

		//初始化界面
		mAreaAdapter = new ItemAdapter(YingYinActivity.this, datas);
		// The popup content is a ListView inflated without a parent. The activity is its
		// item-click listener, so onItemClick handles device choices.
		mListView = (ListView) LayoutInflater.from(this)
				.inflate(R.layout.popupwindow_content, null);
		mListView.setId(0x101);
		mListView.setAdapter(mAreaAdapter);
		mListView.setOnItemClickListener(this);

		Resources mResources = getResources();
		int width = mResources
				.getDimensionPixelSize(R.dimen.popupwindow_width);
		final int height = mResources
				.getDimensionPixelSize(R.dimen.popupwindow_height);
		yoffset = mResources
				.getDimensionPixelSize(R.dimen.popupwindow_yoffset);

		Drawable bg = mResources.getDrawable(R.drawable.popupwindow_bg);

		// The popup takes its width and height from dimension resources. Being outside-touchable
		// and focusable lets it close on an outside tap or on the back key.
		mPopupWidow = new PopupWindow(mListView, width, height);

		mPopupWidow.setBackgroundDrawable(bg);
		mPopupWidow.setAnimationStyle(R.style.popup);
		mPopupWidow.setOutsideTouchable(true);
		mPopupWidow.setFocusable(true);
		//end 初始化界面	

		hnrl = (RelativeLayout) findViewById(R.id.hnrl);
		otherl = (LinearLayout) findViewById(R.id.otherl);
		juzhenrl = (LinearLayout) findViewById(R.id.juzhenrl);
		// The listener is set before check() so that the initial check fires onCheckedChanged and
		// shows only the first tab. That callback touches hnrl, otherl and juzhenrl, so those
		// three must be found before this point.
		rgTabs = (RadioGroup) findViewById(R.id.rgTab);
		rgTabs.setOnCheckedChangeListener(this);
		rgTabs.check(R.id.rbhoney);
		//矩阵：四路输出各选一路输入
		for (int rg : new int[] { R.id.rgin1, R.id.rgin2, R.id.rgin3, R.id.rgin4 })
			((RadioGroup) findViewById(rg)).setOnCheckedChangeListener(this);

		modelfilesp = (Spinner)findViewById(R.id.modelfilesp);
		mainrl=(RelativeLayout) findViewById(R.id.mainrl);
		otherll = (LinearLayout) findViewById(R.id.otherll);

		//加载红外设备列表
		if(ItachDevice.devicelist.size() == 0)
			ItachDevice.readDeviceList();

		// ItachDevice.devicelist is a static list that is read from storage only while it is
		// empty. The spinner adapter and onItemSelected both index that same list.
		ItachDeviceAdapter iadapter = new ItachDeviceAdapter(this, ItachDevice.devicelist);
		modelfilesp.setAdapter(iadapter);

		// Each selection rebuilds both the remote panel in mainrl and the extra-commands list in
		// otherll for the newly chosen device.
		modelfilesp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The spinner position is used directly as the index into devicelist, because the
				// adapter was built from that same list.
				itachdevice = ItachDevice.devicelist.get(position);
				//生成布局
				mainrl.removeAllViews();
				// A model string that does not parse keeps 105. For example, "abc" and "999" both
				// end up on the itachother layout, through case 105 and through default.
				int model = 105;
				try{
					model = Integer.parseInt(itachdevice.model);
				}catch(NumberFormatException nfe){}
				View itachview;
				// Each case inflates a layout and then wires its buttons with the matching del
				// method. The button ids each method looks up must exist in that layout.
				switch(model){
				case 101://电视
					itachview = LayoutInflater.from(YingYinActivity.this.getParent()).inflate(R.layout.itachtv, null);
					delTv(itachview);
					break;
				case 102://音响
					itachview = LayoutInflater.from(YingYinActivity.this.getParent()).inflate(R.layout.itachmusic, null);
					delmusic(itachview);
					break;
				case 103://DVD
					itachview = LayoutInflater.from(YingYinActivity.this.getParent()).inflate(R.layout.itachdvd, null);
					deldvd(itachview);
					break;
				case 104://机顶盒
					itachview = LayoutInflater.from(YingYinActivity.this.getParent()).inflate(R.layout.itachtvbox, null);
					delTvbox(itachview);
					break;
				case 105://其他
					itachview = LayoutInflater.from(YingYinActivity.this.getParent()).inflate(R.layout.itachother, null);
					delother(itachview);
					break;
				default:
					itachview = LayoutInflater.from(YingYinActivity.this.getParent()).inflate(R.layout.itachother, null);
					delother(itachview);
					break;
				}
				// The new panel is added only after mainrl.removeAllViews(), so exactly one panel
				// is shown.
				mainrl.addView(itachview);
				ListView listView = new ListView(YingYinActivity.this);
				// Only commands flagged isother appear in this list. Their order follows
				// commandList.values(). A click sends cmdlist.get(position), which send() looks up
				// by name again.
				cmdlist = new ArrayList<String>();
				for(ItachCommand cmd : itachdevice.commandList.values()){
					if(cmd.isother)
						cmdlist.add(cmd.name);
				}
				// 0xFFFFFF has a zero alpha byte, so the 10-pixel divider is a transparent gap
				// between items.
				listView.setDivider(new ColorDrawable(0xFFFFFF));
				listView.setDividerHeight(10);
				listView.setAdapter(new ArrayAdapter<String>(YingYinActivity.this, R.layout.online_user_list_item, cmdlist));
				listView.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
							long id) {
						send(cmdlist.get(position));
					}});
				listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				listView.setCacheColorHint(0);
				// The old list is replaced, so clicks never reach the cmdlist of a previously
				// selected device.
				otherll.removeAllViews();
				otherll.addView(listView);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	/**
	 * Looks up the command by its exact name on the selected device. An unknown name sends nothing
	 * and shows no toast. A new Itachlib is built when none exists or when the command's IP
	 * differs from the current host. The connect and send steps then run off the UI thread, with a
	 * carriage return appended to the gcir string.
	 */
	private void send(String key)
	{
		cmd = itachdevice.commandList.get(key);
		if (cmd != null)
		{
			// The thread captures this final local rather than the cmd field, which a quick second
			// press could overwrite before the thread runs.
			final ItachCommand current = cmd;
			// A new Itachlib is created on the calling thread, but connecting happens inside the
			// worker. For the same host, the worker reconnects only if the old connection has
			// dropped.
			if (itachlib==null || !itachlib.isSameHost(cmd.ipAddress))
			{
				itachlib = new Itachlib(this, cmd.ipAddress, cmd.port, this);
				new Thread()
				{
					public void run()
					{
						itachlib.GC_ConnectItach();
						itachlib.GC_SendToItach(current.ir.gcir + "\r");
					}
				}.start();
			}else{
				new Thread()
				{
					public void run()
					{
						if(!itachlib.isConnectItach()){
							itachlib.GC_ConnectItach();
						}
						itachlib.GC_SendToItach(current.ir.gcir + "\r");
					}
				}.start();
			}

			// The toast appears as soon as the thread starts, so it confirms only that the send
			// was dispatched, not that it was delivered.
			Toast.makeText(this, "红外命令" + cmd.name + "已发送", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds the TV layout's buttons to command names. Each name must match a key in the device's
	 * commandList exactly, or send() does nothing. The layout must contain every id looked up
	 * here, because each button is used without a null check.
	 */
	private void delTv(View view){
		offon = (Button)view.findViewById(R.id.offon);
		mute = (Button)view.findViewById(R.id.mute);
		avtv = (Button)view.findViewById(R.id.avtv);

		channelup = (Button)view.findViewById(R.id.channelup);
		ok = (Button)view.findViewById(R.id.ok);
		volumedown = (Button)view.findViewById(R.id.volumedown);
		volumeup = (Button)view.findViewById(R.id.volumeup);
		channeldown = (Button)view.findViewById(R.id.channeldown);

		channelchange = (Button)view.findViewById(R.id.channelchange);
		menu = (Button)view.findViewById(R.id.menu);

		btn0 = (Button)view.findViewById(R.id.btn0);
		btn1 = (Button)view.findViewById(R.id.btn1);
		btn2 = (Button)view.findViewById(R.id.btn2);
		btn3 = (Button)view.findViewById(R.id.btn3);
		btn4 = (Button)view.findViewById(R.id.btn4);
		btn5 = (Button)view.findViewById(R.id.btn5);
		btn6 = (Button)view.findViewById(R.id.btn6);
		btn7 = (Button)view.findViewById(R.id.btn7);
		btn8 = (Button)view.findViewById(R.id.btn8);
		btn9 = (Button)view.findViewById(R.id.btn9);

		offon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("开关");
			}});

		mute.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("静音");
			}});

		avtv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("avtv");
			}});

		channelup.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("频道-");
			}});

		ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("确定");
			}});

		volumedown.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("音量+");
			}});

		volumeup.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("音量-");
			}});

		channeldown.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("频道+");
			}});

		channelchange.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("--/-");
			}});

		menu.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("菜单");
			}});

		btn0.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键0");
			}});
		btn1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键1");
			}});
		btn2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键2");
			}});
		btn3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键3");
			}});
		btn4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键4");
			}});
		btn5.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键5");
			}});
		btn6.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键6");
			}});
		btn7.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键7");
			}});
		btn8.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键8");
			}});
		btn9.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键9");
			}});
	}

	/**
	 * Binds the set-top-box layout. It follows the TV pattern, adding the findtv and soundchannel
	 * buttons instead of avtv and channelchange.
	 */
	private void delTvbox(View view){
		offon = (Button)view.findViewById(R.id.offon);
		mute = (Button)view.findViewById(R.id.mute);
		findtv = (Button)view.findViewById(R.id.findtv);

		channelup = (Button)view.findViewById(R.id.channelup);
		ok = (Button)view.findViewById(R.id.ok);
		volumedown = (Button)view.findViewById(R.id.volumedown);
		volumeup = (Button)view.findViewById(R.id.volumeup);
		channeldown = (Button)view.findViewById(R.id.channeldown);

		soundchannel = (Button)view.findViewById(R.id.soundchannel);
		menu = (Button)view.findViewById(R.id.menu);

		btn0 = (Button)view.findViewById(R.id.btn0);
		btn1 = (Button)view.findViewById(R.id.btn1);
		btn2 = (Button)view.findViewById(R.id.btn2);
		btn3 = (Button)view.findViewById(R.id.btn3);
		btn4 = (Button)view.findViewById(R.id.btn4);
		btn5 = (Button)view.findViewById(R.id.btn5);
		btn6 = (Button)view.findViewById(R.id.btn6);
		btn7 = (Button)view.findViewById(R.id.btn7);
		btn8 = (Button)view.findViewById(R.id.btn8);
		btn9 = (Button)view.findViewById(R.id.btn9);

		offon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("开关");
			}});

		mute.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("静音");
			}});

		soundchannel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("声道切换");
			}});

		channelup.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("频道-");
			}});

		ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("确定");
			}});

		volumedown.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("音量+");
			}});

		volumeup.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("音量-");
			}});

		channeldown.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("频道+");
			}});

		findtv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("导视");
			}});

		menu.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("菜单");
			}});

		btn0.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键0");
			}});
		btn1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键1");
			}});
		btn2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键2");
			}});
		btn3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键3");
			}});
		btn4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键4");
			}});
		btn5.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键5");
			}});
		btn6.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键6");
			}});
		btn7.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键7");
			}});
		btn8.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键8");
			}});
		btn9.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键9");
			}});
	}

	/**
	 * Binds the audio layout's playback, track, volume and mode buttons to their command names.
	 * This layout has no digit buttons, so btn0 to btn9 keep whatever an earlier layout assigned.
	 */
	private void delmusic(View view){
		offon = (Button)view.findViewById(R.id.offon);
		mute = (Button)view.findViewById(R.id.mute);

		play = (Button)view.findViewById(R.id.play);
		paused = (Button)view.findViewById(R.id.paused);
		stop = (Button)view.findViewById(R.id.stop);

		musicdown = (Button)view.findViewById(R.id.musicdown);
		ok = (Button)view.findViewById(R.id.ok);
		volumedown = (Button)view.findViewById(R.id.volumedown);
		volumeup = (Button)view.findViewById(R.id.volumeup);
		musicup = (Button)view.findViewById(R.id.musicup);

		loop = (Button)view.findViewById(R.id.loop);
		random = (Button)view.findViewById(R.id.random);

		menu = (Button)view.findViewById(R.id.menu);

		offon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("开关");
			}});

		mute.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("静音");
			}});

		play.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("播放");
			}});

		musicup.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("歌曲-");
			}});

		ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("确定");
			}});

		volumedown.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("音量+");
			}});

		volumeup.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("音量-");
			}});

		musicdown.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("歌曲+");
			}});

		paused.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("暂停");
			}});

		menu.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("菜单");
			}});

		stop.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("停止");
			}});

		loop.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("循环播放");
			}});

		random.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("随机播放");
			}});
	}

	/**
	 * Binds the DVD layout. Its playdown and playup buttons are stored in the musicdown and
	 * musicup fields and send the fast-forward and rewind command names.
	 */
	private void deldvd(View view){

		openclose = (Button)view.findViewById(R.id.openclose);

		offon = (Button)view.findViewById(R.id.offon);
		mute = (Button)view.findViewById(R.id.mute);

		play = (Button)view.findViewById(R.id.play);
		paused = (Button)view.findViewById(R.id.paused);
		stop = (Button)view.findViewById(R.id.stop);

		musicdown = (Button)view.findViewById(R.id.playdown);
		ok = (Button)view.findViewById(R.id.ok);
		volumedown = (Button)view.findViewById(R.id.volumedown);
		volumeup = (Button)view.findViewById(R.id.volumeup);
		musicup = (Button)view.findViewById(R.id.playup);

		menu = (Button)view.findViewById(R.id.menu);
		soundchannel = (Button)view.findViewById(R.id.soundchannel);


		offon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("开关");
			}});

		openclose.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("开仓/关仓");
			}});

		soundchannel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("声道切换");
			}});

		mute.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("静音");
			}});

		play.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("播放");
			}});

		musicup.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("快退");
			}});

		ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("确定");
			}});

		volumedown.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("音量+");
			}});

		volumeup.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("音量-");
			}});

		musicdown.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("快进");
			}});

		paused.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("暂停");
			}});

		menu.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("菜单");
			}});

		stop.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("停止");
			}});
	}

	/**
	 * Binds the generic layout, which is used for model 105 and for any unrecognised model. It
	 * provides power, direction, confirm, menu and digit keys.
	 */
	private void delother(View view){
		offon = (Button)view.findViewById(R.id.offon);
		up = (Button)view.findViewById(R.id.up);
		ok = (Button)view.findViewById(R.id.ok);
		left = (Button)view.findViewById(R.id.left);
		right = (Button)view.findViewById(R.id.right);
		down = (Button)view.findViewById(R.id.down);

		menu = (Button)view.findViewById(R.id.menu);

		btn0 = (Button)view.findViewById(R.id.btn0);
		btn1 = (Button)view.findViewById(R.id.btn1);
		btn2 = (Button)view.findViewById(R.id.btn2);
		btn3 = (Button)view.findViewById(R.id.btn3);
		btn4 = (Button)view.findViewById(R.id.btn4);
		btn5 = (Button)view.findViewById(R.id.btn5);
		btn6 = (Button)view.findViewById(R.id.btn6);
		btn7 = (Button)view.findViewById(R.id.btn7);
		btn8 = (Button)view.findViewById(R.id.btn8);
		btn9 = (Button)view.findViewById(R.id.btn9);

		offon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("开关");
			}});

		up.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("上");
			}});

		ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("确定");
			}});

		down.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("下");
			}});

		left.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("左");
			}});

		right.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("右");
			}});

		menu.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("菜单");
			}});

		btn0.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键0");
			}});
		btn1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键1");
			}});
		btn2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键2");
			}});
		btn3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键3");
			}});
		btn4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键4");
			}});
		btn5.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键5");
			}});
		btn6.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键6");
			}});
		btn7.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键7");
			}});
		btn8.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键8");
			}});
		btn9.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				send("按键9");
			}});
	}

	/**
	 * Receives iTach replies. Nothing is done with them.
	 */
	@Override
	public void onItachReturnData(int tag, String result) {
	}

	/**
	 * Serves both the tab group and the four matrix input groups, because onCreate registers this
	 * activity on all of them. A single switch over the distinct checked ids handles both.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
		// The tab cases show one of hnrl, otherl and juzhenrl and hide the other two.
		case R.id.rbhoney:
			otherl.setVisibility(View.GONE);
			hnrl.setVisibility(View.VISIBLE);
			juzhenrl.setVisibility(View.GONE);
			break;
		case R.id.rbOther:
			otherl.setVisibility(View.VISIBLE);
			hnrl.setVisibility(View.GONE);
			juzhenrl.setVisibility(View.GONE);
			break;
		case R.id.rbJuzhen:
			otherl.setVisibility(View.GONE);
			hnrl.setVisibility(View.GONE);
			juzhenrl.setVisibility(View.VISIBLE);
			break;
		// The case name inN_M means output N chose input M. Each case sends its fixed string
		// through bsmuitudp, which onResume creates.
		case R.id.in1_1:
			Log.i("yingyin", "1选输入1");
			bsmuitudp.sendCmd(jzin1_1cmd);
			break;
		case R.id.in1_2:
			Log.i("yingyin", "1选输入2");
			bsmuitudp.sendCmd(jzin1_2cmd);
			break;
		case R.id.in1_3:
			Log.i("yingyin", "1选输入3");
			bsmuitudp.sendCmd(jzin1_3cmd);
			break;
		case R.id.in1_4:
			Log.i("yingyin", "1选输入4");
			bsmuitudp.sendCmd(jzin1_4cmd);
			break;
		case R.id.in2_1:
			Log.i("yingyin", "2选输入1");
			bsmuitudp.sendCmd(jzin2_1cmd);
			break;
		case R.id.in2_2:
			Log.i("yingyin", "2选输入2");
			bsmuitudp.sendCmd(jzin2_2cmd);
			break;
		case R.id.in2_3:
			Log.i("yingyin", "2选输入3");
			bsmuitudp.sendCmd(jzin2_3cmd);
			break;
		case R.id.in2_4:
			Log.i("yingyin", "2选输入4");
			bsmuitudp.sendCmd(jzin2_4cmd);
			break;
		case R.id.in3_1:
			Log.i("yingyin", "3选输入1");
			bsmuitudp.sendCmd(jzin3_1cmd);
			break;
		case R.id.in3_2:
			Log.i("yingyin", "3选输入2");
			bsmuitudp.sendCmd(jzin3_2cmd);
			break;
		case R.id.in3_3:
			Log.i("yingyin", "3选输入3");
			bsmuitudp.sendCmd(jzin3_3cmd);
			break;
		case R.id.in3_4:
			Log.i("yingyin", "3选输入4");
			bsmuitudp.sendCmd(jzin3_4cmd);
			break;

		case R.id.in4_1:
			Log.i("yingyin", "4选输入1");
			bsmuitudp.sendCmd(jzin4_1cmd);
			break;
		case R.id.in4_2:
			Log.i("yingyin", "4选输入2");
			bsmuitudp.sendCmd(jzin4_2cmd);
			break;
		case R.id.in4_3:
			Log.i("yingyin", "4选输入3");
			bsmuitudp.sendCmd(jzin4_3cmd);
			break;
		case R.id.in4_4:
			Log.i("yingyin", "4选输入4");
			bsmuitudp.sendCmd(jzin4_4cmd);
			break;
		}
	}

	/**
	 * Reloads the widget list, shows and starts the first device, then reads the matrix settings.
	 * It does this on every resume, so returning from a settings screen picks up new values.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 查询数据
		initData();

		// The first widget is always the one shown on resume, even if another was chosen from the
		// popup before the activity paused.
		if (datas != null && !datas.isEmpty())
		{
			HoneyWidget device = datas.get(0);

			String name = device.getName();
			tvDevice.setText(name);
			// start group activity
			startChildActivity(device);
		}

		//矩阵
		String temp = DataStorageUtils.getString(this, "config", "jzip", "");
		jzin1 = DataStorageUtils.getString(this, "config", "jzin1", "");
		jzin2 = DataStorageUtils.getString(this, "config", "jzin2", "");
		jzin3 = DataStorageUtils.getString(this, "config", "jzin3", "");
		jzin4 = DataStorageUtils.getString(this, "config", "jzin4", "");

		Log.i("yinyin", jzin1+jzin2+jzin3+jzin4);

		// bsmuitudp is rebuilt on the first resume, when jzip is null, or when the stored IP
		// differs from the previous value. The old instance is closed first. For example, a stored
		// IP unchanged from the last resume keeps the existing instance.
		if (jzip == null)
		{
			if (bsmuitudp != null)
				bsmuitudp.close();
			bsmuitudp = new BSMultUDP(this,this);
		}
		else if (!temp.equals(jzip))
		{
			if (bsmuitudp != null)
				bsmuitudp.close();
			bsmuitudp = new BSMultUDP(this,this);
		}
		// The new value is stored only after the comparison, so the next resume compares against
		// this one.
		jzip = temp;

		// An empty stored label leaves the layout's default text on that input.
		if(jzin1.length()>0)
			tvlabin1.setText(jzin1);
		if(jzin2.length()>0)
			tvlabin2.setText(jzin2);
		if(jzin3.length()>0)
			tvlabin3.setText(jzin3);
		if(jzin4.length()>0)
			tvlabin4.setText(jzin4);
	}

	/**
	 * Rebuilds datas and mIntentMap only while HoneyTag.flushData[3] is set. It clears the flag
	 * first, so later resumes reuse the current data until something sets the flag again.
	 */
	private void initData()
	{
		if (HoneyTag.flushData[3])
		{
			HoneyTag.flushData[3] = false;
			datas.clear();

			ArrayList<HoneyWidget> widgets = HoneyHost
					.getWidgets();
			if (widgets != null && !widgets.isEmpty())
			{
				int size = widgets.size();
				HoneyWidget widget;
				Vector<Integer> ids = new Vector<Integer>();
				for (int i = 0; i < size; i++)
				{
					widget = widgets.get(i);
					switch (widget.getType())
					{
					// Only widgets of type 13 are kept. Other types fall through the switch and
					// are ignored.
					case 13:
						int id = widget.getId();
						// Duplicate ids are dropped and the first occurrence is kept. For example,
						// ids 7, 7 and 9 give datas = [widget 7, widget 9].
						if (!ids.contains(id))
						{
							ids.add(id);
							datas.add(widget);
						}
						break;
					}
				}

				if (datas != null && !datas.isEmpty())
				{
					int length = datas.size();
					HoneyWidget item;
					for (int j = 0; j < length; j++)
					{
						item = datas.get(j);
						// The name tests run in order, so the first matching substring wins. For
						// example, a name containing both "电视" and "机顶盒" maps to
						// YingYinTVActivity. A name matching none of them gets
						// YingYinOtherActivity.
						if(item.getName().indexOf("电视") != -1){
							Intent intent = new Intent();
							intent.putExtra("id", item.getId());
							intent.setClass(this, YingYinTVActivity.class);
							mIntentMap.put(item.getId(), intent);
						}else if(item.getName().indexOf("音响") != -1){
							Intent intent = new Intent();
							intent.putExtra("id", item.getId());
							intent.setClass(this, YingYinAudioActivity.class);
							mIntentMap.put(item.getId(), intent);
						}else if(item.getName().indexOf("DVD") != -1){
							Intent intent = new Intent();
							intent.putExtra("id", item.getId());
							intent.setClass(this, YingYinDVDActivity.class);
							mIntentMap.put(item.getId(), intent);
						}else if(item.getName().indexOf("机顶盒") != -1){
							Intent intent = new Intent();
							intent.putExtra("id", item.getId());
							intent.setClass(this, YingYinTVBoxActivity.class);
							mIntentMap.put(item.getId(), intent);
						}else{
							Intent intent = new Intent();
							intent.putExtra("id", item.getId());
							intent.setClass(this, YingYinOtherActivity.class);
							mIntentMap.put(item.getId(), intent);
						}
					}
					// 更新list里的数据
					mAreaAdapter = new ItemAdapter(YingYinActivity.this, datas);
					// A fresh adapter is set so the popup shows the rebuilt list.
					mListView.setAdapter(mAreaAdapter);
				}
			}
		}
	}

	/**
	 * Handles the device label and matrix power buttons. The matrix cases depend on bsmuitudp
	 * having been created in onResume.
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		case R.id.btnDevice:
		case R.id.tvDevice:
			if (mPopupWidow != null && !mPopupWidow.isShowing())
			{
				// The popup is shifted right by the anchor's width plus 5 pixels. For example, a
				// 120-pixel anchor gives an x offset of 125, with yoffset below it. A popup that
				// is already showing is left alone.
				int width = v.getWidth() + 5;
				mPopupWidow.showAsDropDown(v, width, yoffset);
			}
			break;
		case R.id.btnjzopen:
			Log.i("yingyin", "打开矩阵");
			bsmuitudp.sendCmd(jzopencmd);
			break;
		case R.id.btnjzclose:
			Log.i("yingyin", "关闭矩阵");
			bsmuitudp.sendCmd(jzclosecmd);
			break;
		}
	}

	/**
	 * Shows the chosen widget's name, closes the popup, shows a toast of "id/name" and switches
	 * the embedded content to that device.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// 点击ListView的Item事件
		HoneyWidget device = (HoneyWidget) adapterView
				.getItemAtPosition(position);
		tvDevice.setText(device.getName());

		mPopupWidow.dismiss();

		Toast.makeText(YingYinActivity.this,device.getId() + "/" + device.getName(),Toast.LENGTH_SHORT).show();
		startChildActivity(device);
	}

	/**
	 * Receives multicast replies. Nothing is done with them.
	 */
	@Override
	public void onGMulticastReturnData(String hostip, String result) {
	}

	@Override
	protected void onDestroy() {
		// The UDP object is closed before the framework tears down the activity group.
		if (bsmuitudp != null)
			bsmuitudp.close();
		super.onDestroy();
	}

	/**
	 * Starts or resumes the widget's child activity under its name and shows that activity's
	 * window in mContent. The Intent comes from mIntentMap, so initData must have mapped this
	 * widget's id first.
	 */
	private void startChildActivity(HoneyWidget device)
	{
		int index = device.getId();
		String name = device.getName();
		int location;
		Intent intent = mIntentMap.get(index);
		// The widget name is the key for the local activity manager. Two widgets with the same
		// name therefore share one manager entry.
		Window subActivity = mLocalActivityManager.startActivity(name, intent);
		View mView = subActivity.getDecorView();

		// 将subActivity对应的View加入到了ViewAnimator中。
		location = mContent.indexOfChild(mView);
		// A decor view not yet in the animator is appended and shown. For example, with 2 children
		// it goes in at index 2. A view already present is only made visible again, so no
		// duplicate is added.
		if (location == -1)
		{
			int count = mContent.getChildCount();
			mContent.addView(mView, count);
			mContent.setDisplayedChild(count);
		}
		else
		{
			// 将subActivity显示出来
			mContent.setDisplayedChild(location);
		}
	}
}
