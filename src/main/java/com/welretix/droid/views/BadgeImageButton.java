/*
 * Draws an image button and, when enabled, a filled circle with optional centred text over its top
 * corner, on the left by default or shifted to the right. The setters for colour, text and
 * visibility post a redraw. Changing the text or the side sets textDirty, so the next draw()
 * measures the circle, clip and text position again instead of reusing the cached ones.
 */
package com.welretix.droid.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import app.resource.util.BitmapUtils;

/**
 * Кнопка-картинка с круглым значком (badge).
 */
public class BadgeImageButton extends ImageViewButton {

	// === Поля и переменные ===
	private final Paint badgePaint = new Paint();
	private final TextPaint textPaint = new TextPaint();
	/**
	 * Circle bounds, sized to the diameter; a width equal to the current diameter with textDirty
	 * clear lets draw() reuse clipRect and the text position.
	 */
	private final RectF badgeRect = new RectF();
	private final Rect clipRect = new Rect();
	private boolean drawBadge;
	/**
	 * Text origin inside the circle, kept from the last measurement and left unchanged while
	 * badgeText is null.
	 */
	private float textX;
	private float textY;
	private String badgeText;
	/**
	 * Set when the text or the badge side changes so the next draw measures again.
	 */
	private boolean textDirty;
	private boolean badgeOnRight = false;
	
	// Инициализация кистей.
	private void initPaints() {
		badgePaint.setStyle(Paint.Style.FILL);
		badgePaint.setAntiAlias(true);
		
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(BitmapUtils.getTypeface());
	}
	
	public BadgeImageButton(Context context, int drawableIdDefault, int drawableIdPressed, 
			boolean badgeOnRight) {
		super(context, drawableIdDefault, drawableIdPressed);
		this.badgeOnRight = badgeOnRight;
		initPaints();
	}

	// === Переписываемые методы ===
	
	/**
	 * Событие для отрисовки.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		if (drawBadge) {
			canvas.save();
			int shiftDistance;
			// The diameter is half the canvas height; for a height of 80 it is 40, circleShift is
			// -10, the right-side shift truncates 40 / 0.65 to 61, and the text size is 25.
			float diameter = canvas.getHeight() * 2.0F / 4.0F;
			int circleShift = (int) (-diameter / 4.0F);

			if (badgeRect.width() == diameter && !textDirty ) {
				shiftDistance = circleShift;
				if(badgeOnRight) shiftDistance = (int)(diameter / 0.65F);
			} else {
				canvas.getClipBounds(clipRect);
				if(badgeOnRight)
				{
					shiftDistance = (int)(diameter / 0.65F);
					// Negative insets grow the clip bounds, here by shiftDistance on each side and
					// by a quarter diameter above and below, so the bounds reach the moved circle.
					clipRect.inset(-shiftDistance, circleShift);
				}
				else
				{
					shiftDistance = circleShift;
					badgeRect.set(0, 0, diameter, diameter);
					clipRect.inset(shiftDistance, shiftDistance);
				}
				badgeRect.set(0, 0, diameter, diameter);
				textPaint.setTextSize(5.0f * diameter / 8);
				textDirty = false;
				if (badgeText != null) {
					Rect textRect = new Rect();
					textPaint.getTextBounds(badgeText, 0, badgeText.length(), textRect);
					textX = (int) ((diameter / 2) - (textPaint.measureText(badgeText) / 2));
					textY = (int) ((diameter / 2) + (textRect.height() / 2.0F));
				}
			}
			canvas.clipRect(clipRect);
			// Moves the circle up by a quarter diameter; on the left side it also moves left by a
			// quarter, so it straddles the corner, and on the right it moves about 1.54 diameters
			// right.
			canvas.translate(shiftDistance, circleShift);
			canvas.drawOval(badgeRect, badgePaint);
			if (badgeText != null) {
				canvas.drawText(badgeText, textX, textY, textPaint);
			}
			canvas.restore();
		}
	}
	
	
//------------------------------
// Public settings.
//------------------------------	
	
	/** 
	 * Устанавливает цвет значка.
	 */
	public void setBadgeColor(int color) {
		badgePaint.setColor(color);
		postInvalidate();
	}
	
	public void setBadgeOnRightSide(boolean on) {
		badgeOnRight = on;
		textDirty = true;
	}
	
	/**
	 * Установка текста.
	 */
	public void setBadgeText(String text) {
		badgeText = text;
		textDirty = true;
		postInvalidate();
	}
	
	/**
	 * Устанавливает цвет текста.
	 */
	public void setBadgeTextColor(int color) {
		textPaint.setColor(color);
	}
	
	/**
	 * Показывает или скрывает badge.
	 */
	public void setDrawBadge(boolean drawBadge) {
		this.drawBadge = drawBadge;
		postInvalidate();
	}
}
