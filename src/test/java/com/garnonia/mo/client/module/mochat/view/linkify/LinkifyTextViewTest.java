/*
 * Checks that LinkifyTextView.setText turns a web address and a phone number into tappable spans.
 * In the sample, only the eleven-digit number becomes a phone link; the five-digit order number
 * does not.
 */
package com.garnonia.mo.client.module.mochat.view.linkify;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Links in a text message: web addresses and phone numbers become tappable spans. */
@RunWith(RobolectricTestRunner.class)
public class LinkifyTextViewTest {

    @Test
    public void webAddressAndPhoneNumberBecomeLinks() {
        LinkifyTextView view = new LinkifyTextView(RuntimeEnvironment.getApplication());
        view.setText("see www.example.com or call 13812345678, order 12345");
        SpannableString text = (SpannableString) view.getText();
        WebLinkifySpan[] web = text.getSpans(0, text.length(), WebLinkifySpan.class);
        PhoneLinkifySpan[] phone = text.getSpans(0, text.length(), PhoneLinkifySpan.class);
        assertEquals(1, phone.length);
        // The phone span's URL is the digits behind the tel: scheme.
        assertEquals("tel:13812345678", phone[0].getURL());
        // PhoneLinkifySpan is a WebLinkifySpan too; the other one is the address
        assertEquals(2, web.length);
        // The test does not rely on the order in which getSpans returns the PhoneLinkifySpan among
        // the WebLinkifySpans, so the address span is whichever one is not the phone span.
        WebLinkifySpan address = web[0] == phone[0] ? web[1] : web[0];
        assertEquals("www.example.com", text.subSequence(text.getSpanStart(address), text.getSpanEnd(address)).toString());
    }
}
