// Stand-in for the stream-parameter tables of the network SDK (not the real library): plain name tables.
package com.mobile.streamconfig;

public class FrameRate {
	private final int mIndex;
	private final String mName;

	FrameRate(int index, String name) {
		mIndex = index;
		mName = name;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getName() {
		return mName;
	}
}
