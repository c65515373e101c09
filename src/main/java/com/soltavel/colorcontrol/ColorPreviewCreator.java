/*
 * A custom View that fills its whole canvas with a preview colour built from red, green, blue and
 * white channel values. Each update method stores one channel and calls invalidate, so Android
 * calls onDraw again, which passes the channels through rgb_rg_chromaticity and paints the 0–255
 * result. The public converters between RGB, HSL, CIE XYZ and xyY read no view state; rgb2hsl and
 * rgb2xyz quarter their integer inputs first, while hsl2rgb and xyz2rgb return values on a 0–255
 * scale.
 */
package com.soltavel.colorcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

public class ColorPreviewCreator extends View
{
    public int red = 0;
    public int green = 0;
    public int blue = 0;
    public int white = 0;
    public int brightness = 0;
    public ArrayList<Integer> arrayList = new ArrayList<Integer>();



    public ColorPreviewCreator(Context context, int r, int g, int b, int w, int bright)
    {
        super(context);
        red = r;
        green = g;
        blue = b;
        white = w;
    }


    /**
     * Piecewise HSL helper: h is wrapped once into 0..1, then rises from p to q over the first
     * sixth, holds q until one half, falls back to p by two thirds, and stays p after.
     */
    public double hue2rgb(double p,double q,double h){
        double result = p;
        if (h < 0) h += 1;
        if (h > 1 ) h -= 1;
        if (6 * h < 1) result = p + (q - p) * 6 * h;
        else if (2 * h < 1 ) result = q;
        else if (3 * h < 2) result = p + (q - p) * ((double)2/3 - h) * 6;
        return result;
    }

    /**
     * Expects h, s and l in 0..1; for example h=0, s=1, l=0.5 gives q=1, p=0, and channels 255, 0,
     * 0.
     */
    public int[] hsl2rgb(double h, double s, double l){

        Log.d("Rob", "Start -- HSL to RGB");
        Log.d("Rob","H: " + Double.toString(h) + " S: " + Double.toString(s) + " L: " + Double.toString(l));

        double r, g, b;
        double q, p;
        if(s == 0){
            r = (l * 255);
            g = (l * 255);
            b = (l * 255);
        } else{

            // q is the upper bound of the channel range, chosen by which half of the lightness
            // range l is in, and p = 2l - q mirrors it below l.
            if(l < 0.5){
                q = (l * (1 + s));
            }
            else{
                q = (l + s - (s * l));
            }

            p = (2 * l - q);

            // Red and blue sample the hue one third ahead of and behind green; hue2rgb's wrap
            // keeps h + 1/3 and h - 1/3 inside 0..1.
            r =  255 * hue2rgb(p, q, h + (double)1/3);
            g =  255 * hue2rgb(p, q, h);
            b =  255 * hue2rgb(p, q, h - (double)1/3);
        }

        // The casts truncate toward zero, so 127.5 becomes 127, and nothing clamps the result.
        int red = (int)r;
        int green = (int)g;
        int blue = (int)b;

        Log.d("Rob", "R: " + Integer.toString(red) + " G: " + Integer.toString(green) + " B: " + Integer.toString(blue));

        int[] output = new int[3];
        output[0] = (int)r;
        output[1] = (int)g;
        output[2] = (int)b;

        return output;
    }

