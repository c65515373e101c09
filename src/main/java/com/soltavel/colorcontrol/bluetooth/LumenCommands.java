/*
 * Declares the light commands that each transport implements and holds the shared GlobalState
 * handed to subclasses. It also has two static encoding helpers: one shifts hours back for
 * daylight saving, and one turns decimal digit strings into two-character hex.
 */
package com.soltavel.colorcontrol.bluetooth;

import android.content.Context;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.dataobjects.DimmerColor;
import com.soltavel.colorcontrol.dataobjects.TimeOfDay;

public abstract class LumenCommands {
	GlobalState gs;
	
	public LumenCommands(GlobalState gs) {
		this.gs = gs;
	}
	
	public abstract void writeColorToBluetooth(LightColor color, String address, String systemId, Context context);
	public abstract void writeDimmerColorToBluetooth(DimmerColor color, String address, Context context);
	public abstract void writeSetSceneToBluetooth(LightColor colorOutput, String longAddress, int sceneId);
	public abstract void writeRecallSceneBluetooth(int sceneId);
	public abstract void writeAstronomicalTimerLocationInfo(Light light, Context context, double latitude, double longitude);
	public abstract void writeAstronomicalOnOffTimerToBluetooth(Light light, TimeOfDay onTime, TimeOfDay offTime, Context context, boolean isDST);
	public abstract void writeLocateToBluetooth(String address);
	public abstract void writeRSSIToBluetooth(boolean isLongRange);
	public abstract void writeVersionToBluetooth(String address);
	public abstract void writeNewCurrentTimeToBluetooth(Light light, Context context, boolean isDST);
	public abstract void writeSystemIdToBluetooth(Light light, String systemId, Context context);
	
	/**
	 * When isDST is set, moves the hour back one and wraps 0 to 23, so 14 becomes 13 and 0 becomes
	 * 23. Otherwise the hour is returned unchanged.
	 */
	public static int DSTAdjust(int originalHour, boolean isDST) {
		if(isDST) {
			originalHour--;
			if(originalHour==-1) originalHour=23;
		}
		return originalHour;
	}
	
	/**
	 * Parses the text as decimal, then writes it in lowercase hex left-padded with zeros to two
	 * characters: "71" gives "47", and "5" gives "05". Non-digit input throws
	 * NumberFormatException.
	 */
	public static String convertToHex (String stringToPad) {
		int stringToInt = Integer.parseInt(stringToPad);
		return String.format("%2s", "" + Integer.toHexString(stringToInt)).replace(' ', '0');
	}
}
