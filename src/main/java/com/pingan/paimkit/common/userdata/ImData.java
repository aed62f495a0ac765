package com.pingan.paimkit.common.userdata;

import android.content.Context;

import com.pingan.paimkit.core.dbkit.DBHelper;

/**
 * The logged-in user's IM data: identity, server names and the user's database.
 */
public interface ImData {

    String getJid();

    String getUsername();

    String getServerName();

    String getResource();

    String getPublicSpaceName();

    String getConferenceHost();

    Context getContext();

    DBHelper getDefaultDbHelper();
}