    /**
     * Only red, green, blue and white feed the fill, and drawRGB covers the whole canvas with that
     * one colour.
     */
    protected  void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Log.d("Rob", "  ");
        Log.d("Rob", "*******************");
        int[] rgb = rgb_rg_chromaticity(red,green,blue,white);
        Log.d("Rob", "*******************");
        canvas.drawRGB(rgb[0],rgb[1],rgb[2]);
    }

    /**
     * Inputs are quartered by integer division (1023 becomes 255); with all three below 4 the
     * quartered sum is 0 and the result is black, or white when w is nonzero.
     */
    private int[] rgb_rg_chromaticity(int r, int g, int b,int w)
    {
        if(r/4 + g/4 + b/4 == 0)
        {
            if(w == 0)
            {
                // RGB that quarters to zero returns before any division, so sumRGB is never 0 below.
                return new int[]{
                        0,
                        0,
                        0};
            }
            else
            {
                return new int[]{
                        255,
                        255,
                        255};
            }

        }
        else if(r + g + b >= 3069)
        {
            // A raw sum of 3069 or more returns white before any ratio is computed.
            return new int[]{
                    255,
                    255,
                    255};
        }
        else
        {
            // The division happens in int before widening, so 401/4 gives 100.0, not 100.25.
            double R = (r/4);
            double G = (g/4);
            double B = (b/4);
            Log.d("Rob", "R: " + R + " G: " + G + " B: " + B);
            double sumRGB = R + G + B;
            Log.d("Rob", "Color Sum: " + sumRGB);
            double percentR = R / sumRGB;
            double percentG = G / sumRGB;
            double percentB = B / sumRGB;
            // White's share uses the quartered RGB sum but the raw w, e.g. sumRGB 150 with w 150
            // gives percentW 0.5.
            double percentW = (double)w / (sumRGB + w);
            Log.d("Rob", "r: " + percentR + " g: " + percentG + " b: " + percentB);

            double[] rgbValues = new double[]{
                    percentR,
                    percentG,
                    percentB};

            // Sorting a copy finds min and max while leaving the per-channel values in place for
            // the comparisons below.
            Arrays.sort(rgbValues);
            double max = rgbValues[rgbValues.length-1];
            double min = rgbValues[0];
            double diff = max - min;
            Log.d("Rob", "Max: " + max + " Min: " + min + " Delta: " + diff);

            // The largest share goes to full, the smallest only gains percentW, and a middle share
            // is stretched between min and max; division by diff is only reached for a value
            // strictly between them, so diff is above 0 there, and tied maxima all become 1.
            if(percentR == max)
            {
                percentR = 1;
            }
            else if(percentR == min)
            {
                percentR = percentR + percentW;
            }
            else
            {
                percentR = ((percentR - min)/diff) + percentW;
            }
            // Adding percentW can pass 1, so each channel is capped at 1.0.
            if(percentR > 1)
            {
                percentR = 1.0;
            }

            if(percentG == max)
            {
                percentG = 1;
            }
            else if(percentG == min)
            {
                percentG = percentG + percentW;
            }
            else
            {
                percentG = ((percentG - min)/diff) + percentW;
            }
            if(percentG > 1)
            {
                percentG = 1.0;
            }

            if(percentB == max)
            {
                percentB = 1;
            }
            else if(percentB == min)
            {
                percentB = percentB + percentW;
            }
            else
            {
                percentB = ((percentB - min)/diff) + percentW;
            }
            if(percentB > 1)
            {
                percentB = 1.0;
            }

            Log.d("Rob", "r: " + percentR + " g: " + percentG + " b: " + percentB);

            // Example with r=400, g=200, b=0, w=0: shares 0.667, 0.333, 0 map to 1, 0.5, 0, giving
            // 255, 127, 0.
            int new_Red = (int)(percentR * 255);
            int new_Green = (int)(percentG * 255);
            int new_Blue = (int)(percentB * 255);

            Log.d("Rob", "NEW RED: " + new_Red + " NEW GREEN: " + new_Green + " NEW_BLUE: " + new_Blue);

            return new int[]{
                    new_Red,
                    new_Green,
                    new_Blue};
        }
    }

    /**
     * Quarters each input, then divides by 255 to get 0..1; returns h, s and l, each in 0..1.
     */
    public double[] rgb2hsl(int red, int green, int blue){

        Log.d("Rob","Start -- RGB to HSL");
        double numR = (red/4);
        double numG = (green/4);
        double numB = (blue/4);
        Log.d("Rob","R: " + Double.toString(numR) + " G: " + Double.toString(numG) + " B: " + Double.toString(numB));

        double h; // Hue
        double s; //Saturation
        double l; //Light

        double r = numR / 255;//RGB color values are given 0-255
        double g = numG / 255;
        double b = numB/ 255;

        double maxColor = 0;
        double minColor = 0;

        //Sorted copy of the RGB values, used to find the min and max
        double[] myMax = new double[]{
                r,
                g,
                b};

        Arrays.sort(myMax);
        maxColor = myMax[myMax.length-1];//MAX value for RGB Colors, helps to calculate Hue.
        minColor = myMax[0];//MIN value for RGB Colors, helps to calculate Hue
        double delta = maxColor - minColor; //Chroma helps to calculate Saturation

        Log.d("Rob","MAX: " + Double.toString(maxColor) + " MIN: " + Double.toString(minColor));

        // Equal max and min mean a grey, so hue and saturation are 0 and the divisions by delta
        // below are skipped.
        l = (maxColor + minColor) / 2;
        if (delta == 0 ){
            h = 0;

            s= 0;

        }
        else
        {

            // Saturation divides the chroma by the range allowed at that lightness, which is
            // narrower in the upper half.
            if (l < 0.5) {
                s = delta / (maxColor + minColor);

            } else {
                s = delta / (2 - maxColor - minColor);

            }


            // Example with input 1020, 0, 0: r=1, delta=1, deltaG and deltaB both 0.667, so h = 0,
            // and with l=0.5 the saturation is 1.
            double deltaR = (((maxColor - r) / 6) + (delta / 2)) / delta;
            double deltaG = (((maxColor - g) / 6) + (delta / 2)) / delta;
            double deltaB = (((maxColor - b) / 6) + (delta / 2)) / delta;
            Log.d("Rob", "Delta Red: " + Double.toString(deltaR) + " Delta Green: " + Double.toString(deltaG) + " Delta Blue: " + Double.toString(deltaB));

            h =0.0;

            if (r == maxColor) {
                h = deltaB - deltaG;
            } else if (g == maxColor) {
                h = (double)1/3 + deltaR - deltaB;
            } else if (b == maxColor) {
                h = (double)2/3 + deltaG - deltaR;
            }

            // One wrap in each direction keeps h in 0..1.
            if (h < 0) {
                h+= 1;
            }
            if (h > 1) {
                h -= 1;
            }
        }

        Log.d("Rob","H: " + Double.toString(h) + " S: " + Double.toString(s) + " L: " + Double.toString(l));

        double[] output = new double[3];
        output[0] = h;
        output[1] = s;
        output[2] = l;

        return output;
    }


    /**
     * Converts RGB to XYZ (D65) format.
     * @param red
     * @param green
     * @param blue
     * @return Triplet with XYZ data (each axis has 0-100 value)
     */
    public double[] rgb2xyz(int red, int green,int blue) {

        Log.d("Rob","Start -- RGB to XYZ");
        // Integer division first, so 1023 becomes 255 and then 1.0 after the next step.
        double numR = (double)(red/4);
        double numG = (double)(green/4);
        double numB = (double)(blue/4);
        Log.d("Rob","R: " + Double.toString(numR) + " G: " + Double.toString(numG) + " B: " + Double.toString(numB));
        double var_R = (numR / 255.0);
        double var_G = (numG / 255.0);
        double var_B = (numB / 255.0);

        Log.d("Rob","R: " + Double.toString(var_R) + " G: " + Double.toString(var_G) + " B: " + Double.toString(var_B));

        // sRGB linearisation: a linear segment below 0.04045 and a 2.4 power curve above it.
        if (var_R > 0.04045) var_R = Math.pow((var_R + 0.055) / 1.055, 2.4);
        else var_R = var_R / 12.92;
        if (var_G > 0.04045) var_G = Math.pow((var_G + 0.055) / 1.055, 2.4);
        else var_G = var_G / 12.92;
        if (var_B > 0.04045) var_B = Math.pow((var_B + 0.055) / 1.055, 2.4);
        else var_B = var_B / 12.92;

        var_R = var_R * 100;
        var_G = var_G * 100;
        var_B = var_B * 100;

        // For full white all three linear values are 100, giving X 95.05, Y 100, Z 108.9.
        double x = var_R * 0.4124 + var_G * 0.3576 + var_B * 0.1805;
        double y = var_R * 0.2126 + var_G * 0.7152 + var_B * 0.0722;
        double z = var_R * 0.0193 + var_G * 0.1192 + var_B * 0.9505;

        Log.d("Rob", "X: " + Double.toString(x) + " Y: " + Double.toString(y) + " Z: " + Double.toString(z));

        Log.d("Rob","End -- RGB to XYZ");

        double[] output = new double[3];
        output[0] = x;
        output[1] = y;
        output[2] = z;

        return output;
    }


    /**
     * Converts CIE XYZ to RGB
     * @param x X axis (0-100)
     * @param y Y axis (0-100)
     * @param z Z axis (0-100)
     * @return Triplet with RGB data
     */
    public int[] xyz2rgb(double x, double y, double z) {

        Log.d("Rob","Start -- XYZ to RBG");
        Log.d("Rob", "X: " + Double.toString(x) + " Y: " + Double.toString(y) + " Z: " + Double.toString(z));


        // Inputs on the 0–100 scale return to 0..1 before the inverse matrix; the white point
        // 95.05, 100, 108.9 gives about 1.0 per channel.
        double var_X = x/100;       //X from 0 to 100
        double var_Y = y /100;       //Y from 0 to 100
        double var_Z = z /100;      //Z from 0 to 100

        double var_R = var_X *  3.2406 + var_Y * -1.5372 + var_Z * -0.4986;
        double var_G = var_X * -0.9689 + var_Y *  1.8758 + var_Z *  0.0415;
        double var_B = var_X *  0.0557 + var_Y * -0.2040 + var_Z *  1.0570;

        // 0.41666… is 1/2.4, the inverse of the power curve used in rgb2xyz, with a linear segment
        // below 0.0031308.
        if (var_R > 0.0031308) var_R = 1.055 * Math.pow(var_R,  0.4166666666666667) - 0.055;
        else var_R = 12.92 * var_R;
        if (var_G > 0.0031308) var_G = 1.055 * Math.pow(var_G,  0.4166666666666667) - 0.055;
        else var_G = 12.92 * var_G;
        if (var_B > 0.0031308) var_B = 1.055 * Math.pow(var_B,  0.4166666666666667) - 0.055;
        else var_B = 12.92 * var_B;

        var_R = var_R * 255;
        var_G = var_G * 255;
        var_B = var_B * 255;

        // Scaling by 255 and truncating does not clamp, so XYZ outside the sRGB range can give
        // values below 0 or above 255.
        int rInt = (int)var_R;
        int gInt = (int)var_G;
        int bInt = (int)var_B;

        int[] returned = new int[3];
        returned[0] = rInt;
        returned[1] = gInt;
        returned[2] = bInt;

        Log.d("Rob", "R: " + Integer.toString(rInt) + " G: " + Integer.toString(gInt) + " B: " + Integer.toString(bInt));

        Log.d("Rob","End -- XYZ to RBG");

        return returned;
    }

    /**
     * Each setter stores its channel and calls invalidate so the next frame redraws.
     */
    public void updateRed(int Red)
    {
        this.red = Red;
        this.invalidate();
    }
    public void updateGreen(int Green)
    {
        this.green = Green;
        this.invalidate();
    }
    public void updateBlue(int Blue)
    {
        this.blue = Blue;
        this.invalidate();
    }
    public void updateWhite(int White)
    {
        this.white = White;
        this.invalidate();
    }
    public void updateBrightness(int Brightness)
    {
        this.brightness = Brightness;
        this.invalidate();
    }

    /**
     * Converts CIE XYZ to xyY
     * @param x X axis (0-100)
     * @param y Y axis (0-100)
     * @param z Z axis (0-100)
     */
    public double[] xyz2xyY(double x, double y, double z) {

        // The white point gives x 0.3127 and y 0.3290; an all-zero input makes the double division
        // 0/0, so x and y are NaN.
        double x_out = x / (x + y + z);
        double y_out = y / (x + y + z);
        double Y_out = y;

        Log.d("Rob","Start -- XYZ to xyY");
        Log.d("Rob", "X: " + Double.toString(x) + " Y: " + Double.toString(y) + " Z: " + Double.toString(z));
        Log.d("Rob", "x: " + Double.toString(x_out) + " y: " + Double.toString(y_out) + " Y: " + Double.toString(Y_out));

        Log.d("Rob","End -- XYZ to xyY");

        double[] output = new double[3];
        output[0] = x_out;
        output[1] = y_out;
        output[2] = Y_out;

        return output;
    }

    /**
     * Converts xyY to CIE XYZ
     * @param x x axis (0-1)
     * @param y y axis (0-1)
     * @param Y Y axis (0-1)
     */
    public double[] xyY2xyz(double x, double y, double Y) {

        // Inverse of xyz2xyY: x 0.3127, y 0.3290, Y 100 give back X 95.05 and Z 108.9; y of 0
        // makes both divisions non-finite.
        double x_out = (x * Y) / y;
        double y_out = Y;
        double z_out = ((1 - x - y) * Y) / y;

        Log.d("Rob","Start -- xyY to XYZ");
        Log.d("Rob", "x: " + Double.toString(x) + " y: " + Double.toString(y) + " Y: " + Double.toString(Y));
        Log.d("Rob", "X: " + Double.toString(x_out) + " Y: " + Double.toString(y_out) + " Z: " + Double.toString(z_out));

        Log.d("Rob","End -- xyY to XYZ");

        double[] output = new double[3];
        output[0] = x_out;
        output[1] = y_out;
        output[2] = z_out;

        return output;
    }


}
