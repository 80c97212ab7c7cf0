/*
 * Draws a phone keypad as a custom view and turns touches on it into key events, with an edit mode
 * (mode 1) for arranging keys and assigning speed-dial and user keys. Settings read from shared
 * preferences at construction choose the placement (values 0 to 3) and the key shape. layoutKeys
 * fills the shared `buttons` list, which drawing, touch handling and the save methods all read by
 * index. In placement 3 keys float freely: saved positions are restored, keys are dragged in edit
 * mode, overlaps are resolved on release, and the layout is written back. onMeasure flags a
 * relayout that the next draw performs before painting.
 */
package com.evletec.dialer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evletec.dialer.listener.PageListener;
import com.evletec.dialer.listener.TextListener;
import com.evletec.dialer.model.ItemGroup;
import com.evletec.dialer.dialogs.EditNumberDialog;
import com.evletec.dialer.dialogs.SpeedDialDialog;
import com.evletec.dialer_lite.R;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class DialKeysView extends View {

	/**
	 * Icon id given to user keys, telling them apart from digits and drawable keys.
	 */
	private final int userKeyId = -3;
	/**
	 * Positions of the two user keys inside `buttons`, recorded just before each is added;
	 * saveDialKeys and the edit-mode tap handling index the list with them.
	 */
	int userKey1Index, userKey2Index;
	String userKey1Text, userKey2Text;
	/**
	 * Label of the key whose long-press message was last queued on key down; static, so one value
	 * is shared by every instance.
	 */
	static String pressedKey = null;
	/**
	 * Holds DialKey objects. layoutKeys adds the 12 digit keys in row order (1..9, *, 0, #), then
	 * del, voice mail, then send and sms (placement 3 only), then any user keys. Index 12 is del
	 * and 16 fixed keys exist in placement 3, which loadDialKeys and saveDialKeys depend on.
	 */
	ArrayList buttons;
	/**
	 * Equal pairs in placements 0 to 2; in placement 3 the minimum is 40dp and the maximum is one
	 * grid cell. Both stay -1 until the first layout.
	 */
	private int minButtonWidth, maxButtonWidth;
	private int minButtonHeight, maxButtonHeight;
	private Paint textPaint;
	private Paint fillPaint;
	private Paint subTextPaint;

	/**
	 * 0 for dialing, 1 for editing; set to 1 only by the XML attribute value "edit".
	 */
	private int mode = 0;
	private float density = 0.0f;
	private PageListener optionsListener = null;
	private TextListener eventHandler = null;
	/**
	 * Current key size, with -1 meaning not yet chosen. In placement 3 a positive value on entry
	 * to layoutKeys means the existing keys are kept instead of being rebuilt.
	 */
	private float dialWidth = -1, dialHeight = -1;
	/**
	 * 0 draws rounded rectangles; any other value draws ovals, both for key fills and for contact
	 * photo masks.
	 */
	private int shape = 0;
	private int placement = 0;
	private int longPressTimeout;
	private int touchSlop;
	private float touchDownX = 0, touchDownY = 0;
	/**
	 * Index of the key under the first finger, or -1 when no key is pressed.
	 */
	private int pressedIndex = -1;
	/**
	 * Zero means no press is being timed: it is reset on release and cleared once the finger moves
	 * past the touch slop, which cancels both long presses and edit-mode taps.
	 */
	private long pressStartTime = 0;
	private ThemeColors colors;
	private boolean showSpeedDial = false;
	/**
	 * Eleven slots for keys 1..9, * and #; key 0 has no speed-dial slot.
	 */
	private String[] keySubTexts;
	private Bitmap[] keyBitmaps;
	private DialKeyHandler longPressHandler = new DialKeyHandler();
	private View layoutRoot = null;
	/**
	 * Set by onMeasure; draw consumes it to rebuild the key layout at the new size.
	 */
	private boolean needsLayout = false;
	private SpeedDialDialog speedDialDialog;
	EditNumberDialog userKeyDialog;
	/**
	 * Last point where the dragged key overlapped nothing. findFreePosition walks back toward it,
	 * and a drop with no free spot returns the key here.
	 */
	private float dragOriginX = 0, dragOriginY = 0;

	/**
	 * Handed to EditNumberDialog when a user key is tapped in edit mode.
	 */
	private OnClickListener userKeyListener = new KeyLabelClickListener(this);

	/**
	 * Handed to SpeedDialDialog when a speed-dial key is tapped in edit mode.
	 */
	private OnClickListener speedDialListener = new KeyResetClickListener(this);

	/**
	 * Without attributes the view stays in dialing mode.
	 */
	public DialKeysView(Context context) {
		super(context);
		loadSettings();
	}

	public DialKeysView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Reads the "mode" attribute with no namespace; any value other than "edit" keeps dialing
	 * mode.
	 */
	public DialKeysView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		String modeAttr = attrs.getAttributeValue(null, "mode");
		if (modeAttr == null)
			mode = 0;
		else if (modeAttr.compareTo("edit") == 0)
			mode = 1;
		else
			mode = 0;
		loadSettings();
	}

	/**
	 * Returns a new width×height bitmap showing the center of `src` inside the key shape, or null
	 * for a null source and the source itself for a non-positive size. The source rectangle is
	 * cropped to the target's aspect ratio: for a 200×100 target and a 300×300 photo, fWidth =
	 * 100/200·300 = 150 and top = 75, so rows 75..225 are scaled in. A 100×200 target takes
	 * columns 75..225 instead.
	 */
	private Bitmap cropToShape(int shape, Bitmap src, int width, int height) {
		Bitmap dest = null;
		int w, h;
		if (src == null)
			return null;
		if (width <= 0 || height <= 0)
			return src;

		dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dest);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Clears to fully transparent so pixels outside the mask stay empty.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		if (shape == 0) {
			canvas.drawRoundRect(rectF, 20, 20, paint);
		} else {
			canvas.drawOval(rectF, paint);
		}

		// SRC_IN keeps source pixels only where the white mask was drawn, and alpha 100 makes the
		// photo partly transparent over the key fill.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		paint.setAlpha(100);
		w = src.getWidth();
		h = src.getHeight();
		Rect rect2;
		if (rect.width() > rect.height()) {
			int fWidth = (int) (((float) rect.height() / (float) rect.width()) * h);
			int top = (src.getHeight() - fWidth) / 2;
			rect2 = new Rect(0, top, w, top + fWidth);
		} else {
			int fHeight = (int) (((float) rect.width() / (float) rect.height()) * w);
			int top = (src.getWidth() - fHeight) / 2;
			rect2 = new Rect(top, 0, top + fHeight, h);
		}
		canvas.drawBitmap(src, rect2, rect, paint);

		return dest;
	}

	/**
	 * Sets key sizes from the view size and placement, rebuilds `buttons` unless placement 3
	 * already has keys, clamps every key to the view, flags overlaps in placement 3, and reloads
	 * speed-dial labels, which size themselves from the new key bounds.
	 */
	private void layoutKeys(int width, int height) {
		String[] keys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#" };
		DialKey Button, Send, Sms, userKey1, userKey2, del, voice_mail;
		float x, y;
		// Gap of 2dp between keys and around the edges; zero if setDensity was not called yet.
		int padding = (int) (2 * density);
		boolean same = false;
		int left = padding;
		switch (placement) {
		// A 4×4 grid: three columns of digits and one extra column for del, voice mail and user
		// keys. With width 1080 and density 3, padding is 6 and each key is (1080 - 30) / 4 = 262
		// wide.
		case 0:
			minButtonWidth = maxButtonWidth = (width - padding * 5) / 4;
			minButtonHeight = maxButtonHeight = (height - padding * 5) / 4;
			dialWidth = minButtonWidth;
			dialHeight = minButtonHeight;
			break;
		// The keypad takes three quarters of the width; the extra column is placed to the right of
		// the digits.
		case 1:
			minButtonWidth = maxButtonWidth = (width * 3 / 4 - padding * 5) / 4;
			minButtonHeight = maxButtonHeight = (height - padding * 5) / 4;
			dialWidth = minButtonWidth;
			dialHeight = minButtonHeight;
			break;
		// Same sizes as case 1, shifted right by a quarter of the width, with the extra column on
		// the left.
		case 2:
			minButtonWidth = maxButtonWidth = (width * 3 / 4 - padding * 5) / 4;
			minButtonHeight = maxButtonHeight = (height - padding * 5) / 4;
			dialWidth = minButtonWidth;
			dialHeight = minButtonHeight;
			left += width / 4;
			break;
		// Free layout on a 4×5 cell grid. The default size is the midpoint of min and max, squared
		// to the smaller side: with density 3, max 262×192 gives 191 and 156, so both become 156.
		case 3:
			// A positive size means keys were already restored or laid out, so their positions are
			// kept.
			if (dialWidth > 0)
				same = true;
			minButtonWidth = (int) (40 * density);
			minButtonHeight = (int) (40 * density);
			maxButtonWidth = (width - padding * 5) / 4;
			maxButtonHeight = (height - padding * 6) / 5;
			if (dialWidth == -1 || dialHeight == -1) {
				dialWidth = (minButtonWidth + maxButtonWidth) / 2;
				dialHeight = (minButtonHeight + maxButtonHeight) / 2;
				if (dialWidth > dialHeight)
					dialWidth = dialHeight;
				else
					dialHeight = dialWidth;
			}
			break;
		}

		if (!same) {
			buttons = new ArrayList();
			// Shifts digits one column right so the extra column sits on their left; in placement
			// 2 this adds to the quarter-width offset.
			if (placement != 1)
				left += (maxButtonWidth + padding);
			int idx = 0;
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 3; j++) {
					// Positions are key centers, one cell plus padding apart.
					x = left + maxButtonWidth / 2 + j * (maxButtonWidth + padding);
					y = padding + maxButtonHeight / 2 + i * (maxButtonHeight + padding);
					Button = new DialKey(keys[idx++]);
					Button.setMode(0);
					Button.setSize(dialWidth, dialHeight);
					Button.setPosition(x, y);
					buttons.add(Button);
				}
			}
			// del, voice mail and the two user keys fill rows 0 to 3 of the extra column.
			del = new DialKey("del");
			if (placement != 1)
				x = left - padding - maxButtonWidth / 2;
			else
				x = left + maxButtonWidth / 2 + 3 * (maxButtonWidth + padding);
			y = padding + maxButtonHeight / 2;
			del.setMode(0);
			del.setSize(dialWidth, dialHeight);
			del.setPosition(x, y);
			del.setIconId(R.drawable.dialkeys_del);
			buttons.add(del);

			voice_mail = new DialKey("voc");
			if (placement != 1)
				x = left - padding - maxButtonWidth / 2;
			else
				x = left + maxButtonWidth / 2 + 3 * (maxButtonWidth + padding);
			y = padding + maxButtonHeight / 2 + 1 * (padding + maxButtonHeight);
			voice_mail.setMode(0);
			voice_mail.setSize(dialWidth, dialHeight);
			voice_mail.setPosition(x, y);
			voice_mail.setIconId(R.drawable.rec_list_voice);
			buttons.add(voice_mail);

			// Counts the 14 keys placed so far to decide which side the send and sms keys go on.
			boolean isLeft = isMostlyLeft(width);
			// Only the free layout gets send and sms keys, in a fifth row: below the first and
			// third digit columns when most keys are left of center, otherwise below the middle
			// digit column and the extra column.
			if (placement == 3) {
				y = padding + maxButtonHeight / 2 + 4 * (padding + maxButtonHeight);
				if (placement == 3)
					if (isLeft)
						x = left + maxButtonWidth / 2;
					else
						x = left + maxButtonWidth / 2 + (padding + maxButtonWidth);
				else if (placement == 0)
					x = padding + maxButtonWidth;
				else if (isLeft)
					x = left + maxButtonWidth;
				else
					x = left + (padding + maxButtonWidth) * 2;
				Send = new DialKey("send");
				if (placement == 3)
					Send.setSize(dialWidth, dialHeight);
				else
					Send.setSize(dialWidth * 2 + padding, maxButtonHeight - 2 * padding);
				Send.setMode(0);
				Send.setPosition(x, y);
				Send.setIconId(R.drawable.cn_call);
				buttons.add(Send);

				if (placement == 3)
					if (isLeft)
						x = left + maxButtonWidth / 2 + 2 * (padding + maxButtonWidth);
					else
						x = left - padding - maxButtonWidth / 2;
				else if (placement == 0)
					x = 3 * (padding + maxButtonWidth);
				else if (isLeft)
					x = left + maxButtonWidth + 2 * (padding + maxButtonWidth);
				else
					x = left;
				Sms = new DialKey("sms");
				if (placement == 3)
					Sms.setSize(dialWidth, dialHeight);
				else
					Sms.setSize(dialWidth * 2 + padding, maxButtonHeight - 2 * padding);
				Sms.setMode(0);
				Sms.setPosition(x, y);
				Sms.setIconId(R.drawable.cn_sms);
				buttons.add(Sms);
			}

			// "new" marks an unassigned user key: it is shown only in edit mode, labeled with the
			// edit_new string, so it can be tapped and assigned.
			if (mode == 1 || !userKey1Text.equals("new")) {
				if (userKey1Text.equals("new"))
					userKey1 = new DialKey(getResources().getString(R.string.edit_new));
				else
					userKey1 = new DialKey(userKey1Text);
				// Taken before add so it equals the key's position in the list.
				userKey1Index = buttons.size();
				if (placement != 1)
					x = left - padding - maxButtonWidth / 2;
				else
					x = left + maxButtonWidth / 2 + 3 * (maxButtonWidth + padding);
				y = padding + maxButtonHeight / 2 + 2 * (padding + maxButtonHeight);
				userKey1.setMode(0);
				userKey1.setSize(dialWidth, dialHeight);
				userKey1.setPosition(x, y);
				userKey1.setIconId(userKeyId);
				buttons.add(userKey1);
			}

			if (mode == 1 || !userKey2Text.equals("new")) {
				if (userKey2Text.equals("new"))
					userKey2 = new DialKey(getResources().getString(R.string.edit_new));
				else
					userKey2 = new DialKey(userKey2Text);
				userKey2Index = buttons.size();
				if (placement != 1)
					x = left - padding - maxButtonWidth / 2;
				else
					x = left + maxButtonWidth / 2 + 3 * (maxButtonWidth + padding);
				y = padding + maxButtonHeight / 2 + 3 * (padding + maxButtonHeight);
				userKey2.setMode(0);
				userKey2.setSize(dialWidth, dialHeight);
				userKey2.setPosition(x, y);
				userKey2.setIconId(userKeyId);
				buttons.add(userKey2);
			}
		}
		// Applied to kept keys too, since the view size may have changed since they were placed.
		if (buttons != null)
			for (int i = 0; i < buttons.size(); i++)
				if (buttons.get(i) != null)
					((DialKey) buttons.get(i)).setLimits(width, height);

		// Flags overlapping keys with mode 1 so draw paints them in the collision color in edit
		// mode.
		if ((placement == 3) && (buttons != null)) {
			for (int i = 0; i < buttons.size(); i++) {
				DialKey b = (DialKey) buttons.get(i);
				boolean overlap = overlapsOtherKey(b.getX(), b.getY(), i);
				if (overlap)
					b.setMode(1);
				else
					b.setMode(0);
			}
		}

		// Must follow the layout, because label width and photo size come from the first key's
		// bounds.
		loadSpeedDialLabels();
	}

	/**
	 * A bitmap that fits inside the rectangle is drawn unscaled and centered: a 90×60 icon in a
	 * 150×150 rectangle at (10, 20) lands at (40, 65). Otherwise it is scaled into a copy of the
	 * rectangle, inset by the computed margins.
	 */
	private void drawBitmapFit(Canvas canvas, Bitmap src, RectF rectF) {
		int w = src.getWidth(), h = src.getHeight();
		RectF dest = rectF;
		if (w > rectF.width() || h > rectF.height()) {
			dest = new RectF(rectF);
			if (w > h) {
				int fitW = (int) rectF.width();
				int fitH = (int) (rectF.width() / fitW * h);
				int top = (src.getHeight() - fitH) / 2;

				dest.top = dest.top + top;
				dest.bottom = dest.bottom - top;
			} else {
				int fitH = (int) rectF.height();
				int fitW = (int) (w * (rectF.height() / fitH));
				int left = (src.getWidth() - fitW) / 2;
				dest.left = dest.left + left;
				dest.right = dest.right - left;
			}
			canvas.drawBitmap(src, null, dest, null);
		} else {
			float left = (rectF.width() - w) / 2;
			float top = (rectF.height() - h) / 2;
			canvas.drawBitmap(src, left + rectF.left, top + rectF.top, null);
		}
	}

	/**
	 * True when the point falls on any key other than `idx`, using each key's own overlap test for
	 * the current shape; stops at the first hit.
	 */
	private boolean overlapsOtherKey(float x, float y, int idx) {
		boolean overlap = false;
		for (int j = 0; j < buttons.size(); j++) {
			if (j != idx) {
				DialKey b = (DialKey) buttons.get(j);
				if (b.overlaps(x, y, shape)) {
					overlap = true;
					break;
				}
			}
		}
		return overlap;
	}

	/**
	 * True when more than half the keys have their center left of the middle: with 14 keys, 8 on
	 * the left gives 8 > 7.
	 */
	private boolean isMostlyLeft(int width) {
		boolean left = false;
		int sum = 0;
		for (int i = 0; i < buttons.size(); i++)
			if (((DialKey) buttons.get(i)).getX() < width / 2)
				sum++;
		if (sum > buttons.size() / 2)
			left = true;
		return left;
	}

	/**
	 * Returns true only when it drew both the key label and a speed-dial name, so the caller skips
	 * its own label. After a photo it returns false, and the caller draws the digit on top. Index
	 * 10 (key 0) has no slot, index 11 (#) uses slot 10, and indices above 11 are ignored.
	 */
	private boolean drawSpeedDialText(Canvas canvas, int index, DialKey button, RectF rectF) {
		boolean state = false;

		if (!showSpeedDial)
			return state;
		if (index == 10)
			return state;
		if ((index < 0) || (index > 11))
			return state;
		if (index == 11)
			index = 10;
		String text = button.getLabel();
		float top = textPaint.getTextSize() / 2;
		if (keyBitmaps[index] != null) {
			canvas.drawBitmap(keyBitmaps[index], null, rectF, null);
		} else if (keySubTexts[index] != null) {
			canvas.drawText(text, button.getX(), button.getY(), textPaint);
			canvas.drawText(keySubTexts[index], button.getX(), button.getY() + 2 * top, subTextPaint);
			state = true;
		}
		return state;
	}

	// Walks from the drop point back toward the drag origin, then scans the area around the drop point,
	// and returns the nearer position that is free of other keys (null if none).
	private float[] findFreePosition(float x, float y, float dialSize, int index) {
		// Per-step offsets along the drag line, pointing back to the origin. Drop (100, 50) with
		// origin (90, 30) gives incrY = -2 and incrX = -0.5. Since |incrX| < |incrY|, the walk
		// steps y by -1 and x by -0.5 each time, keeping the slope dx/dy = 0.5.
		float incrX, incrY;
		boolean overlap = false;
		float[] ret = null;
		int maxStep = 0;

		if (x != dragOriginX) {
			incrX = 0;
			incrY = Math.abs(y - dragOriginY) / Math.abs(x - dragOriginX);
			if (y > dragOriginY)
				incrY *= -1;
		} else {
			incrX = 0;
			incrY = 0;
		}

		if (y != dragOriginY) {
			incrX = Math.abs(x - dragOriginX) / Math.abs(y - dragOriginY);
			if (x > dragOriginX)
				incrX *= -1;
		}

		float fx = x;
		float fy = y;
		// Steps one pixel along the axis with the larger distance to the origin, adding the
		// fractional offset to the other axis before each overlap test, and stops at the first
		// free point or on passing the origin.
		if (Math.abs(incrX) >= Math.abs(incrY)) {
			if (dragOriginX > x) {
				while (fx <= dragOriginX) {
					fy += incrY;
					overlap = overlapsOtherKey(fx, fy, index);
					if (!overlap)
						break;
					fx += 1.0f;
				}
			} else if (dragOriginX < x) {
				while (fx >= dragOriginX) {
					fy += incrY;
					overlap = overlapsOtherKey(fx, fy, index);
					if (!overlap)
						break;
					fx -= 1;
				}
			} else if (dragOriginY > y) {
				while (fy <= dragOriginY) {
					fx += incrX;
					overlap = overlapsOtherKey(fx, fy, index);
					if (!overlap)
						break;
					fy += 1;
				}
			} else if (dragOriginY < y) {
				while (fy >= dragOriginY) {
					fx += incrX;
					overlap = overlapsOtherKey(fx, fy, index);
					if (!overlap)
						break;
					fy -= 1;
				}
			}
		} else {
			if (dragOriginY > y) {
				while (fy <= dragOriginY) {
					fx += incrX;
					overlap = overlapsOtherKey(fx, fy, index);
					if (!overlap)
						break;
					fy += 1;
				}
			} else if (dragOriginY < y) {
				while (fy >= dragOriginY) {
					fx += incrX;
					overlap = overlapsOtherKey(fx, fy, index);
					if (!overlap)
						break;
					fy -= 1;
				}
			} else if (dragOriginX > x) {
				while (fx <= dragOriginX) {
					overlap = overlapsOtherKey(fx, fy, index);
					if (!overlap)
						break;
					fx += 1;
				}
			} else if (dragOriginX < x) {
				while (fx >= dragOriginX) {
					overlap = overlapsOtherKey(fx, fy, index);
					if (!overlap)
						break;
					fx -= 1;
				}
			}

		}
		// A free point found by the walk becomes the first candidate.
		if (!overlap)
			ret = new float[] { fx, fy };

		// Scans a square of ±dialSize/3 around the drop point row by row and takes the first free
		// point; for a 150-pixel key that is up to 101×101 tests.
		maxStep = (int) dialSize / 3;
		for (fy = y - maxStep; fy <= y + maxStep; fy += 1.0f) {
			for (fx = x - maxStep; fx <= x + maxStep; fx += 1.0f) {
				overlap = overlapsOtherKey(fx, fy, index);
				if (!overlap) {
					break;
				}
			}
			if (!overlap)
				break;
		}
		float[] scanPoint = null;
		if (!overlap)
			scanPoint = new float[] { fx, fy };

		// When both searches succeed, the point nearer the drop wins, and a tie keeps the walk
		// result.
		if (!overlap) {
			if (ret == null) {
				ret = scanPoint;
			} else {
				float dist = distance(x, y, ret[0], ret[1]);
				float scanDist = distance(x, y, scanPoint[0], scanPoint[1]);

				if (dist <= scanDist) {

				} else {
					ret = scanPoint;
				}
			}
		}

		return ret;
	}

	/**
	 * Placements 0 to 2 show the bottom bar, with time and sms icons swapped in placement 1;
	 * placement 3 hides it. In edit mode the keypad container gets a 56dp bottom margin to clear
	 * the bar, or none. Does nothing until setLayoutRoot supplies the root view.
	 */
	private void updateBottomBar() {
		if (layoutRoot != null) {
			RelativeLayout.LayoutParams params = null;
			if (mode == 1) {
				View dialKey = layoutRoot.findViewById(R.id.layoutDailKey);
				params = (RelativeLayout.LayoutParams) dialKey.getLayoutParams();
			}
			View bottomLayout = layoutRoot.findViewById(R.id.layoutBottom);
			ImageView ivTime = bottomLayout.findViewById(R.id.ivTime);
			ImageView ivDial = bottomLayout.findViewById(R.id.ivDial);
			ImageView ivSort = bottomLayout.findViewById(R.id.ivSort);
			switch (placement) {
			case 0:
			case 2:
				if (params != null)
					params.setMargins(0, 0, 0, (int) (56 * density));
				bottomLayout.setVisibility(View.VISIBLE);
				ivTime.setImageResource(R.drawable.ic_action_time);
				ivDial.setImageResource(R.drawable.ic_action_call);
				ivSort.setImageResource(R.drawable.ic_action_sms);
				break;
			case 1:
				if (params != null)
					params.setMargins(0, 0, 0, (int) (56 * density));
				bottomLayout.setVisibility(View.VISIBLE);
				ivTime.setImageResource(R.drawable.ic_action_sms);
				ivDial.setImageResource(R.drawable.ic_action_call);
				ivSort.setImageResource(R.drawable.ic_action_time);
				break;
			case 3:
				if (params != null)
					params.setMargins(0, 0, 0, 0);
				bottomLayout.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Runs from every constructor. Placement 3 restores the saved key list; other placements clear
	 * keys and size so the next layout builds a fresh grid. The paints created here must exist
	 * before any layout, because loadSpeedDialLabels measures text with subTextPaint.
	 */
	private void loadSettings() {
		Context context = getContext();
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_dial), Context.MODE_PRIVATE);
		placement = prefs.getInt("placement", 0);
		shape = prefs.getInt("shape", 0);
		userKey1Text = prefs.getString("userKey1", "new");
		userKey2Text = prefs.getString("userKey2", "new");
		if (placement == 3) {
			loadDialKeys();
		} else {
			dialHeight = dialWidth = -1;
			buttons = null;
		}

		maxButtonHeight = maxButtonWidth = minButtonHeight = minButtonWidth = -1;
		// System long-press delay and touch slop, used to time held keys and to cancel a press
		// once the finger wanders.
		longPressTimeout = ViewConfiguration.getLongPressTimeout();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(getResources().getDimension(R.dimen.dial_button_text_size));
		colors = new ThemeColors(getContext());
		textPaint.setColor(colors.getMainColor());
		fillPaint = new Paint();
		fillPaint.setColor(colors.getLightestColor());
		// Copies the alignment and color of textPaint and changes only the text size.
		subTextPaint = new Paint(textPaint);
		subTextPaint.setTextSize(getResources().getDimension(R.dimen.dial_button_sp_text_size));
	}

	/**
	 * Restores the 16 fixed keys (12 digits, del, voice mail, send, sms) from keys x0..x15,
	 * y0..y15 and text0..text15, plus the two user keys. Without a saved "width" the list stays
	 * empty and the size stays -1, so layoutKeys builds the default grid. A missing label becomes
	 * "del" at index 12 and "voc" elsewhere.
	 */
	private void loadDialKeys() {
		Context context = getContext();
		ArrayList loadedKeys = new ArrayList();
		buttons = loadedKeys;
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_dial), Context.MODE_PRIVATE);
		dialWidth = prefs.getFloat("width", -1);
		dialHeight = dialWidth;
		if (dialWidth != -1) {
			float x, y;
			for (int i = 0; i < 16; i++) {
				x = prefs.getFloat("x" + i, -1);
				y = prefs.getFloat("y" + i, -1);
				DialKey Button;
				String text = prefs.getString("text" + i, null);
				if (text == null) {
					if (i == 12)
						text = "del";
					else
						text = "voc";
				}
				Button = new DialKey(text);
				// Only these four labels get drawable icons here.
				if (text.equals("voc"))
					Button.setIconId(R.drawable.rec_list_voice);
				else if (text.equals("del"))
					Button.setIconId(R.drawable.dialkeys_del);
				if (text.equals("sms"))
					Button.setIconId(R.drawable.cn_sms);
				else if (text.equals("send"))
					Button.setIconId(R.drawable.cn_call);
				Button.setPosition(x, y);
				Button.setSize(dialWidth, dialHeight);
				loadedKeys.add(Button);
			}

			userKey1Text = prefs.getString("uk1Text", "new");
			x = prefs.getFloat("uk1X", -1);
			y = prefs.getFloat("uk1Y", -1);
			DialKey button = null;
			// Same rule as layoutKeys: an unassigned user key exists only in edit mode, and its
			// index is its position in the list.
			if (userKey1Text.equals("new")) {
				if (mode == 1)
					button = new DialKey(getResources().getString(R.string.edit_new));
				else
					button = null;
			} else
				button = new DialKey(userKey1Text);
			if (button != null) {
				userKey1Index = loadedKeys.size();
				button.setPosition(x, y);
				button.setSize(dialWidth, dialHeight);
				button.setIconId(userKeyId);
				loadedKeys.add(button);
			}
			userKey2Text = prefs.getString("uk2Text", "new");
			x = prefs.getFloat("uk2X", -1);
			y = prefs.getFloat("uk2Y", -1);
			button = null;
			if (userKey2Text.equals("new")) {
				if (mode == 1)
					button = new DialKey(getResources().getString(R.string.edit_new));
				else
					button = null;
			} else
				button = new DialKey(userKey2Text);
			if (button != null) {
				userKey2Index = loadedKeys.size();
				button.setPosition(x, y);
				button.setSize(dialWidth, dialHeight);
				button.setIconId(userKeyId);
				loadedKeys.add(button);
			}
		}
	}

	/**
	 * Writes the shared size, the first 16 keys' centers and labels, and both user keys' centers
	 * and labels. Assumes the first 16 entries are the fixed keys and that both user-key indices
	 * point into the list.
	 */
	private void saveDialKeys() {
		if ((buttons != null) && (buttons.size() > 0)) {
			Context context = getContext();
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_dial), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat("width", dialWidth);
			for (int i = 0; i < 16; i++) {
				editor.putFloat("x" + i, ((DialKey) buttons.get(i)).getX());
				editor.putFloat("y" + i, ((DialKey) buttons.get(i)).getY());
				editor.putString("text" + i, ((DialKey) buttons.get(i)).getLabel());
			}
			editor.putFloat("uk1X", ((DialKey) buttons.get(userKey1Index)).getX());
			editor.putFloat("uk1Y", ((DialKey) buttons.get(userKey1Index)).getY());
			editor.putString("uk1Text", userKey1Text);
			editor.putFloat("uk2X", ((DialKey) buttons.get(userKey2Index)).getX());
			editor.putFloat("uk2Y", ((DialKey) buttons.get(userKey2Index)).getY());
			editor.putString("uk2Text", userKey2Text);

			editor.apply();
		}
	}

	/**
	 * Stores only the label; the key's position is saved by saveDialKeys.
	 */
	final void saveUserKey1() {
		if (buttons.size() > 0) {
			Context context = getContext();
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_dial), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("uk1Text", userKey1Text);

			editor.apply();
		}
	}

	final void saveUserKey2() {
		if (buttons.size() > 0) {
			Context context = getContext();
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_dial), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("uk2Text", userKey2Text);

			editor.apply();
		}
	}

	/**
	 * Plays only in dialing mode, and only when the system dial-tone setting is nonzero (treated
	 * as 1 if absent).
	 */
	private void playKeyTone() {
		if (mode != 0)
			return;
		Context context = getContext();
		int settingsValue = Settings.System.getInt(context.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1);
		if (settingsValue != 0)
			CallRecUtils.playClickSound(this);
	}

	/**
	 * Euclidean distance; (0, 0) to (3, 4) gives 5.
	 */
	public float distance(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;

		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Writes the general settings and, in placement 3, the full key layout.
	 */
	public void savePreferences() {
		Context context = getContext();
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_dial), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("placement", placement);
		editor.putInt("shape", shape);
		editor.putString("userKey1", userKey1Text);
		editor.putString("userKey2", userKey2Text);

		editor.apply();
		if (placement == 3)
			saveDialKeys();
	}

	/**
	 * For each of the 11 speed-dial keys, reads the number stored under "dial" plus the key. If
	 * the matching contact has a photo, it is cropped to the key shape. Otherwise the contact's
	 * label, or the bare number, is cut to fit the key width. Size is the first key's bounds minus
	 * 6dp; with no keys it is 0, so photos are left uncropped and labels become empty.
	 */
	public void loadSpeedDialLabels() {
		String[] keys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#" };
		String label = null;
		Context context = getContext();
		keyBitmaps = new Bitmap[keys.length];
		keySubTexts = new String[keys.length];

		ContactsCache contactsCache = new ContactsCache(context, false);
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_dial), Context.MODE_PRIVATE);
		showSpeedDial = prefs.getBoolean("display_speed_dial", true);
		String phoneNumber;
		DialKey button;
		int maxw = 0, maxh = 0;
		if (buttons != null)
			if (buttons.size() > 0) {
				button = (DialKey) buttons.get(0);
				RectF rectF = button.getBounds();
				maxw = (int) (rectF.right - rectF.left + 1 - 6 * density);
				maxh = (int) (rectF.bottom - rectF.top + 1 - 6 * density);
			}

		for (int i = 0; i < keys.length; i++) {
			phoneNumber = prefs.getString("dial" + keys[i], null);
			Bitmap bmp = null;
			keyBitmaps[i] = null;
			keySubTexts[i] = null;
			if (phoneNumber != null)
				if (phoneNumber.length() > 0) {
					ItemGroup item = contactsCache.getContactByPhone(phoneNumber);
					bmp = ContactsCache.loadContactPhoto(context, item);
					if (bmp == null) {
						label = (item != null) ? item.getLabel() : phoneNumber;
						if (label != null) {
							if (label.length() > 0) {
								Rect rect = new Rect();
								int k;
								// Grows the prefix until it is wider than maxw. If prefix widths
								// are 30, 60, 90 and 120 against maxw 100, the loop stops at k = 4
								// and keeps three characters; reaching past the end keeps the
								// whole label.
								for (k = 1; k <= label.length(); k++) {
									subTextPaint.getTextBounds(label, 0, k, rect);
									if (rect.right - rect.left + 1 <= maxw)
										continue;
									else
										break;
								}
								if (k > label.length())
									keySubTexts[i] = label;
								else
									keySubTexts[i] = label.substring(0, k - 1);
							}
						}
					} else {
						keyBitmaps[i] = cropToShape(shape, bmp, maxw, maxh);
					}
				}
		}
	}

	/**
	 * Paints a translucent white wash, performs any pending relayout, then draws each key: a fill
	 * color chosen by mode and state, the key shape, then an icon or text. super.draw runs last.
	 */
	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(0x8fffffff);

		if (needsLayout) {
			needsLayout = false;
			layoutKeys(getWidth(), getHeight());
			// The options listener is refreshed because the size range it reads (getMinw, getMaxw)
			// changed with the layout.
			if (placement == 3 && optionsListener != null)
				optionsListener.onRefresh();
		}
		for (int i = 0; i < buttons.size(); i++) {

			if (buttons.get(i) != null) {
				DialKey button = (DialKey) buttons.get(i);
				RectF rectF = button.getBounds();
				// Zero means "not chosen": collision color for overlapping keys when editing
				// placement 3, press color for the pressed key when dialing, a placeholder color
				// for the labels tested below when editing, and otherwise the lightest theme
				// color.
				int fillColor = 0;
				if ((mode == 1) && (placement == 3)) {
					if (button.getMode() > 0)
						fillColor = ContextCompat.getColor(getContext(), R.color.dial_collisition);
				} else {
					if (mode != 1 && (pressedIndex >= 0 && pressedIndex == i))
						fillColor = ContextCompat.getColor(getContext(), R.color.dial_press);
				}

				if (mode == 1 && (button.getLabel().equals("미정") || button.getLabel().equals("new"))) {
					fillColor = ContextCompat.getColor(getContext(), R.color.dial_new);
				}
				if (fillColor == 0)
					fillColor = colors.getLightestColor();
				fillPaint.setColor(fillColor);
				if (shape == 0) {
					canvas.drawRoundRect(rectF, 20, 20, fillPaint);
				} else {
					canvas.drawOval(rectF, fillPaint);
				}

				String text = button.getLabel();
				if (text != null) {
					// Keys whose center is not positive, such as restored keys with missing
					// coordinates, get their fill but no content.
					if ((button.getX() > 0) && (button.getY() > 0)) {
						float top = textPaint.getTextSize() / 2 - 1 * density;
						// A negative icon id marks a text key; a non-negative one is a drawable
						// resource, decoded on every draw.
						if (button.getIconId() < 0) {
							// Key 0 shows "+" beneath it, the symbol a long press on 0 produces.
							if (text.compareTo("0") == 0) {
								canvas.drawText(text, button.getX() - 1 * density, button.getY(), textPaint);
								canvas.drawText("+", button.getX() - 1 * density, button.getY() + 2 * top, textPaint);
							} else if (!drawSpeedDialText(canvas, i, button, rectF))
								canvas.drawText(text, button.getX() - 1 * density, button.getY() + top, textPaint);
						} else {
							Bitmap bmp = BitmapFactory.decodeResource(getResources(), button.getIconId());
							drawBitmapFit(canvas, bmp, rectF);
						}
					}
				}
			}
		}

		super.draw(canvas);
	}

	/**
	 * Smaller of the maximum width and height, or -1 before the first layout.
	 */
	public float getCurMaxSize() {
		float max = 0;
		if (maxButtonWidth <= maxButtonHeight) {
			max = maxButtonWidth;
		} else {
			max = maxButtonHeight;
		}
		return max;
	}

	public int getDialWidth() {
		return (int) dialWidth;
	}

	/**
	 * Same value as getCurMaxSize, as an int.
	 */
	public int getMaxw() {
		if (maxButtonWidth <= maxButtonHeight)
			return maxButtonWidth;
		return maxButtonHeight;
	}

	/**
	 * Smaller of the minimum width and height; 40dp in placement 3.
	 */
	public int getMinw() {
		if (minButtonWidth <= minButtonHeight)
			return minButtonWidth;
		return minButtonHeight;
	}

	public int getPlacement() {
		return placement;
	}

	public int getShape() {
		return shape;
	}

	/**
	 * An AT_MOST height ignores the offered size and uses 45% of the screen height, minus 56dp for
	 * the bottom bar outside placement 3: with screen height 2000 and density 3 that gives 900 -
	 * 168 = 732. EXACTLY uses the given size, and AT_MOST or EXACTLY widths take the offered
	 * width. Each measure flags a relayout and a redraw.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0, height = 0;
		int specMode;
		specMode = View.MeasureSpec.getMode(heightMeasureSpec);
		switch (specMode) {
		case View.MeasureSpec.AT_MOST: {
			height = (int) (MainActivity.screenHeight * 0.45);
			if (placement != 3)
				height -= 56 * density;
			break;
		}
		case View.MeasureSpec.EXACTLY: {
			height = View.MeasureSpec.getSize(heightMeasureSpec);
			break;
		}
		case View.MeasureSpec.UNSPECIFIED: {
			height = heightMeasureSpec;
			break;
		}
		default:
			height = 0;
			break;
		}
		specMode = View.MeasureSpec.getMode(widthMeasureSpec);
		switch (specMode) {
		case View.MeasureSpec.AT_MOST: {
			width = View.MeasureSpec.getSize(widthMeasureSpec);

			break;
		}
		case View.MeasureSpec.EXACTLY: {
			width = View.MeasureSpec.getSize(widthMeasureSpec);
			break;
		}
		case View.MeasureSpec.UNSPECIFIED: {
			width = widthMeasureSpec;
			break;
		}
		default:
			width = 0;
			break;
		}
		setMeasuredDimension(width, height);
		needsLayout = true;
		invalidate();
	}

	/**
	 * Always returns true so the view keeps receiving the whole gesture, even when no key was hit.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int i;
		DialKey button;
		if (buttons == null)
			return true;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Picks the first key in list order whose shape contains the touch.
			for (i = 0; i < buttons.size(); i++)
				if (((DialKey) buttons.get(i)).isPressedAt(event, shape))
					break;
			if (i != buttons.size()) {
				pressedIndex = i;
				// When editing the free layout, the key's current center is where a blocked drop
				// falls back to.
				if ((mode == 1) && (placement == 3)) {
					dragOriginX = ((DialKey) buttons.get(i)).getX();
					dragOriginY = ((DialKey) buttons.get(i)).getY();
					((DialKey) buttons.get(i)).handleTouch(event, shape);
				}
				touchDownX = event.getX();
				touchDownY = event.getY();
				// Drops any pending long-press message before queueing a new one.
				longPressHandler.removeMessages(1);
				// del is queued at 300ms in any mode; dialing-mode digits and symbols use the
				// system long-press delay.
				if (((DialKey) buttons.get(i)).getLabel().equals("del")) {
					Message message = Message.obtain(longPressHandler, 1, eventHandler);
					pressedKey = "del";
					longPressHandler.sendMessageDelayed(message, 300);
				} else if (mode == 0) {
					String label = ((DialKey) buttons.get(i)).getLabel();
					if (label.equals("1") || 
							label.equals("2") || 
							label.equals("3") || 
							label.equals("4") || 
							label.equals("5") || 
							label.equals("6") || 
							label.equals("7") || 
							label.equals("8") || 
							label.equals("9") || 
							label.equals("*") || 
							label.equals("#")) {					

						Message message = Message.obtain(longPressHandler, 1, eventHandler);
						pressedKey = label;
						longPressHandler.sendMessageDelayed(message, longPressTimeout);
					}
				}
				pressStartTime = System.currentTimeMillis();
				if (eventHandler != null) {
					// The label is reported on touch down, not on release.
					eventHandler.onItemSelectedWithFlag(((DialKey) buttons.get(i)).getLabel(), true);
				}
				playKeyTone();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Releasing any finger cancels a pending long press.
			longPressHandler.removeMessages(1);
			if ((pressedIndex >= 0) && (pressedIndex < buttons.size())) {
				button = (DialKey) buttons.get(pressedIndex);
				// In edit mode a tap on a user key, not cancelled by movement, opens the number
				// editor for that key.
				if ((pressStartTime != 0) && (mode == 1) && (button.getIconId() == userKeyId)) {
					CallRecUtils.playClickSound(this);
					userKeyDialog = new EditNumberDialog(userKeyListener);
					userKeyDialog.setEntry(pressedIndex, button.getLabel());
					userKeyDialog.show(MainActivity.fragmentManager, "user_key");
				}

				// On drop, counts keys under the finger. If any, the key moves to the nearest free
				// spot or back to its drag origin. Other flagged keys are then rechecked, and any
				// no longer overlapping are cleared and trigger a redraw.
				if ((mode == 1) && (placement == 3)) {
					button.handleTouch(event, shape);
					int overlap = 0;
					float x = event.getX();
					float y = event.getY();
					for (i = 0; i < buttons.size(); i++) {
						if (i != pressedIndex) {
							if (((DialKey) buttons.get(i)).overlaps(x, y, shape))
								overlap++;
						}
					}
					button.setMode(overlap);
					if (overlap > 0) {
						float returnArray[] = findFreePosition(x, y, button.getWidth(), pressedIndex);
						if (returnArray == null) {
							button.setPosition(dragOriginX, dragOriginY);
						} else {
							button.setPosition(returnArray[0], returnArray[1]);
						}
						button.setMode(0);

						invalidate();
					}
					overlap = 0;
					for (i = 0; i < buttons.size(); i++) {
						button = (DialKey) buttons.get(i);
						if (button.getMode() > 0) {
							if (overlapsOtherKey(button.getX(), button.getY(), i)) {
								button.setMode(1);

							} else {
								button.setMode(0);
								overlap += 1;
							}
						}
					}
					if (overlap > 0)
						invalidate();
				}
				// In edit mode with a fixed placement, tapping a digit or symbol key opens the
				// speed-dial editor, unless one is already showing.
				if ((mode == 1) && (placement != 3)) {
					CallRecUtils.playClickSound(this);
					String text = button.getLabel();
					if (text.equals("1") || 
							text.equals("2") || 
							text.equals("3") || 
							text.equals("4") || 
							text.equals("5") || 
							text.equals("6") || 
							text.equals("7") || 
							text.equals("8") || 
							text.equals("9") || 
							text.equals("*") || 
							text.equals("#")) {
						if ((speedDialDialog == null) || (speedDialDialog.getDialog() == null)
								|| (!speedDialDialog.getDialog().isShowing())) {
							speedDialDialog = new SpeedDialDialog(speedDialListener);
							speedDialDialog.setSlot(text, density);
							speedDialDialog.show(MainActivity.fragmentManager, "speed_dial");
						}
					}
					invalidate();
				} else if (pressStartTime != 0) {
					long pressEndTime = System.currentTimeMillis();
					if (pressStartTime != 0) {
						if (pressEndTime - pressStartTime > longPressTimeout) {
							if (((DialKey) buttons.get(pressedIndex)).getLabel().compareTo("0") == 0) {
								if (eventHandler != null) {
									eventHandler.onItemSelectedWithFlag("+", true);
								}
							}
						}
					}
					invalidate();
				} else {
					invalidate();
				}
			}
			// Ends the press so later moves and releases are ignored until the next touch down.
			pressedIndex = -1;
			pressStartTime = 0;
			break;
		// An extra finger only reports its key's label; the tracked press, timers and drag are
		// left alone.
		case MotionEvent.ACTION_POINTER_DOWN:
			for (i = 0; i < buttons.size(); i++)
				if (((DialKey) buttons.get(i)).isPressedAt(event, shape))
					break;
			if (i != buttons.size()) {
				if (eventHandler != null) {
					String label = ((DialKey) buttons.get(i)).getLabel();
					eventHandler.onItemSelectedWithFlag(label, true);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if ((pressedIndex >= 0) && (pressedIndex < buttons.size())) {
				boolean doInvalidate = false;
				float x = event.getX();
				float y = event.getY();
				// While dragging in the editor, the key follows the finger, is flagged by how many
				// keys it covers, and the drag origin moves to each point where it covers none.
				if ((mode == 1) && (placement == 3)) {
					int overlap = 0;
					for (i = 0; i < buttons.size(); i++) {
						if (i != pressedIndex) {
							if (((DialKey) buttons.get(i)).overlaps(x, y, shape))
								overlap++;
						}
					}
					((DialKey) buttons.get(pressedIndex)).setMode(overlap);
					((DialKey) buttons.get(pressedIndex)).handleTouch(event, shape);
					doInvalidate = true;
					if (overlap == 0) {
						dragOriginX = x;
						dragOriginY = y;
					}
				}

				// Leaving the touch slop cancels the long press and makes the release count as a
				// drag, not a tap.
				if ((Math.abs(x - touchDownX) > touchSlop) || (Math.abs(y - touchDownY) > touchSlop)) {
					pressStartTime = 0;
					longPressHandler.removeMessages(1);
				}
				if (doInvalidate)
					invalidate();
			}
			break;
		}
		return true;
	}

	/**
	 * Needed before the first layout: padding, the 40dp minimum and the bar margin all scale by
	 * it.
	 */
	public void setDensity(float density) {
		this.density = density;
	}

	/**
	 * Resizes every key, then relays out. In placement 3 the positive size keeps key positions;
	 * other placements recompute the size from the grid.
	 */
	public void setDialSize(int size) {
		int width = getWidth(), height = getHeight();
		dialWidth = dialHeight = size;
		for (int i = 0; i < buttons.size(); i++)
			((DialKey) buttons.get(i)).setSize(dialWidth, dialHeight);
		layoutKeys(width, height);
		invalidate();
	}

	public void setEventHandler(TextListener eventHandler) {
		this.eventHandler = eventHandler;
	}

	/**
	 * Lets updateBottomBar reach the bottom bar and the keypad container.
	 */
	public void setLayoutRoot(View layout) {
		this.layoutRoot = layout;
		updateBottomBar();
	}

	/**
	 * Pushes the current placement and shape to the listener as soon as it is attached.
	 */
	public void setOptionsHandler(PageListener optionsHandler) {
		this.optionsListener = optionsHandler;
		if (optionsListener != null) {
			// Placement and shape are reported through selectPlacement and selectShape.
			this.optionsListener.selectPlacement(placement);
			this.optionsListener.selectShape(shape);
			this.optionsListener.onRefresh();
		}
	}

	/**
	 * Ignored until the view has a size, or when the placement is unchanged. Entering placement 3
	 * restores the saved keys, and leaving it saves them first. Remeasuring with AT_MOST specs
	 * recomputes the height and flags a relayout.
	 */
	public void setPlacement(int placement) {
		int width = getWidth(), height = getHeight();
		if ((this.placement != placement) && (width > 0) && (height > 0)) {
			if (placement == 3) {
				loadDialKeys();
			} else if (this.placement == 3)
				saveDialKeys();
			this.placement = placement;
			updateBottomBar();
			measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST));
			requestLayout();
		}
	}

	/**
	 * Relays out so overlaps are rechecked and contact photos are cropped to the new shape.
	 */
	public void setShape(int shape) {
		int width = getWidth(), height = getHeight();
		this.shape = shape;
		if ((width > 0) && (height > 0))
			layoutKeys(width, height);
		invalidate();
	}

}
