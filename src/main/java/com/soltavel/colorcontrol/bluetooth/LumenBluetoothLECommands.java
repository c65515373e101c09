/*
 * Turns lighting actions (color, scenes, astronomical timers and location, clock, system id,
 * locate, version and radio range) into byte commands for a Bluetooth LE light controller. Each
 * sending method builds two arrays. The first is a five-byte header of 0x67, an opcode letter, a
 * size byte equal to the body length minus one, CR and LF. The second is a body that repeats the
 * opcode after 0x98, carries the payload and ends in CR LF. Both go to the shared
 * BluetoothLeService in one writeCommandsToBluetooth call, header first. Light addresses and
 * system ids are hex strings packed into three big-endian bytes, clock and timer fields are sent
 * as BCD digits, and when the service reference is null the command is built and then dropped
 * without error.
 */
package com.soltavel.colorcontrol.bluetooth;

import android.content.Context;
import android.util.Log;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.dataobjects.DimmerColor;
import com.soltavel.colorcontrol.dataobjects.TimeOfDay;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class LumenBluetoothLECommands extends LumenCommands {
	
	/**
	 * Set by the constructor or by setBluetoothLeService, and may be null. Each write checks it
	 * only just before sending, so bad input text still throws even when there is no service.
	 */
	private BluetoothLeService bluetoothLeService;
	
	public LumenBluetoothLECommands(GlobalState gs, BluetoothLeService bluetoothLeService) {
		super(gs);
		this.bluetoothLeService = bluetoothLeService;
	}
	
	/**
	 * Sends the on and off times of one light's astronomical timer as opcode 'P'. Each active time
	 * is first shifted by DSTAdjust. An inactive time is sent as its marker hour with minute 0,
	 * whatever the TimeOfDay holds.
	 */
	@Override
	public void writeAstronomicalOnOffTimerToBluetooth(Light light, TimeOfDay onTime, TimeOfDay offTime, Context context, boolean isDST) {
		
		//Header text
		byte[] commandOne = { (byte) 0x67, (byte) 0x50, (byte) 0xA, (byte) 0xD, (byte) 0xA }; //g P sz cr lf
		
		//Compose time entries
		int intOnTimeHour = 0x1B; //What to send in order to make this timer inactive. 
		int intOnTimeMinute = 0;
		if(onTime.isActive()) {
			// Reading the decimal digits as base 16 yields BCD: an on time of 19:05 with DST
			// becomes hour 18, giving 0x18, and minute "5" gives 0x05.
			intOnTimeHour = Integer.parseInt(String.valueOf(DSTAdjust(onTime.getHour(), isDST)),16);
			intOnTimeMinute = Integer.parseInt(String.valueOf(onTime.getMinute()),16);
		}
		int intOffTimeHour = 0x1C; //What to send in order to make this timer inactive.
		int intOffTimeMinute = 0;
		if(offTime.isActive()) {
			intOffTimeHour = Integer.parseInt(String.valueOf(DSTAdjust(offTime.getHour(), isDST)),16);
			intOffTimeMinute = Integer.parseInt(String.valueOf(offTime.getMinute()),16);
		}
		
		//Create Command
		byte[] commandTwo = new byte[11];
		commandTwo[0] = (byte) 0x98; //WH
		commandTwo[1] = (byte) 0x50; //P
		// The address is hex text whose low 24 bits go out high byte first, so "0A1B2C" gives
		// 0x0A, 0x1B, 0x2C. Bits above 24 are lost in the casts, and non-hex text throws
		// NumberFormatException.
		int addressInt = Integer.parseInt(light.address,16);
		commandTwo[2] = (byte) (addressInt >> 16);
		commandTwo[3] = (byte) (addressInt >> 8);
		commandTwo[4] = (byte) addressInt;
		commandTwo[5] = (byte) intOnTimeHour;
		commandTwo[6] = (byte) intOnTimeMinute;
		commandTwo[7] = (byte) intOffTimeHour;
		commandTwo[8] = (byte) intOffTimeMinute;
		commandTwo[9] = (byte) 0xD; //CR
		commandTwo[10] = (byte) 0xA; //LF
		
		//Send Command
		if(bluetoothLeService != null) bluetoothLeService.writeCommandsToBluetooth(commandOne, commandTwo);
	}
	
	//g Q [WH] LXXX XX ZZ LXXX XX ZZ EZY CR LF
	@Override
	public void writeAstronomicalTimerLocationInfo(Light light, Context context, double latitude, double longitude) {
		
		// String.split takes a regular expression, so the dot is bracketed to match only a literal
		// decimal point.
		final String delims = "[.]";
		
		//Header text
		byte[] commandOne = { (byte) 0x67, (byte) 0x51, (byte) 0x0F, // g Q sz
				(byte) 0x0D, (byte) 0x0A }; // cr lf
		
		//Compose LumenTimer required data
		String latitudinalBit;
		String longitudinalBit;
		// Only a strictly positive value gets "01"; zero and negative values both get "00", and
		// the sign travels only in this flag, so the magnitude alone is formatted below.
		if(latitude > 0.0) latitudinalBit = "01"; else latitudinalBit = "00";
		if(longitude > 0.0) longitudinalBit = "01"; else longitudinalBit = "00";
		
		if (latitude < 0.0) latitude *= -1.0;
		// Double.toString has no fixed layout. Magnitudes below 0.001 print in E notation, such as
		// "1.0E-4", and that fraction then makes convertToHex throw NumberFormatException.
		String latString = Double.toString(latitude);
		Log.d("DEBUG", "LAT STRING: " + latString);
		String[] latSplit = latString.split(delims);
		String latWhole = "9999";
		if (latSplit.length >= 2) {
			// The whole degrees are left-padded to four digits and the fraction right-padded to at
			// least two, so 33.5 splits into "0033" and "50". Only the first two fraction digits
			// are used, which truncates to hundredths of a degree.
			latWhole = String.format("%4s", latSplit[0]).replace(' ', '0');
			//Fraction needs at least two digits
			latSplit[1] = String.format("%-2s", latSplit[1]).replace(' ', '0');
		}
		else {
			latSplit[0] = "9999";
			latSplit[1] = "99";
		}
		
		if (longitude < 0.0) longitude *= -1.0;
		String lonString = Double.toString(longitude);
		Log.d("DEBUG", "LON STRING: " + lonString);
		String[] lonSplit = lonString.split(delims);
		String lonWhole = "8888";
		if (lonSplit.length >= 2) {
			lonWhole = String.format("%4s", lonSplit[0]).replace(' ', '0');
			//Fraction needs at least two digits
			lonSplit[1] = String.format("%-2s", lonSplit[1]).replace(' ', '0');
		}
		else {
			lonSplit[0] = "9999";
			lonSplit[1] = "99";
		}
		
		Log.d("DEBUG", "LATITUDE[0] " + latitudinalBit);
		Log.d("DEBUG", "LATITUDE[1] " + convertToHex(latWhole.substring(0, 2)));
		Log.d("DEBUG", "LATITUDE[2] " + convertToHex(latWhole.substring(2, 4)));
		// This logging runs convertToHex on the same substrings, so a fraction it can't parse
		// throws here, before commandTwo is built.
		Log.d("DEBUG", "LATITUDE[3] " + convertToHex(latSplit[1].substring(0, 2)));
		Log.d("DEBUG", "LONGITUDE[0] " + longitudinalBit);
		Log.d("DEBUG", "LONGITUDE[1] " + convertToHex(lonWhole.substring(0, 2)));
		Log.d("DEBUG", "LONGITUDE[2] " + convertToHex(lonWhole.substring(2, 4)));
		Log.d("DEBUG", "LONGITUDE[3] " + convertToHex(lonSplit[1].substring(0, 2)));
		
		
		//Get UTC Time zone, convert to hex string
		TimeZone mTimeZone = TimeZone.getDefault();
		int mGMTOffset = mTimeZone.getRawOffset();
		// getRawOffset is in milliseconds and leaves out daylight saving, and integer division
		// truncates toward zero, so a UTC−5:30 zone gives −5. The sign is then flipped, making
		// zones west of UTC positive, and padding turns 5 into "05".
		int utcInt = (mGMTOffset/3600000)%24;
		String utcOffsetString = Integer.toString(utcInt*-1);
		while(utcOffsetString.length()<2) {
			utcOffsetString = "0" + utcOffsetString;
		}
		
		//Create Command
		byte[] commandTwo = new byte[16];
		commandTwo[0] = (byte) 0x98; //WH
		commandTwo[1] = (byte) 0x51; //Q
		int addressInt = Integer.parseInt(light.address,16);
		commandTwo[2] = (byte) (addressInt >>> 16);
		commandTwo[3] = (byte) (addressInt >>> 8);
		commandTwo[4] = (byte) (addressInt);
		// The body carries longitude (sign flag, two whole-degree bytes, hundredths) before
		// latitude in the same layout, the reverse of the logging order above.
		commandTwo[5] = (byte) Integer.parseInt(longitudinalBit,16);
		// The padded whole part is split into its first and last two digits, each sent as a plain
		// value: longitude 112.07 gives "0112", hence bytes 0x01 and 0x0C, and its hundredths "07"
		// give 0x07.
		commandTwo[6] = (byte) Integer.parseInt(convertToHex(lonWhole.substring(0, 2)),16);
		commandTwo[7] = (byte) Integer.parseInt(convertToHex(lonWhole.substring(2, 4)),16);
		// convertToHex turns the decimal digits into their real value, so these bytes are plain
		// binary, not BCD like the timer fields: a fraction of "71" is sent as 0x47.
		commandTwo[8] = (byte) Integer.parseInt(convertToHex(lonSplit[1].substring(0, 2)),16);
		commandTwo[9] = (byte) Integer.parseInt(latitudinalBit,16);
		commandTwo[10] = (byte) Integer.parseInt(convertToHex(latWhole.substring(0, 2)),16);
		commandTwo[11] = (byte) Integer.parseInt(convertToHex(latWhole.substring(2, 4)),16);
		commandTwo[12] = (byte) Integer.parseInt(convertToHex(latSplit[1].substring(0, 2)),16);
		// The offset digits are read as hex, so a two-digit offset keeps its digits in BCD form:
		// "10" becomes 0x10.
		commandTwo[13] = (byte) Integer.parseInt(utcOffsetString,16);
		commandTwo[14] = (byte) 0xD; //CR
		commandTwo[15] = (byte) 0xA; //LF
		
		//Send Command
		if(bluetoothLeService != null) bluetoothLeService.writeCommandsToBluetooth(commandOne, commandTwo);
	}
	
	//SC RRRR GGGG BBBB WWWW STTTT CR LF
	@Override
	public void writeColorToBluetooth(LightColor colorOutput, String longAddress, String systemId, Context context) {
		
		// The light configuration from shared preferences picks the payload. RGBW sends four
		// 16-bit channels, and any other setting sends red, green and blue only, ignoring white.
		if(SharedPreferencesHelper.getLightConfiguration(context).equals(SharedPreferencesHelper.RGBW)) {
			// The address "all", in any letter case, selects a command form that carries no light
			// address.
			if(longAddress.equalsIgnoreCase("all")) {
				// A system id of "0000" selects opcode 'J' with no id in the body; any other id
				// selects opcode 'X', which appends the id.
				if(systemId.equalsIgnoreCase("0000")) {
					byte[] commandOne = { (byte) 0x67, (byte) 0x4A, (byte) 0x0B, // g J sz
											(byte) 0x0D, (byte) 0x0A }; // cr lf
					
					// Each channel goes high byte first, so red 1000 (0x03E8) gives 0x03, 0xE8;
					// bits above 16 are dropped by the casts.
					byte[] commandTwo = { (byte) 0x98, (byte) 0x4A, (byte) (colorOutput.red >>> 8), // WH J R R
											(byte) (colorOutput.red), (byte) (colorOutput.green >>> 8), // G G
											(byte) (colorOutput.green), (byte) (colorOutput.blue >>> 8), // B B
											(byte) (colorOutput.blue), (byte) (colorOutput.white >>> 8), // W W
											(byte) (colorOutput.white), (byte) 0x0D, (byte) 0x0A }; // cr lf
					if(bluetoothLeService != null) bluetoothLeService.writeCommandsToBluetooth(commandOne, commandTwo);
				}
				else {
					// Two zero hex digits are appended so that a four-digit id fills the top two
					// of the three id bytes: "12AB" becomes 0x12AB00, sent as 0x12, 0xAB, 0x00.
					// Only the local copy of the parameter changes.
					systemId += "00";
					byte[] commandOne = { (byte) 0x67, (byte) 0x58, (byte) 0x0E, // g X sz
											(byte) 0x0D, (byte) 0x0A }; // cr lf

					byte[] commandTwo = new byte[15];
					commandTwo[0] = (byte) 0x98; //WH
					commandTwo[1] = (byte) 0x58; //X
					commandTwo[2] = (byte) (colorOutput.red >>> 8);
					commandTwo[3] = (byte) (colorOutput.red);
					commandTwo[4] = (byte) (colorOutput.green >>> 8);
					commandTwo[5] = (byte) (colorOutput.green);
					commandTwo[6] = (byte) (colorOutput.blue >>> 8);
					commandTwo[7] = (byte) (colorOutput.blue);
					commandTwo[8] = (byte) (colorOutput.white >>> 8);
					commandTwo[9] = (byte) (colorOutput.white);
					int systemIdInt = Integer.parseInt(systemId,16);
					commandTwo[10] = (byte) (systemIdInt >>> 16);
					commandTwo[11] = (byte) (systemIdInt >>> 8);
					commandTwo[12] = (byte) (systemIdInt);
					commandTwo[13] = (byte) 0x0D; //cr
					commandTwo[14] = (byte) 0x0A; //lf
					if(bluetoothLeService != null) bluetoothLeService.writeCommandsToBluetooth(commandOne, commandTwo);
				}
			}
			else {
				// A single RGBW light gets opcode 'M', with its three address bytes in the place
				// where the 'X' form puts the system id.
				byte[] commandOne = { (byte) 0x67, (byte) 0x4D, (byte) 0x0E, // g M sz
										(byte) 0x0D, (byte) 0x0A }; // cr lf
				
				byte[] commandTwo = new byte[15];
				commandTwo[0] = (byte) 0x98; //WH
				commandTwo[1] = (byte) 0x4D; //M
				commandTwo[2] = (byte) (colorOutput.red >>> 8);
				commandTwo[3] = (byte) (colorOutput.red);
				commandTwo[4] = (byte) (colorOutput.green >>> 8);
				commandTwo[5] = (byte) (colorOutput.green);
				commandTwo[6] = (byte) (colorOutput.blue >>> 8);
				commandTwo[7] = (byte) (colorOutput.blue);
				commandTwo[8] = (byte) (colorOutput.white >>> 8);
				commandTwo[9] = (byte) (colorOutput.white);
				int longAddressInt = Integer.parseInt(longAddress,16);
				commandTwo[10] = (byte) (longAddressInt >>> 16);
				commandTwo[11] = (byte) (longAddressInt >>> 8);
				commandTwo[12] = (byte) (longAddressInt);
				commandTwo[13] = (byte) 0x0D; //cr
				commandTwo[14] = (byte) 0x0A; //lf
				
				if(bluetoothLeService != null) bluetoothLeService.writeCommandsToBluetooth(commandOne, commandTwo);
			}
		} else {
			// Without a white channel the systemId argument is not used: "all" sends opcode 'I',
			// and an address sends opcode 'M'.
			if(longAddress.equalsIgnoreCase("all")) {
				byte[] commandOne = { (byte) 0x67, (byte) 0x49, (byte) 0x09, // g I sz
										(byte) 0x0D, (byte) 0x0A }; // cr lf

				byte[] commandTwo = { (byte) 0x98, (byte) 0x49, (byte) (colorOutput.red >>> 8), // WH I R R
										(byte) (colorOutput.red), (byte) (colorOutput.green >>> 8), // G G
										(byte) (colorOutput.green), (byte) (colorOutput.blue >>> 8), // B B
										(byte) (colorOutput.blue), (byte) 0x0D, (byte) 0x0A }; // cr lf
				if(bluetoothLeService != null) bluetoothLeService.writeCommandsToBluetooth(commandOne, commandTwo);
			}
			else {
				// This 'M' body is two bytes shorter than the RGBW one, so the header size here is
				// 0x0C rather than 0x0E.
				byte[] commandOne = { (byte) 0x67, (byte) 0x4D, (byte) 0x0C, // g M sz
										(byte) 0x0D, (byte) 0x0A }; // cr lf

				byte[] commandTwo = new byte[13];
				commandTwo[0] = (byte) 0x98; //WH
				commandTwo[1] = (byte) 0x4D; //M
				commandTwo[2] = (byte) (colorOutput.red >>> 8);
				commandTwo[3] = (byte) (colorOutput.red);
				commandTwo[4] = (byte) (colorOutput.green >>> 8);
				commandTwo[5] = (byte) (colorOutput.green);
				commandTwo[6] = (byte) (colorOutput.blue >>> 8);
				commandTwo[7] = (byte) (colorOutput.blue);
				int longAddressInt = Integer.parseInt(longAddress,16);
				commandTwo[8] = (byte) (longAddressInt >> 16);
				commandTwo[9] = (byte) (longAddressInt >> 8);
				commandTwo[10] = (byte) (longAddressInt);
				commandTwo[11] = (byte) 0x0D; //cr
				commandTwo[12] = (byte) 0x0A; //lf

				if(bluetoothLeService != null) bluetoothLeService.writeCommandsToBluetooth(commandOne, commandTwo);
			}
		}
	}

	@Override
	public void writeDimmerColorToBluetooth(DimmerColor colorOutput, String longAddress, Context context) {
/* Not used over Bluetooth LE. */
	}
	
	//g K sz LXXX XX CR LF
	@Override
	public void writeLocateToBluetooth(String longAddress) {
		// Opcode 'K' carries only the target address, packed the same way as in the other
		// commands.
		byte[] commandOne = { (byte) 0x67, (byte) 0x4B, (byte) 0x6, (byte) 0xD,
				(byte) 0xA };
		byte[] commandTwo = new byte[7];
		commandTwo[0] = (byte) 0x98;
		commandTwo[1] = (byte) 0x4B;
		int longAddressInt = Integer.parseInt(longAddress,16);
		commandTwo[2] = (byte) (longAddressInt >> 16);
		commandTwo[3] = (byte) (longAddressInt >> 8);
		commandTwo[4] = (byte) (longAddressInt);
		commandTwo[5] = (byte) 0xD;
		commandTwo[6] = (byte) 0xA;
		if(bluetoothLeService != null) bluetoothLeService.writeCommandsToBluetooth(commandOne, commandTwo);
	}

	@Override
	public void writeRSSIToBluetooth(boolean isLongRange) {
		// Opcode 'E' has no address. Its one payload byte is 0x11 for long range and 0x00
		// otherwise.
		byte[] commandOne = { (byte) 0x67, (byte) 0x45, (byte) 0x4, (byte) 0xD,
				(byte) 0xA }; //g E SZ cr lf
		byte[] commandTwo = new byte[5];
		commandTwo[0] = (byte) 0x98; //WH
		commandTwo[1] = (byte) 0x45; //E
		commandTwo[2] = (isLongRange)?(byte)0x11:(byte)0x00;
		commandTwo[3] = (byte) 0xD; //cr
		commandTwo[4] = (byte) 0xA; //lf
		if(bluetoothLeService != null) bluetoothLeService.writeCommandsToBluetooth(commandOne, commandTwo);
	}

	//g A sz LXXX XX CR LF
	@Override
	public void writeVersionToBluetooth(String longAddress) {
		// Same layout as the locate command, but with opcode 'A'.
		byte[] commandOne = { (byte) 0x67, (byte) 0x41, (byte) 0x6, (byte) 0xD,
				(byte) 0xA };
		byte[] commandTwo = new byte[7];
		commandTwo[0] = (byte) 0x98;
		commandTwo[1] = (byte) 0x41;
		int longAddressInt = Integer.parseInt(longAddress,16);
		commandTwo[2] = (byte) (longAddressInt >> 16);
		commandTwo[3] = (byte) (longAddressInt >> 8);
		commandTwo[4] = (byte) (longAddressInt);
		commandTwo[5] = (byte) 0xD;
		commandTwo[6] = (byte) 0xA;
		if(bluetoothLeService != null) bluetoothLeService.writeCommandsToBluetooth(commandOne, commandTwo);
	}

	//g O sz LXXX XX KK MM SS NN DD YY CR LF
	@Override
	public void writeNewCurrentTimeToBluetooth(Light light, Context context, boolean isDST) {
		byte[] commandOne = { (byte) 0x67, (byte) 0x4F, (byte)0xC, (byte) 0xD,
				(byte) 0xA };
		byte[] commandTwo = new byte[13];
		// The new GregorianCalendar holds the current time in the default time zone. The hour then
		// gets the same DSTAdjust shift as the timer hours, and MONTH is zero-based, hence the +1
		// below.
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		//Hour
		int intHour = gregorianCalendar.get(GregorianCalendar.HOUR_OF_DAY);
		intHour = DSTAdjust(intHour, isDST);
		//Minute
		int intMinute = gregorianCalendar.get(GregorianCalendar.MINUTE);
		//Second
		int intSecond = gregorianCalendar.get(GregorianCalendar.SECOND);
		//Month
		int intMonth = gregorianCalendar.get(GregorianCalendar.MONTH)+1;
		//Day of month
		int intDayOfMonth = gregorianCalendar.get(GregorianCalendar.DATE);
		//Year
		int intYear = gregorianCalendar.get(GregorianCalendar.YEAR);
		
		//Process the hex
		intHour = Integer.parseInt(String.valueOf(intHour),16);
		// Like the hour just above, each field is read as BCD: minute 59 becomes 0x59 and day 31
		// becomes 0x31. The four-digit year becomes a 16-bit value, so the byte cast keeps only
		// its last two digits.
		intMinute = Integer.parseInt(String.valueOf(intMinute),16);
		intSecond = Integer.parseInt(String.valueOf(intSecond),16);
		intMonth = Integer.parseInt(String.valueOf(intMonth),16);
		intDayOfMonth = Integer.parseInt(String.valueOf(intDayOfMonth),16);
		intYear = Integer.parseInt(String.valueOf(intYear),16);
		
		//Send command
		commandTwo[0] = (byte) 0x98;
		commandTwo[1] = (byte) 0x4F;
		int longAddressInt = Integer.parseInt(light.address,16);
		commandTwo[2] = (byte) (longAddressInt >> 16);
		commandTwo[3] = (byte) (longAddressInt >> 8);
		commandTwo[4] = (byte) (longAddressInt);
		commandTwo[5] = (byte) (intHour);
		commandTwo[6] = (byte) (intMinute);
		commandTwo[7] = (byte) (intSecond);
		commandTwo[8] = (byte) (intMonth);
		commandTwo[9] = (byte) (intDayOfMonth);
		commandTwo[10] = (byte) (intYear);
		commandTwo[11] = (byte) 0xD;
		commandTwo[12] = (byte) 0xA;
		if(bluetoothLeService != null) bluetoothLeService.writeCommandsToBluetooth(commandOne, commandTwo);
	}

	//g S sz LXXX XX PPP CR LF
	@Override
	public void writeSystemIdToBluetooth(Light light, String systemId, Context context) {
		byte[] commandOne = { (byte) 0x67, (byte) 0x53, (byte) 0x9, (byte) 0xD,
				(byte) 0xA };
		byte[] commandTwo = new byte[10];
		commandTwo[0] = (byte) 0x98;
		commandTwo[1] = (byte) 0x53;
		int longAddressInt = Integer.parseInt(light.address,16);
		commandTwo[2] = (byte) (longAddressInt >> 16);
		commandTwo[3] = (byte) (longAddressInt >> 8);
		commandTwo[4] = (byte) (longAddressInt);
		// The id is parsed directly as up to six hex digits, without the "00" suffix the color
		// command adds, so "12AB" goes out as 0x00, 0x12, 0xAB.
		int truncatedPasscodeInt = Integer.parseInt(systemId,16);
		commandTwo[5] = (byte) (truncatedPasscodeInt >> 16);
		commandTwo[6] = (byte) (truncatedPasscodeInt >> 8);
		commandTwo[7] = (byte) (truncatedPasscodeInt);
		commandTwo[8] = (byte) 0xD;
		commandTwo[9] = (byte) 0xA;
		if(bluetoothLeService != null) bluetoothLeService.writeCommandsToBluetooth(commandOne, commandTwo);
	}

	@Override
	public void writeSetSceneToBluetooth(LightColor colorOutput, String longAddress, int sceneId) {
		// Opcode 'Y' always sends all four channels, whatever the light configuration, followed by
		// the address and the scene id. Only the low eight bits of the scene id survive the cast.
		byte[] commandOne = { (byte) 0x67, // g
				(byte) 0x59, // Y
				(byte) 0xF, // sz
				(byte) 0xD, (byte) 0xA }; // cr lf

		byte[] commandTwo = new byte[16];

		commandTwo[0] = (byte) 0x98; //WH
		commandTwo[1] = (byte) 0x59; //Y
		commandTwo[2] = (byte) (colorOutput.red >>> 8);
		commandTwo[3] = (byte) (colorOutput.red);
		commandTwo[4] = (byte) (colorOutput.green >>> 8);
		commandTwo[5] = (byte) (colorOutput.green);
		commandTwo[6] = (byte) (colorOutput.blue >>> 8);
		commandTwo[7] = (byte) (colorOutput.blue);
		commandTwo[8] = (byte) (colorOutput.white >>> 8);
		commandTwo[9] = (byte) (colorOutput.white);
		int longAddressInt = Integer.parseInt(longAddress,16);
		commandTwo[10] = (byte) (longAddressInt >>> 16);
		commandTwo[11] = (byte) (longAddressInt >>> 8);
		commandTwo[12] = (byte) (longAddressInt);
		commandTwo[13] = (byte) (sceneId);
		commandTwo[14] = (byte) 0xD; //cr
		commandTwo[15] = (byte) 0xA; //lf

		if(bluetoothLeService != null) bluetoothLeService.writeCommandsToBluetooth(commandOne, commandTwo);
	}

	@Override
	public void writeRecallSceneBluetooth(int sceneId) {
		
		// Opcode 'Z' has no address. The two zero bytes after the scene id bring the body to seven
		// bytes, which matches the size byte of 6.
		byte[] commandOne = { (byte) 0x67, // g
						(byte) 0x5A, // Z
						(byte) 0x6, // sz
						(byte) 0xD, (byte) 0xA }; // cr lf
		
		byte[] commandTwo = { (byte) 0x98, //WH
				(byte) 0x5A, //Z
				(byte)sceneId, //scene
				(byte) 0x0, //0x0
				(byte) 0x0, //0x0
				(byte) 0xD, //cr
				(byte) 0xA }; //lf
		
		if(bluetoothLeService != null) bluetoothLeService.writeCommandsToBluetooth(commandOne, commandTwo);
	}

	/**
	 * Replaces the service used by later writes. Passing null makes them build their commands and
	 * send nothing.
	 */
	public void setBluetoothLeService(BluetoothLeService bluetoothLeService) {
		this.bluetoothLeService = bluetoothLeService;
	}
}
