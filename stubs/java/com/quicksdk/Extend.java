/* Stand-in for QuickSDK's Extend: tells the channel that the game runs in. */
package com.quicksdk;

public class Extend {

	private static final Extend instance = new Extend();
	private int channelType = 9;

	public static Extend getInstance() {
		return instance;
	}

	public int getChannelType() {
		return channelType;
	}

	public void setChannelType(int channelType) {
		this.channelType = channelType;
	}
}
