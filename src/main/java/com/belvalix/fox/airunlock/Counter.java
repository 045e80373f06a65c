/*
 * Draws a number counting down from 3, centered in the view, and sends a local "airunlock-finish"
 * broadcast when it reaches 0. The countdown starts from init at construction; each one-second
 * decrement is published to the main thread, which redraws the view or broadcasts.
 */
package com.belvalix.fox.airunlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;

public class Counter extends View{

	/**
	 * Decremented by the background loop and read by onDraw.
	 */
	protected int count = 3;
	
	protected float countx;
	protected float county;
	
	protected int width;
	protected int height;
	protected int hoffset;
	protected Context context;
	protected Paint textpaint;
	
	protected static final int TEXT_SIZE = 60;

	/* Constructor */
	public Counter(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		init();
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		width = canvas.getWidth();
		height = canvas.getHeight();
		
		float text_measure = textpaint.measureText(Integer.toString(count));
		// Centers the text horizontally: width 400 and a 30-pixel-wide digit give x = 200 - 15 =
		// 185. county is the text baseline at half the height.
		countx = (width/2) - (text_measure/2);
		county = (height/2);
		
		canvas.drawText(Integer.toString(count), countx, county, textpaint);
	}
	
	@SuppressWarnings("deprecation")
	public void init()
	{
		textpaint = new Paint();
        textpaint.setAntiAlias(true);
        
        textpaint.setColor(Color.WHITE);
        textpaint.setTextSize(TEXT_SIZE);
        
        new CountDown().execute();
	}
	
	private class CountDown extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected Void doInBackground(Void... params) 
		{
			while( count > 0)
			{
				try 
				{
					// An interrupted sleep skips the decrement, so that step is simply retried.
					Thread.sleep(1000);
					count--;
					
					this.publishProgress(count);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... v)
		{
			// At 0 there is no redraw, so the last digit on screen stays 1 when the broadcast goes
			// out.
			if(v[0] != 0)
			{
				invalidate();
			} else {
				// countdown over: notify the listener that the unlock can proceed
				Intent i = new Intent("airunlock-finish");
				LocalBroadcastManager.getInstance(context).sendBroadcast(i);
			}
		}
		
	}
}
