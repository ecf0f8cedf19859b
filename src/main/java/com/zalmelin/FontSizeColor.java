/*
 * Builds a styled copy of a string in which one character range gets a text colour, a background
 * colour and a size in dip. Passing 0 for any of these skips that span.
 */
package com.zalmelin;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

//功能：设置字体颜色、大小
public class FontSizeColor {

	// 功能：设置字体颜色、大小
	public static SpannableStringBuilder getFontSizeColor(String contentValue, int startPosition, int endPosition, int fontSize, int fontColor, int backgroundColor) {
		SpannableStringBuilder style = new SpannableStringBuilder(contentValue);
		// 设置字体颜色
		if (fontColor != 0) {
			// The colour spans are inclusive at both ends, so text inserted at their edges takes
			// the colour, while the size span does not spread. For example, FrameTab's (0, 5, 14,
			// orange, 0) colours all five label characters at 14 dip with no background.
			style.setSpan(new ForegroundColorSpan(fontColor), startPosition, endPosition, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		// 设置背景颜色
		if (backgroundColor != 0) {
			style.setSpan(new BackgroundColorSpan(backgroundColor), startPosition, endPosition, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		// 设置字体大小（绝对值,单位：dip）
		if (fontSize != 0) {
			style.setSpan(new AbsoluteSizeSpan(fontSize, true), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return style;
	}
}
