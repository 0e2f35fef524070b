/*
 * Runs a phone screen that controls either a multi-zone background-music host through BssUdp or,
 * when Aite sound devices are listed in AiteNet, the first selected sound device through
 * NLConnection. Each control event either rewrites one of the aite* bytes and resends the whole
 * set, or copies bsindex into bshost.curChannlId and issues one BssUdp command. Host replies come
 * back through onBsReturnData, are moved onto updateHandler and dispatched on their first byte.
 * Many replies also trigger the next query, so one channel-info request walks through name, info,
 * total time and elapsed time in turn. Three layouts (main, album, music) are swapped with
 * setContentView and share the static BsAlbum.albumlist and BsMusic.musiclist maps.
 */
package com.dalbeno.smarthome.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belretec.lib.assist.NLConvert;
import com.belretec.lib.bean.NLDevice;
import com.belretec.lib.main.NLConnection;
import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.aite.AiteHandler;
import com.dalbeno.smarthome.aite.AiteNet;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.backadio.BsAlbum;
import com.dalbeno.smarthome.data.backadio.BsHandler;
import com.dalbeno.smarthome.data.backadio.BsMusic;
import com.dalbeno.smarthome.data.backadio.BssUdp;
import com.dalbeno.smarthome.util.DialogUtils;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Registers itself as the BsHandler that BssUdp reports to, as the AiteHandler for AiteNet status
 * updates, and as the listener for the radio groups, the list clicks and the buttons routed to
 * onClick.
 */
