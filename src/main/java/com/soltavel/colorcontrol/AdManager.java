/*
 * Rotates banner images across an ad bar on a timer and makes the bar open the shown group's link
 * when tapped. The constructor loads three Ad groups, each a list of drawables plus a link, in a
 * fixed order. runAds starts a Handler loop that calls switchAd every 3 seconds, which steps
 * currentImage through the current group and then moves currentAd to the next group, wrapping
 * after the last. hideAds is static and unrelated to the loop: it collapses the bar through layout
 * weights.
 */
package com.soltavel.colorcontrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.soltavel.colorcontrol.dataobjects.Ad;

import java.util.ArrayList;

public class AdManager
{
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the AdManager, so
     * adThread and its reposts run on that thread.
     */
    Handler handler = new Handler();

    private final LinearLayout adBar;
    private final ArrayList<Ad> listOfAdLists;
    private final Context context;
    /**
     * currentImage is the 0-based index of the next drawable in the current group; currentAd is
     * 1-based, so the value size()+1 is the wrap-around state handled in switchAd.
     */
    private int currentImage;
    private int currentAd;

    /**
     * Gives all weight to the body (ad bar 0, body 1.85); both views' layout params must be
     * LinearLayout.LayoutParams or the casts throw ClassCastException.
     */
    public static void hideAds(LinearLayout adBar, LinearLayout bodyLayout)
    {
        LinearLayout.LayoutParams adBarLp = (LinearLayout.LayoutParams)adBar.getLayoutParams();
        adBarLp.weight = 0;
        adBar.setLayoutParams(adBarLp);

        LinearLayout.LayoutParams bodyLp = (LinearLayout.LayoutParams)bodyLayout.getLayoutParams();
        bodyLp.weight = 1.85f;
        bodyLayout.setLayoutParams(bodyLp);
    }

    /**
     * The add order fixes the rotation order, and currentAd 1 starts on the first group added.
     */
    public AdManager(Context context, LinearLayout adBar)
    {
        this.context = context;
        listOfAdLists = new ArrayList<>();
        listOfAdLists.add(getEtsAdResources());
        listOfAdLists.add(getInvisiTagAdResources());
        listOfAdLists.add(getSoltavelAdResources());
        this.adBar = adBar;
        currentImage = 0;
        currentAd = 1;
    }

    private Ad getEtsAdResources()
    {
        ArrayList<Drawable> drawableList = new ArrayList<Drawable>();
        Drawable bg = context.getResources().getDrawable(R.drawable.ets_banner_1);
        Drawable bg2 = context.getResources().getDrawable(R.drawable.ets_banner_2);
        drawableList.add(bg);
        drawableList.add(bg2);
        String url = "https://play.google.com/store/apps/details?id=com.ets.sigilo&hl=en";
        Ad adToReturn = new Ad(drawableList, url);
        return adToReturn;
    }

    private Ad getInvisiTagAdResources()
    {
        ArrayList<Drawable>drawableListToReturn = new ArrayList<Drawable>();
        Drawable bg = context.getResources().getDrawable(R.drawable.invisi_banner_1);
        Drawable bg2 = context.getResources().getDrawable(R.drawable.invisi_banner_2);
        Drawable bg3 = context.getResources().getDrawable(R.drawable.invisi_banner_3);
        Drawable bg4 = context.getResources().getDrawable(R.drawable.invisi_banner_4);
        Drawable bg5 = context.getResources().getDrawable(R.drawable.invisi_banner_5);
        Drawable bg6 = context.getResources().getDrawable(R.drawable.invisi_banner_6);
        drawableListToReturn.add(bg);
        drawableListToReturn.add(bg2);
        drawableListToReturn.add(bg3);
        drawableListToReturn.add(bg4);
        drawableListToReturn.add(bg5);
        drawableListToReturn.add(bg6);
        String url = "https://play.google.com/store/apps/details?id=com.invisitag";
        Ad adToReturn = new Ad(drawableListToReturn, url);
        return adToReturn;
    }

    private Ad getSoltavelAdResources()
    {
        ArrayList<Drawable> drawableList = new ArrayList<Drawable>();
        Drawable bg = context.getResources().getDrawable(R.drawable.lumen_ad_one);
        Drawable bg2 = context.getResources().getDrawable(R.drawable.lumen_ad_two);
        Drawable bg3 = context.getResources().getDrawable(R.drawable.lumen_ad_three);
        Drawable bg4 = context.getResources().getDrawable(R.drawable.lumen_ad_four);
        Drawable bg5 = context.getResources().getDrawable(R.drawable.lumen_ad_five);
        Drawable bg6 = context.getResources().getDrawable(R.drawable.lumen_ad_six);
        drawableList.add(bg);
        drawableList.add(bg2);
        drawableList.add(bg3);
        drawableList.add(bg4);
        drawableList.add(bg5);
        drawableList.add(bg6);
        String url = "https://play.google.com/store/apps/details?id=com.ets.sigilo&hl=en";
        Ad adToReturn = new Ad(drawableList, url);
        return adToReturn;
    }

    /**
     * Posts with no delay, and each run reposts itself, so a second call would start a second loop
     * interleaved with the first.
     */
    public void runAds()
    {
        handler.post(adThread);
    }

    Runnable adThread = new Runnable() {
        @Override
        public void run() {
            switchAd();
            handler.postDelayed(adThread, 3000);
        }
    };

    /**
     * Each group takes one tick per image plus one tick that only advances currentAd, and one tick
     * resets after the last group: with 2, 6 and 6 images that is 3 + 7 + 7 + 1 = 18 ticks, 54
     * seconds per cycle.
     */
    private void switchAd()
    {
        Log.d("DEBUG", "SWITCH AD! " + currentAd);
        if(currentAd <= listOfAdLists.size())
        {
            int index = currentAd - 1;
            Ad adToDisplay = listOfAdLists.get(index);
            if (currentImage+1 <= adToDisplay.getDrawableList().size())
            {
                Drawable imageToDisplay = adToDisplay.getDrawableList().get(currentImage);
                adBar.setBackground(imageToDisplay);
                currentImage++;
            }
            else
            {
                // This advancing tick leaves the previous background showing and still installs
                // the listener below for the group just finished.
                currentImage = 0;
                currentAd++;
            }
            // A fresh listener replaces the old one on every tick and captures adToDisplay, so a
            // tap opens that group's link through an ACTION_VIEW intent on the stored context.
            adBar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adToDisplay.getUrl()));
                    context.startActivity(browserIntent);
                    Log.d("DEBUG", "SET OCL!");
                }
            });
        }
        else
        {
            // Only the counters reset here, so the last image stays up one more period before the
            // first group returns.
            Log.d("DEBUG", "RESET!");
            currentAd = 1;
            currentImage = 0;
        }
    }
}
