// Stand-in for the player library that renders the network SDK's streams: it keeps the state of
// each port, reads the picture size from the stream header (as HCNetSDK's stand-in writes it:
// "SIMV", width, height) and captures a real JPEG of that size.
package org.MediaPlayer.PlayM4;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class Player {
	public static class MPInteger {
		public int value;
	}

	private static final int PORT_COUNT = 32;
	private static final Player sInstance = new Player();

	private static class Port {
		int width, height;
		boolean open, playing, paused;
		long received;
	}

	private final Port[] mPorts = new Port[PORT_COUNT];
	private int mSoundPort = -1;

	public static Player getInstance() {
		return sInstance;
	}

	/** A free port, or -1 when none is left. */
	public synchronized int getPort() {
		for (int i = 0; i < PORT_COUNT; i++) {
			if (mPorts[i] == null) {
				mPorts[i] = new Port();
				return i;
			}
		}
		return -1;
	}

	public synchronized boolean freePort(int port) {
		if (port(port) == null) {
			return false;
		}
		mPorts[port] = null;
		return true;
	}

	private Port port(int port) {
		return port >= 0 && port < PORT_COUNT ? mPorts[port] : null;
	}

	public synchronized boolean openStream(int port, byte[] header, int size, int bufSize) {
		Port p = port(port);
		if (p == null || header == null || size < 12 || !"SIMV".equals(new String(header, 0, 4))) {
			return false;
		}
		ByteBuffer b = ByteBuffer.wrap(header, 4, 8);
		p.width = b.getInt();
		p.height = b.getInt();
		p.open = true;
		p.received = 0;
		return true;
	}

	public synchronized boolean closeStream(int port) {
		Port p = port(port);
		if (p == null || !p.open) {
			return false;
		}
		p.open = false;
		return true;
	}

	/** Needs an open stream and a holder with a valid surface. */
	public synchronized boolean play(int port, SurfaceHolder holder) {
		Port p = port(port);
		if (p == null || !p.open || holder == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
			return false;
		}
		p.playing = true;
		p.paused = false;
		return true;
	}

	public synchronized boolean stop(int port) {
		Port p = port(port);
		if (p == null || !p.playing) {
			return false;
		}
		p.playing = false;
		if (mSoundPort == port) {
			mSoundPort = -1;
		}
		return true;
	}

	/** pause 1 pauses, 0 resumes. */
	public synchronized boolean pause(int port, int pause) {
		Port p = port(port);
		if (p == null || !p.playing) {
			return false;
		}
		p.paused = pause != 0;
		return true;
	}

	public synchronized boolean inputData(int port, byte[] buf, int size) {
		Port p = port(port);
		if (p == null || !p.open) {
			return false;
		}
		p.received += size;
		return true;
	}

	public synchronized boolean playSound(int port) {
		Port p = port(port);
		if (p == null || !p.playing) {
			return false;
		}
		mSoundPort = port;
		return true;
	}

	public synchronized boolean stopSound() {
		mSoundPort = -1;
		return true;
	}

	public synchronized boolean getPictureSize(int port, MPInteger width, MPInteger height) {
		Port p = port(port);
		if (p == null || !p.open) {
			return false;
		}
		width.value = p.width;
		height.value = p.height;
		return true;
	}

	/** A JPEG of the picture size, once stream data has arrived; false when buf cannot hold it. */
	public boolean getJPEG(int port, byte[] buf, int size, MPInteger jpegSize) {
		int width, height;
		synchronized (this) {
			Port p = port(port);
			if (p == null || !p.playing || p.received == 0) {
				return false;
			}
			width = p.width;
			height = p.height;
		}
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.DKGRAY);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean compressed = picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
		picture.recycle();
		if (!compressed || out.size() > Math.min(size, buf.length)) {
			return false;
		}
		System.arraycopy(out.toByteArray(), 0, buf, 0, out.size());
		jpegSize.value = out.size();
		return true;
	}
}
