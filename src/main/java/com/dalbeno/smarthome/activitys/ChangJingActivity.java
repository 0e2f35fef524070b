/*
 * Shows a home-automation scenario screen with three tabs: quick scenarios, all scenarios filtered
 * by an area dropdown, and self-defined scenarios. It fires whichever one is tapped. On resume,
 * when a refresh flag is set, it logs into every host one second apart and fills the grids:
 * type-10 widgets go to the quick tab, type-9 widgets of the chosen area go to the all tab, and
 * scenario records go to the self tab. A tap sends the scenario to its host and infrared commands
 * through a shared Itachlib. It may also switch a background-music channel over BssUdp and trigger
 * a same-named scene on the Aite service. Host replies reach the UI thread through updateHandler,
 * and background-music replies drive a chain of follow-up requests in onBsReturnData.
 */
package com.dalbeno.smarthome.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.belretec.lib.bean.NLScene;
import com.belretec.lib.data.NLGlobalData;
import com.belretec.lib.main.NLConnection;
import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.adapter.GridViewAdapter;
import com.dalbeno.smarthome.adapter.ItemAdapter;
import com.dalbeno.smarthome.adapter.SceGridViewAdapter;
import com.dalbeno.smarthome.aite.AiteNet;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyHostHandler;
import com.dalbeno.smarthome.data.HoneyLoginHandler;
import com.dalbeno.smarthome.data.HoneyScenaio;
import com.dalbeno.smarthome.data.HoneyScenaioCmd;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.data.backadio.BsChannl;
import com.dalbeno.smarthome.data.backadio.BsHandler;
import com.dalbeno.smarthome.data.backadio.BsScenaio;
import com.dalbeno.smarthome.data.backadio.BssUdp;
import com.dalbeno.smarthome.itach.ItachCommand;
import com.dalbeno.smarthome.itach.ItachDevice;
import com.dalbeno.smarthome.itach.ItachHandler;
import com.dalbeno.smarthome.itach.Itachlib;
import com.dalbeno.smarthome.main.MainActivityGroup;
import com.dalbeno.smarthome.main.SmartHomeApplication;
import com.dalbeno.smarthome.util.DialogUtils;
import com.dalbeno.smarthome.util.SmartHomeUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class ChangJingActivity extends Activity implements BsHandler,View.OnClickListener, RadioGroup.OnCheckedChangeListener,HoneyHostHandler,HoneyLoginHandler,AdapterView.OnItemClickListener,ItachHandler{
	
	private static String LOG_TAG = "ChangJingActivity";
	
	private GridView gvChangJingKuaiJie;
	private GridView gvChangJingAll;
	private GridViewAdapter mKuaiJieAdapter;
	private GridViewAdapter mAllAdapter;
	
	private SceGridViewAdapter mSelfadapter;
	
	/**
	 * Type-10 widgets for the quick tab. mKuaiJieAdapter is bound to this exact list, so it is
	 * cleared and refilled in place, never reassigned. The 5 is only an initial capacity.
	 */
	private ArrayList<HoneyWidget> mKuaiJieData = new ArrayList<HoneyWidget>(5);
	/**
	 * Type-9 widgets of the selected area. mAllAdapter holds this same instance, which is why
	 * loadScenarioData clears it in place instead of replacing it.
	 */
	private ArrayList<HoneyWidget> mSuoYouData = new ArrayList<HoneyWidget>(10);
	
	/**
	 * Area entries behind the dropdown. loadAreaData replaces this reference with whatever
	 * HoneyHost.getAreaList returns, and onItemClick indexes it by the tapped popup position.
	 */
	private ArrayList<HoneyWidget> mAreaData = new ArrayList<HoneyWidget>(10);
	
	/**
	 * Vertical offset in pixels, read from a dimension resource, used when dropping the area popup
	 * below its anchor.
	 */
	private int yoffset;
	private PopupWindow mPopupWindow;
	private ItemAdapter mAreaAdapter;
	private TextView mArea;
	private RadioGroup tgTabs;
	private ViewAnimator mViewAnimator;
	private ListView mLvArea;
	
	/**
	 * The widget last tapped in the quick or all grid. After a successful reply, updateHandler
	 * reads its comment string to update the energy counters.
	 */
	private HoneyWidget mSelectedWidget;
	
	private GridView gvSelf;
	
	private ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changjing);	
		
		// Relaxes the thread policy so that network work done straight on the UI thread, as in the
		// click handlers here, is not rejected by StrictMode.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		Display display = ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Log.i(LOG_TAG, "ItachDevice.devicelist========" + ItachDevice.devicelist);
		// The iTach device list is read only while it is still empty, so later creations of this
		// screen reuse what is already loaded.
		if(ItachDevice.devicelist.size() == 0) {
			ItachDevice.readDeviceList();
		}
		int width = display.getWidth();  
        int height = display.getHeight();  
        Log.i(LOG_TAG, "width========" + width);  
        Log.i(LOG_TAG, "height========" + height);  
        
		mArea = (TextView)findViewById(R.id.tvArea);
		
		tgTabs = (RadioGroup)findViewById(R.id.rgTab);
		tgTabs.setOnCheckedChangeListener(this);
		
		mViewAnimator = (ViewAnimator)findViewById(R.id.tabContent);
		
		gvChangJingKuaiJie = (GridView)findViewById(R.id.gvKuaiJie);
		gvChangJingAll = (GridView)findViewById(R.id.gvChangjingAll);
		gvSelf = (GridView)findViewById(R.id.gvSelf);
		ScenarioClickListener mListener = new ScenarioClickListener();
		mKuaiJieAdapter = new GridViewAdapter(this,mKuaiJieData,mListener,R.layout.changjing_item);
		mAllAdapter = new GridViewAdapter(this,mSuoYouData,mListener,R.layout.changjing_item);
		
		gvChangJingKuaiJie.setAdapter(mKuaiJieAdapter);
		gvChangJingAll.setAdapter(mAllAdapter);
		
		// Shown while a command is sent. It is closed either after two seconds by a helper thread
		// or when updateHandler receives a reply.
		mProgressDialog = DialogUtils.createProgressDialog(this, 0, R.string.msg_txt_send, true);
		// ************ 下拉区域对话框选择初始化代码
		mLvArea = (ListView) LayoutInflater.from(this).inflate(R.layout.popupwindow_content, null);
		mAreaAdapter = new ItemAdapter(this,mAreaData);
		// onItemClick switches on this id to tell the area list apart. loadAreaData sets it again
		// after swapping adapters.
		mLvArea.setId(256);
		mLvArea.setAdapter(mAreaAdapter);
		
		mLvArea.setOnItemClickListener(this);
		Resources mResources = getResources();
		int width1 = mResources.getDimensionPixelSize(R.dimen.popupwindow_width);
		int height1 = mResources.getDimensionPixelSize(R.dimen.popupwindow_height);
		yoffset = mResources.getDimensionPixelSize(R.dimen.popupwindow_yoffset);
		Drawable mDrawable = mResources.getDrawable(R.drawable.popupwindow_bg);
		// 创建一个PopuWidow对象
		mPopupWindow = new PopupWindow(mLvArea, width1, height1);
		mPopupWindow.setBackgroundDrawable(mDrawable);
		mPopupWindow.setAnimationStyle(R.style.popup); //设置译进译出动画
		mPopupWindow.setOutsideTouchable(true);//触摸泄露，当点击屏幕时，使PopupWindow消失
		mPopupWindow.setFocusable(true);
		// When background music is detected, the shared BssUdp client is obtained once. A host
		// search starts if none is known yet, and the music scenario list is read.
		HoneyTag.hasbm = SmartHomeUtils.checkHasBM(this);
		if(HoneyTag.hasbm) {
			if(audp==null){
			audp = BssUdp.getBssUdp(this);
			}
			if(audp.bshost==null){
				audp.seachHost(this);
			}
			BsScenaio.readDeviceList(this);
		}
		
	}
	@Override
    protected void onResume() {
		super.onResume();
		// Runs on every resume, but the method only reloads when its refresh flag is set.
		autoLoginAndInitData();
	}
	private void autoLoginAndInitData(){
		// The flag is a one-shot trigger. Clearing it before the reload makes later resumes skip
		// all of this until the flag is set to true again.
		if(HoneyTag.flushData[6]){
			HoneyTag.flushData[6] = false;
			// Demo mode logs into nothing. The returned widget list is ignored here and fetched
			// again below.
			if(HoneyTag.demoShow){
				HoneyHost.getWidgets();
			} else {
				Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
				// If the host table is not built yet, it is initialised and read once more. A null
				// result after that means no logins are scheduled.
				if(hosts == null){
					HoneyHost.init(this);
					hosts = HoneyHost.getHosts();
				}
				if (hosts != null) {
					loginOneSecondApart(hosts);
				}
			}		
			// When the widget list is null or empty, the quick list keeps its previous contents
			// and the adapter is not notified.
			ArrayList<HoneyWidget> hw = HoneyHost.getWidgets();
			if(hw!=null && !hw.isEmpty()){
				mKuaiJieData.clear();
				int size = hw.size();
				for(int i=0;i<size;i++){
					HoneyWidget widget = hw.get(i);
					int type = widget.getType();
					switch (type) {
					case 10:					
						mKuaiJieData.add(widget);					
						break;
					}
				}
				mKuaiJieAdapter.notifyDataSetChanged();
			}
			//开启显示所有的区域和默认区域的所有的场景
			loadAreaData();
			// The self-defined scenarios are reread and given a brand-new adapter on each reload.
			SelfScenarioClickListener sListener = new SelfScenarioClickListener(); 
			HoneyScenaio.readDeviceList(this);
			mSelfadapter = new SceGridViewAdapter(this,HoneyScenaio.devicelist, sListener,R.layout.changjing_item);
			gvSelf.setAdapter(mSelfadapter);
		}		
	}
	
	/**
	 * Replaces the area list and its adapter, then selects the first area: its name becomes the
	 * dropdown title and its scenarios fill the all tab. With no areas, both the title and the all
	 * list are left untouched.
	 */
	private void loadAreaData() {
		mAreaData = HoneyHost.getAreaList();
		mAreaAdapter = new ItemAdapter(this,mAreaData);
		mLvArea.setId(256);
		mLvArea.setAdapter(mAreaAdapter);
		if(mAreaData != null && !mAreaData.isEmpty()) {
			HoneyWidget area = mAreaData.get(0);
			if(area != null) {
				mArea.setText(area.getName());
				HoneyHost host = area.getHwhost();
				if(host != null) {
					loadScenarioData(area.getId(),host.getHost());
				}
			}
		}
	}
	
	/**
	 * Area id 0 selects every type-9 widget regardless of host. Any other id needs both the area
	 * id and the host code to match. For example, with area 3 and host "A", a widget in area 3 on
	 * host "B" is left out. A widget without a host counts as host code "". The list is cleared
	 * and the adapter notified even when no widgets exist.
	 */
	private void loadScenarioData(int areaid,String hostcode) {
		ArrayList<HoneyWidget> hw = HoneyHost.getWidgets();
		mSuoYouData.clear();
		if(hw!=null && !hw.isEmpty()){
			int size = hw.size();
			for(int i=0;i<size;i++){
				HoneyWidget widget = hw.get(i);
				int type = widget.getType();
				switch (type) {
				case 9:
					String hcode = widget.getHwhost() == null ? "" : widget.getHwhost().getHost();
					boolean flag =(areaid == 0) ? true : (areaid == widget.getArea_id() && hcode.equals(hostcode));
					if(flag){
						mSuoYouData.add(widget);						
					}
					break;
				}
			}
		}
		mAllAdapter.notifyDataSetChanged();
	}


	/**
	 * Does nothing in demo mode or when the widget has no host, and asks the user to open network
	 * settings while offline. A type-10 widget sends its scenario_id, and any other type sends its
	 * own id. So a quick widget with id 12 and scenario_id 4 sends "4".
	 */
	private void optScenario(HoneyWidget hw){
		if(hw!=null && !HoneyTag.demoShow){
			if(hw.getHwhost() != null) {
				SmartHomeApplication app = ((SmartHomeApplication)this.getApplication());
				boolean state = app.networkState;
				if(!state){
					DialogUtils.showNetWorkSettingDialog(ChangJingActivity.this,"网络设置提示","网络连接不可用,是否进行设置?");
				} else {
					mProgressDialog.show();
					// Cancels the progress dialog after two seconds whether or not a reply came
					// back. updateHandler may already have dismissed it earlier.
					Thread t = new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(2000);
								mProgressDialog.cancel();
							} catch (InterruptedException e) {
							}
						}
					});
					t.start();
					HoneyHost host = hw.getHwhost();
					int type = hw.getType();
					switch (type) {
					case 10:
						host.scenario(""+hw.getScenario_id(), this);
						break;
	
					default:
						host.scenario(""+hw.getId(), this);
						break;
					}
				}
			}			
		}
	}
	@Override
	public void onClick(View v) {
		// Both the area label and its button open the same dropdown, shifted right by the anchor's
		// width plus 3 pixels and down by yoffset. A tap while it is already showing does nothing.
		int id = v.getId();
		switch (id) {
		case R.id.tvArea:
		case R.id.btnArea:
			if (mPopupWindow != null && !mPopupWindow.isShowing()) {
				int width = v.getWidth() + 3; 
				mPopupWindow.showAsDropDown(v, width, yoffset);
			}
			break;	
		}
		
	}

    /**
     * Shared by the quick and all grids. It finds the widget by the button's id and label among
     * types 9 and 10, then fires the host scenario, the infrared commands, the background-music
     * channel and the Aite scene, in that order.
     */
    private class ScenarioClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Button btn = (Button)v;
			int id = btn.getId();
			String name = btn.getText().toString();
			mSelectedWidget = HoneyWidget.findWidget(9, 10, id, name, HoneyHost.getWidgets());
			optScenario(mSelectedWidget);
			optItach(mSelectedWidget);
			
			// bmChannlID is one-based and the host's channel index is zero-based, so channel 3
			// becomes index 2. When no music host is known yet, only a search starts and the
			// channel is not switched on this tap.
			if(mSelectedWidget != null && mSelectedWidget.bmChannlID>0){
				Log.i("changjing", "mSelectedWidget.bmChannlID========" + mSelectedWidget.bmChannlID);
			if(audp==null){
				audp = BssUdp.getBssUdp(ChangJingActivity.this);
			}
			if(audp.bshost==null){
				audp.seachHost(ChangJingActivity.this);
			}else {
				audp.bshost.curChannlId=(byte)(mSelectedWidget.bmChannlID - 1);
				// All channels are closed first. Only when the index fits inside channlist is the
				// host opened, an empty channel entry created if missing so its src can be read,
				// and music requested from that source.
				audp.setAllClose(audp.bshost.ip,ChangJingActivity.this);
				if(null!=audp.bshost.channlist&&audp.bshost.channlist.length>audp.bshost.curChannlId){
				audp.openHost(audp.bshost.ip,ChangJingActivity.this);
				if(audp.bshost.channlist[audp.bshost.curChannlId]==null){
					audp.bshost.channlist[audp.bshost.curChannlId] = new BsChannl();
				}			

				audp.downMusic(audp.bshost.ip,ChangJingActivity.this,(byte)(audp.bshost.channlist[audp.bshost.curChannlId].src));
				   Toast.makeText(ChangJingActivity.this, "打开背景音乐通道"+mSelectedWidget.bmChannlID+"，已发送", Toast.LENGTH_SHORT).show();
				}
			}
			}
			aiteoptSce(name);
		}
	};

    /**
     * Runs a self-defined scenario found by the button label. Its commands go out from a
     * background thread, so the 750 ms gaps between UDP sends never block the UI.
     */
    private class SelfScenarioClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Button btn = (Button)v;
			int id = btn.getId();
			String name = btn.getText().toString();
			
			final HoneyScenaio sce = HoneyScenaio.findbyName(name);
			if(sce!=null){
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(2000);
							mProgressDialog.cancel();
						} catch (InterruptedException e) {
						}
					}
				});
				t.start();
				Thread t1 = new Thread(new Runnable() {
					public void run() {
						// The commands are snapshotted from the map's values, and are sent in the
						// order those values iterate.
						ArrayList<HoneyScenaioCmd> tmps = new ArrayList<HoneyScenaioCmd>(sce.ha_scecmdlist.values());
						for(final HoneyScenaioCmd cmd:tmps){
							Log.i("changjing","cmdtext"+cmd.ha_cmdtext);
							// Type 0 goes by UDP through the host with that code, and is skipped
							// when no such host exists. Any other type goes to an iTach at the
							// command's address.
							if(cmd.ha_hosttype==0){
								HoneyHost host = HoneyHost.getHost(cmd.ha_hostcode);
								if(host!=null){
									host.sendcmdtoUdp(cmd.ha_cmdtext, ChangJingActivity.this);
									try {
										Thread.sleep(750);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							} else {
								// The existing Itachlib is reused when it points at the same
								// address, connecting only if it is not connected. Otherwise the
								// field is replaced by a new one for this address. Each send runs
								// on its own thread and ends with a carriage return.
								if(itachlib!=null && itachlib.isSameHost(cmd.ha_ip)){
									final Itachlib lib = itachlib;
									new Thread(){
										public void run() {
											if(!lib.isConnectItach()){
												lib.GC_ConnectItach();
											}
											lib.GC_SendToItach(cmd.ha_cmdtext+"\r");
										}
									}.start();									
								} else {
									itachlib = new Itachlib(ChangJingActivity.this,cmd.ha_ip, cmd.ha_part, ChangJingActivity.this);
									final Itachlib lib = itachlib;
									new Thread(){
										public void run() {
											lib.GC_ConnectItach();
											lib.GC_SendToItach(cmd.ha_cmdtext+"\r");
										}
									}.start();
								}
							}
						}
						// host UDP commands are sent a second time
						for(final HoneyScenaioCmd cmd:tmps){
							Log.i("changjing","cmdtext"+cmd.ha_cmdtext);
							// The second pass repeats only the type-0 host commands with the same
							// 750 ms spacing. iTach commands are sent once.
							if(cmd.ha_hosttype==0){
								HoneyHost host = HoneyHost.getHost(cmd.ha_hostcode);
								if(host!=null){
									host.sendcmdtoUdp(cmd.ha_cmdtext, ChangJingActivity.this);
									try {
										Thread.sleep(750);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							} 
						}
					}
				});
				t1.start();
			}
			// The Aite scene of the same name is attempted even when no local scenario matched the
			// label.
			aiteoptSce(name);
		}
	};
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A cleared group reports -1 and is ignored. Areas are reloaded on switching to the all
		// tab only when the list exists but is empty.
		if (checkedId != -1) {
			switch (checkedId) {
			case R.id.rbkuaijie:
				mViewAnimator.setDisplayedChild(0);
				break;			
			case R.id.rbchangjing:
				if(mAreaData != null && mAreaData.isEmpty()) {
					loadAreaData();
				}
				mViewAnimator.setDisplayedChild(1);
				break;
			}
		}
	}
	/** Host logins start one second apart without blocking the UI thread. */
	private void loginOneSecondApart(Enumeration<HoneyHost> hosts) {
		// The first login runs at once and each next one 1000 ms later, so three hosts start at 0,
		// 1000 and 2000 ms. Posting to updateHandler runs every login on the thread that owns that
		// handler.
		long delay = 0;
		while(hosts.hasMoreElements()){
			final HoneyHost host = hosts.nextElement();
			updateHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.i("changjing", "login");
					host.initUpd(ChangJingActivity.this);
				}
			}, delay);
			delay += 1000;
		}
	}

	@Override
	public void onReturnData(boolean result) {

	}
	
	/**
	 * Receives host replies from onReturnData under the key "re". It always closes the progress
	 * dialog first, even for replies it then ignores.
	 */
	Handler updateHandler = new Handler(){  
        public void handleMessage(Message msg)  
        {         	
            	String result = msg.getData().getString("re");  
            	if(mProgressDialog != null && mProgressDialog.isShowing()) {
            		mProgressDialog.dismiss();
            	}
            	// indexOf returning 0 or less means the reply either lacks "verify" or starts with
            	// it. Only such non-empty replies are processed.
            	if(!TextUtils.isEmpty(result) && result.indexOf("verify") <= 0){
        				// Not logged in yet: every host is logged in again on the one-second
        				// schedule, and the user is told the operation failed.
        				if(!HoneyTag.login){
        					Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
                			if(hosts == null){
                				HoneyHost.init(ChangJingActivity.this);
                				hosts = HoneyHost.getHosts();
                			}
                			if (hosts != null) {
                				loginOneSecondApart(hosts);
                			}
        					Toast.makeText(ChangJingActivity.this, "操作未成功，请稍后重试", Toast.LENGTH_SHORT).show();
        				} else {
        					// A reply counts only with exactly four comma-separated fields. The
        					// fourth is stripped of every non-digit before parsing, so a fourth
        					// field of "st=1;" yields state 1.
        					String temp[] = result.split(",");
							if(temp.length==4){
		            			Pattern p = Pattern.compile("[^0-9]");
		    					String in1 = p.matcher(temp[3]).replaceAll("");
		    					int state = Integer.parseInt(in1);
		    					
		        				HoneyHost.optState(ChangJingActivity.this, state);

			        			if (mSelectedWidget != null) {
			        				String comment = mSelectedWidget.getComments();
			        				if(!TextUtils.isEmpty(comment)){
			        					// Comments hold seven colon-separated counters in a fixed
			        					// order, from lights to floor heating. An empty field
			        					// leaves that counter unchanged, so "5::2:::1:" sets three
			        					// of them; the limit keeps trailing empty fields.
			        					String tm[] = comment.split(":", -1);
			        					if(!TextUtils.isEmpty(tm[0])){
			        						int nengHao=Integer.parseInt(tm[0]);
			        						MainActivityGroup.mNengHao_DengGuang = nengHao;
			        					}
			        					if(!TextUtils.isEmpty(tm[1])){
			        						int nengHao=Integer.parseInt(tm[1]);
			        						MainActivityGroup.mNengHao_KongTiao = nengHao;
			        					}
			        					if(!TextUtils.isEmpty(tm[2])){
			        						int nengHao=Integer.parseInt(tm[2]);
			        						MainActivityGroup.mNengHao_ChuangLian = nengHao;
			        					}
			        					if(!TextUtils.isEmpty(tm[3])){
			        						int nengHao=Integer.parseInt(tm[3]);
			        						MainActivityGroup.mNengHao_YingYin = nengHao;
			        					}
			        					if(!TextUtils.isEmpty(tm[4])){
			        						int nengHao=Integer.parseInt(tm[4]);
			        						MainActivityGroup.mNengHao_KaiGuan = nengHao;
			        					}
			        					if(!TextUtils.isEmpty(tm[5])){
			        						int nengHao=Integer.parseInt(tm[5]);
			        						MainActivityGroup.mNengHao_AnFang = nengHao;
			        					}
			        					if(!TextUtils.isEmpty(tm[6])){
			        						int nengHao=Integer.parseInt(tm[6]);
			        						MainActivityGroup.mNengHao_DiNuan = nengHao;
			        					}
			        					// The broadcast goes out whenever the comment is
			        					// non-empty, even if every field was empty and no counter
			        					// changed.
			        					Intent mIntent = new Intent("ACTION_NENGHAO_CHANGE");
			        					sendBroadcast(mIntent);
			        				}
				        		}
							}		        			
        				}
            	}
        }  
    };
	
	@Override
	public void onReturnData(String result) {
		if(result != null && result.indexOf("verify") <= 0){
				Message msg = updateHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("re", result);
				msg.setData(b);
				updateHandler.sendMessage(msg);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Only the area popup, id 256, is handled. position indexes mAreaData, the list the popup
		// adapter was built from in loadAreaData.
		int vid = adapterView.getId();
		switch (vid) {
		case 256: //下拉框
			mPopupWindow.dismiss();
			HoneyWidget device = mAreaData.get(position);
			mArea.setText(device.getName());
			// An area without a host passes "", matching how loadScenarioData treats widgets that
			// have no host.
			loadScenarioData(device.getId(),device.getHwhost() == null ? "" : device.getHwhost().getHost());
			break;
		}
	}
	
	/**
	 * When Aite is present and online, each scene whose name equals the label gets control value 1
	 * on its own thread, and send errors are swallowed. When offline, a server login starts
	 * instead and no scene is sent on this tap.
	 */
	private void aiteoptSce(String name){
		if(HoneyTag.hasAite){
			if(AiteNet.online){
				for(int i=0;i<NLGlobalData.scenes.size();i++){
					final NLScene sce = NLGlobalData.scenes.get(i);
					if(sce.sceneNameStr.equals(name)){
						Thread thread = new Thread(new Runnable() {
							public void run() {
								NLConnection connection = new NLConnection();
								try {
									connection.sendSceneControl(sce.sceneId,(byte)1);
								} catch (Exception e) {
								}
							}
						});
						thread.start();
					}
				}
			} else {
				AiteNet.getAiteNet(this);
				AiteNet.aitenet.loginServer();
			}
		}
	}
	
	/**
	 * Sends each infrared command of the widget, reusing the shared Itachlib when the address
	 * matches and otherwise replacing it. Each command is sent on its own thread with a trailing
	 * carriage return. The loop sleeps 500 ms on the calling thread between commands, which is the
	 * UI thread for grid taps. Skipped in demo mode or when the widget has no host.
	 */
	private void optItach(HoneyWidget hw){
		if(hw!=null && !HoneyTag.demoShow){
			if(hw.getHwhost() != null) {
				ArrayList<ItachCommand> list = hw.getItachCmdList();
				if(list!=null){
					for(final ItachCommand cmd:list){
						icmd = cmd;
						if(itachlib!=null){
							if(itachlib.isSameHost(icmd.ipAddress)){
								final Itachlib lib = itachlib;
								new Thread(){
									public void run() {
										if(!lib.isConnectItach()){
											lib.GC_ConnectItach();
										}
										lib.GC_SendToItach(cmd.ir.gcir+"\r");
									}
								}.start();
							} else {
								itachlib = new Itachlib(this,icmd.ipAddress, icmd.port, this);
								final Itachlib lib = itachlib;
								new Thread(){
									public void run() {
										lib.GC_ConnectItach();
										lib.GC_SendToItach(cmd.ir.gcir+"\r");
									}
								}.start();
							}
						} else {
							itachlib = new Itachlib(this,icmd.ipAddress, icmd.port, this);
							final Itachlib lib = itachlib;
							new Thread(){
								public void run() {
									lib.GC_ConnectItach();
									lib.GC_SendToItach(cmd.ir.gcir+"\r");
								}
							}.start();
						}
						Toast.makeText(this, "红外命令"+cmd.name+"已发送", Toast.LENGTH_SHORT).show();
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}			
		}
	}
	
	/**
	 * Single iTach connection shared by both click paths. It stays in use while the target address
	 * matches and is replaced by a new one when the address differs.
	 */
	Itachlib itachlib;
	ItachCommand icmd;
	/**
	 * Background-music client, set in onCreate or on the first music tap. onBsReturnData relies on
	 * it and on its host to send follow-up requests.
	 */
	BssUdp audp;
	ArrayList<String> cmdlist;
	ItachCommand cmd;
	ItachDevice itachdevice;
	@Override
	public void onItachReturnData(int tag, String result) {
	}
	@Override
	public void onBsReturnData(byte[] result) {
		if(result!=null){
		 Log.i("LOG_TAG", "0"+"data"+result[0]);
		if(result[0]==(byte)0xa5){
			
		}else{
		if(result[0]==(byte)0xf1){
				 audp.getMusicInfo(audp.bshost.ip,ChangJingActivity.this);
				 audp.delMusicName(result);
			}
		 else if(result[0]==(byte)0xf2){
			 audp.getMusicTimeInfo(audp.bshost.ip,ChangJingActivity.this);
			 audp.delMusicInfo(result);
		 }
		 else if(result[0]==(byte)0xf8){
			 audp.getMusicPlayTimeInfo(audp.bshost.ip,ChangJingActivity.this);
			 audp.delMusicTime(result);
			 String  time=audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.min+":"+ audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.sec;
		       
		 }else if(result[0]==(byte)0xf5){
			 audp.delMusicPlayTime(result);
		 }else if(result[0]==(byte)0xf4){
			 int end,line; 
			 audp.delAlbumList(result);
			 byte len1 = result[3];
			  end = (byte) ((len1 >> 4) & 0xF);// TOT end条通道id
			  Log.i(LOG_TAG,"end"+end);

			  line = (byte) (len1 & 0xF);// DIS
				// line条通道信息
			  Log.i(LOG_TAG,"line"+line);
			  if(end<=0){
				  audp.selectMusicList(audp.bshost.ip, ChangJingActivity.this,(byte)0x00);
			  }
		 }else if(result[0]==(byte)0xfb){
			 int end,line; 
			 Log.i(LOG_TAG, "0"+"=================歌名信息"+result[0]);
			 audp.delMusicNameList(result);
			byte len1 = result[3];
			  end = (byte) ((len1 >> 4) & 0xF);// TOT end条通道id
			  Log.i(LOG_TAG,"end"+end);

			  line = (byte) (len1 & 0xF);// DIS
				// line条通道信息
			  Log.i(LOG_TAG,"line"+line);
			  // When end is above zero, the channel info is requested again. When end is 0, music
			  // list 0 is selected, as in the 0xf4 branch.
			  if(end>0){
				  audp.getChannlInfo(audp.bshost.ip, ChangJingActivity.this);
			  }
			  else{
				  audp.selectMusicList(audp.bshost.ip, ChangJingActivity.this,(byte)0x00);
				 
			  }
		 }
		 else if(result[0]==(byte)0xfc){
			 Log.i(LOG_TAG, "0"+"通道信息"+result[0]);
			  
				audp.delChannl(result);
				audp.getMusicNameInfo(audp.bshost.ip, ChangJingActivity.this);
				
		 }
		 else if(result[0]==(byte)0xa3){
			
			 audp.delVersion(result);				
			 audp.getChannlInfo(audp.bshost.ip,ChangJingActivity.this);				
		 }
		 else if(result[0]==(byte)0xcd){
			
			 audp.getChannlInfo(audp.bshost.ip,ChangJingActivity.this);	
		 }
		}
		}
	}
}
