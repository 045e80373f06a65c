/*
 * Types out a prompt one character at a time, with a trailing "_" cursor. The prompt is picked in
 * the constructor from the UNLOCK preference. startDigit resets the state and posts digitText to
 * the handler, and the runnable then reposts itself every 100 ms until the whole prompt is shown.
 * stopDigit removes any pending step.
 */
package com.belvalix.fox.airunlock;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class DigitTextView extends TextView 
{
	private static final String REF = "airunlock-pref";
	
	Context context;
	protected SharedPreferences preferences;
	
	private static final String UNLOCK = "UNLOCK";
	
	private int unlock_type;
	
	private String text = "this is shit";
	String buffer = "";
	String substring = "";
	boolean trigger = true;
	Handler handler = new Handler();
	
	private int i = 0;
	private int text_length = 0;
	
	public DigitTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		
		preferences = context.getSharedPreferences(REF, Context.MODE_PRIVATE);
		// UNLOCK 0, or no stored value, selects the swipe_on text, and any other value selects
		// put_hand.
		unlock_type = preferences.getInt(UNLOCK, 0);
		
		if(unlock_type == 0)
		{
			text = context.getResources().getText(R.string.swipe_on).toString();
		} else {
			text = context.getResources().getText(R.string.put_hand).toString();
		}
		text_length = text.length();
		setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Neon.ttf"));
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
	
	public void startDigit()
	{
		// Resets the position and buffer so that each start types the prompt again from its first
		// character.
		i = 0;
		buffer = "";
		substring = "";
		handler.post(digitText);
	}
	
	public void stopDigit()
	{
		handler.removeCallbacks(digitText);
	}
	
	// Types the text one character at a time, with a trailing "_" cursor
	private final Runnable digitText = new Runnable() 
   {
		public void run()
		{
			try 
			{
				
					// Once i reaches text_length the runnable stops reposting, so the typing ends
					// by itself.
					if(i < text_length)
					{
						substring = text.substring(i, i+1);
						
						// The last character gets no cursor, so the finished text has no trailing
						// "_".
						if(i < (text_length - 1))
						{
							substring += "_";
						}
						
						if(buffer.length() == 0)
						{
							buffer += substring;
						} else {
							// Drops the previous "_" and appends the new character and cursor: for
							// "ab", "a_" becomes "ab".
							buffer = buffer.substring(0, buffer.length() - 1) + substring;
						}
						
						setText(buffer);
						i++;
						// At 100 ms a character, a 20-character prompt takes about 2 seconds.
						handler.postDelayed(this, 100);
					}	
			} 
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
}
