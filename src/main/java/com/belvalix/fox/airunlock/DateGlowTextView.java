/*
 * Shows the current date as the weekday name from string resources followed by dd/MM/yy, drawn
 * with a light green color, a green glow and a font loaded from the app's assets. The date is
 * worked out once by getDate during construction and kept in date. onDraw sets that same text
 * again on each draw, so the view does not move past midnight on its own.
 */
package com.belvalix.fox.airunlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

public class DateGlowTextView extends TextView{

    private static final String COLOR = "#9bdb9d";
    //COLOR --> LIGHT GREEN
    private static final String SHADOW_COLOR = "#26db2b";
    //SHADOW_COLor --> GREEN

    

    private Context context;
    private Calendar calendar;
    /**
     * Replaced in both constructors by getDate before the view is shown.
     */
    private String date = "mar  00/00/00";


    @SuppressWarnings("deprecation")
	public DateGlowTextView(Context context) {
        super(context);
        this.context = context;
        setTextColor(Color.parseColor(COLOR));
        // This constructor uses a glow radius of 6, while the XML constructor below uses 8.
        setShadowLayer(6, 0, 0, Color.parseColor(SHADOW_COLOR));
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Neon.ttf"));
        getDate();
    }
    
    @SuppressWarnings("deprecation")
	public DateGlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setTextColor(Color.parseColor(COLOR));
        setShadowLayer(8, 0, 0, Color.parseColor(SHADOW_COLOR));
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Neon.ttf"));
        getDate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setText(date);
    }

    private void getDate()
    {
        calendar = Calendar.getInstance();
        String day = Integer.toString(calendar.get(Calendar.DATE));
        // Pads single-digit days, so 5 becomes "05".
        if(day.length() == 1)
        {
        	day = "0" + day;
        }
        
        // Calendar.MONTH is zero-based
        String month = Integer.toString(calendar.get(Calendar.MONTH) + 1);
        if(month.length() == 1)
        {
        	month = "0" + month;
        }
        
        String year = Integer.toString(calendar.get(Calendar.YEAR));
        // Keeps the last two digits of the year, so 2024 becomes "24".
        if(year.length() > 2)
        {
        	year = year.substring(year.length()-2, year.length());
        }
        
        int dweek = calendar.get(Calendar.DAY_OF_WEEK);
        String day_week = "";
        
        // DAY_OF_WEEK always yields one of these seven constants, so day_week is filled with the
        // matching resource text.
        switch(dweek)
        {
        	case Calendar.SUNDAY:
        	{
        		day_week = getResources().getText(R.string.dom).toString();
        	}break;
        	case Calendar.MONDAY:
        	{
        		day_week = getResources().getText(R.string.lun).toString();
        	}break;
        	case Calendar.TUESDAY:
        	{
        		day_week = getResources().getText(R.string.mar).toString();
        	}break;
        	case Calendar.WEDNESDAY:
        	{
        		day_week = getResources().getText(R.string.mer).toString();
        	}break;
        	case Calendar.THURSDAY:
        	{
        		day_week = getResources().getText(R.string.gio).toString();
        	}break;
        	case Calendar.FRIDAY:
        	{
        		day_week = getResources().getText(R.string.ven).toString();
        	}break;
        	case Calendar.SATURDAY:
        	{
        		day_week = getResources().getText(R.string.sab).toString();
        	}break;
        }
        
        // For example, weekday text "X" on the 5th of March 2024 gives "X  05/03/24", with two
        // spaces after the weekday.
        date = day_week + "  " + day + "/" + month + "/" + year;
        
        setText(date);
        invalidate();
    }
}
