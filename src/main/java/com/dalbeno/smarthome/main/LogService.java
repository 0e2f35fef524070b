/*
 * Handles intents that carry a "log" string extra on the IntentService worker thread. Each one
 * adds a timestamp prefix and appends the line to log.txt. The file is placed in a dalbeno folder
 * on external storage, or in the app cache directory when external storage is not mounted. The
 * file is opened, appended and closed once per intent.
 */
package com.dalbeno.smarthome.main;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class LogService extends IntentService {

	public LogService() {
		this("LogService");
	}

	public LogService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent mIntent) {

		String log = mIntent.getStringExtra("log");
		long time = System.currentTimeMillis();
		// Both arguments are the same millis: %tF prints it as year-month-day and %tT as 24-hour
		// hours:minutes:seconds.
		String logTime = String.format("%1$tF %2$tT", time, time);
		String logTxt = logTime + "\t\r" + log + "\n";
		write2file(logTxt);
	}
	/**
	 * 获取日志文件path
	 * 
	 * @return 日志文件路径
	 */
	private String getLogFilePath() {
		String logPath = null;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {

			String filePath = Environment.getExternalStorageDirectory()
					.getPath();
			File file = new File(filePath + "/dalbeno");
			if (!file.exists()) {
				file.mkdirs();
			}

			logPath = file.getPath() + "/log.txt";
		} else {
			logPath = this.getCacheDir().getPath() + "/log.txt";
		}

		return logPath;
	}
	/**
	 * 写文件
	 * 
	 * @param logTxt
	 */
	private void write2file(String logTxt) {
		FileOutputStream output = null;
		String path = getLogFilePath();
		System.out.println("logPath:" + path);
		try {
			File mLogFile = new File(path);
			// true opens the file in append mode, so earlier entries are kept.
			output = new FileOutputStream(mLogFile, true);
			byte[] bts = logTxt.getBytes();
			output.write(bts);
			output.close();
			// Nulling after close tells the finally block the stream is already closed; finally
			// closes it only when the write threw.
			output = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


}
