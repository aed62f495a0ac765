package com.garnonia.mo.client.module.mochat.view.linkify;

import android.text.Spannable;
import android.text.style.URLSpan;

/**
 * A link in a LinkifyTextView. The view calls setDownStyle while the link is pressed and
 * setUpStyle when it is released (and when the link is first set up).
 */
public abstract class LinkifySpan extends URLSpan {

    protected String url;

    public LinkifySpan(String url) {
        super(url);
        this.url = url;
    }

    public abstract void setUpStyle(Spannable stext, int ssStart, int ssEnd);

    public abstract void setDownStyle(Spannable stext, int ssStart, int ssEnd);
}
