/*
 * Measures network traffic through TrafficStats, logging device-wide bytes and packets since a
 * stored baseline and over a one-second window. Every getInstance call refreshes the static
 * context and rebuilds the list of enabled user-installed or updated system apps that hold
 * INTERNET. The same call sizes the per-app arrays to that list and re-reads the baseline
 * counters, so "since start" figures count from the latest getInstance call. printNetworkingApp
 * runs printFlowSum repeatedly on its own thread while flag is 0.
 */
package com.mironor.ideliver.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.util.Log;

import com.mironor.ideliver.api.FlowCalcul;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FlowSupervisor implements FlowCalcul {

	// 以下字节以byte为单位
	private static long initTotalRxBytes = 0; // 初始化时设备接收的字节总数
	private static long initTotalTxBytes = 0;// 初始化时设备发送的字节总数
	// 以下数据包以个数为单位
	private static long initTotalRxPackets = 0;// 初始化时设备接收的数据包总个数
	private static long initTotalTxPackets = 0;// 初始化时设备发送的数据包总个数

	private static FlowSupervisor instance = null;
	private static Context mContext = null;// 上下文对象
	/**
	 * Two decimal places, used for the kilobyte and megabyte figures.
	 */
	private DecimalFormat dcmFmt = new DecimalFormat("0.00");
	private static List<ApplicationInfo> networkingApps = new ArrayList<ApplicationInfo>();// 所有有网络权限的应用
	protected static double recv01[];// 上一秒对应App接收字节数
	protected static double tran01[];// 上一秒对应App发送字节数
	protected static double totalapp01[];// 本次启动以来对应App的总流量
	private int flag = 1; // 工作标志位
	private FlowSupervisor() {

	}

	/**
	 * Synchronized, so the shared static list and baseline are rebuilt by one caller at a time;
	 * the object itself is created only once.
	 */
	public static synchronized FlowSupervisor getInstance(Context context) {
		mContext = context;
		getNetworkingApps();// 获得网络相关权限的App对象
		initVariable();
		if (instance == null) {
			instance = new FlowSupervisor();
		}
		return instance;
	}

	private static void initVariable() {
		// The TrafficStats counters are cumulative, so this baseline is subtracted from later
		// readings.
		initTotalRxBytes = TrafficStats.getTotalRxBytes();// 设备从启动时连接收到的数据总和
		initTotalTxBytes = TrafficStats.getTotalTxBytes();
		initTotalRxPackets = TrafficStats.getTotalRxPackets();// 获取设备接收到的数据包总个数
		initTotalTxPackets = TrafficStats.getTotalTxPackets();
	}

	@Override
	public void printFlowSum(int type) {
		try {
			// Byte deltas are divided by 1024 for kilobytes and by 1048576 for megabytes. For
			// example, 2,097,152 bytes since the baseline logs "2048.00 kb = 2.00M".
			long totalRxBytes = TrafficStats.getTotalRxBytes();// 设备从启动时连接收到的数据量
			long totalTxBytes = TrafficStats.getTotalTxBytes();// 设备从启动时连接接发出的数据总和
			long totalRxPackets = TrafficStats.getTotalRxPackets();// 设备从启动连接收到的数据包的总个数
			long totalTxPackets = TrafficStats.getTotalTxPackets();// 设备从启动连接发出的数据包的总个数

			// 本次应用启动以来的情况
			Log.i("app",
					"本此启动便当总的接收字节数 : " + dcmFmt.format((totalRxBytes - initTotalRxBytes) / 1024f)
							+ " kb = " + dcmFmt.format(((totalRxBytes - initTotalRxBytes) / 1048576f))
							+ "M");
			Log.i("app",
					"本次启动便当总的发送字节数 : " + dcmFmt.format((totalTxBytes - initTotalTxBytes) / 1024f)
							+ " kb = " + dcmFmt.format(((totalTxBytes - initTotalTxBytes) / 1048576f))
							+ "M");
			Log.i("app", "本次启动便当接收数据包总数 : " + (totalRxPackets - initTotalRxPackets) + " 个");
			Log.i("app", "本次启动便当发送数据包总数 : " + (totalTxPackets - initTotalTxPackets) + " 个");

			// Blocks the calling thread for one second, and the counters read after it minus those
			// read before give the last second's traffic. Any exception, including an interrupt of
			// this sleep, is only printed.
			Thread.sleep(1000);
			/** 测试上一秒的流量情况 */
			Log.i("app",
					"上一秒接收字节数 : "
							+ dcmFmt.format((TrafficStats.getTotalRxBytes() - totalRxBytes) / 1024f)
							+ " kb");
			Log.i("app",
					"上一秒发送字节数 : "
							+ dcmFmt.format((TrafficStats.getTotalTxBytes() - totalTxBytes) / 1024f)
							+ " kb");
			Log.i("app",
					"上一秒接收数据包数 : " + (TrafficStats.getTotalRxPackets() - totalRxPackets) + " 个数据包");
			Log.i("app",
					"上一秒发送数据包数 : " + (TrafficStats.getTotalTxPackets() - totalTxPackets) + " 个数据包");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void flowSumAdd(String appName) {

	}

	/**
	 * An app is kept when it is an updated system app or not a system app at all, is enabled, and
	 * has INTERNET granted. The local flag here is separate from the instance field. An exception
	 * stops the scan silently, before the arrays are resized.
	 */
	private static void getNetworkingApps() {
		try {
			networkingApps.clear();
			// 获取手机内所有应用
			PackageManager pm = mContext.getPackageManager();
			List<ApplicationInfo> appInfos = pm.getInstalledApplications(0);
			for (ApplicationInfo appInfo : appInfos) {
				boolean flag = false;
				// 判断是否为系统升级的应用程序
				if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
					flag = true;
				}
				// 判断是否为非系统预装的应用程序
				else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					flag = true;
				}
				// 只统计已启用的应用
				if (flag && appInfo.enabled) {
					String permName = "android.permission.INTERNET";
					String pkgName = appInfo.packageName;
					int reslut = mContext.getPackageManager().checkPermission(permName, pkgName);
					if (reslut == PackageManager.PERMISSION_GRANTED) {
						Log.i("debug", "ApplicationInfo: " + pkgName + "  有使用权限： " + permName);
						networkingApps.add(appInfo);
					}
				}
			}
			// All three arrays are sized to the rebuilt list.
			recv01 = new double[networkingApps.size()];
			tran01 = new double[networkingApps.size()];
			totalapp01 = new double[networkingApps.size()];
		} catch (Exception e) {
		}
	}

	public void printNetworkingApp() {
		Runnable runnableapp  = new Runnable() {
			
			// These arrays take the list size at the time printNetworkingApp is called and do not
			// change if the list is rebuilt later.
			private double[] time02 = new double[networkingApps.size()]; // 对应的App当前时间
			private double[] time01 = new double[networkingApps.size()]; // 上一秒对应App当前时间
			private double[] recv = new double[networkingApps.size()]; // 对应App接收字节数
			private double[] tran = new double[networkingApps.size()]; // 对应App发送字节数
			private double[] totalapp = new double[networkingApps.size()]; // 本次启动以来对应App的总流量

			private double[] recvrate = new double[networkingApps.size()]; // 对应App接收网速
			private double[] tranrate = new double[networkingApps.size()]; // 对应App发送网速
			private double[] totalapprate = new double[networkingApps.size()]; // 本次启动以来对应App的总网速
			
			@Override
			public void run() {
				// Each pass logs through printFlowSum, which itself sleeps one second, then sleeps
				// another second, so output repeats about every two seconds while flag stays 0.
				while (flag == 0) {
					Log.d("app", "设备不支持流量统计");
					printFlowSum(0);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		
		Thread AppThread = new Thread(runnableapp);
		AppThread.start();
	}
}
