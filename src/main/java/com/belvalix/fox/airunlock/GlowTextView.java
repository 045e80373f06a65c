/*
 * Shows the current time as a 24-hour HH:mm clock with a light green color, a green glow and a
 * font from the app's assets. Each constructor posts updateClock, which formats the time into ora,
 * sets it as the text and reposts itself. onDetachedFromWindow removes the pending post, which
 * ends the loop.
 */
package com.belvalix.fox.airunlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

public class GlowTextView extends TextView{

    private static final String COLOR = "#9bdb9d";
    //COLOR --> LIGHT GREEN
    private static final String SHADOW_COLOR = "#26db2b";
    //SHADOW_COLor --> GREEN

    private Context context;
    private Calendar calendar;

    /**
     * Written by updateClock and applied again by onDraw on each draw.
     */
    public String ora = "00:00";

    @SuppressWarnings("deprecation")
	public GlowTextView(Context context) {
        super(context);
        this.context = context;
        setTextColor(Color.parseColor(COLOR));
        setShadowLayer(15, 0, 0, Color.parseColor(SHADOW_COLOR));
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Neon.ttf"));

        // Shows the time at once, and then the runnable reschedules itself every 15 seconds until
        // the view is detached.
        this.handler.post(updateClock);
    }
    
    @SuppressWarnings("deprecation")
	public GlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setTextColor(Color.parseColor(COLOR));
        setShadowLayer(15, 0, 0, Color.parseColor(SHADOW_COLOR));
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Neon.ttf"));
        
        this.handler.post(updateClock);

    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setText(ora);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this the handler would keep calling updateClock after the view is gone.
        handler.removeCallbacks(updateClock);
    }
    
    /**
     * Field initializers run before the constructor body, so handler is already set when the
     * constructors post updateClock.
     */
    Handler handler = new Handler();


    // Refreshes the clock text every 15 seconds
    private final Runnable updateClock = new Runnable() {
        public void run(){
            try {
                calendar = Calendar.getInstance();
                String minute = Integer.toString(calendar.get(Calendar.MINUTE));
                // Pads single-digit minutes: 7 becomes "07", so 9:07 shows as "09:07".
                if(minute.length() == 1)
                {
                	minute = '0' + minute;
                }
                
                // HOUR_OF_DAY gives a 24-hour value, so 9 pm shows as "21".
                String hour = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
                if(hour.length() == 1)
                {
                	hour = '0' + hour;
                }
                ora = hour + ":" + minute;
                setClockText(ora);
                // The next refresh is only scheduled after a successful update, so an exception
                // earlier in run stops the clock from updating.
                handler.postDelayed(this, 15000);
            }
            catch (Exception e) {
            	e.printStackTrace();
            }
        }
    };
    
    private void setClockText(String text)
    {
    	setText(text);
        invalidate();
    }
}
