/*
 * Remote-control screen for a set-top box. onCreate reads the device id from the launching intent,
 * wires seven buttons to one click handler and builds a table from mode name to mode id out of the
 * shared widget list. A click maps its button to a fixed command name, looks up that name's mode
 * id and passes it to optMusic, which sends an infrared command through the widget's host with
 * this activity as the callback. Host replies can arrive on any thread in onReturnData and are
 * forwarded through updateHandler. On the main thread the handler closes the progress dialog, then
 * either restarts the hosts when not logged in or applies the returned state and broadcasts an
 * energy-count change.
 */
package com.dalbeno.smarthome.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyHostHandler;
import com.dalbeno.smarthome.data.HoneyLoginHandler;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.main.MainActivityGroup;
import com.dalbeno.smarthome.main.SmartHomeApplication;
import com.dalbeno.smarthome.util.DialogUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.regex.Pattern;

public class YingYinTVBoxActivity extends Activity implements View.OnClickListener, HoneyHostHandler, HoneyLoginHandler {
    
    private Button btnSwitch; // 开关
    private Button btnJianTiaoPin; // 减调频
    private Button btnJiaTiaoPin; // 加调频
    private Button btnJiaYinLiang; // 加大音量
    private Button btnJianYinLiang;// 减小音量
    private Button btnJingYin; // 静音
    private Button btnShengDaoMoShi; // 声道模式
    
