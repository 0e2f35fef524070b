/*
 * Drives a single on/off switch screen that works in one of two modes, chosen wherever the code
 * checks HoneyTag.hasAite together with a non-empty AiteNet.aitenet.replaylist. In Aite mode the
 * area picker is hidden, devices come from that reply list and commands go out through
 * NLConnection. Otherwise areas and type-6 widgets come from HoneyHost, commands and status
 * queries go through the widget's host, and replies reach onReturnData, which hands them to
 * updateHandler to update the indicator and the radio group. The flags isSearch, isAsk and
 * isclearcheck coordinate user taps, programmatic radio changes and pending requests. A chosen
 * widget may also send infrared commands through Itachlib on background threads.
 */
package com.dalbeno.smarthome.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belretec.lib.assist.NLConvert;
import com.belretec.lib.bean.NLDevice;
import com.belretec.lib.main.NLConnection;
import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.adapter.ItemAdapter;
import com.dalbeno.smarthome.aite.AiteAdapter;
import com.dalbeno.smarthome.aite.AiteHandler;
import com.dalbeno.smarthome.aite.AiteNet;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyHostHandler;
import com.dalbeno.smarthome.data.HoneyLoginHandler;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.itach.ItachCommand;
import com.dalbeno.smarthome.itach.ItachDevice;
import com.dalbeno.smarthome.itach.ItachHandler;
import com.dalbeno.smarthome.itach.Itachlib;
import com.dalbeno.smarthome.main.MainActivityGroup;
import com.dalbeno.smarthome.main.SmartHomeApplication;
import com.dalbeno.smarthome.util.DialogUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Pattern;

