/*
 * Probes a URL over HTTP and returns the connection's final URL when the response code is 200,
 * otherwise null. isConnect resets the shared static result fields, then connectState loops. An
 * unknown host logs the outage once, sleeps three minutes and retries without counting. Any other
 * exception counts toward five attempts. Any HTTP response ends the loop.
 */
package com.main;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class URLAvailability {
	private static Logger logger = Logger.getLogger(URLAvailability.class);
	private static URL currentUrl;
	private static HttpURLConnection connection;
	private static int state = -1;
	private static String succ;
	private String url;
	private static boolean isCon = false;// 标志连接是否连接上
	private String closeTime = null;
	private int status = 0;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public static String getSucc() {
		return URLAvailability.succ;
	}

	public static void setSucc(String succ) {
		URLAvailability.succ = succ;
	}

	public static void main(String[] args) {
		System.out.println("rr==" + isConnect(args.length > 0 ? args[0] : "http://203.0.113.10:8888/a/login"));
	}

	/**
	 * 检查网络是否可用
	 * 
	 * @return 可连接时为响应的URL，否则为null
	 */
	public static synchronized String isConnect(String url) {
		// The static results persist between calls, so they are cleared first; an empty or null
		// url returns null.
		state = -1;
		succ = null; // 判断网络是否可用 结果
		if (null != url && url.length() > 0) {
			URLAvailability connectUrl = new URLAvailability();
			connectUrl.connectState(url);
		}
		return succ;
	}

	/**
	 * 判断传入的网络的连接是可用的
	 *
	 * @param url 要检测的地址
	 */
	private synchronized void connectState(String url) {
		setUrl(url);
		int counts = 0;
		// Only non-host exceptions raise counts, so unknown-host failures keep retrying at
		// three-minute intervals.
		while (counts < 5) {
			try {
				currentUrl = new URL(getUrl());
				connection = (HttpURLConnection) currentUrl.openConnection();
				state = connection.getResponseCode();
				// getURL reflects any redirect that was followed, so succ can differ from the
				// input.
				if (state == 200)
					succ = connection.getURL().toString();
				connection.disconnect();
			} catch (UnknownHostException ex) { // 区分是不能路由造成的状态
				// 展示用时，时间取点
				if (closeTime == null) {
					DateFormat df = DateFormat.getDateTimeInstance();
					closeTime = df.format(new Date());
					logger.error("网络连接状态已断开,请检查网络连接设备");
					logger.info("断开时间 : " + closeTime);
					logger.error("程序开始执行每三分钟检测一次网络");
				}
				try { // 网络失败状态，等待三分钟 重新做一次监测
					status++;
					logger.info("开始第" + status + " 次检测网络状态是否可连接");
					Thread.sleep(3 * 60 * 1000);
				} catch (InterruptedException e) {
				}

				continue; // 重新做下次检测
			} catch (Exception ex) {
				counts += 1;
				continue;
			}
			// A nonzero status means an earlier attempt hit an unknown host, so this reports the
			// recovery.
			if (status != 0) {
				DateFormat df = DateFormat.getDateTimeInstance();
				closeTime = df.format(new Date());
				System.out.println("网络成功连接");
				logger.info("网络成功连接");
			}
			break;
		}
	}
}
