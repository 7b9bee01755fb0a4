/*
 * Reads a properties file from FileUtils.getConfigFilePath() and copies SERVER_ADDRESS, SJ_PORT,
 * WEB_ADDRESS and WEB_PORT into Constant's static fields. Missing or empty addresses keep the
 * current Constant values, and missing or empty ports become "100". loadConfig calls getConfigfile
 * only if the file exists, then closes the stream it gets back and logs any exception.
 */
package com.mellenor.controller;

import android.text.TextUtils;
import android.util.Log;

import com.mellenor.Constant;
import com.mellenor.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

@EBean
public class FileController extends SuperController {

	@AfterInject
	@Override
	protected void onInit() {

	}

	public void loadConfig() {
		String filePath = FileUtils.getConfigFilePath();

		if (filePath != null) {
			InputStream in = null;
			try {
				File file = new File(filePath);

				if (file.exists()) {
					in = getConfigfile();
				}

				// The finally block still runs on this return, but with in null nothing is closed.
				if (in == null) {
					return;
				}
			} catch (Exception e) {
				// FileNotFoundException and IOException from getConfigfile end up here and are
				// logged, not thrown.
				Log.e("LOADCONFIG", e.getMessage(), e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public InputStream getConfigfile() throws FileNotFoundException,
			IOException {
		String filePath;
		InputStream in = null;
		filePath = FileUtils.getConfigFilePath();
		if (filePath == null) {
			return null;
		}
		Properties props = new Properties();
		in = new FileInputStream(filePath);
		// The stream is closed here only when load fails. On success it is returned still open,
		// and the caller must close it, as loadConfig does.
		boolean loaded = false;
		try {
			props.load(in);
			loaded = true;
		} finally {
			if (!loaded) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		String address = props.getProperty("SERVER_ADDRESS");
		if (TextUtils.isEmpty(address)) {
			// An empty or absent key keeps the address already in Constant.
			address = Constant.SERVER_ADDRESS;
		}
		Constant.SERVER_ADDRESS = address;

		String sjPort = props.getProperty("SJ_PORT");
		if (TextUtils.isEmpty(sjPort)) {
			// Ports fall back to "100", not to the previous Constant value.
			sjPort = "100";
		}
		Constant.SJ_PORT = sjPort;

		String webAddress = props.getProperty("WEB_ADDRESS");
		if (TextUtils.isEmpty(webAddress)) {
			webAddress = Constant.WEB_ADDRESS;
		}
		Constant.WEB_ADDRESS = webAddress;

		String webPort = props.getProperty("WEB_PORT");
		if (TextUtils.isEmpty(webPort)) {
			webPort = "100";
		}
		Constant.WEB_PORT = webPort;

		return in;
	}
}