public class KaiGuanActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, HoneyHostHandler, HoneyLoginHandler,
        ItachHandler, AiteHandler {

    private TextView tvArea;// 场所标签
    private TextView tvDevice;// 设备标签
    /**
     * Shows the selected widget's energy figure, formatted with the txt_format_nenghao string
     * resource.
     */
    private TextView tvNengHao;
    private RadioGroup mSwitch;
    private CheckBox mState;// 返回状态
    private Button btnArea;
    private ProgressDialog mProgressDialog;
    /**
     * Widget whose relay is queried and switched in host mode; stays null when the chosen area has
     * no switch widgets.
     */
    private HoneyWidget mSelectedDevice;
    /**
     * Starts true, so radio changes send nothing until a status query finishes, times out or is
     * skipped; onCheckedChanged checks it before acting.
     */
    private boolean isSearch = true;

    /**
     * Set while a relay command waits for its reply; while it is set, optRelay(HoneyWidget, int)
     * only changes the indicator and sends nothing. It is cleared by updateHandler or by the
     * two-second timer in askRelay.
     */
    private boolean isAsk;
    /**
     * Radio group from the last user change; the delayed and failure-driven clearCheck calls act
     * on it.
     */
    RadioGroup curgroup;
    /**
     * Tells onCheckedChanged to ignore exactly one callback, the one that clearCheck raises, so
     * clearing the radio never counts as a user choice.
     */
    boolean isclearcheck;

    ArrayList<String> cmdlist;
    ItachDevice itachdevice;
    /**
     * Cached connection that optItach reuses while the next command targets the same host.
     */
    Itachlib itachlib;
    ItachCommand icmd;
    ItachCommand cmd;
    /**
     * Set from deviceStatus[0] when a device is selected and flipped after each command, so
     * tapping the option that is already in effect sends nothing.
     */
    boolean isAiteopen;// 是否以前打开过
    private NLDevice mSelectedAite;// 别的远程控制点
    private AiteAdapter mAiteAdapter;

    /**
     * Binds the views, picks the mode and sets up the device list. In Aite mode isSearch is
     * cleared at once because no status query precedes control. The device ListView gets id 512 so
     * that onItemClick can tell it apart from the area list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kaiguan);

        this.tvArea = (TextView) findViewById(R.id.tvArea);
        this.tvDevice = (TextView) findViewById(R.id.tvDevice);
        this.tvNengHao = (TextView) findViewById(R.id.tvNengHao);
        this.mSwitch = (RadioGroup) findViewById(R.id.rgSwitch);
        mState = (CheckBox) findViewById(R.id.cbState);
        StateListDrawable background=(StateListDrawable)mState.getBackground();
        mSwitch.setOnCheckedChangeListener(this);

        btnArea = (Button) findViewById(R.id.btnArea);
        if (HoneyTag.hasAite && AiteNet.aitenet.replaylist.size() > 0) {
            btnArea.setVisibility(View.GONE);
            tvArea.setVisibility(View.GONE);
            isSearch = false;
            AiteNet.aitenet.setAiteHandler(this);
        } else {
            btnArea.setVisibility(View.VISIBLE);
            tvArea.setVisibility(View.VISIBLE);
        }
        // The device list is inflated on its own, not from the layout, so it can be placed into
        // the shared popup window when the device label is tapped.
        mLvDevice = (ListView) LayoutInflater.from(this).inflate(R.layout.popupwindow_content,
                null);
        mLvDevice.setId(512);
        if (HoneyTag.hasAite && AiteNet.aitenet.replaylist.size() > 0) {
            mAiteAdapter = new AiteAdapter(this, AiteNet.aitenet.replaylist);
            mLvDevice.setAdapter(mAiteAdapter);
        } else {
            mDeviceAdapter = new ItemAdapter(this, mDeviceData);
            mLvDevice.setAdapter(mDeviceAdapter);
        }
        mLvDevice.setOnItemClickListener(this);
        // One progress dialog is reused for every send and query; only its message changes.
        mProgressDialog = DialogUtils.createProgressDialog(this, 0, R.string.msg_txt_send, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Unregisters the Aite callback while the screen is hidden; initData registers it again from
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (HoneyTag.hasAite && AiteNet.aitenet.replaylist.size() > 0) {
            AiteNet.aitenet.setAiteHandler(null);
        }
    }

    /**
     * Sends each infrared command stored on the widget and does nothing for a null widget or a
     * null list. For each command, the cached Itachlib is reused when its host matches the
     * command's address, connecting first if needed. Otherwise a new Itachlib replaces the cache.
     * The send runs on a new thread so that network I/O stays off the UI thread.
     */
    private void optItach(HoneyWidget hw) {
        if (hw == null) {
            return;
        }
        ArrayList<ItachCommand> list = hw.getItachCmdList();
        if (list != null) {
            for (final ItachCommand cmd : list) {
                this.icmd = cmd;
                if (itachlib != null && itachlib.isSameHost(icmd.ipAddress)) {
                    // Copying the field into a final local pins the instance for this thread, even
                    // if a later loop iteration replaces itachlib.
                    final Itachlib lib = itachlib;
                    new Thread() {
                        public void run() {
                            if (!lib.isConnectItach())
                                lib.GC_ConnectItach();
                            lib.GC_SendToItach(cmd.ir.gcir + "\r");
                        }
                    }.start();
                } else {
                    this.itachlib = new Itachlib(this, icmd.ipAddress, icmd.port, this);
                    final Itachlib lib = itachlib;
                    new Thread() {
                        @Override
                        public void run() {
                            lib.GC_ConnectItach();
                            lib.GC_SendToItach(cmd.ir.gcir + "\r");
                        }
                    }.start();
                }
                // The toast is shown as soon as the send thread starts, without waiting for the
                // send to complete.
                Toast.makeText(this, "红外命令" + cmd.name + "已发送", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnArea:
            case R.id.tvArea:
                if (mAreaData == null || mAreaData.isEmpty()) {
                    return;
                }
                // The popup opens beside the anchor, its width plus 3 pixels to the right, and
                // does nothing when there are no areas.
                int width = v.getWidth() + 3;
                mPopupWindow.setContentView(mLvArea);
                mPopupWindow.showAsDropDown(v, width, yoffset);
                break;
            case R.id.btnDevice:
            case R.id.tvDevice:
                // In Aite mode the list opens even when empty, because its adapter reads
                // replaylist directly.
                if (HoneyTag.hasAite && AiteNet.aitenet.replaylist.size() > 0) {// 有别的远程，优先Aite
                    int xoff = v.getWidth() + 3;
                    mPopupWindow.setContentView(mLvDevice);
                    mPopupWindow.showAsDropDown(v, xoff, yoffset);
                } else {
                    if (mDeviceData == null || mDeviceData.isEmpty()) {
                        return;
                    }
                    width = v.getWidth() + 3;
                    mPopupWindow.setContentView(mLvDevice);
                    mPopupWindow.showAsDropDown(v, width, yoffset);
                }
                break;
            // Re-queries the relay state of the selected widget; askRelay handles a null widget.
            case R.id.btnRefresh:
                askRelay(mSelectedDevice);
                break;
            default:
                break;
        }
    }

    /**
     * Routes list taps by the list's view id: 256 is the list whose rows index mAreaData, and 512
     * is the device list set in onCreate.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View convertView, int position, long id) {
        int vid = adapterView.getId();
        switch (vid) {
            case 256:
                mPopupWindow.dismiss();
                HoneyWidget area = mAreaData.get(position);
                tvArea.setText(area.getName());
                loadDevice(area.getId(), area.getHwhost() == null ? "" : area.getHwhost().getHost());
                // Choosing an area selects its first switch widget. Energy is refreshed and a
                // query is sent only when that widget differs from the current selection, so
                // re-picking the same area sends nothing.
                if (mDeviceData != null && !mDeviceData.isEmpty()) {
                    // 设备切换
                    mDeviceAdapter.notifyDataSetChanged();
                    HoneyWidget device = mDeviceData.get(0);
                    tvDevice.setText(device.getName());
                    if (mSelectedDevice != null) {
                        if (!mSelectedDevice.equals(device)) {
                            this.mSelectedDevice = device;
                            int energy = mSelectedDevice.getEnergy();
                            String format = getString(R.string.txt_format_nenghao);
                            String energyStr = String.format(format, "开关", energy);
                            tvNengHao.setText(energyStr);
                            askRelay(mSelectedDevice);
                        }
                    } else {
                        this.mSelectedDevice = device;
                        int energy = mSelectedDevice.getEnergy();
                        String format = getString(R.string.txt_format_nenghao);
                        String energyStr = String.format(format, "开关", energy);
                        tvNengHao.setText(energyStr);
                        askRelay(mSelectedDevice);
                    }
                } else {
                    // With no switch widgets in the area, the selection is cleared and any later
                    // relay command only changes the indicator locally.
                    this.mSelectedDevice = null;
                    tvDevice.setText("");
                }
                mDeviceAdapter.notifyDataSetChanged();
                break;
            case 512:
                mPopupWindow.dismiss();
                if (HoneyTag.hasAite && AiteNet.aitenet.replaylist.size() > 0) {
                    mSelectedAite = AiteNet.aitenet.replaylist.get(position);
                    // Any nonzero first status byte counts as on.
                    isAiteopen = mSelectedAite.deviceStatus[0] != 0;
                    tvDevice.setText(mSelectedAite.deviceNameStr);
                    if (curgroup != null) {
                        // Clears the radio for the newly chosen device, and the flag keeps that
                        // clear from being handled as a tap.
                        isclearcheck = true;
                        curgroup.clearCheck();
                    }
                } else {
                    HoneyWidget device = mDeviceData.get(position);
                    tvDevice.setText(device.getName());
                    if (mSelectedDevice != null) {
                        if (!mSelectedDevice.equals(device)) {
                            this.mSelectedDevice = device;
                            int energy = mSelectedDevice.getEnergy();
                            String format = getString(R.string.txt_format_nenghao);
                            String energyStr = String.format(format, "开关", energy);
                            tvNengHao.setText(energyStr);
                            askRelay(mSelectedDevice);
                        }
                    } else {
                        this.mSelectedDevice = device;
                        int energy = mSelectedDevice.getEnergy();
                        String format = getString(R.string.txt_format_nenghao);
                        String energyStr = String.format(format, "开关", energy);
                        tvNengHao.setText(energyStr);
                        askRelay(mSelectedDevice);
                    }
                    // With is102, askRelay makes no status query, and the radio is cleared here
                    // instead.
                    if (HoneyTag.is102 && curgroup != null) {
                        isclearcheck = true;
                        curgroup.clearCheck();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Treats the radio group as momentary buttons. A user choice sends a command, and one second
     * later a flagged clearCheck resets the group. Callbacks raised by that clear are swallowed
     * through isclearcheck, and nothing is sent while isSearch is true, so the checks that
     * updateHandler makes during a query neither send commands nor schedule a clear.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (isclearcheck) {
            isclearcheck = false;
        } else {
            this.curgroup = group;
            if (!isSearch) {
                switch (checkedId) {
                    case R.id.open:
                        // In Aite mode a command is sent only when it changes isAiteopen; for
                        // example, choosing open while isAiteopen is already true does nothing.
                        if (HoneyTag.hasAite && AiteNet.aitenet.replaylist.size() > 0) {
                            if (!isAiteopen) {
                                optRelay(1);
                                isAiteopen = true;
                            }
                        } else {
                            // The relay command goes to the widget's host first; any infrared
                            // commands on the same widget are then sent whether the choice was
                            // open or close.
                            optRelay(mSelectedDevice, 1);
                            optItach(mSelectedDevice);
                            if (HoneyTag.demoShow && mSelectedDevice != null) {
                                Toast.makeText(KaiGuanActivity.this,
                                        "你选择打开开关" + this.mSelectedDevice.getName(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case R.id.close:
                        if (HoneyTag.hasAite && AiteNet.aitenet.replaylist.size() > 0) {
                            if (isAiteopen) {
                                optRelay(0);
                                isAiteopen = false;
                            }
                        } else {
                            optRelay(mSelectedDevice, 0);
                            optItach(mSelectedDevice);
                            if (HoneyTag.demoShow && mSelectedDevice != null) {
                                Toast.makeText(KaiGuanActivity.this,
                                        "你选择关闭开关" + this.mSelectedDevice.getName(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Runs on updateHandler one second from now; this includes a callback with
                // checkedId -1, which still schedules a clear.
                updateHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        isclearcheck = true;
                        curgroup.clearCheck();
                    }
                }, SystemClock.uptimeMillis() + 1000);

            }
        }
    }

    /**
     * Called from onResume. Aite mode always reselects the first device in the reply list and
     * re-registers the callback. Host mode reloads areas only when HoneyTag.flushData[4] is set
     * and resets that flag at once, so later resumes keep the current selection until the flag is
     * set again.
     */
    private void initData() {
        if (HoneyTag.hasAite && AiteNet.aitenet.replaylist.size() > 0) {
            btnArea.setVisibility(View.GONE);
            tvArea.setVisibility(View.GONE);
            isSearch = false;
            mAiteAdapter = new AiteAdapter(this, AiteNet.aitenet.replaylist);
            mLvDevice.setAdapter(mAiteAdapter);
            mSelectedAite = AiteNet.aitenet.replaylist.get(0);
            isAiteopen = mSelectedAite.deviceStatus[0] != 0;
            tvDevice.setText(mSelectedAite.deviceNameStr);
            Log.e("DengGuangActivity", "有开关设备");
            AiteNet.aitenet.setAiteHandler(this);
        } else {
            btnArea.setVisibility(View.VISIBLE);
            tvArea.setVisibility(View.VISIBLE);
            if (HoneyTag.flushData[4]) {
                HoneyTag.flushData[4] = false;
                loadArea();
                // An empty area list leaves the area label blank and skips device loading
                // entirely.
                if (mAreaData == null || mAreaData.isEmpty()) {
                    tvArea.setText("");
                    return;
                }
                // 场所切换
                mAreaAdapter.notifyDataSetChanged();
                HoneyWidget area = mAreaData.get(0);
                tvArea.setText(area.getName());
                loadDevice(area.getId(), area.getHwhost() == null ? "" : area.getHwhost().getHost());
                if (mDeviceData != null && !mDeviceData.isEmpty()) {
                    // 设备切换
                    mDeviceAdapter.notifyDataSetChanged();
                    HoneyWidget device = mDeviceData.get(0);
                    tvDevice.setText(device.getName());
                    if (mSelectedDevice != null) {
                        if (!mSelectedDevice.equals(device)) {
                            this.mSelectedDevice = device;
                            int energy = mSelectedDevice.getEnergy();
                            String format = getString(R.string.txt_format_nenghao);
                            String energyStr = String.format(format, "开关", energy);
                            tvNengHao.setText(energyStr);
                            askRelay(mSelectedDevice);
                        }
                    } else {
                        this.mSelectedDevice = device;
                        int energy = mSelectedDevice.getEnergy();
                        String format = getString(R.string.txt_format_nenghao);
                        String energyStr = String.format(format, "开关", energy);
                        tvNengHao.setText(energyStr);
                        askRelay(mSelectedDevice);
                    }
                } else {
                    tvDevice.setText("");
                }
            }
        }
    }

    // 根据场所，加载设备数据
    @Override
    protected void loadDevice(int areaid, String hostcode) {
        // Rebuilds mDeviceData from the HoneyHost widget list, keeping only type-6 widgets. Area
        // id 0 keeps every type-6 widget. Any other id also needs the widget's area id and host
        // string to match, and a missing host counts as "". For example, areaid 3 with hostcode ""
        // keeps a type-6 widget in area 3 that has no host. When the widget list is null or empty,
        // the method returns before clearing, and mDeviceData keeps its previous contents.
        ArrayList<HoneyWidget> hw = HoneyHost.getWidgets();
        if (hw == null || hw.isEmpty()) {
            return;
        }
        mDeviceData.clear();
        mDeviceAdapter.notifyDataSetChanged();
        int type;
        HoneyWidget widget;
        int size = hw.size();
        for (int i = 0; i < size; i++) {
            widget = hw.get(i);
            type = widget.getType();
            switch (type) {
                case 6:
                    switch (areaid) {
                        case 0:
                            mDeviceData.add(widget);
                            break;
                        default:
                            int aid = widget.getArea_id();
                            String hcode = widget.getHwhost() == null ? "" : widget.getHwhost().getHost();
                            if (aid == areaid && hcode.equals(hostcode)) {
                                mDeviceData.add(widget);
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 通过Aite连接控制选中的开关设备
    private void optRelay(int offon) {
        // Switches the selected Aite device. In demo mode only the indicator changes. Otherwise a
        // missing network opens the settings dialog. With a network, the dialog is shown, a timer
        // thread cancels it and clears isSearch after two seconds, and a second thread sends the
        // command.
        if (HoneyTag.demoShow) {
            if (offon == 1) {
                mState.setChecked(true);
            } else {
                mState.setChecked(false);
            }
        } else {
            SmartHomeApplication app = (SmartHomeApplication) getApplication();
            boolean state = app.networkState;
            if (!state) {
                DialogUtils.showNetWorkSettingDialog(this, "网络设置提示", "网络连接不可用,是否进行设置?");
            } else {
                String msg = getString(R.string.msg_txt_send);
                mProgressDialog.setMessage(msg);
                mProgressDialog.show();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            isSearch = false;
                            mProgressDialog.cancel();
                        } catch (InterruptedException e) {
                        }
                    }
                });
                t.start();
                // Only devices whose deviceType is 10 receive the on/off control, and send errors
                // are discarded, so the only sign of success is a later DEVICE_UPDATE in
                // onAiteReturnData.
                new Thread(new Runnable() {
                    public void run() {
                        if (mSelectedAite.deviceType == 10) {
                            NLConnection connection = new NLConnection();
                            try {
                                if (offon == 0) {
                                    connection.sendOnOffControl(mSelectedAite.deviceId, (byte) 0);
                                } else {
                                    connection.sendOnOffControl(mSelectedAite.deviceId, (byte) 1);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Switches a host widget's relay. A null widget, demo mode, a pending request or a widget
     * without a host only sets the indicator. Otherwise the widget's state is set before any reply
     * arrives, isAsk blocks further sends, and the reply comes back through onReturnData.
     */
    private void optRelay(HoneyWidget hw, int offon) {
        if (hw == null || HoneyTag.demoShow || isAsk || hw.getHwhost() == null) {
            if (offon == 1) {
                mState.setChecked(true);
            } else {
                mState.setChecked(false);
            }
        } else {
            SmartHomeApplication app = (SmartHomeApplication) getApplication();
            boolean state = app.networkState;
            if (!state) {
                DialogUtils.showNetWorkSettingDialog(this, "网络设置提示", "网络连接不可用,是否进行设置?");
            } else {
                String msg = getString(R.string.msg_txt_send);
                mProgressDialog.setMessage(msg);
                isAsk = true;
                hw.setState(offon);
                mProgressDialog.show();
                // This timer hides the dialog and clears isSearch after two seconds but leaves
                // isAsk alone; isAsk is cleared when updateHandler runs.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            isSearch = false;
                            mProgressDialog.cancel();
                        } catch (InterruptedException e) {
                        }
                    }
                });
                t.start();
                HoneyHost host = hw.getHwhost();
                // The widget id is sent as a decimal string, and this activity is passed as the
                // HoneyHostHandler that receives the reply.
                host.opentRelay(hw.getId() + "", offon, this);
            }
        }
    }

    /**
     * Queries the widget's relay state. The cases where no query can be made clear isSearch, so
     * the switch can be used right away. A real query sets isSearch, so radio changes made while
     * applying the answer send nothing. The two-second timer then clears both flags even when no
     * reply arrives.
     */
    private void askRelay(HoneyWidget hw) {
        if (hw == null || HoneyTag.demoShow || HoneyTag.is102 || hw.getHwhost() == null) {
            isSearch = false;
        } else {
            isSearch = true;
            SmartHomeApplication app = (SmartHomeApplication) getApplication();
            boolean state = app.networkState;
            if (!state) {
                DialogUtils.showNetWorkSettingDialog(this, "网络设置提示", "网络连接不可用,是否进行设置?");
                isSearch = false;
            } else {
                String msg = getString(R.string.msg_find_stats);
                mProgressDialog.setMessage(msg);
                mProgressDialog.show();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            isAsk = false;
                            isSearch = false;
                            mProgressDialog.cancel();
                        } catch (InterruptedException e) {
                        }
                    }
                });
                t.start();
                HoneyHost host = hw.getHwhost();
                host.askForRelay(hw.getId() + "", this);
            }
        }
    }

    /**
     * Created in a field initializer, so it uses the looper of the thread that builds the
     * activity, and every view update below runs there. It takes the raw reply from the "re"
     * bundle key, hides the dialog, clears isAsk, applies the reply, and clears the radio when the
     * reply did not succeed.
     */
    Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String result = bundle.getString("re");
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
                mProgressDialog.dismiss();
            }
            isAsk = false;
            boolean success = false;
            if (result != null) {
                // Without a valid login, hosts are loaded if needed and each one is asked to
                // re-initialise after 0, 1000, 2000 ms and so on, spaced one second apart, and the
                // user is told to retry.
                if (!HoneyTag.login) {
                    // 没有有效登录
                    Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
                    if (hosts == null) {
                        HoneyHost.init(KaiGuanActivity.this);
                        hosts = HoneyHost.getHosts();
                    }
                    if (hosts != null) {
                        long delay = 0;
                        while (hosts.hasMoreElements()) {
                            final HoneyHost host = hosts.nextElement();
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("changjing", "login");
                                    host.initUpd(KaiGuanActivity.this);
                                }
                            }, delay);
                            delay += 1000;
                        }
                    }
                    Toast.makeText(KaiGuanActivity.this, "操作未成功，请稍后重试", Toast.LENGTH_SHORT).show();
                } else {
                    // Only replies of exactly eight comma-separated fields are applied. All
                    // non-digits are stripped from the eighth field before parsing, so "12#"
                    // becomes 12, and that field must contain at least one digit or parseInt
                    // throws.
                    String[] temp = result.split(",");
                    if (temp.length == 8) {// 常规的数据
                        Log.i("KaiGuanActivity", "数字" + temp[7]);
                        Pattern p = Pattern.compile("[^0-9]");
                        String in = p.matcher(temp[7]).replaceAll("");
                        int state = Integer.parseInt(in);
                        // HoneyHost.optState decides success from that number; the fourth field
                        // then carries the relay state, where 0 means off and any other value
                        // means on.
                        success = HoneyHost.optState(KaiGuanActivity.this, state);
                        Log.i("KaiGuanActivity", "成功与否" + state);
                        if (success) {
                            // An action reply only updates the indicator, while a query reply also
                            // sets the radio and stores the state on the selected widget.
                            if (result.indexOf("$ack,relay,") != -1) {// 动作ack
                                if (Integer.parseInt(temp[3]) == 0) {
                                    mState.setChecked(false);
                                } else {
                                    mState.setChecked(true);
                                }
                            } else if (result.indexOf("$res,relay,") != -1) {// 查询ack
                                if (Integer.parseInt(temp[3]) == 0) {
                                    Log.i("KaiGuanActivity", "查询状态为关");
                                    // The radio is checked while isSearch is still true, so the
                                    // listener it triggers sends no command, and isSearch is
                                    // cleared only afterwards.
                                    mSwitch.check(R.id.close);// 设置为关闭
                                    isSearch = false;
                                    if(mSelectedDevice!=null){
                                        mSelectedDevice.setState(0);
                                    }
                                    mState.setChecked(false);
                                } else {
                                    Log.i("KaiGuanActivity", "查询状态为开");
                                    mSwitch.check(R.id.open);// 设置为打开
                                    isSearch = false;
                                    if(mSelectedDevice!=null){
                                        mSelectedDevice.setState(1);
                                    }
                                    mState.setChecked(true);
                                }
                            }
                        }
                    }
                    // The switch energy total is recomputed from all type-6 widgets and broadcast
                    // for any logged-in reply, even one with the wrong field count.
                    MainActivityGroup.mNengHao_KaiGuan = HoneyWidget.countOpenEnergy(
                            6, HoneyHost.getWidgets());
                    Intent mIntent = new Intent("ACTION_NENGHAO_CHANGE");
                    sendBroadcast(mIntent);
                }
            } else {
                isSearch = false;
                Toast.makeText(KaiGuanActivity.this, "操作未成功，请稍后重试", Toast.LENGTH_SHORT).show();
            }
            // A failed or unparsed reply clears the user's radio choice, flagged so the clear is
            // not treated as a new command.
            if (!success && curgroup != null) {
                isclearcheck = true;
                curgroup.clearCheck();
            }
        }
    };

    @Override
    public void onReturnData(boolean result) {

    }

    /**
     * Host replies that contain "verify" after the first character only clear isSearch. Any other
     * non-null reply, including one that starts with "verify", is passed to updateHandler, which
     * applies it on its own thread.
     */
    @Override
    public void onReturnData(String result) {
        if (result != null) {
            if (result.indexOf("verify") > 0) {
                isSearch = false;
            } else {
                Message msg = updateHandler.obtainMessage();
                Bundle b = new Bundle();
                // 存入数据
                b.putString("re", result);
                msg.setData(b);
                updateHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onItachReturnData(int tag, String result) {

    }

    /**
     * Handles Aite status pushes and reads only the first device in the DEVICE_UPDATE list. It
     * applies the update only when that device's id, converted by NLConvert.byte2ToInt, matches
     * the selected device.
     */
    @Override
    public void onAiteReturnData(Intent intent) {
        ArrayList<NLDevice> list = (ArrayList<NLDevice>) intent
                .getSerializableExtra("DEVICE_UPDATE");
        NLDevice device = list.get(0);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (NLConvert.byte2ToInt(device.deviceId) == NLConvert
                .byte2ToInt(mSelectedAite.deviceId)) {
            if (device.deviceStatus[0] == 0) {
                Log.e("kaiguanActivity", device.deviceNameStr + "Aite更新状态为关");
                mState.setChecked(false);
                // Checking the radio here goes through onCheckedChanged; isAiteopen then decides
                // whether a command is sent, and a clear is scheduled one second later.
                mSwitch.check(R.id.close);// 设置为关闭
            } else {
                Log.e("kaiguanActivity", device.deviceNameStr + "Aite更新状态为开");
                mState.setChecked(true);
                mSwitch.check(R.id.open);// 设置为打开
            }
        }
    }

}
