/*
 * A TextView that wraps or truncates its own text and draws the result line by line.
 * wrapTextHeight breaks the text with the view's paint into the shared lines list, and onDraw
 * paints just those lines. onMeasure, onSizeChanged and onTextChanged each rerun the wrap, so the
 * list follows both width and text. measureLinesHeight repeats the multi-line wrap without
 * touching the list, only to count lines and report a height for a given width.
 */
package com.evletec.dialer.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CTextView extends TextView {
	/**
	 * Set in wrapTextHeight and reused by onDraw, so drawing uses the color and size prepared by
	 * the last wrap.
	 */
	private Paint paint;
	private int contentWidth = 0;
	/**
	 * Lines drawn by onDraw; filled only by wrapTextHeight and left unchanged when it runs with a
	 * width of 0 or less.
	 */
	private List lines = new ArrayList();
	private boolean singleLine = false;
	/**
	 * Line count from the last measureLinesHeight call, reset to 0 at its start.
	 */
	private int wrappedLineCount = 0;
	
	public CTextView(Context context) {
		super(context);
	}

	public CTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// Splits the text into drawn lines; a height of 0 is replaced by the height of the wrapped lines
	private int wrapTextHeight(String text, int width, int height) {
		paint = getPaint();
		paint.setColor(getTextColors().getDefaultColor());
		paint.setTextSize(getTextSize());
		
		if (width > 0) {
			contentWidth = width - getPaddingLeft() - getPaddingRight();
			lines.clear();
			
			if (singleLine) {
				int charCount = paint.breakText(text, true, contentWidth, null);
				// With 20 characters of which 12 fit, the first 10 are kept and "..." is appended
				// to make room for the dots; text that fits whole, or where 2 or fewer fit, is
				// kept as it is.
				if (charCount > 2 && charCount < text.length()) {
					text = text.substring(0, charCount - 2) + "...";
				}
				lines.add(text);
			} else {
				String[] paragraphs = text.split("\n");
				int linesHeight = height;
				for (int i = 0; i < paragraphs.length; i++) {
					// An empty paragraph becomes a space, so a blank line between two newlines
					// still takes one line.
					if (paragraphs[i].length() == 0) {
						paragraphs[i] = " ";
					}

					while (true) {
						// breakText returns how many leading characters fit; once the paragraph is
						// used up it returns 0 and the loop ends.
						int charCount = paint.breakText(paragraphs[i], true, contentWidth, null);
						if (charCount > 0) {
							lines.add(paragraphs[i].substring(0, charCount));
							paragraphs[i] = paragraphs[i].substring(charCount);
							// Only a height of 0 is replaced: 3 lines of height 40 give 120, plus
							// top and bottom padding.
							if (height == 0) {
								linesHeight += getLineHeight();
							}
						} else {
							break;
						}
					}
				}
				height = linesHeight;
			}
		}
		return getPaddingTop() + getPaddingBottom() + height;
	}
	
	public int getWrappedLineCount() {
		return wrappedLineCount;
	}

	public int measureLinesHeight(int width) {
		int linesHeight = 0;
		Paint paint = getPaint();
		paint.setTextSize(getTextSize());
		// Reset first, so the count reflects only this width; a width of 0 or less leaves it 0 and
		// returns just the padding.
		wrappedLineCount = 0;
		
		if (width > 0) {
			int contentWidth = width - getPaddingLeft() - getPaddingRight();
			String[] paragraphs = getText().toString().split("\n");
			for (int i = 0; i < paragraphs.length; i++) {
				if (paragraphs[i].length() == 0) {
					paragraphs[i] = " ";
				}

				while (true) {
					int charCount = paint.breakText(paragraphs[i], true, contentWidth, null);
					if (charCount > 0) {
						paragraphs[i] = paragraphs[i].substring(charCount);
						linesHeight += getLineHeight();
						wrappedLineCount++;
					} else {
						break;
					}
				}
			}
		}
		return getPaddingTop() + getPaddingBottom() + linesHeight;
	}
	
    @Override
	protected void onDraw(Canvas canvas) {
		// The first baseline sits one line height below the top padding; super.onDraw is not
		// called, so only the stored lines appear.
		float baseline = getPaddingTop() + getLineHeight();
		for (String line : (List<String>) lines) {
			canvas.drawText(line, getPaddingLeft(), baseline, paint);
			baseline += getLineHeight();
		}
	}
	
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The measured height is the spec size, or the wrapped lines' height when that size is 0.
        setMeasuredDimension(widthSize, wrapTextHeight(getText().toString(), widthSize, heightSize));
	}
	
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only a width change can change where the text breaks.
		if (w != oldw) {
			wrapTextHeight(getText().toString(), w, h);
		}
	}

    @Override
    protected void onTextChanged (CharSequence text, int start, int before, int count) {
		// Before layout getWidth is 0, so no wrap happens here and the lines come from onMeasure
		// or onSizeChanged.
		wrapTextHeight(text.toString(), getWidth(), getHeight());
	}

    @Override
    public void setSingleLine(boolean singleLineMode) {
    	singleLine = singleLineMode;
    	super.setSingleLine(singleLine);
    }
}
