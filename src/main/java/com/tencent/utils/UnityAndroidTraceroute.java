/*
 * Runs a traceroute by sending single pings with rising TTL values from background threads and
 * reports each probe to Unity as JSON. DoTraceroute splits TTLs 1 to maxJumpNumber across step
 * interleaved threads: with step 3 they probe 1,4,…,28, then 2,5,…,29, then 3,6,…,30. Each probe
 * shells out to ping, parses the second output line and calls UnitySendMessage on
 * RootScripts.AndroidOnTracerouteResult. A thread stops after the first TTL whose reply comes from
 * the destination itself; the other threads keep going on their own.
 */
package com.tencent.utils;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnityAndroidTraceroute {
	static class PingThread extends Thread {
		String targetIP;
		int index;
		/**
		 * start is the first TTL this thread tries; step is the stride between its TTLs.
		 */
		int start;
		int step;

		PingThread(String ip, int index, int start, int step) {
			this.targetIP = ip;
			this.index = index;
			this.start = start;
			this.step = step;
		}

		@Override
		public void run() {
			for (int i = start; i <= maxJumpNumber; i += step) {
				if (shellExec(i)) {
					break;
				}
			}
		}

		/**
		 * Returns true only when the destination itself answered, which ends the caller's loop.
		 */
		public boolean shellExec(int jumpNumber) {
			Process process = null;
			Runtime runtime = Runtime.getRuntime();
			boolean bool = false;
			Map<String, String> info = new HashMap<String, String>();
			try {
				// -c 1代表设置发送ICMP包的个数，只发一个
				// -t 设置TTL的值
				// -w 设置等待超时时间，超时自动结束
				long startTime = System.currentTimeMillis();
				process = runtime.exec(String.format("ping -w 2 -c 1 -t %d %s", jumpNumber, this.targetIP));
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(process.getInputStream()));
				StringBuffer sb = new StringBuffer();
				char[] buff = new char[1024];
				while (true) {
					int read = bufferedReader.read(buff);
					if (read == -1)
						break;
					sb.append(buff, 0, read);
				}
				bufferedReader.close();
				long endTime = System.currentTimeMillis();
				String pingResult = sb.toString();
				Log.i("shellExec", pingResult);

				String[] lines = pingResult.split("\n");

				info.put("jump", Integer.toString(jumpNumber));
				info.put("index", Integer.toString(index));
				// Wall-clock milliseconds around the whole ping process, including its startup.
				info.put("return_time", Long.toString(endTime - startTime));
				if (lines.length > 1) {
					String ipline = lines[1];
					if (ipline.contains("From")) {
						// 如果未到达目的地
						int index = ipline.indexOf(':');
						int fromIndex = ipline.indexOf(' ');
						if (index < 0) {
							int spaceIndex = ipline.indexOf(' ', fromIndex + 1);
							index = spaceIndex < 0 ? ipline.length() : spaceIndex;
						}

						int icmpIndex = ipline.indexOf(' ', ipline.indexOf('=') + 1);
						info.put("reply_ip", ipline.substring(fromIndex, index));
						info.put("ping_msg", ipline.substring(icmpIndex));
						info.put("reached", "false");
						info.put("success", "true");
					} else if (ipline.contains("from")) {
						// 如果到达目的地了
						Log.i(tag, String.format("Ping Result Parse Success:\n %s", pingResult));
						bool = true;
						info.put("reached", "true");
						info.put("reply_ip", ipline.substring(ipline.indexOf(' ', 12), ipline.indexOf(':')));

					} else {
						// 返回了错误信息
						Log.i(tag, String.format("Ping Result Parse Failed:\n %s", pingResult));
						info.put("success", "false");
						info.put("ping_msg", "package_loss");
					}
				} else {
					// ping错误
					Log.i(tag, String.format("Ping Result Parse Failed:\n %s", pingResult));
					info.put("success", "false");
					info.put("ping_msg", pingResult);
				}
				Log.i(tag, "===================" + info.toString());
			} catch (IOException e) {
				e.printStackTrace();
				info.put("success", "false");
			} finally {
				if (process != null) {
					// Destroying the process also closes its output pipe read above.
					process.destroy();
				}
			}
			// Also sent after an IOException, with success false.
			UnityPlayer.UnitySendMessage("RootScripts", "AndroidOnTracerouteResult", new JSONObject(info).toString());
			return bool;
		}
	}

	/**
	 * Upper TTL bound shared by all threads.
	 */
	private static int maxJumpNumber = 30;
	private static String tag = "LGame_Ping";

	public static void DoTraceroute(Activity unityActivity, String destIP, int index, int step) {
		for (int i = 0; i < step; ++i) {
			PingThread thread = new PingThread(destIP, index, i + 1, step);
			// Each PingThread runs only as the Runnable of a fresh Thread; threads are not joined,
			// so results arrive in any order.
			new Thread(thread).start();
		}
	}
}
