/*
 * A text span that paints its characters with a linear gradient, either left to right across the
 * measured run or top to bottom from ascent to descent.
 */
package com.alvabex.tv.cast.biz.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.style.ReplacementSpan;

public class GradientTextSpan extends ReplacementSpan {
	private int startColor=Color.BLUE;
	private int endColor=Color.RED;
	/**
	 * Cached by getSize and read by draw, which relies on the layout measuring the span before
	 * drawing it.
	 */
	private int textWidth;
	private boolean horizontal=true;//渐变模式(水平|垂直)

	public GradientTextSpan() {
		super();
	}

	public GradientTextSpan(int startColor, int endColor, boolean horizontal) {
		super();
		this.startColor = startColor;
		this.endColor = endColor;
		this.horizontal=horizontal;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,Paint.FontMetricsInt fm) {
		textWidth=(int) paint.measureText(text,start,end);
		Paint.FontMetrics metrics=paint.getFontMetrics();
		// Font metrics are copied from the paint so the line height matches unspanned text; when
		// fm is null, only the width is returned.
		if(fm!=null){
			fm.ascent = (int) metrics.ascent;
			fm.bottom = (int) metrics.bottom;
			fm.descent = (int) metrics.descent;
			fm.leading = (int) metrics.leading;
			fm.top = (int) metrics.top;
		}
		return textWidth;
	}
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		if(horizontal){
			//水平渐变色
			paint.setShader(new LinearGradient(x, 0, x+textWidth, 0, startColor, endColor, Shader.TileMode.REPEAT));
		}else{
			//垂直渐变色
			paint.setShader(new LinearGradient(0, y+paint.ascent(), 0, y+paint.descent(), startColor, endColor, Shader.TileMode.REPEAT));
		}
		canvas.drawText(text, start, end, x, y, paint);
	}
}
