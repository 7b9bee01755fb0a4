/*
 * Reads a properties file from the configured path and overwrites Constant's server and web
 * addresses and ports, then rebuilds SERVER and WEB_SERVER from them. loadConfig checks that the
 * file exists and calls getConfigfile only for these side effects on Constant. It then closes the
 * stream that getConfigfile hands back.
 */
package com.mellenor.model;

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
public class FileModel extends SuperModel {

	@Override
	@AfterInject
	protected void onInit() {

	}

	/**
	 * Errors are logged rather than thrown, and when the file is missing Constant is left
	 * unchanged.
	 */
	public void loadConfig() {// 加载配置
		String filePath = FileUtils.getConfigFilePath();
		if (filePath != null) {
			InputStream fis = null;
			try {
				File f = new File(filePath);
				if (f.exists()) {
					fis = getConfigfile();
				}

				if (fis == null) {
					// Even this early return passes through the finally block, which closes the
					// stream.
					return;
				}
			} catch (Exception e) {
				Log.e("LOADCONFIG", e.getMessage(), e);
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Loads the properties and overwrites Constant's addresses and ports, and the server URLs built
	 * from them. Returns the still-open stream, which the caller must close. Returns null when
	 * there is no path.
	 */
	public InputStream getConfigfile() throws FileNotFoundException,
			IOException {
		String filePath = FileUtils.getConfigFilePath();
		if (filePath != null) {
			Properties pp = new Properties();
			InputStream in = null;
			in = new FileInputStream(filePath);
			// The stream is closed here only when loading fails; after a successful load it stays
			// open and is returned.
			boolean loaded = false;
			try {
				pp.load(in);
				loaded = true;
			} finally {
				if (!loaded) {
					in.close();
				}
			}

			// set serverAddress
			String server = pp.getProperty("SERVER_ADDRESS");
			// A missing or empty address keeps the current Constant value, whereas missing ports
			// fall back to "100".
			if (TextUtils.isEmpty(server)) {
				server = Constant.SERVER_ADDRESS;
			}
			Constant.SERVER_ADDRESS = server;

			// set serverPort
			String port = pp.getProperty("SJ_PORT");
			if (TextUtils.isEmpty(port)) {
				port = "100";
			}
			Constant.SJ_PORT = port;

			String webServer = pp.getProperty("WEB_ADDRESS");
			if (TextUtils.isEmpty(webServer)) {
				webServer = Constant.WEB_ADDRESS;
			}
			Constant.WEB_ADDRESS = webServer;

			String webPort = pp.getProperty("WEB_PORT");
			if (TextUtils.isEmpty(webPort)) {
				webPort = "100";
			}
			Constant.WEB_PORT = webPort;

			Constant.SERVER = "http://" + Constant.SERVER_ADDRESS + ":" + Constant.SJ_PORT + "/";
			Constant.WEB_SERVER = Constant.WEB_ADDRESS + ":" + Constant.WEB_PORT;

			return in;
		}
		return null;
	}
	
}
