package com.pingan.paimkit.view;

/**
 * Told when a link in a UriTextView is clicked.
 */
public interface OnURLClickListener {

    void onURLClick(String url);
}
