/*
 * Screen for checking and controlling lights, in one of two modes picked again on every resume.
 * When HoneyTag.hasAite is set and AiteNet.aitenet.liglist is not empty, it lists NLDevice entries
 * and sends commands through NLConnection on worker threads. Otherwise it lists HoneyWidget lights
 * of type 1 or 14, filtered by area, and sends commands through each widget's HoneyHost. HoneyHost
 * replies reach onReturnData(String) and are passed to updateHandler, which parses the
 * comma-separated fields and updates the state checkbox, the switch group and the energy
 * broadcast; NLDevice updates arrive in onAiteReturnData. The switch radio groups work as
 * momentary buttons that are cleared about a second after use, with isclearcheck swallowing the
 * callback that each clear fires, while isSearch and isAsk hold off new actions during a status
 * query.
 */
package com.dalbeno.smarthome.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.dalbeno.smarthome.main.MainActivityGroup;
import com.dalbeno.smarthome.util.ColorPickerDialog;
import com.dalbeno.smarthome.util.DialogUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Pattern;

public class DengGuangActivity extends Activity
        implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener,
        RadioGroup.OnCheckedChangeListener, HoneyHostHandler, HoneyLoginHandler, AiteHandler {

    private Button btnArea;
    private Button btnColor;

    private TextView tvArea, tvDevice, tvLiangDu, tvNengHao;
    private ImageView tvColor;
    /**
     * Mirrors the last known on/off state of the selected light; it is set from replies, from demo
     * mode and when a command cannot be sent.
     */
    private CheckBox mState;
    /**
     * Tab group that shows either layout3 or llColor; unlike the two switch groups it is never
     * cleared after a check.
     */
    private RadioGroup rgTab;
    /**
     * mSwitch drives the single selected light, and mSwitchAll drives every light of the area or
     * of every host.
     */
    private RadioGroup mSwitch, mSwitchAll;
    /**
     * Brightness control whose range depends on the mode: 0..255 when driving NLDevice lights,
     * 0..100 otherwise.
     */
    private SeekBar mSeekBar;
    /**
     * Both lists share the one mPopupWindow, which swaps its content view before each show.
     */
    private ListView mLvArea, mLvDevice;
    private PopupWindow mPopupWindow;
    /**
     * mDeviceAdapter is created only in the HoneyWidget mode and mAiteAdapter only in the NLDevice
     * mode, so at most one of them is in use at a time.
     */
    private ItemAdapter mAreaAdapter, mDeviceAdapter;
    private AiteAdapter mAiteAdapter;
    /**
     * Replaced as a whole by loadArea with the list from HoneyHost.getAreaList, which is why
     * loadArea also builds a new adapter.
     */
    private ArrayList<HoneyWidget> mAreaData = new ArrayList<HoneyWidget>(5);
    /**
     * Never reassigned: loadDevice clears and refills this same list, so the adapter bound in
     * onCreate keeps seeing it.
     */
    private ArrayList<HoneyWidget> mDeviceData = new ArrayList<HoneyWidget>(10);

    /**
     * area is the chosen area, and id 0 means every area in loadDevice and the all-lights
     * commands; mSelectedDevice is the light that queries and single commands target.
     */
    private HoneyWidget area, mSelectedDevice;
    /**
     * Target of the NLDevice-mode commands, which read its deviceId, deviceType and deviceStatus
     * on worker threads.
     */
    private NLDevice mSelectedAite;
    private ProgressDialog mProgressDialog;
    /**
     * True while a status query is in flight; rgSwitch changes are ignored while it is set. It
     * starts true and is cleared by askLight, by the reply handler or by the 2-second timers.
     */
    private boolean isSearch = true;
    /**
     * Set when a status query is sent and cleared by the reply handler or the query timer; while
     * set, askLight sends nothing.
     */
    private boolean isAsk;
    private ColorPickerDialog dialog;

    /**
     * The last radio group the user changed, cleared after a command or after a failed reply.
     */
    RadioGroup curgroup;
    /**
     * One-shot flag set just before each clearCheck, so the onCheckedChanged call that clearCheck
     * fires is consumed without sending anything.
     */
    boolean isclearcheck;
    private int yoffset;
    /**
     * Last known on state of mSelectedAite; open and close are sent only when the wanted state
     * differs from it.
     */
    boolean isAiteopen;
    RelativeLayout layout3;
    LinearLayout llColor;

    /**
     * Binds the views, picks the mode, builds both popup lists and the shared popup window, and
     * creates the reused progress dialog; the data itself is loaded in onResume through initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dengguang);
        layout3 = (RelativeLayout) findViewById(R.id.layout3);
        llColor = (LinearLayout) findViewById(R.id.llColor);
        btnArea = (Button) findViewById(R.id.btnArea);
        btnColor = (Button) findViewById(R.id.btnColor);

        tvArea = (TextView) findViewById(R.id.tvArea);
        tvColor = (ImageView) findViewById(R.id.tvColor);
        tvDevice = (TextView) findViewById(R.id.tvDevice);
        mState = (CheckBox) findViewById(R.id.cbState);
        rgTab = (RadioGroup) findViewById(R.id.rgTab);
        mSwitch = (RadioGroup) findViewById(R.id.rgSwitch);
        mSwitchAll = (RadioGroup) findViewById(R.id.rgSwitchAll);
        mSeekBar = (SeekBar) findViewById(R.id.skLiangDu);
        tvLiangDu = (TextView) findViewById(R.id.tvLiangDu);
        tvNengHao = (TextView) findViewById(R.id.tvNengHao);
        mSeekBar.setOnSeekBarChangeListener(this);

        // NLDevice mode hides the area picker because liglist is one flat list. The 0..255 range
        // matches the byte brightness sent by sendLightControl, isSearch is cleared so the switch
        // works at once, and registering the handler routes updates to onAiteReturnData.
        if (HoneyTag.hasAite && AiteNet.aitenet.liglist.size() > 0) {
            btnArea.setVisibility(View.GONE);
            tvArea.setVisibility(View.GONE);
            mSeekBar.setMax(255);
            isSearch = false;
            AiteNet.aitenet.setAiteHandler(this);
        } else {
            btnArea.setVisibility(View.VISIBLE);
            tvArea.setVisibility(View.VISIBLE);
            mSeekBar.setMax(100);
        }
        rgTab.setOnCheckedChangeListener(this);
        mSwitch.setOnCheckedChangeListener(this);
        mSwitchAll.setOnCheckedChangeListener(this);

        // the list ids tell the two popup lists apart in onItemClick
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Both lists come from the same layout with no parent, so they are told apart only by the
        // ids set next.
        mLvArea = (ListView) mInflater.inflate(R.layout.popupwindow_content, null);
        mLvArea.setId(0x100);
        mAreaAdapter = new ItemAdapter(this, mAreaData);
        mLvArea.setAdapter(mAreaAdapter);
        mLvArea.setOnItemClickListener(this);

        mLvDevice = (ListView) mInflater.inflate(R.layout.popupwindow_content, null);
        mLvDevice.setId(0x200);
        // Same mode test as above; in NLDevice mode mDeviceAdapter stays null and the device list
        // shows liglist directly.
        if (HoneyTag.hasAite && AiteNet.aitenet.liglist.size() > 0) {
            mAiteAdapter = new AiteAdapter(this, AiteNet.aitenet.liglist);
            mLvDevice.setAdapter(mAiteAdapter);
        } else {
            mDeviceAdapter = new ItemAdapter(this, mDeviceData);
            mLvDevice.setAdapter(mDeviceAdapter);
        }
        mLvDevice.setOnItemClickListener(this);

        Resources mResources = this.getResources();
        int width = mResources.getDimensionPixelSize(R.dimen.popupwindow_width);
        int height = mResources.getDimensionPixelSize(R.dimen.popupwindow_height);
        yoffset = mResources.getDimensionPixelSize(R.dimen.popupwindow_yoffset);
        Drawable mDrawable = mResources.getDrawable(R.drawable.popupwindow_bg);

        // Created with the area list as content; onClick sets the right list before every show.
        // The background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        mPopupWindow = new PopupWindow(mLvArea, width, height);
        mPopupWindow.setBackgroundDrawable(mDrawable);
        mPopupWindow.setAnimationStyle(R.style.popup);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        // One dialog serves every send and query wait; each caller sets its message before showing
        // it.
        mProgressDialog = DialogUtils.createProgressDialog(this, 0,
                R.string.msg_txt_send,
                true);
    }

    /**
     * initData runs on every resume, so returning to this screen re-picks the mode and, when
     * flagged, reloads the data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Detaches from AiteNet so device updates are not delivered to a paused screen; initData
     * attaches again on resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (HoneyTag.hasAite && AiteNet.aitenet.liglist.size() > 0) {
            AiteNet.aitenet.setAiteHandler(null);
        }
    }

    /**
     * The parent's id tells the area list (0x100) from the device list (0x200). Picking an area
     * reloads its devices and selects the first one; picking a device selects it. In both cases
     * the seek bar and energy text are refreshed and a status query is sent, but only when the
     * selected widget changed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int vid = parent.getId();
        switch (vid) {
            case 0x100:
                mPopupWindow.dismiss();
                area = mAreaData.get(position);
                tvArea.setText(area.getName());
                // An area without a host passes an empty host code, and loadDevice maps a widget
                // without a host to the same empty string, so such an area matches only widgets
                // that also have no host.
                loadDevice(area.getId(), area.getHwhost() == null ? "" : area.getHwhost().getHost());
                if (mDeviceData != null && !mDeviceData.isEmpty()) {
                    mDeviceAdapter.notifyDataSetChanged();
                    HoneyWidget device = mDeviceData.get(0);
                    tvDevice.setText(device.getName());
                    // The query is skipped when the first device of the new area equals the
                    // current selection, so picking the same area again sends nothing.
                    if (mSelectedDevice != null) {
                        if (!mSelectedDevice.equals(device)) {
                            mSelectedDevice = device;
                            int dimm = mSelectedDevice.getDimmer();
                            mSeekBar.setProgress(dimm);
                            int energy = mSelectedDevice.getEnergy();
                            String format = getString(R.string.txt_format_nenghao);
                            // Energy text comes from the txt_format_nenghao format, filled with a
                            // fixed label and the widget's energy value.
                            String energyStr = String.format(format, "灯光", energy);
                            tvNengHao.setText(energyStr);
                            askLight(mSelectedDevice);
                        }
                    } else {
                        mSelectedDevice = device;
                        int dimm = mSelectedDevice.getDimmer();
                        mSeekBar.setProgress(dimm);
                        int energy = mSelectedDevice.getEnergy();
                        String format = getString(R.string.txt_format_nenghao);
                        String energyStr = String.format(format, "灯光", energy);
                        tvNengHao.setText(energyStr);
                        askLight(mSelectedDevice);
                    }

                } else {
                    // An area with no lights clears the selection; the refresh button and dimming
                    // then do nothing, and single switches only set the checkbox.
                    mSelectedDevice = null;
                    tvDevice.setText("");
                }
                mDeviceAdapter.notifyDataSetChanged();
                break;
            case 0x200:
                mPopupWindow.dismiss();
                if (HoneyTag.hasAite && AiteNet.aitenet.liglist.size() > 0) {
                    mSelectedAite = AiteNet.aitenet.liglist.get(position);
                    // A non-zero first status byte counts as on, which is what decides whether the
                    // next open or close is actually sent.
                    isAiteopen = mSelectedAite.deviceStatus[0] != 0;
                    tvDevice.setText(mSelectedAite.deviceNameStr);
                    // Clears whichever switch group was last pressed so it does not show a result
                    // that belonged to the previous device.
                    if (curgroup != null) {
                        isclearcheck = true;// clearCheck() fires onCheckedChanged, which must be skipped
                        curgroup.clearCheck();
                    }
                } else {
                    HoneyWidget device = mDeviceData.get(position);
                    tvDevice.setText(device.getName());

                    if (mSelectedDevice != null) {
                        if (!mSelectedDevice.equals(device)) {
                            mSelectedDevice = device;
                            int dimm = mSelectedDevice.getDimmer();
                            mSeekBar.setProgress(dimm);
                            int energy = mSelectedDevice.getEnergy();
                            String format = getString(R.string.txt_format_nenghao);
                            String energyStr = String.format(format, "灯光", energy);
                            tvNengHao.setText(energyStr);
                            askLight(mSelectedDevice);
                        }
                    } else {
                        mSelectedDevice = device;
                        int dimm = mSelectedDevice.getDimmer();
                        mSeekBar.setProgress(dimm);
                        int energy = mSelectedDevice.getEnergy();
                        String format = getString(R.string.txt_format_nenghao);
                        String energyStr = String.format(format, "灯光", energy);
                        tvNengHao.setText(energyStr);
                        askLight(mSelectedDevice);
                    }

                    // In is102 mode askLight sends no query, so no reply will clear the pressed
                    // switch; it is cleared here instead.
                    if (HoneyTag.is102) {
                        if (curgroup != null) {
                            isclearcheck = true;// clearCheck() fires onCheckedChanged, which must be skipped
                            curgroup.clearCheck();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnArea:
            case R.id.tvArea:
                if (mAreaData != null && !mAreaData.isEmpty()) {
                    // The x offset is the anchor's width plus 3 px, so the popup opens just right
                    // of the clicked view: a 120 px wide button gives a 123 px offset, with
                    // yoffset taken from resources.
                    int width = v.getWidth() + 3;
                    mPopupWindow.setContentView(mLvArea);
                    mPopupWindow.showAsDropDown(v, width, yoffset);
                }
                break;
            case R.id.btnDevice:
            case R.id.tvDevice:
                // In NLDevice mode the list is always shown, since that mode requires liglist to
                // be non-empty.
                if (HoneyTag.hasAite && AiteNet.aitenet.liglist.size() > 0) {
                    int xoff = v.getWidth() + 3;
                    mPopupWindow.setContentView(mLvDevice);
                    mPopupWindow.showAsDropDown(v, xoff, yoffset);
                } else {
                    if (mDeviceData != null && !mDeviceData.isEmpty()) {
                        int xoff = v.getWidth() + 3;
                        mPopupWindow.setContentView(mLvDevice);
                        mPopupWindow.showAsDropDown(v, xoff, yoffset);
                    }
                }
                break;
            // Re-queries the selected light; askLight sends nothing while an earlier query is
            // pending or in demo or is102 mode.
            case R.id.btnRefresh:
                if (mSelectedDevice != null) {
                    askLight(mSelectedDevice);
                }
                break;
            case R.id.btnColor:
                // The picker starts from tvColor's drawing-cache background color, and the chosen
                // color is only shown in tvColor; no command is sent from here.
                dialog = new ColorPickerDialog(this, tvColor.getDrawingCacheBackgroundColor(),
                        this.getResources().getString(R.string.btn_color_picker), new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void colorChanged(int color) {
                        Drawable dw = new ColorDrawable(color);
                        tvColor.setImageDrawable(dw);
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Applies the current mode on each resume. NLDevice mode rebuilds the adapter on the current
     * liglist, selects its first entry and re-registers the handler. The other mode reloads areas
     * and devices only when HoneyTag.flushData[2] is set, and clears that flag so later resumes
     * keep the current selection.
     */
    private void initData() {
        if (HoneyTag.hasAite && AiteNet.aitenet.liglist.size() > 0) {
            btnArea.setVisibility(View.GONE);
            tvArea.setVisibility(View.GONE);
            mSeekBar.setMax(255);
            isSearch = false;
            mAiteAdapter = new AiteAdapter(this, AiteNet.aitenet.liglist);
            mLvDevice.setAdapter(mAiteAdapter);
            // get(0) is reached only after the mode test above has confirmed that liglist has at
            // least one entry.
            mSelectedAite = AiteNet.aitenet.liglist.get(0);
            isAiteopen = mSelectedAite.deviceStatus[0] != 0;
            tvDevice.setText(mSelectedAite.deviceNameStr);
            Log.e("DengGuangActivity", "有灯光设备");
            AiteNet.aitenet.setAiteHandler(this);
        } else {
            btnArea.setVisibility(View.VISIBLE);
            tvArea.setVisibility(View.VISIBLE);
            mSeekBar.setMax(100);

            // The flag is cleared before loading, so a reload happens once per time it is raised
            // elsewhere.
            if (HoneyTag.flushData[2]) {
                //刷新数据
                HoneyTag.flushData[2] = false;

                loadArea();

                if (mAreaData != null && !mAreaData.isEmpty()) {
                    mAreaAdapter.notifyDataSetChanged();
                    // The first area becomes the default selection, and the first of its lights
                    // becomes the default device just below.
                    HoneyWidget hw = mAreaData.get(0);
                    area = hw;
                    tvArea.setText(hw.getName());
                    loadDevice(hw.getId(), area.getHwhost() == null ? "" : area.getHwhost().getHost());

                    // The device and query steps mirror the area pick in onItemClick, including
                    // skipping the query when the first device equals the current selection.
                    if (mDeviceData != null && !mDeviceData.isEmpty()) {
                        mDeviceAdapter.notifyDataSetChanged();
                        HoneyWidget device = mDeviceData.get(0);
                        tvDevice.setText(device.getName());
                        if (mSelectedDevice != null) {
                            if (!mSelectedDevice.equals(device)) {
                                mSelectedDevice = device;
                                int dimm = mSelectedDevice.getDimmer();
                                mSeekBar.setProgress(dimm);
                                int energy = mSelectedDevice.getEnergy();
                                String format = getString(R.string.txt_format_nenghao);
                                String energyStr = String.format(format, "灯光", energy);
                                tvNengHao.setText(energyStr);
                                askLight(mSelectedDevice);
                            }
                        } else {
                            mSelectedDevice = device;
                            int dimm = mSelectedDevice.getDimmer();
                            mSeekBar.setProgress(dimm);
                            int energy = mSelectedDevice.getEnergy();
                            String format = getString(R.string.txt_format_nenghao);
                            String energyStr = String.format(format, "灯光", energy);
                            tvNengHao.setText(energyStr);
                            askLight(mSelectedDevice);
                        }
                    } else {
                        tvDevice.setText("");
                    }
                } else {
                    tvArea.setText("");
                }
            }
        }
    }

    /**
     * A new adapter is built because mAreaData now points at a different list object than the one
     * the old adapter holds.
     */
    private void loadArea() {
        ArrayList<HoneyWidget> area = HoneyHost.getAreaList();
        mAreaData = area;
        mAreaAdapter = new ItemAdapter(this, mAreaData);
        mLvArea.setAdapter(mAreaAdapter);
    }

    /**
     * Rebuilds mDeviceData from HoneyHost.getWidgets, keeping only types 1 and 14. With areaid 0
     * every such widget is kept; otherwise both the area id and the host code must match. For
     * example, with areaid 3 and hostcode "A", a type 1 widget in area 3 on host "A" is kept, and
     * one in area 3 on host "B" is dropped. If getWidgets returns null or empty, the previous list
     * is left untouched.
     */
    private void loadDevice(int areaid, String hostcode) {
        ArrayList<HoneyWidget> hw = HoneyHost.getWidgets();
        if (hw != null && !hw.isEmpty()) {
            mDeviceData.clear();
            mDeviceAdapter.notifyDataSetChanged();
            int size = hw.size();
            for (int i = 0; i < size; i++) {
                HoneyWidget widget = hw.get(i);
                int type = widget.getType();
                switch (type) {
                    case 1:
                    case 14:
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
                }
            }
        }
    }

    /**
     * Sends a status query for one widget. Nothing is sent in demo or is102 mode, while a query is
     * pending, or when the widget has no host; each of these paths clears isSearch so the switch
     * stays usable. Otherwise it sets isSearch, shows the dialog, starts a 2-second timer and
     * sends askHBusLight for type 14 or askForLight for the rest. The reply comes back through
     * onReturnData.
     */
    private void askLight(HoneyWidget widget) {
        if (widget != null) {
            if (HoneyTag.demoShow || HoneyTag.is102 || isAsk) {
                isSearch = false;
            } else {
                if (widget.getHwhost() != null) {
                    isSearch = true;
                    String msg = getString(R.string.msg_find_stats);
                    mProgressDialog.setMessage(msg);
                    mProgressDialog.show();
                    // If no reply arrives within 2 s, this timer clears isAsk and isSearch and
                    // cancels the dialog, so the switch and later queries work again.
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

                    // Blocks further queries until the reply handler or the timer clears it.
                    isAsk = true;
                    HoneyHost host = widget.getHwhost();
                    if (host != null) {
                        if (widget.getType() == 14) {// HBus light
                            // askHBusLight takes the area id first and the widget id second, the
                            // reverse of the order optHBusLight uses.
                            host.askHBusLight(widget.getArea_id() + "", "" + widget.getId(), this);
                        } else {
                            host.askForLight(widget.getId() + "", this);
                        }
                    } else {
                        Log.w("DengGuangActivity", "ths host is null");
                    }
                } else {
                    isSearch = false;
                }
            }
        } else {
            isSearch = false;
        }
    }

    /**
     * Built during construction on the main thread, so replies posted from onReturnData are parsed
     * and applied to views there. Each reply dismisses the dialog and clears isAsk; success stays
     * false unless a parsed reply passes HoneyHost.optState.
     */
    Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("re");
            if (
                    mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            isAsk = false;
            boolean success = false;
            // An empty or missing reply counts as a failure: it clears isSearch and shows the
            // retry toast.
            if (!TextUtils.isEmpty(result)) {
                Log.i("DengGuangActivity@onReturnData", result);
                // When not logged in, each host is re-initialised with initUpd at staggered
                // delays, and the hosts are first built by HoneyHost.init if none exist. With
                // three hosts the calls are posted at 0, 1000 and 2000 ms, and the retry toast is
                // shown at once.
                if (!HoneyTag.login) {
                    Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
                    if (hosts == null) {
                        HoneyHost.init(DengGuangActivity.this);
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
                                    host.initUpd(DengGuangActivity.this);
                                }
                            }, delay);
                            delay += 1000;
                        }
                    }
                    Toast.makeText(DengGuangActivity.this, "操作未成功，请稍后重试", Toast.LENGTH_SHORT).show();
                } else {
                    // Replies are split on commas. A lig reply has 7 fields and an hbuslig reply
                    // has 8, so every index in the second block is one higher than in the first.
                    String[] temp = result.split(",");


                    if (temp.length == 7) {
                        Log.i("DengGuangActivity", "数字" + temp[6]);

                        // Strips every non-digit from the last field before parsing, so trailing
                        // characters after the code do not break Integer.parseInt.
                        Pattern p = Pattern.compile("[^0-9]");
                        String in = p.matcher(temp[6]).replaceAll("");
                        int state = Integer.parseInt(in);
                        // optState turns that numeric code into success or failure; only a
                        // successful reply updates the state views.
                        success = HoneyHost.optState(DengGuangActivity.this, state);
                        if (success) {
                            // An ack reply sets the checkbox from field 4 (1 is on), and an
                            // operation code of 5 or 6 in field 3 triggers a fresh status query to
                            // confirm the result.
                            if (result.indexOf("$ack,lig,") != -1) {
                                System.out.println("------>" + result);
                                if (Integer.parseInt(temp[4]) == 1) {
                                    mState.setChecked(true);
                                } else {
                                    mState.setChecked(false);
                                }

                                if (Integer.parseInt(temp[3]) == 5) {
                                    askLight(mSelectedDevice);
                                } else if (Integer.parseInt(temp[3]) == 6) {
                                    askLight(mSelectedDevice);
                                }
                            } else if (result.indexOf("$res,lig,") != -1) {
                                if (Integer.parseInt(temp[4]) == 0) {
                                    Log.i("DengGuangActivity", "查询状态为关");
                                    mState.setChecked(false);
                                    mSwitch.check(R.id.close);
                                    isSearch = false;
                                    if (mSelectedDevice != null) {
                                        mSelectedDevice.setState(0);
                                    }
                                } else {
                                    Log.i("DengGuangActivity", "查询状态为开");
                                    mState.setChecked(true);
                                    mSwitch.check(R.id.open);
                                    isSearch = false;
                                    if (mSelectedDevice != null) {
                                        mSelectedDevice.setState(1);
                                    }
                                }

                            }
                        } else {
                            // Even a failed ack with operation code 5 or 6 asks for the current
                            // state again.
                            if (result.indexOf("$ack,lig,") != -1) {
                                if (Integer.parseInt(temp[3]) == 5) {
                                    askLight(mSelectedDevice);
                                } else if (Integer.parseInt(temp[3]) == 6) {
                                    askLight(mSelectedDevice);
                                }
                            }
                        }
                    }

                    // Same handling for HBus replies, with each field one position later: state in
                    // field 5 and operation code in field 4.
                    if (temp.length == 8) {
                        Log.i("DengGuangActivity", "数字" + temp[7]);

                        Pattern p = Pattern.compile("[^0-9]");
                        String in = p.matcher(temp[7]).replaceAll("");
                        int state = Integer.parseInt(in);
                        success = HoneyHost.optState(DengGuangActivity.this, state);
                        if (success) {
                            if (result.indexOf("$ack,hbuslig,") != -1) {
                                System.out.println("------>" + result);
                                if (Integer.parseInt(temp[5]) == 1) {
                                    mState.setChecked(true);
                                } else {
                                    mState.setChecked(false);
                                }

                                if (Integer.parseInt(temp[4]) == 5) {
                                    askLight(mSelectedDevice);
                                } else if (Integer.parseInt(temp[4]) == 6) {
                                    askLight(mSelectedDevice);
                                }
                            } else if (result.indexOf("$res,hbuslig,") != -1) {
                                if (Integer.parseInt(temp[5]) == 0) {
                                    Log.i("DengGuangActivity", "查询状态为关");
                                    mState.setChecked(false);
                                    mSwitch.check(R.id.close);
                                    isSearch = false;
                                    if (mSelectedDevice != null) {
                                        mSelectedDevice.setState(0);
                                    }
                                } else {
                                    Log.i("DengGuangActivity", "查询状态为开");
                                    mState.setChecked(true);
                                    mSwitch.check(R.id.open);
                                    isSearch = false;
                                    if (mSelectedDevice != null) {
                                        mSelectedDevice.setState(1);
                                    }
                                }

                            }
                        } else {
                            if (result.indexOf("$ack,hbuslig,") != -1) {
                                if (Integer.parseInt(temp[4]) == 5) {
                                    askLight(mSelectedDevice);
                                } else if (Integer.parseInt(temp[4]) == 6) {
                                    askLight(mSelectedDevice);
                                }
                            }
                        }
                    }

                    // After every reply handled while logged in, lighting energy is recounted with
                    // countOpenEnergy(1, ...) over all widgets and announced by an
                    // ACTION_NENGHAO_CHANGE broadcast.
                    MainActivityGroup.mNengHao_DengGuang = HoneyWidget.countOpenEnergy(1, HoneyHost.getWidgets());
                    Intent mIntent = new Intent("ACTION_NENGHAO_CHANGE");
                    DengGuangActivity.this.sendBroadcast(mIntent);
                }
            } else {
                isSearch = false;
                Toast.makeText(DengGuangActivity.this, "操作未成功，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            // On any failure the last pressed group is cleared so no switch stays shown as active.
            if (!success) {
                if (curgroup != null) {
                    isclearcheck = true;// clearCheck() fires onCheckedChanged, which must be skipped
                    curgroup.clearCheck();
                }
            }
        }
    };

    /**
     * Switches mSelectedAite on. Demo mode only ticks the checkbox. Otherwise it shows the dialog
     * with a 2-second timer and sends from a worker thread: type 1 gets sendBulbControl with 0x01,
     * and types 2 and 7 get sendLightControl with 0x01 and the current brightness byte
     * deviceStatus[1]. Other types are sent nothing, and send exceptions are dropped.
     */
    private void openLight() {
        if (HoneyTag.demoShow) {//demo展示
            mState.setChecked(true);
        } else {
            Log.e("DengGuangActivity", "openLight");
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
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // mSelectedAite is read when the worker runs, not when the command was
                    // requested, so a selection change in between retargets the command.
                    if (mSelectedAite.deviceType == 1) {
                        NLConnection connection = new NLConnection();
                        try {
                            connection.sendBulbControl(mSelectedAite.deviceId, (byte) 0x01);
                        } catch (Exception e) {

                        }
                    } else if (mSelectedAite.deviceType == 2) {
                        NLConnection connection = new NLConnection();
                        try {
                            connection.sendLightControl(mSelectedAite.deviceId, (byte) 0x01, mSelectedAite.deviceStatus[1]);
                        } catch (Exception e) {
                        }
                    } else if (mSelectedAite.deviceType == 7) {
                        NLConnection connection = new NLConnection();
                        try {
                            connection.sendLightControl(mSelectedAite.deviceId, (byte) 0x01, mSelectedAite.deviceStatus[1]);
                        } catch (Exception e) {
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Mirror of openLight() with the 0x00 state byte; types 2 and 7 keep the current brightness
     * byte deviceStatus[1].
     */
    private void closeLight() {
        if (HoneyTag.demoShow) {//demo展示
            mState.setChecked(false);
        } else {
            Log.e("DengGuangActivity", "closeLight");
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
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mSelectedAite.deviceType == 1) {
                        NLConnection connection = new NLConnection();
                        try {
                            connection.sendBulbControl(mSelectedAite.deviceId, (byte) 0x00);
                        } catch (Exception e) {

                        }
                    } else if (mSelectedAite.deviceType == 2) {
                        NLConnection connection = new NLConnection();
                        try {
                            connection.sendLightControl(mSelectedAite.deviceId, (byte) 0x00, mSelectedAite.deviceStatus[1]);
                        } catch (Exception e) {
                        }
                    } else if (mSelectedAite.deviceType == 7) {
                        NLConnection connection = new NLConnection();
                        try {
                            connection.sendLightControl(mSelectedAite.deviceId, (byte) 0x00, mSelectedAite.deviceStatus[1]);
                        } catch (Exception e) {
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Sends one sendGlobalControl with 0x01 as the second byte from a worker thread; in demo mode
     * nothing happens, not even a checkbox change.
     */
    private void openAiteAllLight() {
        if (!HoneyTag.demoShow) {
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
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NLConnection connection = new NLConnection();
                    try {
                        connection.sendGlobalControl((byte) 0x01, (byte) 0x01);
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * Same as openAiteAllLight but with 0x00 as the second byte.
     */
    private void closeAiteAllLigth() {
        if (!HoneyTag.demoShow) {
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
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NLConnection connection = new NLConnection();
                    try {
                        connection.sendGlobalControl((byte) 0x01, (byte) 0x00);
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * Sends brightness to mSelectedAite from a worker thread, always with the 0x01 state byte. The
     * seek bar value is cast to a byte, so 255 becomes the bit pattern 0xFF and 128 becomes 0x80.
     * Nothing is sent in demo mode.
     */
    private void dimmLight(final int dimmer) {
        if (!HoneyTag.demoShow) {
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
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // plain bulbs (type 1) are not dimmed
                    if (mSelectedAite.deviceType != 1) {
                        if (mSelectedAite.deviceType == 2) {
                            NLConnection connection = new NLConnection();
                            try {
                                connection.sendLightControl(mSelectedAite.deviceId, (byte) 0x01, (byte) dimmer);
                            } catch (Exception e) {
                            }
                        } else if (mSelectedAite.deviceType == 7) {
                            NLConnection connection = new NLConnection();
                            try {
                                connection.sendLightControl(mSelectedAite.deviceId, (byte) 0x01, (byte) dimmer);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Switches one widget on. Demo mode, a null widget or a widget without a host only ticks the
     * checkbox. Otherwise it marks the widget on before any reply, shows the dialog with its
     * timer, and sends optHBusLight(id, area, 1, 255, false) for type 14 or openLight for the
     * others; the reply arrives via onReturnData.
     */
    private void openLight(HoneyWidget widget) {
        if (widget != null) {
            if (HoneyTag.demoShow) {//demo展示
                mState.setChecked(true);
            } else {
                if (widget.getHwhost() != null) {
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
                    // State is set without waiting for a reply; a later res reply overwrites it
                    // through setState.
                    widget.setState(1);
                    HoneyHost host = widget.getHwhost();
                    Log.i("dengguangwidget", host.toString());
                    if (widget.getType() == 14) {// HBus light
                        host.optHBusLight("" + widget.getId(), "" + widget.getArea_id(), 1, 255, false, this);
                    } else {
                        host.openLight("" + widget.getId(), this);
                    }
                } else {
                    mState.setChecked(true);
                }
            }
        } else {
            mState.setChecked(true);
        }
    }

    /**
     * Mirror of openLight(HoneyWidget) that sends state 0, still with level 255 for HBus, and
     * unticks the checkbox in the fallback paths.
     */
    private void closeLight(HoneyWidget widget) {
        if (widget != null) {
            if (HoneyTag.demoShow) {//demo展示
                mState.setChecked(false);
            } else {
                if (widget.getHwhost() != null) {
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
                    widget.setState(0);
                    HoneyHost host = widget.getHwhost();
                    if (widget.getType() == 14) {// HBus light
                        host.optHBusLight("" + widget.getId(), "" + widget.getArea_id(), 0, 255, false, this);
                    } else {
                        host.closeLight("" + widget.getId(), this);
                    }
                } else {
                    mState.setChecked(false);
                }
            }
        } else {
            mState.setChecked(false);
        }
    }

    /**
     * Switches on every light. It needs a selected device, which also guarantees area is set,
     * because mSelectedDevice is only chosen after an area has been. With area id 0 each host gets
     * one command built from the selected device: an HBus all-command, whose last argument is
     * true, for type 14, or openAllLight otherwise. For a real area, a worker sends one command
     * per matching light.
     */
    private void openAllLight() {
        if (!HoneyTag.demoShow && mSelectedDevice != null) {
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
            mSelectedDevice.setState(1);
            if (area.getId() == 0) {
                Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
                while (hosts.hasMoreElements()) {
                    HoneyHost host = hosts.nextElement();
                    if (mSelectedDevice.getType() == 14) {
                        host.optHBusLight("" + mSelectedDevice.getId(), "" + mSelectedDevice.getArea_id(), 1, 255, true, this);
                    } else {
                        host.openAllLight(mSelectedDevice.getId(), this);
                    }
                }
            } else {
                // Every matching light is sent through its own host, 750 ms apart: 3 lights in the
                // area make 3 commands over about 2.25 s.
                Thread t1 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
                        while (hosts.hasMoreElements()) {
                            HoneyHost host = hosts.nextElement();
                            ArrayList<HoneyWidget> hwlist = HoneyHost.getWidgets();
                            for (HoneyWidget hw : hwlist) {
                                // Host identity (==) keeps each light to the one host it belongs
                                // to, so no light is sent twice across the outer loop. Matching
                                // uses the selected device's area id.
                                if (hw.isLight() && hw.getArea_id() == mSelectedDevice.getArea_id() && hw.getHwhost() == host) {
                                    if (hw.getType() == 14) {// HBus light
                                        host.optHBusLight("" + hw.getId(), "" + hw.getArea_id(), 1, 255, false, DengGuangActivity.this);
                                    } else {
                                        host.openLight("" + hw.getId(), DengGuangActivity.this);
                                    }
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
        }
    }

    /**
     * Mirror of openAllLight that sends state 0 or closeAllLight, and closeLight for each light in
     * a chosen area, with the same 750 ms spacing.
     */
    private void closeAllLigth() {
        if (!HoneyTag.demoShow && mSelectedDevice != null) {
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
            mSelectedDevice.setState(0);
            if (area.getId() == 0) {
                Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
                while (hosts.hasMoreElements()) {
                    HoneyHost host = hosts.nextElement();
                    if (mSelectedDevice.getType() == 14) {
                        host.optHBusLight("" + mSelectedDevice.getId(), "" + mSelectedDevice.getArea_id(), 0, 255, true, this);
                    } else {
                        host.closeAllLight(mSelectedDevice.getId(), this);
                    }
                }
            } else {
                Thread t1 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
                        while (hosts.hasMoreElements()) {
                            HoneyHost host = hosts.nextElement();
                            ArrayList<HoneyWidget> hwlist = HoneyHost.getWidgets();
                            for (HoneyWidget hw : hwlist) {
                                if (hw.isLight() && hw.getArea_id() == mSelectedDevice.getArea_id() && hw.getHwhost() == host) {
                                    if (hw.getType() == 14) {// HBus light
                                        host.optHBusLight("" + hw.getId(), "" + hw.getArea_id(), 0, 255, false, DengGuangActivity.this);
                                    } else {
                                        host.closeLight("" + hw.getId(), DengGuangActivity.this);
                                    }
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
        }
    }

    /**
     * Sends a brightness level of 0..100 to one widget with a host, outside demo mode. The widget
     * is marked on first; HBus lights get optHBusLight with state 1 and the level, and others get
     * dimmLight with the level as text.
     */
    private void dimmLight(HoneyWidget widget, int dimmer) {
        if (widget != null && !HoneyTag.demoShow && widget.getHwhost() != null) {
            String msg = getString(R.string.msg_txt_send);
            mProgressDialog.setMessage(msg);
            widget.setState(1);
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
            HoneyHost host = widget.getHwhost();
            if (widget.getType() == 14) {// HBus light
                host.optHBusLight("" + widget.getId(), "" + widget.getArea_id(), 1, dimmer, false, this);
            } else {
                host.dimmLight("" + widget.getId(), "" + dimmer, this);
            }
        }
    }


    @Override
    public void onReturnData(boolean result) {

    }

    /**
     * A reply containing "verify" after its first character only clears isSearch. Every other
     * non-null reply, including one that starts with "verify", is posted to updateHandler so it is
     * parsed on the main thread.
     */
    @Override
    public void onReturnData(String result) {
        if (result != null) {
            if (result.indexOf("verify") > 0) {
                isSearch = false;
            } else {
                Message msg = updateHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putString("re", result);
                msg.setData(b);
                updateHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Handles all three radio groups. rgSwitchAll and rgSwitch send commands for the current mode
     * and schedule their own clear a second later, which makes them act like push buttons; rgTab
     * only swaps panels.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Consumes the single callback that a programmatic clearCheck causes, so clearing never
        // sends a command.
        if (isclearcheck) {
            isclearcheck = false;
        } else {
            curgroup = group;
            // checkedId is -1 when a group has just been cleared.
            if (checkedId != -1) {
                int gid = group.getId();
                switch (gid) {
                    case R.id.rgSwitchAll:
                        switch (checkedId) {
                            case R.id.closeAll:
                                if (HoneyTag.hasAite && AiteNet.aitenet.liglist.size() > 0) {
                                    closeAiteAllLigth();
                                } else {
                                    closeAllLigth();
                                }
                                break;
                            case R.id.openAll:
                                if (HoneyTag.hasAite && AiteNet.aitenet.liglist.size() > 0) {
                                    openAiteAllLight();
                                } else {
                                    openAllLight();

                                }
                                break;
                        }

                        // Clears the group 1000 ms later on the handler's thread, so the press
                        // shows briefly and the same button can be pressed again.
                        updateHandler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                isclearcheck = true;// clearCheck() fires onCheckedChanged, which must be skipped
                                curgroup.clearCheck();
                            }
                        }, SystemClock.uptimeMillis() + 1000);

                        break;
                    case R.id.rgSwitch:
                        // While a status query is in flight, presses are ignored and no clear is
                        // scheduled, so the button stays checked until the reply handler checks
                        // one of the switch buttons.
                        if (!isSearch) {
                            switch (checkedId) {
                                case R.id.close:
                                    if (HoneyTag.hasAite && AiteNet.aitenet.liglist.size() > 0) {
                                        //需要判断以前打开有没有关闭
                                        if (isAiteopen) {
                                            closeLight();
                                            isAiteopen = false;
                                        }
                                    } else {
                                        closeLight(mSelectedDevice);
                                    }
                                    break;
                                case R.id.open:
                                    if (HoneyTag.hasAite && AiteNet.aitenet.liglist.size() > 0) {
                                        //需要判断以前关闭有没有打开
                                        if (!isAiteopen) {
                                            openLight();
                                            isAiteopen = true;
                                        }
                                    } else {
                                        openLight(mSelectedDevice);
                                    }
                                    break;
                            }

                            updateHandler.postAtTime(new Runnable() {
                                @Override
                                public void run() {
                                    isclearcheck = true;// clearCheck() fires onCheckedChanged, which must be skipped
                                    curgroup.clearCheck();
                                }
                            }, SystemClock.uptimeMillis() + 1000);
                        }
                        break;
                    case R.id.rgTab:
                        switch (checkedId) {
                            case R.id.rbhoney:
                                llColor.setVisibility(View.GONE);
                                layout3.setVisibility(View.VISIBLE);
                                break;
                            case R.id.rbOther:
                                layout3.setVisibility(View.GONE);
                                llColor.setVisibility(View.VISIBLE);
                                break;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Also fires for programmatic setProgress from replies and device updates. The label is the
     * raw value followed by a percent sign, so a progress of 128 reads "128%".
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        tvLiangDu.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Commands go out only when the drag ends, so one drag sends one level. In demo mode a toast
     * shows the level, with duration 0 being LENGTH_SHORT, and the dimming methods then send
     * nothing.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (HoneyTag.demoShow) {
            Toast.makeText(DengGuangActivity.this, "灯光亮度为:" + progress, 0).show();
        }
        if (HoneyTag.hasAite && AiteNet.aitenet.liglist.size() > 0) {
            dimmLight(progress);
        } else {
            dimmLight(mSelectedDevice, progress);
        }
    }

    //aite interface
    @Override
    public void onAiteReturnData(Intent intent) {
        ArrayList<NLDevice> list = (ArrayList<NLDevice>) intent.getSerializableExtra("DEVICE_UPDATE");
        NLDevice mDevice = list.get(0);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (NLConvert.byte2ToInt(mDevice.deviceId) == NLConvert.byte2ToInt(mSelectedAite.deviceId)) {
            if (mDevice.deviceStatus[0] == 0x00) {//灯关
                Log.e("DengGuangActivity", mDevice.deviceNameStr + "Aite更新状态为关");
                mState.setChecked(false);
                mSwitch.check(R.id.close);
                if (mDevice.deviceStatus.length > 1) {
                    mSeekBar.setProgress(mDevice.deviceStatus[1] & 0xff);
                }
            } else {//灯开
                Log.e("DengGuangActivity", mDevice.deviceNameStr + "Aite更新状态为开");
                mState.setChecked(true);
                mSwitch.check(R.id.open);
                if (mDevice.deviceStatus.length > 1) {
                    mSeekBar.setProgress(mDevice.deviceStatus[1] & 0xff);
                }
            }

        }
    }
}
