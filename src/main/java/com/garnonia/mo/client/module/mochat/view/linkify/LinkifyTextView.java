/*
 * Turns every text set on the view into a Spannable with web and phone links and handles touches
 * itself. setText runs addLinks, which places and styles WebLinkifySpan and PhoneLinkifySpan
 * objects. onTouchEvent finds the span under a press with spanAt, switches its style through
 * setStyle while it is held, and opens it only on a release over the same span. Taps off links are
 * timed against the last plain release to report double taps, and every press and release also
 * goes to the optional touch listener.
 */
package com.garnonia.mo.client.module.mochat.view.linkify;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A message text whose web addresses and phone numbers are links (WebLinkifySpan,
 * PhoneLinkifySpan). A tap on a link opens it; the touch listener hears every press, release and
 * double tap, so the bubble can show it is pressed and open the magnified text.
 */
public class LinkifyTextView extends TextView {

    public interface onTouchListener {
        void onActionUp();

        void onActionDown(MotionEvent e);

        void onDoubleClick();
    }

    private static final int DOUBLE_TAP_MS = 300;
    /**
     * Matches three phone shapes: eleven digits starting with 1 and then 3 to 9; a 0-led area code
     * of three or four digits, an optional dash and seven or eight more digits; or 95 followed by
     * three or four digits. The look-arounds reject a match that touches another digit or a dot,
     * so digits inside a longer number or a decimal are not linked.
     */
    static final Pattern PHONE = Pattern.compile("(?<![\\d.])(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}|95\\d{3,4})(?![\\d.])");

    private onTouchListener mTouchListener;
    private LinkifySpan mPressedSpan;
    /**
     * The event time of the last plain release, reset to 0 after a double tap.
     */
    private long mLastUpTime;

    public LinkifyTextView(Context context) {
        super(context);
    }

    public LinkifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchListener(onTouchListener listener) {
        mTouchListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null becomes an empty text. The copy always goes in as SPANNABLE, which spanAt and
        // setStyle rely on when they cast getText().
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        addLinks(spannable);
        super.setText(spannable, BufferType.SPANNABLE);
    }

    /**
     * Marks the web addresses, then the phone numbers outside them.
     */
    static void addLinks(Spannable text) {
        Matcher web = Patterns.WEB_URL.matcher(text);
        while (web.find()) {
            WebLinkifySpan span = new WebLinkifySpan(web.group());
            text.setSpan(span, web.start(), web.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setUpStyle(text, web.start(), web.end());
        }
        Matcher phone = PHONE.matcher(text);
        while (phone.find()) {
            // Skips any number that overlaps a link placed earlier, so digits inside a web address
            // stay part of that link; this is why web links are placed first.
            if (text.getSpans(phone.start(), phone.end(), LinkifySpan.class).length == 0) {
                PhoneLinkifySpan span = new PhoneLinkifySpan("tel:" + phone.group());
                text.setSpan(span, phone.start(), phone.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setUpStyle(text, phone.start(), phone.end());
            }
        }
    }

    private LinkifySpan spanAt(MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null || !(getText() instanceof Spannable)) {
            return null;
        }
        // Maps the touch into layout coordinates by removing the padding and adding the scroll
        // offset.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        // A touch beyond the drawn ends of its line is no hit, so tapping the blank space after a
        // short line does not pick its last character.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        // A zero-length query returns the spans covering the offset; if several do, the first is
        // taken.
        LinkifySpan[] spans = ((Spannable) getText()).getSpans(offset, offset, LinkifySpan.class);
        return spans.length == 0 ? null : spans[0];
    }

    private void setStyle(LinkifySpan span, boolean down) {
        Spannable text = (Spannable) getText();
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);
        // A span no longer in the text reports -1 and is skipped, for example after the text was
        // replaced during a press.
        if (start >= 0 && end > start) {
            if (down) {
                span.setDownStyle(text, start, end);
            } else {
                span.setUpStyle(text, start, end);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mTouchListener != null) {
                    // The listener gets its own copy, because the view's event is reused after
                    // dispatch.
                    mTouchListener.onActionDown(MotionEvent.obtain(event));
                }
                mPressedSpan = spanAt(event);
                if (mPressedSpan != null) {
                    setStyle(mPressedSpan, true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchListener != null) {
                    mTouchListener.onActionUp();
                }
                if (mPressedSpan != null) {
                    LinkifySpan span = mPressedSpan;
                    mPressedSpan = null;
                    setStyle(span, false);
                    // The link fires only if the release lands on the same span as the press, so
                    // sliding off a link cancels it. The event still reaches TextView and is then
                    // consumed.
                    if (span == spanAt(event)) {
                        span.onClick(this);
                        super.onTouchEvent(event);
                        return true;
                    }
                } else if (event.getEventTime() - mLastUpTime < DOUBLE_TAP_MS) {
                    // Reset so that a third quick tap starts a new pair instead of giving another
                    // double tap.
                    mLastUpTime = 0;
                    if (mTouchListener != null) {
                        mTouchListener.onDoubleClick();
                    }
                } else {
                    mLastUpTime = event.getEventTime();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mTouchListener != null) {
                    mTouchListener.onActionUp();
                }
                // A cancelled gesture restores the link's style without opening it.
                if (mPressedSpan != null) {
                    setStyle(mPressedSpan, false);
                    mPressedSpan = null;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