    private int mDeviceId; // 设备ID
    /**
     * Filled only by loadModeData and read only by onClick; keys must equal the command names
     * chosen in onClick exactly, otherwise that button does nothing.
     */
    private HashMap<String, Integer> mModeData = new HashMap<String, Integer>(5); // 模式数据|模式名称||模式ID
    private ProgressDialog mProgressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yingyin_tvbox);
        
        // Is -1 when the intent has no "id"; then no widget matches in loadModeData and the table
        // stays empty, so every button is inert.
        mDeviceId = getIntent().getIntExtra("id", -1); // 设备ID
        btnSwitch = (Button)findViewById(R.id.btnSwitch);
        btnJianTiaoPin = (Button)findViewById(R.id.btnJianTiaoPin);
        btnJiaTiaoPin = (Button)findViewById(R.id.btnJiaTiaoPin);
        btnJiaYinLiang = (Button)findViewById(R.id.btnJiaShengYin);
        btnJianYinLiang = (Button)findViewById(R.id.btnJianShengYin);
        btnJingYin = (Button)findViewById(R.id.btnJingYin);
        btnShengDaoMoShi = (Button)findViewById(R.id.btnShengDaoMoShi);
        
        btnSwitch.setOnClickListener(this);
        btnJianTiaoPin.setOnClickListener(this);
        btnJiaTiaoPin.setOnClickListener(this);
        btnJiaYinLiang.setOnClickListener(this);
        btnJianYinLiang.setOnClickListener(this);
        btnJingYin.setOnClickListener(this);
        btnShengDaoMoShi.setOnClickListener(this);
        
        // Built against the activity returned by getParent rather than against this one.
        mProgressDialog = DialogUtils.createProgressDialog(this.getParent(), 0, R.string.msg_txt_send, true);
        // Must run after mDeviceId is set, because widgets are filtered by that id.
        loadModeData(mDeviceId); // 加载模式数据
        
    }

    // 调用红外遥控
    private void optMusic(int deviceId, int mode) {
        // In demo mode nothing is sent; onClick shows a toast instead.
        if (HoneyTag.demoShow) { // 演示模式不可用
            return;
        }
        
        SmartHomeApplication app = (SmartHomeApplication) getApplication();
        boolean state = app.networkState;
        if (!state) { // 当前网络不可用
            DialogUtils.showNetWorkSettingDialog(this, "网络设置提示","网络连接不可用,是否进行设置?");
            return;
        }
        
        ArrayList<HoneyWidget> data = HoneyHost.getWidgets(); // 获取数据
        // Only a widget of type 13 with this device id qualifies; no match, or no host on it, ends
        // the call before the dialog is shown.
        HoneyWidget widget = HoneyWidget.findWidgetByID(13, deviceId, data); // 查找设备
        
        if (widget == null || widget.getHwhost()== null) { // 无效
            return;
        }
        
        // The widget is marked with state 1 before the command is sent, whatever the reply turns
        // out to be.
        widget.setState(1);
        mProgressDialog.show();
        
        // Closes the dialog after 2 seconds even if no reply arrives; a reply can close it sooner
        // through updateHandler.
        Thread t = new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    mProgressDialog.cancel();
                } catch (InterruptedException e) {
                  
                }
            }
        });
        
        t.start();
        HoneyHost host = widget.getHwhost();
        // The reply comes back through this activity's HoneyHostHandler callbacks.
        host.opentIr(""+widget.getId(), mode, this); // 调用遥控
    }
    
    /**
     * For each type-13 widget with the given id whose name contains the set-top-box marker, maps
     * mode name to mode id; a repeated mode name keeps the id of the last such widget in list
     * order. A null or empty widget list returns before the clear, leaving the table as it was.
     */
    private void loadModeData(int deviceId) {
        ArrayList<HoneyWidget> widgets = HoneyHost.getWidgets();
        if (widgets == null || widgets.isEmpty()) {
            return;
        }
        mModeData.clear();
        int size = widgets.size();
        
        for (int i = 0; i < size; i++) {
            HoneyWidget widget = widgets.get(i);
            
            int type = widget.getType(); // 设备类型
            switch (type) {
                case 13:
                        int id = widget.getId(); // 设备ID
                        String name = widget.getName();
                        if (id == deviceId 
                                && name.indexOf("机顶盒")!= -1) { // 匹配机顶盒
                            int mId = widget.getMode_id();
                            String mMame = widget.getMode_name();
                            mModeData.put(mMame, mId); // 加入数据
                        }
                    break;

                default:
                    break;
            }
        }
    
    }
    
    /**
     * Boolean replies are ignored; only string replies drive the UI.
     */
    @Override
    public void onReturnData(boolean result) { // 返回结果 
        
    }

    @Override
    public void onReturnData(String result) { // 返回结果
        // Drops null replies and those containing "verify" past index 0; a reply that starts with
        // "verify" has indexOf 0 and still goes through.
        if (result == null || result.indexOf("verify") > 0) {
            return;
        }
            
        // Hands the reply to updateHandler so the dialog, toast and broadcast run on the handler's
        // thread rather than the caller's.
        Message msg = updateHandler.obtainMessage();
        Bundle b = new Bundle();
        b.putString("re", result);
        msg.setData(b);
        updateHandler.sendMessage(msg);
    }
    
    /**
     * Created as a field during construction of the activity, so it binds to the main thread's
     * looper.
     */
    Handler updateHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("re");
            if (mProgressDialog != null 
                    && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();// 取消对话框
            }
            
            if(TextUtils.isEmpty(result)) {
                return;
            }
            if (result.indexOf("verify")> 0) // 不成功
                return;
    
            // When not logged in, every host gets initUpd, one second apart.
            if (!HoneyTag.login) {
                Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
                // If getHosts is still null after init, no host is contacted, but the failure
                // toast below still shows.
                if(hosts == null) {
                    HoneyHost.init(YingYinTVBoxActivity.this);
                    hosts = HoneyHost.getHosts();
                }
                if(hosts !=null) {
                    long delay = 0;
                    while(hosts.hasMoreElements()){
                        final HoneyHost host = hosts.nextElement();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("changjing", "login");
                                host.initUpd(YingYinTVBoxActivity.this);
                            }
                        }, delay);
                        // Staggers the calls; with three hosts initUpd runs at 0, 1000 and 2000
                        // ms.
                        delay += 1000;
                    }
                }
                // Duration 0 equals Toast.LENGTH_SHORT.
                Toast.makeText(YingYinTVBoxActivity.this, 
                        "操作未成功，请稍后重试",0).show();
    
            }else{
                // Expects five comma-separated fields; any other count skips the state update, but
                // the energy count is still recomputed and broadcast.
                String[] temp = result.split(",");
                if (temp.length == 5) {
                    Log.i("YingYinTVBoxActivity", "数字"+temp[4]);
                    // 只保留数字
                    Pattern p = Pattern.compile("[^0-9]");   
                    // Strips every non-digit from the fifth field, so "12;" gives 12; a field with
                    // no digits leaves "" and parseInt throws NumberFormatException.
                    String in = p.matcher(temp[4]).replaceAll("");
                    int state = Integer.parseInt(in);
                    HoneyHost.optState(YingYinTVBoxActivity.this, state);
                    Log.i("YingYinTVBoxActivity", "成功与否"+state);
                }
                
                // Publishes the recount through a static field, then broadcasts
                // "ACTION_NENGHAO_CHANGE" so listeners can refresh.
                MainActivityGroup.mNengHao_YingYin = HoneyWidget.countOpenEnergy(13, HoneyHost.getWidgets());
                Intent mIntent = new Intent("ACTION_NENGHAO_CHANGE");  
                sendBroadcast(mIntent);
            }
        }
        
    };

    @Override
    public void onClick(View v) {
        // The volume buttons were found by the ShengYin ids, so these cases use those ids, not the
        // field names.
        int vid = v.getId();
        String pid = null;
        switch (vid) {
            case R.id.btnSwitch: // 开关
                pid = "开关";
                break;
            case R.id.btnJianShengYin: // 减小音量
                pid = "减小音量";    
                break;
            case R.id.btnJiaShengYin: // 加大音量
                pid = "增大音量";
                break;
            case R.id.btnJingYin: // 静音
                pid = "静音";
                break;
            case R.id.btnShengDaoMoShi:  // 声道
                pid = "声道";
                break;
            case R.id.btnJianTiaoPin: // 上一频道
                pid = "上一频道";
                break;
            case R.id.btnJiaTiaoPin: // 下一频道
                pid = "下一频道";
                break;
    
            default:
                break;
        }
        // A view id not listed above leaves pid null and the click is ignored.
        if (pid == null || mModeData == null) {
            return;
        }
        Integer in = mModeData.get(pid);
        
        // A command with no loaded mode, for example when no matching widget was found, makes the
        // click do nothing.
        if (in != null) {
            int mid = in;
            optMusic(mDeviceId, mid);
            
            if (HoneyTag.demoShow) {
                Toast.makeText(this, "你选择了模式:"+pid, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
