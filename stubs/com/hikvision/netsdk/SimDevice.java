// Stand-in for the device behind the network SDK: the device(s) that sim-device.properties describes
// (class path, or the file named by system property sim.device), with the state they keep.
// Its static members are the switches and records tests use.
package com.hikvision.netsdk;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.mobile.streamconfig.StreamConfig;

public class SimDevice {
	/** Last PTZ call: command, stop flag (0 start, 1 stop), speed; -1 before any. */
	public static volatile int ptzCommand = -1, ptzStop = -1, ptzSpeed = -1;
	/** Last preset call: command and preset index; -1 before any. */
	public static volatile int presetCommand = -1, presetIndex = -1;
	/** Level given to NET_DVR_SetLogToFile; -1 before any. */
	public static volatile int logLevel = -1;

	private static Properties sSettings;
	private static final Map<Integer, SimDevice> sDevices = new HashMap<Integer, SimDevice>();

	/** Reloads the settings, forgets what the devices keep (alarm outputs, stream parameters, PTZ) and ends every stream and talk. Logins stay. */
	public static synchronized void reset() {
		sSettings = null;
		sDevices.clear();
		ptzCommand = ptzStop = ptzSpeed = presetCommand = presetIndex = -1;
		HCNetSDK.getInstance().endAll();
	}

	/** Changes one setting, e.g. set("password", "x"), set("refuseSet", "true"), set("recordHours", "none"). */
	public static synchronized void set(String key, String value) {
		settings().setProperty(key, value);
	}

	/** The device drops its connections: every recording being played ends and the exception callback gets EXCEPTION_PLAYBACK. */
	public static void drop() {
		HCNetSDK.getInstance().dropPlayBacks();
	}

	/** Whether a voice talk is open. */
	public static boolean isTalking() {
		return HCNetSDK.getInstance().isTalking();
	}

	/** Device 0 is the first one of the settings. */
	public static synchronized SimDevice device(int index) {
		SimDevice d = sDevices.get(index);
		if (d == null) {
			d = new SimDevice(index == 0 ? "" : (index + 1) + ".");
			sDevices.put(index, d);
		}
		return d;
	}

	static synchronized int find(String address, int port) {
		int count = Integer.parseInt(settings().getProperty("devices", "1"));
		for (int i = 0; i < count; i++) {
			if (device(i).get("address").equals(address) && device(i).getInt("port") == port) {
				return i;
			}
		}
		return -1;
	}

	private static synchronized Properties settings() {
		if (sSettings == null) {
			sSettings = new Properties();
			String file = System.getProperty("sim.device");
			try (InputStream in = file != null ? new FileInputStream(file)
					: SimDevice.class.getResourceAsStream("/sim-device.properties")) {
				sSettings.load(in);
			} catch (Exception e) {
				throw new IllegalStateException("sim-device.properties not found", e);
			}
		}
		return sSettings;
	}

	private final String mPrefix;
	private final byte[] mAlarmOut = new byte[64];
	private final Map<Integer, NET_DVR_COMPRESSIONCFG> mCompression = new HashMap<Integer, NET_DVR_COMPRESSIONCFG>();

	private SimDevice(String prefix) {
		mPrefix = prefix;
	}

	/** State of alarm output port (0-based): 1 on, 0 off. */
	public synchronized byte alarmOutput(int port) {
		return mAlarmOut[port];
	}

	/** Current parameters of a channel's stream (0 main, 1 sub), as the device keeps them. */
	public synchronized NET_DVR_COMPRESSION_INFO stream(int channel, int streamType) {
		NET_DVR_COMPRESSIONCFG c = compression(channel);
		return streamType == 0 ? c.struMain : c.struSub;
	}

	String get(String key) {
		Properties p = settings();
		return p.getProperty(mPrefix + key, p.getProperty(key, "")).trim();
	}

	int getInt(String key) {
		return Integer.parseInt(get(key));
	}

	int[] codes(String key) {
		String[] parts = get(key).split(",");
		int[] codes = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			codes[i] = Integer.parseInt(parts[i].trim());
		}
		return codes;
	}

	boolean hasChannel(int channel) {
		return channel >= getInt("startChannel") && channel < getInt("startChannel") + getInt("channels");
	}

	synchronized void setAlarmOutput(int port, int status) {
		mAlarmOut[port] = (byte) (status != 0 ? 1 : 0);
	}

	synchronized NET_DVR_COMPRESSIONCFG compression(int channel) {
		NET_DVR_COMPRESSIONCFG c = mCompression.get(channel);
		if (c == null) {
			c = new NET_DVR_COMPRESSIONCFG();
			fill(c.struMain, codes("main"));
			fill(c.struSub, codes("sub"));
			mCompression.put(channel, c);
		}
		return c;
	}

	private static void fill(NET_DVR_COMPRESSION_INFO info, int[] v) {
		info.byResolution = v[0];
		info.byFrameRate = v[1];
		info.byBitrate = v[2];
		info.dwBitrateValue = v.length > 3 ? v[3] : StreamConfig.BITRATES_KBPS[v[2]];
	}

	/** The one-hour recordings of a channel that overlap [from, to): {start, stop} in ms, in order. */
	List<long[]> recordings(int channel, long from, long to) {
		boolean[] hours = new boolean[24];
		String spec = get("recordHours." + channel);
		for (String part : (spec.isEmpty() ? get("recordHours") : spec).split(",")) {
			String[] range = part.trim().split("-");
			if (range[0].isEmpty() || range[0].equals("none")) {
				continue;
			}
			for (int h = Integer.parseInt(range[0]); h <= Integer.parseInt(range[range.length - 1]); h++) {
				hours[h] = true;
			}
		}
		List<long[]> files = new ArrayList<long[]>();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(from);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		while (c.getTimeInMillis() < to) {
			long start = c.getTimeInMillis();
			boolean recorded = hours[c.get(Calendar.HOUR_OF_DAY)];
			c.add(Calendar.HOUR_OF_DAY, 1);
			if (recorded) {
				files.add(new long[] {start, c.getTimeInMillis()});
			}
		}
		return files;
	}
}
