/*
 * Turns light commands into short ASCII frames and queues their bytes on a BluetoothController.
 * Each LumenCommands override starts a frame with a two-letter prefix, adds hex or zero-padded
 * decimal fields and usually the light's address, then passes getBytes() to addOutputToQueue.
 * Colours and dimmer levels become four-digit lower-case hex fields. Clock and on/off timer frames
 * use two-digit decimal fields, with hours passed through the inherited DSTAdjust. The location
 * frame splits degrees into digit pairs run through the inherited convertToHex.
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

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class LumenBluetoothCommands extends LumenCommands {

    /**
     * Every frame this class sends goes to this controller, which is set once in the constructor.
     */
    private BluetoothController bluetoothController;

    public LumenBluetoothCommands(GlobalState gs, BluetoothController controller){
        super(gs);

        bluetoothController = controller;
    }

    @Override
    public void writeSystemIdToBluetooth(Light light, String systemId, Context context) {

    }

    /**
     * A specific address gives "ii" followed by the address; for "all" in any case the output
     * stays empty, and an empty byte array is still queued.
     */
    @Override
    public void writeLocateToBluetooth(String longAddress) {
        String output = "";
        if (!longAddress.equalsIgnoreCase("all"))
        {
            output = "ii" + longAddress;
        }
        Log.d("Bluetooth", output);
        bluetoothController.addOutputToQueue(output.getBytes());
    }

    /**
     * Sends one of two fixed frames: "mm11" for long range, "mm00" otherwise.
     */
    @Override
    public void writeRSSIToBluetooth(boolean isLongRange) {
        String output;
        if (isLongRange)
            output = "mm11";
        else
            output = "mm00";
        bluetoothController.addOutputToQueue(output.getBytes());
    }

    /**
     * Builds the same "ii" plus address string as writeLocateToBluetooth, including the empty
     * output for "all".
     */
    @Override
    public void writeVersionToBluetooth(String longAddress) {
        String output = "";
        if (!longAddress.equalsIgnoreCase("all"))
        {
            output = "ii" + longAddress;
        }
        Log.d("Bluetooth", output);
        bluetoothController.addOutputToQueue(output.getBytes());
    }

    @Override
    public void writeColorToBluetooth(LightColor colorOutput, String longAddress, String systemId, Context context) {
        int min = 0;

        // With min at 0, a negative channel becomes 0 and any other value passes unchanged; there
        // is no upper bound, so a value above 0xffff makes a field longer than four characters.
        int red = colorOutput.red == 0 ? 0 : Math.max(min,colorOutput.red);
        int blue= colorOutput.blue == 0 ? 0 : Math.max(min, colorOutput.blue);
        int green = colorOutput.green == 0 ? 0 : Math.max(min, colorOutput.green);
        int white = colorOutput.white == 0 ? 0 : Math.max(min, colorOutput.white);

        String output = "";
        // Only a stored value equal to SharedPreferencesHelper.RGBW adds the white channel; any
        // other configuration sends red, green and blue only.
        String lightConfiguration = SharedPreferencesHelper.getLightConfiguration(context);

        if (longAddress.equalsIgnoreCase("all")) {
            // Each channel becomes lower-case hex left-padded with zeros to four characters, for
            // example 255 -> "ff" -> "  ff" -> "00ff".
            String sendRedString = String.format("%4s", ""+ Integer.toHexString(red)).replace(' ', '0');
            String sendGreenString = String.format("%4s", ""+ Integer.toHexString(green)).replace(' ', '0');
            String sendBlueString = String.format("%4s", ""+ Integer.toHexString(blue)).replace(' ', '0');
            String sendWhiteString = String.format("%4s", ""+ Integer.toHexString(white)).replace(' ', '0');
            // Broadcast frames carry no address: "gy" with four channels, or "gw" with three.
            if(lightConfiguration.equals(SharedPreferencesHelper.RGBW)) {
                output = "gy" + sendRedString + sendGreenString + sendBlueString + sendWhiteString;
            } else {
                output = "gw" + sendRedString + sendGreenString + sendBlueString;
            }
        } else {
            String sendRedString = String.format("%4s", ""+ Integer.toHexString(red)).replace(' ', '0');
            String sendGreenString = String.format("%4s", ""+ Integer.toHexString(green)).replace(' ', '0');
            String sendBlueString = String.format("%4s", ""+ Integer.toHexString(blue)).replace(' ', '0');
            String sendWhiteString = String.format("%4s", ""+ Integer.toHexString(white)).replace(' ', '0');
            if(lightConfiguration.equals(SharedPreferencesHelper.RGBW)) {
                // Addressed frames use "gz" or "gx" with the address last; for example red 255,
                // green 16 and blue 0 give "gx00ff00100000" followed by the address.
                output = "gz" + sendRedString + sendGreenString + sendBlueString + sendWhiteString + longAddress;
            } else {
                output = "gx" + sendRedString + sendGreenString + sendBlueString + longAddress;
            }
        }
        bluetoothController.addOutputToQueue(output.getBytes());
    }

    @Override
    public void writeDimmerColorToBluetooth(DimmerColor colorOutput, String longAddress, Context context) {
        int dimmerValue = colorOutput.value;

        // Only an addressed dimmer frame is queued, and "all" sends nothing; a value of 128 gives
        // "sw0080" followed by the address.
        if (!longAddress.equalsIgnoreCase("all")) {
            String sendDimmerValue = String.format("%4s", "" + Integer.toHexString(dimmerValue)).replace(' ', '0');
            String output = "sw" + sendDimmerValue + longAddress;
            Log.d("Bluetooth", output);
            bluetoothController.addOutputToQueue(output.getBytes());
        }
    }

    @Override
    public void writeRecallSceneBluetooth(int sceneNum) {

    }

    @Override
    public void writeSetSceneToBluetooth(LightColor colorOutput, String longAddress, int sceneId) {

    }

    @Override
    public void writeNewCurrentTimeToBluetooth(Light light, Context context, boolean daylightSavings) {

        Log.d("DEBUG", "**************************************");
        Log.d("DEBUG", "WRITING CURRENT TIME");

        // Reads the current time in the device's default time zone.
        GregorianCalendar gc = new GregorianCalendar();


        int hour = gc.get(Calendar.HOUR_OF_DAY);
        // Only the hour goes through DSTAdjust; minutes, seconds and the date are sent as read.
        hour = DSTAdjust(hour,daylightSavings);
        // Adding 100 and dropping the first character zero-pads the value to two digits, for
        // example 7 -> "107" -> "07"; this holds only for values from 0 to 99.
        String hour0 = Integer.toString(hour + 100).substring(1);

        int minute = gc.get(Calendar.MINUTE);
        String minute0 = Integer.toString(minute + 100).substring(1);

        int second = gc.get(Calendar.SECOND);
        String second0 = Integer.toString(second + 100).substring(1);

        //add one to month because jan is month 0
        int month = gc.get(Calendar.MONTH) + 1;
        String month0 = Integer.toString(month + 100).substring(1);

        int day = gc.get(Calendar.DAY_OF_MONTH);
        String day0 = Integer.toString(day + 100).substring(1);

        int year = gc.get(Calendar.YEAR);
        // Drops the first two characters, which leaves the last two digits of a four-digit year.
        String yearLast2Digits = Integer.toString(year).substring(2);

        String NODE_ID = light.address;

        Log.d("DEBUG", "NODE_ID: " + NODE_ID);
        Log.d("DEBUG", "HOUR: " + hour0);
        Log.d("DEBUG", "MINTUE: " + minute0);
        Log.d("DEBUG", "SECOND: " + second0);
        Log.d("DEBUG", "MONTH: " + month0);
        Log.d("DEBUG", "DAY_OF_MONTH: " + day0);
        Log.d("DEBUG", "YEAR: " + yearLast2Digits);



        // The frame is "st", the address, then HH MM SS, month, day and two-digit year, each field
        // two characters.
        String output = "st" + NODE_ID + hour0 + minute0 + second0 + month0 + day0 + yearLast2Digits;

        bluetoothController.addOutputToQueue(output.getBytes());

    }


        @Override
        public void writeAstronomicalOnOffTimerToBluetooth(Light light, TimeOfDay onTime, TimeOfDay offTime, Context context, boolean daylightSavings) {

        Log.d("DEBUG", "**************************************");
        Log.d("DEBUG", "WRITING ON/OFF TIME");

        String NODE_ID = light.address;

        // These hours are sent when a time is inactive; only an active time replaces them and goes
        // through DSTAdjust.
        int onHour=27;
        int onMinute =0;

        if(onTime.isActive())
        {
            onHour = onTime.getHour();
            onMinute = onTime.getMinute();

            onHour = DSTAdjust(onHour,daylightSavings);
        }

        // Uses the same +100 padding, so 27 stays "27" and 5 becomes "05".
        String onHour0 = Integer.toString(onHour + 100).substring(1);
        String onMinute0 = Integer.toString(onMinute+ 100).substring(1);

        int offHour =28;
        int offMinute =0;

        if(offTime.isActive())
        {
            offHour = offTime.getHour();
            offMinute =offTime.getMinute();

            offHour = DSTAdjust(offHour,daylightSavings);
        }

        String offHour0 = Integer.toString(offHour+ 100).substring(1);
        String offMinute0 = Integer.toString(offMinute+ 100).substring(1);


        Log.d("DEBUG", "NODE_ID: " + NODE_ID);
        Log.d("DEBUG", "ON TIME HOUR: " + onHour0);
        Log.d("DEBUG", "ON TIME MINUTE: " + onMinute0);
        Log.d("DEBUG", "OFF TIME HOUR: " + offHour0);
        Log.d("DEBUG", "OFF TIME MINUTE: " + offMinute0);


        // The frame is "so", the address, the on HHMM and the off HHMM; if both times are inactive
        // it ends in "27002800".
        String stringToWriteToBluetooth = "so"+NODE_ID+onHour0+onMinute0+offHour0+offMinute0;

        bluetoothController.addOutputToQueue(stringToWriteToBluetooth.getBytes());
    }


    @Override
    public void writeAstronomicalTimerLocationInfo(Light light, Context context, double latitude, double longitude) {

        Log.d("DEBUG", "**************************************");
        Log.d("DEBUG", "WRITING LOCATION");



        Log.d("DEBUG","REAL LAT: " + latitude);
        Log.d("DEBUG","REAL LONG: " + longitude);

        Log.d("DEBUG","--------------");

        // split takes a regex, so the dot sits in a character class to match literally.
        String delims = "[.]";

        // The hemisphere flag is "01" for a positive value and "00" for zero or a negative one;
        // the sign is then dropped so only the magnitude is split.
        String lati_0 = "00";
        if(latitude>0)
        {
            lati_0 ="01";
        }

        if(latitude<0)
        {
            latitude = latitude*-1;
        }
        // Splits the decimal text into whole degrees and fraction digits, for example 41.25 ->
        // "41" and "25".
        String latString = Double.toString(latitude);

        Log.d("DEBUG","LAT STRING: " + latString);

        String[] latArray = latString.split(delims);
        String lati_deg = "9999";


        // For ordinary values Double.toString contains one dot, which gives two parts. The whole
        // part is zero-padded to four characters ("41" -> "0041") and the fraction is right-padded
        // to at least two ("5" -> "50").
        if(latArray.length>=2)
        {
            lati_deg = latArray[0];

            lati_deg =  String.format("%4s",lati_deg).replace(' ', '0');
            //Fraction needs at least two digits
            latArray[1] = String.format("%-2s", latArray[1]).replace(' ', '0');
        }
        else
        {
            latArray[0] = "9999";
            latArray[1] = "99";
        }



        // Longitude gets the same flag, sign removal, splitting and padding as latitude.
        String longi_0 = "00";

        if(longitude>0)
        {
            longi_0 ="01";
        }

        if(longitude<0)
        {
            longitude = longitude*-1;
        }

        String longString = Double.toString(longitude);

        Log.d("DEBUG","LON STRING: " + longString);

        String[] lonArray = longString.split(delims);

        String longi_deg = "8888";

        if(lonArray.length>=2)
        {
            longi_deg = lonArray[0];
            longi_deg =  String.format("%4s",longi_deg).replace(' ', '0');
            lonArray[1] = String.format("%-2s", lonArray[1]).replace(' ', '0');

        }
        else{

            lonArray[0]="9999";
            lonArray[1]="99";
        }

        Log.d("DEBUG","LATITUDE[0] "+lati_0);
        Log.d("DEBUG","LATITUDE[1] "+this.convertToHex(lati_deg.substring(0,2)));
        Log.d("DEBUG","LATITUDE[2] "+this.convertToHex(lati_deg.substring(2,4)));
        Log.d("DEBUG","LATITUDE[3] "+this.convertToHex(latArray[1].substring(0,2)));

        Log.d("DEBUG","LONGITUDE[0] "+longi_0);
        Log.d("DEBUG","LONGITUDE[1] "+this.convertToHex(longi_deg.substring(0,2)));
        Log.d("DEBUG","LONGITUDE[2] "+this.convertToHex(longi_deg.substring(2,4)));
        Log.d("DEBUG","LONGITUDE[3] "+this.convertToHex(lonArray[1].substring(0,2)));

        TimeZone timeZone = TimeZone.getDefault();
        int offset = timeZone.getRawOffset();

        // The raw offset leaves out daylight saving; it is converted to whole hours, reduced
        // modulo 24 and negated. So UTC-5 gives "5", padded to "05", and UTC+2 gives "-2", which
        // is already two characters and is not padded.
        String hour_offset = Integer.toString((offset/(1000*60*60)) %24 * -1);

        while(hour_offset.length() < 2) {
            hour_offset = "0" + hour_offset;
        }


        // The frame is "at", the address, then longitude before latitude, each as a flag and three
        // convertToHex fields (the first and last pair of the four-digit whole part, then the
        // first two fraction digits), then the hour offset. For example 41.25 gives "00", "41" and
        // "25".
        final String outputToBluetooth = "at"+
                light.address +
                longi_0 +
                this.convertToHex(longi_deg.substring(0,2)) +
                this.convertToHex(longi_deg.substring(2,4)) +
                this.convertToHex(lonArray[1].substring(0,2)) +
                lati_0 +
                this.convertToHex(lati_deg.substring(0,2)) +
                this.convertToHex(lati_deg.substring(2,4)) +
                this.convertToHex(latArray[1].substring(0,2)) +
                hour_offset;

        bluetoothController.addOutputToQueue(outputToBluetooth.getBytes());
    }


}