@SuppressLint("NewApi")
public class BsActivity extends Activity implements BsHandler,
		View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,AiteHandler {

	private static String LOG_TAG = "BsActivity";

	Button btnSeachHost;
	Button upmusbtn;
	Button downmusbtn;
	ToggleButton singlebtn;
	ToggleButton playbtn;
	ToggleButton mutebtn;
	Button pausedbtn;
	Button upaubtn;
	Button downaubtn;
	Button backAlbumbtn;
	Button backMainbtn;

	SeekBar seekVol;
	SeekBar seeklowVol;
	SeekBar seekhighVol;
	SeekBar seekplay;

	/**
	 * Zero-based zone index picked in rgChannl, from 0 to 7; host commands copy it into
	 * bshost.curChannlId so they target that zone.
	 */
	int bsindex;
	/**
	 * Cancelled before single-zone and all-zone close commands when it is not null.
	 */
	Timer bsstimer;
	/**
	 * Shared BssUdp object from BssUdp.getBssUdp; its bshost stays null until a host search
	 * succeeds, which is why most commands test both for null first.
	 */
	BssUdp audp;

	// ////////main widget
	TextView tvHostName;
	TextView tvCurMusic;
	TextView tvVol;
	TextView playtimetv, musictimetv;
	RadioGroup rgSwitch;
	RadioGroup rgChannl;
	RadioGroup rgSrc;
	RadioGroup rgEQ;
	RadioGroup rgSwitchAll;

	// ----albumlist
	Button albumlistupbtn;
	Button albumlistdownbtn;
	ListView listalbum;
	ArrayAdapter<String> albumadpter;
	/**
	 * Line number of the album picked in the album list; it is passed to selectMusicList as a byte
	 * to fetch that album's tracks.
	 */
	int albumIndex;

	// ----musiclist
	Button musiclistupbtn;
	Button musiclistdownbtn;
	ListView listmusic;
	ArrayAdapter<String> musicadpter;

	/**
	 * Total track length in seconds, computed as min * 60 + sec.
	 */
	public int playAllTime;
	/**
	 * Elapsed share of the track as a percentage from 0 to 100, used as the seekplay progress.
	 */
	public int playcurposition;
	/**
	 * Set by a host search or a zone change so the next channel reply resets the source, EQ, mute
	 * and single controls from the host; that reply clears it.
	 */
	boolean isSeach;
	/**
	 * Set in onCreate and checked by initMain and initMusic before they look up widgets and wire
	 * listeners.
	 */
	boolean isFirstMain;
	/**
	 * Set in onCreate; checked only by initAlbum before it binds the album widgets.
	 */
	boolean isFirstAlbum;
	boolean isFirstMusic;
	/**
	 * Records which list request is pending: 1 for the first album page, 2 for a music list, or
	 * the id of a paging button; send() reissues the request by this value and list-end replies
	 * reset it to 0.
	 */
	int sendid;
	/**
	 * Recreated by the init methods; shown while a command is pending and cancelled by the next
	 * reply or by a thread that waits two seconds.
	 */
	private ProgressDialog mProgressDialog;

	// aite 声卡遥控
	boolean isAite;
	/**
	 * Complete Aite control state; every sendAiteMusic call sends all nine values in this order,
	 * and onAiteReturnData overwrites them from device status so the next send keeps the other
	 * settings as they are.
	 */
	private byte aiteoffon = (byte) 0x01, aitesrc = (byte) 0x02, aiteplay = (byte) 0x00,
			aitevol = (byte) 0x32, aiteeffect = (byte) 0x00, aiteselSong = (byte) 0xFF,
			aiteselDir = (byte) 0xFF, aiteloop = (byte) 0x00, aitemute = (byte) 0x01;
	
	/**
	 * Aite device that commands go to; onCreate and onResume pick the first device in soundlist,
	 * and a zone radio picks the device at that index when there is one.
	 */
	private NLDevice mSelectedAite;

	// Last all-on/all-off clear runnable posted on updateHandler.
	private Runnable clearAllRunnable;
	


	/**
	 * Created on the main thread, so replies posted by onBsReturnData are parsed and shown on the
	 * main thread.
	 */
	Handler updateHandler = new Handler() {

		// Dispatches one host reply on its first byte, parses it into audp.bshost through the
		// matching del* method and refreshes the widgets; several branches also request the next
		// piece of data.
		@Override
		public void handleMessage(Message msg) {
			// onBsReturnData stores the reply under the key "bs"; a message without it is ignored.
			Bundle b = msg.getData();
			byte[] result = b.getByteArray("bs");
			if (result != null) {
				mProgressDialog.cancel();
				Log.i(LOG_TAG, "0data" + result[0]);
				// A first byte of -91 has an empty branch, so the reply only cancels the dialog.
				if (result[0] == -91) {
				} else if (result[0] == -15) {
					// The next request is sent before this reply is parsed; the label then shows
					// the source type and track name, e.g. "Mp3-" followed by the name when src is
					// 2.
					audp.getMusicInfo(audp.bshost.ip, BsActivity.this);
					Log.i(LOG_TAG, "0歌名信息" + result[0]);
					audp.delMusicName(result);
					tvCurMusic.setText(getMusicType(audp.bshost.channlist[audp.bshost.curChannlId].src)+"-"+audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.name);
				} else if (result[0] == -14) {
					// Requests the total-time info, then parses this reply's track info.
					audp.getMusicTimeInfo(audp.bshost.ip, BsActivity.this);
					Log.i(LOG_TAG, "0歌曲信息" + result[0]);
					audp.delMusicInfo(result);

				} else if (result[0] == -8) {
					// Requests the elapsed-time info, then shows the parsed total length as
					// min:sec without zero padding, e.g. "3:5" for three minutes five seconds.
					audp.getMusicPlayTimeInfo(audp.bshost.ip, BsActivity.this);
					Log.i(LOG_TAG, "0歌曲时间信息" + result[0]);
					audp.delMusicTime(result);
					String time = audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.min
							+ ":"
							+ audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.sec;
					musictimetv.setText(time);

				} else if (result[0] == -11) {
					// Last step of the chain: parses elapsed time and refreshes the time label and
					// seek bar through PlayTime without sending another request.
					Log.i(LOG_TAG, "0歌曲播放时间信息" + result[0]);
					audp.delMusicPlayTime(result);
					PlayTime();

				} else if (result[0] == -12) {
					Log.i(LOG_TAG, "0===============目录信息" + result[0]);
					audp.delAlbumList(result);
					byte list = result[3];

					byte end = (byte) ((list >> 4) & 0xf);
					Log.i(LOG_TAG, "end" + end);
					byte line = (byte) (list & 0xf);
					Log.i(LOG_TAG, "line" + line);
					// Only once the end flag is set is the adapter rebuilt from every album name
					// collected so far; a page without it requests the music list for albumIndex
					// instead.
					if (end > 0) {

						albumadpter = new ArrayAdapter<String>(
								BsActivity.this,
								android.R.layout.simple_expandable_list_item_1,
								new ArrayList<String>(BsAlbum.albumlist
										.keySet()));
						if (listalbum != null)
							listalbum.setAdapter(albumadpter);
						// The pending request is cleared only when it was an album request, so a
						// pending music request keeps its sendid.
						if (sendid == 1 || sendid == R.id.albumlistupbtn
								|| sendid == R.id.albumlistdownbtn) {
							sendid = 0;
							mProgressDialog.cancel();
						}
					} else {
						audp.selectMusicList(audp.bshost.ip, BsActivity.this,
								(byte) albumIndex);
					}

				} else if (result[0] == -5) {
					Log.i(LOG_TAG, "0=================歌名信息" + result[0]);
					audp.delMusicNameList(result);
					byte list = result[3];
					byte end = (byte) ((list >> 4) & 0xf);
					Log.i(LOG_TAG, "end" + end);
					byte line = (byte) (list & 0xf);
					Log.i(LOG_TAG, "line" + line);
					if (end > 0) {
						audp.getChannlInfo(audp.bshost.ip, BsActivity.this);
						musicadpter = new ArrayAdapter<String>(
								BsActivity.this,
								android.R.layout.simple_expandable_list_item_1,
								new ArrayList<String>(BsMusic.musiclist
										.keySet()));
						if (listmusic != null)
							listmusic.setAdapter(musicadpter);
						mProgressDialog.cancel();
						sendid = 0;
					} else {
						audp.selectMusicList(audp.bshost.ip, BsActivity.this,
								(byte) albumIndex);
					}

				} else if (result[0] == -4) {
					// Channel reply; after a search or zone change the source and EQ radios are
					// set from the host, which also fires onCheckedChanged and sends those
					// settings back, and the mute and single toggles are unchecked.
					Log.i(LOG_TAG, "0通道信息" + result[0]);
					audp.delChannl(result);
					if (isSeach) {
						isSeach = false;
						rgSrc.check(getSrcID(audp.bshost.channlist[audp.bshost.curChannlId].src));
						rgEQ.check(getEQID(audp.bshost.channlist[audp.bshost.curChannlId].eq));
						mutebtn.setChecked(false);
						singlebtn.setChecked(false);
					}
					// Volume is applied on every channel reply, then the music-name request starts
					// the chain of replies -15, -14, -8 and -11.
					setVoice(audp.bshost.channlist[audp.bshost.curChannlId].voice);
					audp.getMusicNameInfo(audp.bshost.ip, BsActivity.this);
				} else if (result[0] == -93) {
					audp.bshost = audp.bshost;
					tvHostName.setText(audp.bshost.name);
					audp.delVersion(result);
					rgChannl.check(getChannlID(audp.bshost.curChannlId));
					rgSwitch.check(R.id.open);
				} else if (result[0] == -51) {
					audp.getChannlInfo(audp.bshost.ip, BsActivity.this);
				}

			}

		}
	};
	/**
	 * 计时器
	 */
	Handler handler = new Handler();
	/**
	 * One-second ticker for the elapsed time; it shows min:sec and the percentage, e.g. 1:30 of
	 * 3:00 gives 90 * 100 / 180 = 50.
	 */
	Runnable updateThread = new Runnable() {

		public void run() {
			String time = audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.playmin
					+ ":"
					+ audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.playsec;
			playtimetv.setText(time);
			playAllTime = audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.min
					* 60
					+ audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.sec;
			if (playAllTime != 0) {
				playcurposition = (audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.playmin
						* 60 + audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.playsec)
						* 100 / playAllTime;
			}
			seekplay.setProgress(playcurposition);

			// Stops when the elapsed minute equals the total minute and the seconds have reached
			// the total, e.g. at 3:05 of 3:05, and resets elapsed time to 0:0 without reposting.
			if (audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.playsec >= audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.sec
					&& audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.playmin == audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.min) {
				audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.playmin = 0;
				audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.playsec = 0;
			} else {
				// Reposts itself before advancing one second; seconds roll over at 60 into the
				// minute, so 1:59 becomes 2:0.
				handler.postDelayed(updateThread, 1000);
				audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.playsec++;
				if (audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.playsec >= 60) {
					audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.playsec = 0;
					audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.playmin++;
				}
			}
		}
	};

	/**
	 * Builds the main layout, then picks Aite mode or host mode and sets up whichever is used.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// permitAll removes the thread-policy checks, including network access on the main thread,
		// where the listeners below issue their commands.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Must be set before initMain, which binds the widgets only while isFirstMain is true.
		isFirstMain=true;
		isFirstAlbum=true;
		isFirstMusic=true;
		// initMain creates seekVol, tvHostName and mProgressDialog, which the branches below use.
		initMain();
		// Aite mode needs both the flag and at least one sound device; its volume scale is 0 to
		// 100, while the host scale set below is 0 to 33.
		if (HoneyTag.hasAite && AiteNet.aitenet.soundlist.size()>0) {
			isAite = true;
			seekVol.setMax(100);
			AiteNet.aitenet.setAiteHandler(this);
			mSelectedAite = AiteNet.aitenet.soundlist.get(0);
			tvHostName.setText(mSelectedAite.deviceNameStr);

		} else {
			isAite = false;
			seekVol.setMax(33);
			if (HoneyTag.hasbm) {
				// Reuses an existing BssUdp; without a known host it starts a search, shows the
				// dialog for two seconds and sets isSeach so the first channel reply syncs the
				// controls.
				if (null == audp) {
					audp = BssUdp.getBssUdp(this);
				}
				if (null == audp.bshost) {
					audp.seachHost(this);
					Log.i(LOG_TAG, "audp seachHost ");
					String msg=getString(R.string.msg_find_musichost);
					mProgressDialog.setMessage(msg);
					mProgressDialog.show();
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);// 模拟子线程执行任务
								mProgressDialog.cancel();
							} catch (InterruptedException e) {
							}
						}
					});
					t.start();

					isSeach = true;
				} else {
					// Host already known: shows its name and checks the zone radio, which fires
					// onCheckedChanged and sets bsindex.
					tvHostName.setText(audp.bshost.name);
					rgChannl.check(getChannlID(audp.bshost.curChannlId));
				}
			}
		} 

	}

	/**
	 * Registers again as the Aite handler, which onPause removed, and returns to the first sound
	 * device; isAite is recomputed because the device list may have changed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (HoneyTag.hasAite && AiteNet.aitenet.soundlist.size()>0) {
			isAite = true;
			AiteNet.aitenet.setAiteHandler(this);
			mSelectedAite = AiteNet.aitenet.soundlist.get(0);
			tvHostName.setText(mSelectedAite.deviceNameStr);
		} else {
			isAite = false;
		}
	}

	/**
	 * Detaches the Aite handler while the screen is not in the foreground, so status updates stop
	 * calling onAiteReturnData.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (HoneyTag.hasAite && AiteNet.aitenet.soundlist.size() > 0) {
			AiteNet.aitenet.setAiteHandler(null);
		}
	}

	// /////////艾泰控制声卡
		private void sendAiteMusic() {
			// Runs on a new thread so the network send stays off the UI thread. Only sound devices
			// (type 8) receive anything, and send failures are ignored.
			new Thread(new Runnable() {

				@Override
				public void run() {

					if (mSelectedAite.deviceType == 8) {
						// A new connection is built for each send, and every call sends all nine
						// aite* values, so one changed control also resends the current value of
						// each of the others.
						NLConnection connection = new NLConnection();
						try {
							connection.sendSoundControl(mSelectedAite.deviceId, aiteoffon,
									aitesrc,aiteplay,aitevol,aiteeffect,aiteselSong,aiteselDir,aiteloop,aitemute);
						} catch (Exception e) {
						}
					}
				}
			}).start();
		}


	/**
	 * setContentView runs on every call, but widget lookup, listener wiring and dialog creation
	 * happen only while isFirstMain is set.
	 */
	public void initMain() {
		setContentView(R.layout.bsmain);
		if(isFirstMain){
		btnSeachHost = (Button) findViewById(R.id.btnSeachHost);
	
		playbtn = (ToggleButton) findViewById(R.id.playbtn);
		// Checked means play and unchecked means pause; in Aite mode play is sent as aiteplay 0
		// and pause as 1, with the power byte forced to 1.
		playbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if (arg1) {
					if (isAite) {
						aiteoffon=(byte)1;
						aiteplay=(byte)0;
						
						sendAiteMusic();
					} else {
						if (audp != null && audp.bshost != null) {
							// curChannlId is copied from bsindex before each command so it goes to
							// the zone picked in rgChannl.
							audp.bshost.curChannlId = (byte) bsindex;
							audp.playMusic(audp.bshost.ip, BsActivity.this);
						}
					}
				} else {
					if (isAite) {
						aiteoffon=(byte)1;
						aiteplay=(byte)1;
						sendAiteMusic();

					} else {
						if (audp != null && audp.bshost != null) {
							audp.bshost.curChannlId = (byte) bsindex;
							audp.puasedMusic(audp.bshost.ip,
									BsActivity.this);
						}
					}

				}
				// The dialog is shown with an empty message in every branch and a separate thread
				// cancels it after two seconds if no reply does.
				String msg="";
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(2000);// 模拟子线程执行任务
							mProgressDialog.cancel();
						} catch (InterruptedException e) {
						}
					}
				});
				t.start();

			}
		});
		mutebtn = (ToggleButton) findViewById(R.id.mutebtn);
		// Checked sends mute; in Aite mode checked sets aitemute to 0 and unchecked sets it to 1.
		mutebtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					if (isAite) {
						aiteoffon=(byte)1;
						aitemute=(byte)0;
						sendAiteMusic();
					} else {
						if (audp != null && audp.bshost != null) {
							audp.bshost.curChannlId = (byte) bsindex;
							audp.muteMusic(audp.bshost.ip, BsActivity.this);
						}
					}
				} else {
					if (isAite) {
						aiteoffon=(byte)1;
						aitemute=(byte)1;
						sendAiteMusic();	
					} else {
						if (audp != null && audp.bshost != null) {
							audp.bshost.curChannlId = (byte) bsindex;
							audp.notmuteMusic(audp.bshost.ip,
									BsActivity.this);
						}
					}

				}
				String msg="";
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(2000);// 模拟子线程执行任务
							mProgressDialog.cancel();
						} catch (InterruptedException e) {
						}
					}
				});
				t.start();

			}
		});
		singlebtn = (ToggleButton) findViewById(R.id.singlebtn);
		// Checked turns single-track repeat on; in Aite mode checked sets aiteloop to 1 and
		// unchecked to 0.
		singlebtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					if (isAite) {
						aiteoffon=(byte)1;
						aiteloop=(byte)1;
						sendAiteMusic();
					} else {
						if (audp != null && audp.bshost != null) {
							audp.bshost.curChannlId = (byte) bsindex;
							audp.setMusicSingle(audp.bshost.ip,
									BsActivity.this);
						}
					}
				} else {
					if (isAite) {
						aiteoffon=(byte)1;
						aiteloop=(byte)0;
						sendAiteMusic();
					} else {
						if (audp != null && audp.bshost != null) {
							audp.bshost.curChannlId = (byte) bsindex;
							audp.cancleMusicSingle(audp.bshost.ip,
									BsActivity.this);
						}
					}

				}
				String msg="";
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(2000);// 模拟子线程执行任务
							mProgressDialog.cancel();
						} catch (InterruptedException e) {
						}
					}
				});
				t.start();

			}
		});

		upmusbtn = (Button) findViewById(R.id.upmusbtn);
		downmusbtn = (Button) findViewById(R.id.downmusbtn);

		upaubtn = (Button) findViewById(R.id.upaubtn);
		downaubtn = (Button) findViewById(R.id.downaubtn);


		tvHostName = (TextView) findViewById(R.id.tvHostName);
		tvCurMusic = (TextView) findViewById(R.id.tvCurMusic);
		tvVol = (TextView) findViewById(R.id.tvVol);
		playtimetv = (TextView) findViewById(R.id.playtimetv);
		musictimetv = (TextView) findViewById(R.id.musictimetv);

		rgSwitch = (RadioGroup) findViewById(R.id.rgSwitch);
		rgSwitch.setOnCheckedChangeListener(this);

		rgChannl = (RadioGroup) findViewById(R.id.rgChannl);
		rgChannl.setOnCheckedChangeListener(this);

		rgSrc = (RadioGroup) findViewById(R.id.rgSrc);
		rgSrc.setOnCheckedChangeListener(this);

		rgEQ = (RadioGroup) findViewById(R.id.rgEQ);
		rgEQ.setOnCheckedChangeListener(this);

		rgSwitchAll = (RadioGroup) findViewById(R.id.rgSwitchAll);
		rgSwitchAll.setOnCheckedChangeListener(this);

		seekplay = (SeekBar) findViewById(R.id.seekplay);
		seekVol = (SeekBar) findViewById(R.id.seekVol);
		// onProgressChanged ignores fromUser, so setProgress calls made by setVoice also resend
		// the volume.
		seekVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (isAite) {
					// Aite volume is the raw progress of 0 to 100 cast to a byte.
					aitevol=(byte) seekVol.getProgress();
					sendAiteMusic();
				} else {
					if (audp != null && audp.bshost != null) {
						audp.bshost.curChannlId = (byte) bsindex;
						audp.setVolume(audp.bshost.ip, BsActivity.this,
								(byte) seekVol.getProgress());
						audp.bshost.channlist[audp.bshost.curChannlId].voice = seekVol
								.getProgress();
						tvVol.setText(""
								+ audp.bshost.channlist[audp.bshost.curChannlId].voice);
					}
				}

			}

		});
		mProgressDialog = DialogUtils.createProgressDialog(this, 0,
				R.string.msg_find_send, true);
		// With a known host, asks for channel info so the reply chain fills the screen.
		if (audp != null && audp.bshost != null) {
			audp.getChannlInfo(audp.bshost.ip, this);
		}
		}
	}

	/**
	 * Shows the album screen; back is false on first entry, which starts the album listing with
	 * sendid 1, while true reuses whatever BsAlbum.albumlist already holds.
	 */
	public void initAlbum(boolean back) {
		setContentView(R.layout.bsalbum);
		if(isFirstMusic){
		listalbum = (ListView) findViewById(R.id.listalbum);
		backMainbtn = (Button) findViewById(R.id.backMainbtn);

		albumlistupbtn = (Button) findViewById(R.id.albumlistupbtn);
		albumlistdownbtn = (Button) findViewById(R.id.albumlistdownbtn);
		if (!back) {
			audp.startSelectMusic(audp.bshost.ip, this);
			sendid = 1;
			mProgressDialog = DialogUtils.createProgressDialog(this, 0,
					R.string.msg_find_send, true);
			mProgressDialog.show();
		}
		// The adapter copies the current key set, so albums that arrive later appear only when the
		// -12 end reply builds a new adapter.
		albumadpter = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1,
				new ArrayList<String>(BsAlbum.albumlist.keySet()));
		listalbum.setAdapter(albumadpter);
		listalbum.setOnItemClickListener(this);
		}
	}

	/**
	 * Shows the music screen for albumIndex; onItemClick clears BsMusic.musiclist first, so the
	 * list starts empty and fills from the -5 replies, and sendid 2 marks the music request as
	 * pending.
	 */
	public void initMusic() {
		setContentView(R.layout.bsmusic);
		if(isFirstMain){
		backAlbumbtn = (Button) findViewById(R.id.backAlbumbtn);

		listmusic = (ListView) findViewById(R.id.listmusic);

		musiclistupbtn = (Button) findViewById(R.id.musiclistupbtn);
		musiclistdownbtn = (Button) findViewById(R.id.musiclistdownbtn);

		musicadpter = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1,
				new ArrayList<String>(BsMusic.musiclist.keySet()));

		listmusic.setAdapter(musicadpter);
		listmusic.setOnItemClickListener(this);
		audp.selectMusicList(audp.bshost.ip, this, (byte) albumIndex);
		sendid = 2;
		}
		// A fresh dialog is created and shown on every call, outside the isFirstMain check.
		mProgressDialog = DialogUtils.createProgressDialog(this, 0,
				R.string.msg_find_send, true);
		mProgressDialog.show();
	}

	/**
	 * Moves each host reply into a Message with the bytes under "bs", so parsing and widget
	 * updates run on updateHandler's thread; null replies are dropped.
	 */
	@Override
	public void onBsReturnData(byte[] result) {
		if (result != null) {
			Log.i(LOG_TAG, "0data" + result[0]);
			mProgressDialog.cancel();
			Message msg = updateHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putByteArray("bs", result);
			msg.setData(b);
			updateHandler.sendMessage(msg);
		}
	}

	/**
	 * Maps zone index 0 to 7 onto radio ids rbch1 to rbch8, e.g. 3 gives rbch4; any other value
	 * falls back to rbch1.
	 */
	public int getChannlID(int ind) {
		int i = R.id.rbch1;
		switch (ind) {
		case 0:
			i = R.id.rbch1;
			break;
		case 1:
			i = R.id.rbch2;
			break;
		case 2:
			i = R.id.rbch3;
			break;
		case 3:
			i = R.id.rbch4;
			break;
		case 4:
			i = R.id.rbch5;
			break;
		case 5:
			i = R.id.rbch6;
			break;
		case 6:
			i = R.id.rbch7;
			break;
		case 7:
			i = R.id.rbch8;
			break;

		}
		return i;
	}

	/**
	 * Maps source index 0 to 3 onto dvd, fm, mp3 and aux, the same order as getMusicType and the
	 * src values the rgSrc handler stores; other values give mp3.
	 */
	public int getSrcID(int ind) {
		int i = R.id.src_mp3;
		switch (ind) {
		case 0:
			i = R.id.src_dvd;
			break;
		case 1:
			i = R.id.src_fm;
			break;
		case 2:
			i = R.id.src_mp3;
			break;
		case 3:
			i = R.id.src_aux;
			break;

		}
		return i;
	}

	/**
	 * Maps EQ index 0 to 5 onto normal, pop, soft, classical, jazz and rock; other values give
	 * normal.
	 */
	public int getEQID(int ind) {
		int i = R.id.normal;
		switch (ind) {
		case 0:
			i = R.id.normal;
			break;
		case 1:
			i = R.id.pop;
			break;
		case 2:
			i = R.id.soft;
			break;
		case 3:
			i = R.id.classical;
			break;
		case 4:
			i = R.id.jazz;
			break;
		case 5:
			i = R.id.rock;
			break;

		}
		return i;
	}

	/**
	 * Label prefix for a source index; any value outside 0 to 3 gives an empty string.
	 */
	public String getMusicType(int t){
		String s;
		switch (t) {
		case 0:
			 s="Dvd";
			break;
		case 1:
			 s="Fm";
			break;
		case 2:
			 s="Mp3";
			break;
		case 3:
			 s="Aux";
			break;
			default:
				s="";
		}
		return s;
	}
	/**
	 * Same arithmetic as updateThread but runs once without rescheduling; the seek bar is left as
	 * it is when the total length is 0, which avoids dividing by zero.
	 */
	public void PlayTime() {
		String time = audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.playmin
				+ ":"
				+ audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.playsec;
		playtimetv.setText(time);
		playAllTime = audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.min
				* 60
				+ audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.sec;
		if (playAllTime != 0) {
			playcurposition = (audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.playmin
					* 60 + audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.playsec)
					* 100 / playAllTime;
			seekplay.setProgress(playcurposition);
		}
	}

	/**
	 * Removes any pending tick of updateThread, stopping the elapsed-time counter.
	 */
	public void pauseTime() {
		handler.removeCallbacks(updateThread);
	}
	/**
	 * Stores the zone volume and always updates the label, but moves the seek bar only while it
	 * reads 0, so later replies do not override a value the user has set.
	 */
	public void setVoice(int vol){
		audp.bshost.channlist[audp.bshost.curChannlId].voice = vol;
		tvVol.setText(""
				+ audp.bshost.channlist[audp.bshost.curChannlId].voice);
		if(seekVol.getProgress()==0){
			seekVol.setProgress(vol);
		}
	}

	/**
	 * Dispatches on the radio group first, then on the checked button; clearCheck calls arrive
	 * with -1, which no case matches.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int gid = group.getId();
		switch (gid) {
		case R.id.rgChannl:
			switch (checkedId) {
			case R.id.rbch1:
				// In Aite mode a zone button selects the sound device at the same index only if
				// the list is that long; otherwise the previous device is kept and still receives
				// power-on and play.
				if (isAite) {
					if(AiteNet.aitenet.soundlist.size()>0){
						mSelectedAite = AiteNet.aitenet.soundlist.get(0);
					}
					tvHostName.setText(mSelectedAite.deviceNameStr);
					aiteoffon=(byte)1;
					aiteplay=(byte)0;
					sendAiteMusic();
				}else{
					// Host mode: clearing rgSwitch lets the next open or close press fire again,
					// and isSeach makes the next channel reply resync this zone's controls.
					bsindex = 0;
					rgSwitch.clearCheck();
					isSeach = true;}
				break;
			case R.id.rbch2:
				if (isAite) {
					if(AiteNet.aitenet.soundlist.size()>1){
						mSelectedAite = AiteNet.aitenet.soundlist.get(1);
					}
					tvHostName.setText(mSelectedAite.deviceNameStr);
					aiteoffon=(byte)1;
					aiteplay=(byte)0;
					sendAiteMusic();
				}else{
					bsindex = 1;
					rgSwitch.clearCheck();
					isSeach = true;}
				break;
			case R.id.rbch3:
				if (isAite) {
					if(AiteNet.aitenet.soundlist.size()>2){
						mSelectedAite = AiteNet.aitenet.soundlist.get(2);
					}
					
					tvHostName.setText(mSelectedAite.deviceNameStr);
					aiteoffon=(byte)1;
					aiteplay=(byte)0;
					sendAiteMusic();
				}else{
					bsindex = 2;
					rgSwitch.clearCheck();
					isSeach = true;
					}
				
				break;
			case R.id.rbch4:
				if (isAite) {
					if(AiteNet.aitenet.soundlist.size()>3){
						mSelectedAite = AiteNet.aitenet.soundlist.get(3);
					}
					tvHostName.setText(mSelectedAite.deviceNameStr);
					aiteoffon=(byte)1;
					aiteplay=(byte)0;
					sendAiteMusic();
				}else{
					bsindex = 3;
					rgSwitch.clearCheck();
					isSeach = true;}
				break;
			case R.id.rbch5:
				if (isAite) {
					if(AiteNet.aitenet.soundlist.size()>4){
						mSelectedAite = AiteNet.aitenet.soundlist.get(4);
					}
					tvHostName.setText(mSelectedAite.deviceNameStr);
					aiteoffon=(byte)1;
					aiteplay=(byte)0;
					sendAiteMusic();
				}else{
					bsindex = 4;
					rgSwitch.clearCheck();
					isSeach = true;}
				break;
			case R.id.rbch6:
				if (isAite) {
					if(AiteNet.aitenet.soundlist.size()>5){
						mSelectedAite = AiteNet.aitenet.soundlist.get(5);
					}
					tvHostName.setText(mSelectedAite.deviceNameStr);
					aiteoffon=(byte)1;
					aiteplay=(byte)0;
					sendAiteMusic();
				}else{
					bsindex = 5;
					rgSwitch.clearCheck();
					isSeach = true;}
				break;
			case R.id.rbch7:
				if (isAite) {
					if(AiteNet.aitenet.soundlist.size()>6){
						mSelectedAite = AiteNet.aitenet.soundlist.get(6);
					}
					tvHostName.setText(mSelectedAite.deviceNameStr);
					aiteoffon=(byte)1;
					aiteplay=(byte)0;
					sendAiteMusic();
				}else{
					bsindex = 6;
					rgSwitch.clearCheck();
					isSeach = true;}
				break;
			case R.id.rbch8:
				if (isAite) {
					if(AiteNet.aitenet.soundlist.size()>7){
						mSelectedAite = AiteNet.aitenet.soundlist.get(7);
					}
					tvHostName.setText(mSelectedAite.deviceNameStr);
					aiteoffon=(byte)1;
					aiteplay=(byte)0;
					sendAiteMusic();
				}else{
					bsindex = 7;
					rgSwitch.clearCheck();
					isSeach = true;}
				break;
			}

			break;
		case R.id.rgSwitch:
			switch (checkedId) {
			case R.id.open:
				if (isAite) {
					aiteoffon=(byte)1;
					aiteplay=(byte)0;
					sendAiteMusic();
				} else {
					if (audp != null && audp.bshost != null) {
						audp.bshost.curChannlId = (byte) bsindex;
						audp.openHost(audp.bshost.ip, this);
					}
					// The message numbers zones from 1, e.g. bsindex 2 shows 3.
					String msg = "分区" + (bsindex + 1) + "打开中";
					mProgressDialog.setMessage(msg);
					mProgressDialog.show();
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);// 模拟子线程执行任务
								mProgressDialog.cancel();
							} catch (InterruptedException e) {
							}
						}
					});
					t.start();
				}
				break;
			case R.id.close:
				if (isAite) {
					// Aite close only sets the power byte to 0; the other values are sent
					// unchanged.
					aiteoffon=(byte)0;
					sendAiteMusic();
				}else{
				if (audp != null && audp.bshost != null) {
					if (bsstimer != null) {
						bsstimer.cancel();
					}
					audp.bshost.curChannlId = (byte) bsindex;
					audp.closeHost(audp.bshost.ip, this);
					String msg = "分区" + (bsindex + 1) + "关闭中";
					mProgressDialog.setMessage(msg);
					mProgressDialog.show();
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);// 模拟子线程执行任务
								mProgressDialog.cancel();
							} catch (InterruptedException e) {
							}
						}
					});
					t.start();
				}}
				break;
			}
			break;
		case R.id.rgSrc:
			switch (checkedId) {
			case R.id.src_dvd:
				if (isAite) {
					aitesrc =(byte)0;
					sendAiteMusic();
				}else{
				if (audp != null && audp.bshost != null) {
					// The local src is stored only when channlist has an entry for curChannlId;
					// the byte sent to setMusicSrc is a separate value for each source, not the
					// stored index.
					if (null != audp.bshost.channlist
							&& audp.bshost.channlist.length > audp.bshost.curChannlId)
						audp.bshost.channlist[audp.bshost.curChannlId].src = 0;
					audp.setMusicSrc(audp.bshost.ip, this, (byte) 0x6);
					String msg = "";
					mProgressDialog.setMessage(msg);
					mProgressDialog.show();
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);// 模拟子线程执行任务
								mProgressDialog.cancel();
							} catch (InterruptedException e) {
							}
						}
					});
					t.start();
				}}
				break;
			case R.id.src_fm:
				if (isAite) {
					aitesrc =(byte)1;
					sendAiteMusic();
				}else{
				if (audp != null && audp.bshost != null) {
					if (null != audp.bshost.channlist
							&& audp.bshost.channlist.length > audp.bshost.curChannlId)
						audp.bshost.channlist[audp.bshost.curChannlId].src = 1;
					audp.setMusicSrc(audp.bshost.ip, this, (byte) 0xa);
					String msg = "";
					mProgressDialog.setMessage(msg);
					mProgressDialog.show();
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);// 模拟子线程执行任务
								mProgressDialog.cancel();
							} catch (InterruptedException e) {
							}
						}
					});
					t.start();
				}}
				break;
			case R.id.src_mp3:
				if (isAite) {
					aitesrc =(byte)2;
					sendAiteMusic();
				}else{
				if (audp != null && audp.bshost != null) {
					if (null != audp.bshost.channlist
							&& audp.bshost.channlist.length > audp.bshost.curChannlId)
						audp.bshost.channlist[audp.bshost.curChannlId].src = 2;
					audp.setMusicSrc(audp.bshost.ip, this, (byte) 0xb);
					String msg = "";
					mProgressDialog.setMessage(msg);
					mProgressDialog.show();
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);// 模拟子线程执行任务
								mProgressDialog.cancel();
							} catch (InterruptedException e) {
							}
						}
					});
					t.start();
				}}
				break;
			case R.id.src_aux:
				if (isAite) {
					aitesrc =(byte)3;
					sendAiteMusic();
				}else{
				if (audp != null && audp.bshost != null) {
					if (null != audp.bshost.channlist
							&& audp.bshost.channlist.length > audp.bshost.curChannlId)
						audp.bshost.channlist[audp.bshost.curChannlId].src = 3;
					audp.setMusicSrc(audp.bshost.ip, this, (byte) 0xc);
					String msg = "";
					mProgressDialog.setMessage(msg);
					mProgressDialog.show();
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);// 模拟子线程执行任务
								mProgressDialog.cancel();
							} catch (InterruptedException e) {
							}
						}
					});
					t.start();
				}}
				break;
			}
			break;
		case R.id.rgEQ:
			switch (checkedId) {
			case R.id.normal:
				if (isAite) {
					aiteeffect =(byte)0;
					sendAiteMusic();
				}else{
				if (audp != null && audp.bshost != null) {
					// EQ commands send the same 0 to 5 index that getEQID maps back, without
					// changing curChannlId.
					audp.setMusicEQ(audp.bshost.ip, this, (byte) 0);
					String msg = "";
					mProgressDialog.setMessage(msg);
					mProgressDialog.show();
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);// 模拟子线程执行任务
								mProgressDialog.cancel();
							} catch (InterruptedException e) {
							}
						}
					});
					t.start();
				}}
				break;
			case R.id.pop:
				if (isAite) {
					aiteeffect =(byte)1;
					sendAiteMusic();
				}else{
				if (audp != null && audp.bshost != null) {
					audp.setMusicEQ(audp.bshost.ip, this, (byte) 1);
					String msg = "";
					mProgressDialog.setMessage(msg);
					mProgressDialog.show();
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);// 模拟子线程执行任务
								mProgressDialog.cancel();
							} catch (InterruptedException e) {
							}
						}
					});
					t.start();
				}}
				break;
			case R.id.soft:
				if (isAite) {
					aiteeffect =(byte)2;
					sendAiteMusic();
				}else{
				if (audp != null && audp.bshost != null) {
					audp.setMusicEQ(audp.bshost.ip, this, (byte) 2);
					String msg = "";
					mProgressDialog.setMessage(msg);
					mProgressDialog.show();
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);// 模拟子线程执行任务
								mProgressDialog.cancel();
							} catch (InterruptedException e) {
							}
						}
					});
					t.start();
				}}
				break;
			case R.id.classical:
				if (isAite) {
					aiteeffect =(byte)3;
					sendAiteMusic();
				}else{
				if (audp != null && audp.bshost != null) {
					audp.setMusicEQ(audp.bshost.ip, this, (byte) 3);
					String msg = "";
					mProgressDialog.setMessage(msg);
					mProgressDialog.show();
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);// 模拟子线程执行任务
								mProgressDialog.cancel();
							} catch (InterruptedException e) {
							}
						}
					});
					t.start();
				}}
				break;
			case R.id.jazz:
				if (isAite) {
					aiteeffect =(byte)4;
					sendAiteMusic();
				}else{
				if (audp != null && audp.bshost != null) {
					audp.setMusicEQ(audp.bshost.ip, this, (byte) 4);
					String msg = "";
					mProgressDialog.setMessage(msg);
					mProgressDialog.show();
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);// 模拟子线程执行任务
								mProgressDialog.cancel();
							} catch (InterruptedException e) {
							}
						}
					});
					t.start();
				}}
				break;
			case R.id.rock:
				if (isAite) {
					aiteeffect =(byte)5;
					sendAiteMusic();
				}else{
				if (audp != null && audp.bshost != null) {
					audp.setMusicEQ(audp.bshost.ip, this, (byte) 5);
					String msg = "";
					mProgressDialog.setMessage(msg);
					mProgressDialog.show();
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);// 模拟子线程执行任务
								mProgressDialog.cancel();
							} catch (InterruptedException e) {
							}
						}
					});
					t.start();
				}}
				break;
			}
			break;
		case R.id.rgSwitchAll:
			switch (checkedId) {
			// The Aite branch is empty, so all-zone switching works only in host mode.
			case R.id.openall:
				if (isAite) {
				}else{
				if (audp != null && audp.bshost != null) {
					audp.setAllOpen(audp.bshost.ip, this);
				}
				String msg = "打开中";
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(2000);// 模拟子线程执行任务
							mProgressDialog.cancel();
						} catch (InterruptedException e) {
						}
					}
				});
				t.start();
				// Any earlier clear loop is removed first so only one is pending; the new one
				// clears the group at once so the same button can be pressed again, then reposts
				// itself every ten seconds until onDestroy removes it.
				if (clearAllRunnable != null)
					updateHandler.removeCallbacks(clearAllRunnable);
				updateHandler.post(clearAllRunnable = new Runnable() {

					@Override
					public void run() {
						rgSwitchAll.clearCheck();
						updateHandler.postDelayed(this, 10000);
					}
				});}
				break;
			case R.id.closeall:
				if (isAite) {
				}else{
				if (audp != null && audp.bshost != null) {
					if (bsstimer != null) {
						bsstimer.cancel();
					}
					audp.setAllClose(audp.bshost.ip, this);
					String msg = "关闭中";
					mProgressDialog.setMessage(msg);
					mProgressDialog.show();
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);// 模拟子线程执行任务
								mProgressDialog.cancel();
							} catch (InterruptedException e) {
							}
						}
					});
					t.start();
					if (clearAllRunnable != null)
						updateHandler.removeCallbacks(clearAllRunnable);
					updateHandler.post(clearAllRunnable = new Runnable() {

						@Override
						public void run() {
							rgSwitchAll.clearCheck();
							updateHandler.postDelayed(this, 10000);
						}
					});
				}}
				break;
			}
			break;
		}

	}

	/**
	 * Album clicks open the music screen for the chosen album; music clicks ask the host to play
	 * the chosen track; both do nothing in Aite mode.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		int vid = adapterView.getId();
		switch (vid) {
		case R.id.listalbum: {
			if (isAite) {
			}else{
			boolean found = true;
			if (null != albumadpter) {
				String name = (String) albumadpter.getItem(position);
				if (null != BsAlbum.albumlist) {
					try {
						
							// A name missing from the map throws NullPointerException, which is
							// caught; the music list is then not opened. The music list is cleared so
							// initMusic fills it only from the new album's replies.
							albumIndex = BsAlbum.albumlist.get(name).line;
							BsMusic.musiclist.clear();
						
					} catch (NullPointerException e) {
						found = false;
					}
				}
			}
			if (found)
				initMusic();}
		}
			break;
		case R.id.listmusic: {
			if (isAite) {
			}else{
			if (null != musicadpter) {
				String name = (String) musicadpter.getItem(position);
				// The track's line number from BsMusic.musiclist is sent as the index; names
				// missing from the map are skipped.
				if (null != BsMusic.musiclist && null != BsMusic.musiclist.get(name)) {
					int bid = BsMusic.musiclist.get(name).line;
					if (audp != null && audp.bshost != null) {
						audp.selectMusic(audp.bshost.ip, this, (byte) bid);
					}
				}
			}
		}
		}
			break;
		}

	}

	/**
	 * Reissues the request recorded in sendid, using the album and music list commands; any other
	 * value, including 0, asks for channel info and assumes audp and bshost exist.
	 */
	public void send() {
		switch (sendid) {
		case 1:
			if (audp != null && audp.bshost != null) {
				audp.startSelectMusic(audp.bshost.ip, this);
			}
			break;
		case 2:
			if (audp != null && audp.bshost != null) {
				audp.selectMusicList(audp.bshost.ip, this, (byte) albumIndex);
			}
			break;
		case R.id.albumlistupbtn:
			if (audp != null && audp.bshost != null) {
				audp.startSelectMusicUP(audp.bshost.ip, this);
			}
			break;
		case R.id.albumlistdownbtn:
			if (audp != null && audp.bshost != null) {
				audp.startSelectMusicDown(audp.bshost.ip, this);
			}
			break;
		case R.id.musiclistupbtn:

			if (audp != null && audp.bshost != null) {
				audp.musicNameListUP(audp.bshost.ip, this);
			}
			break;
		case R.id.musiclistdownbtn:
			if (audp != null && audp.bshost != null) {
				audp.musicNameListDown(audp.bshost.ip, this);
			}
			break;
		default:
			audp.getChannlInfo(audp.bshost.ip, this);
			break;
		}
	}

	/**
	 * Handles the plain button clicks; in host mode each sends one BssUdp command, shows a toast
	 * and a dialog cancelled after two seconds.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.upaubtn:
			if (isAite) {
				// Aite album stepping uses aiteselDir 0 for previous and 1 for next; track
				// stepping uses aiteselSong 1 for previous and 0 for next.
				aiteselDir =(byte)0;
				sendAiteMusic();
			}else{
			if (audp != null && audp.bshost != null) {
				audp.bshost.curChannlId = (byte) bsindex;
				audp.albumMusicPlayUP(audp.bshost.ip, this);
				Toast.makeText(this, "上一个专辑", Toast.LENGTH_SHORT).show();
				String msg = "发送中";
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(2000);// 模拟子线程执行任务
							mProgressDialog.cancel();
						} catch (InterruptedException e) {
						}
					}
				});
				t.start();

			}}
			break;
		case R.id.upmusbtn:
			if (isAite) {
				aiteselSong =(byte)1;
				sendAiteMusic();
			}else{
			if (audp != null && audp.bshost != null) {
				audp.bshost.curChannlId = (byte) bsindex;
				// Track stepping passes the zone's current src so the host steps within that
				// source.
				audp.upMusic(audp.bshost.ip, this,
						(byte) audp.bshost.channlist[audp.bshost.curChannlId].src);
				Toast.makeText(this, "上一曲", Toast.LENGTH_SHORT).show();
				String msg = "发送中";
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(2000);// 模拟子线程执行任务
							mProgressDialog.cancel();
						} catch (InterruptedException e) {
						}
					}
				});
				t.start();
			}}
			break;
		case R.id.playbtn:
			if (isAite) {
				aiteplay =(byte)0;
				sendAiteMusic();
			}else{
			if (audp != null && audp.bshost != null) {
				audp.playMusic(audp.bshost.ip, this);
				String msg = "发送中";
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(2000);// 模拟子线程执行任务
							mProgressDialog.cancel();
						} catch (InterruptedException e) {
						}
					}
				});
				t.start();
			}}
			break;
		case R.id.downmusbtn:
			if (isAite) {
				aiteselSong =(byte)0;
				sendAiteMusic();
			}else{
			if (audp != null && audp.bshost != null) {
				audp.bshost.curChannlId = (byte) bsindex;
				audp.downMusic(audp.bshost.ip, this,
						(byte) audp.bshost.channlist[audp.bshost.curChannlId].src);
				Toast.makeText(this, "下一曲", Toast.LENGTH_SHORT).show();
				String msg = "发送中";
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(2000);// 模拟子线程执行任务
							mProgressDialog.cancel();
						} catch (InterruptedException e) {
						}
					}
				});
				t.start();
			}}
			break;
		case R.id.downaubtn:
			if (isAite) {
				aiteselDir =(byte)1;
				sendAiteMusic();
			}else{
			if (audp != null && audp.bshost != null) {
				audp.bshost.curChannlId = (byte) bsindex;
				audp.albumMusicPlayDown(audp.bshost.ip, this);
				Toast.makeText(this, "下一个专辑", Toast.LENGTH_SHORT).show();
				String msg = "发送中";
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(2000);// 模拟子线程执行任务
							mProgressDialog.cancel();
						} catch (InterruptedException e) {
						}
					}
				});
				t.start();
			}}
			break;
		// Searches only when no host is known; otherwise shows the stored name, or a fallback text
		// when it is null or empty, and checks the zone radio, which fires onCheckedChanged.
		case R.id.btnSeachHost:
			if (isAite) {
			}else{
			if (null == audp) {
				audp = BssUdp.getBssUdp(this);
			}
			if (null == audp.bshost) {
				audp.seachHost(this);
			} else {
				if (audp.bshost.name != null
						&& !audp.bshost.name.equals(""))
					tvHostName.setText(audp.bshost.name);
				else {
					tvHostName.setText("没有搜索到主机");
				}
				rgChannl.check(getChannlID(audp.bshost.curChannlId));
			}
			Log.i(LOG_TAG, "audp seachHost ");
			String msg=getString(R.string.msg_find_musichost);
			mProgressDialog.setMessage(msg);
			mProgressDialog.show();
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(2000);// 模拟子线程执行任务
						mProgressDialog.cancel();
					} catch (InterruptedException e) {
					}
				}
			});
			t.start();

			isSeach = true;}
			break;

		// The back buttons switch layouts; initAlbum(true) returns to the album list without
		// asking the host for it again.
		case R.id.backMainbtn:
			initMain();
			break;
		case R.id.backAlbumbtn:
			initAlbum(true);
			break;
		case R.id.musiclistupbtn:
			if (isAite) {
			}else{
			if (audp != null && audp.bshost != null) {
				// The map is cleared before the paging request so the next -5 replies rebuild the
				// list from the new page only; sendid records the button for send().
				BsMusic.musiclist.clear();
				audp.musicNameListUP(audp.bshost.ip, this);
				mProgressDialog.show();
				sendid = R.id.musiclistupbtn;
				Toast.makeText(this, "上一个列表", Toast.LENGTH_SHORT).show();
				String msg = "发送中";
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(2000);// 模拟子线程执行任务
							mProgressDialog.cancel();
						} catch (InterruptedException e) {
						}
					}
				});
				t.start();
			}}
			break;
		case R.id.musiclistdownbtn:
			if (isAite) {
			}else{
			if (audp != null && audp.bshost != null) {
				BsMusic.musiclist.clear();
				audp.musicNameListDown(audp.bshost.ip, this);
				mProgressDialog.show();
				sendid = R.id.musiclistdownbtn;
				Toast.makeText(this, "下一个列表", Toast.LENGTH_SHORT).show();
				String msg = "发送中";
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(2000);// 模拟子线程执行任务
							mProgressDialog.cancel();
						} catch (InterruptedException e) {
						}
					}
				});
				t.start();
			}}
			break;
		case R.id.albumlistupbtn:
			if (isAite) {
			}else{
			if (audp != null && audp.bshost != null) {
				// Clearing the album map and setting sendid lets the -12 end reply rebuild the
				// list from the new page and then reset sendid.
				BsAlbum.albumlist.clear();
				audp.bshost.curChannlId = (byte) bsindex;
				audp.startSelectMusicUP(audp.bshost.ip, this);
				mProgressDialog.show();
				sendid = R.id.albumlistupbtn;
				Toast.makeText(this, "上一个专辑", Toast.LENGTH_SHORT).show();
				String msg = "发送中";
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(2000);// 模拟子线程执行任务
							mProgressDialog.cancel();
						} catch (InterruptedException e) {
						}
					}
				});
				t.start();
			}}
			break;
		case R.id.albumlistdownbtn:
			if (isAite) {
			}else{
			if (audp != null && audp.bshost != null) {
				BsAlbum.albumlist.clear();
				audp.bshost.curChannlId = (byte) bsindex;
				audp.startSelectMusicDown(audp.bshost.ip, this);
				mProgressDialog.show();
				sendid = R.id.albumlistdownbtn;
				Toast.makeText(this, "下一个专辑", Toast.LENGTH_SHORT).show();
				String msg = "发送中";
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(2000);// 模拟子线程执行任务
							mProgressDialog.cancel();
						} catch (InterruptedException e) {
						}
					}
				});
				t.start();
			}}
			break;

		}

	}

	/**
	 * Removes the repeating clear loop so it stops reposting once the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (clearAllRunnable != null)
			updateHandler.removeCallbacks(clearAllRunnable);
		super.onDestroy();
	}

	/**
	 * Reads the device list under "DEVICE_UPDATE", uses only its first entry, and closes any open
	 * dialog.
	 */
	@Override
	public void onAiteReturnData(Intent intent) {
		ArrayList<NLDevice> list = (ArrayList<NLDevice>) (intent
				.getSerializableExtra("DEVICE_UPDATE"));
		NLDevice device = list.get(0);

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Device ids are compared as two-byte integers; updates for other devices change nothing.
		if (NLConvert.byte2ToInt(device.deviceId) == NLConvert.byte2ToInt(mSelectedAite.deviceId)) {

			// A first status byte of 0 sets the power byte to 0 and any other value sets it to 1;
			// the remaining values are copied only when status has more than ten bytes, and status
			// bytes 8 and 9 are not used.
			if (device.deviceStatus[0] == 0) {
				Log.e("DengGuangActivity", device.deviceNameStr
								+ "Aite更新状态为关");
				aiteoffon = (byte) 0;
				if (device.deviceStatus.length > 10) {
					 aitesrc = device.deviceStatus[1];
				     aiteplay = device.deviceStatus[2];
					 aitevol = device.deviceStatus[3];
					 aiteeffect = device.deviceStatus[4];
					 aiteselSong = device.deviceStatus[5];
					 aiteselDir = device.deviceStatus[6];
					 aiteloop = device.deviceStatus[7];
					 aitemute = device.deviceStatus[10];
				}
			} else {
				Log.e("DengGuangActivity", device.deviceNameStr
								+ "Aite更新状态为开");
				aiteoffon = (byte) 1;
				if (device.deviceStatus.length > 10) {
					 aitesrc = device.deviceStatus[1];
				     aiteplay = device.deviceStatus[2];
					 aitevol = device.deviceStatus[3];
					 aiteeffect = device.deviceStatus[4];
					 aiteselSong = device.deviceStatus[5];
					 aiteselDir = device.deviceStatus[6];
					 aiteloop = device.deviceStatus[7];
					 aitemute = device.deviceStatus[10];
				}
			}

		}
		
	}
}
