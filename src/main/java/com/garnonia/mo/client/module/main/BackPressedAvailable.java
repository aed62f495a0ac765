package com.garnonia.mo.client.module.main;

/**
 * A fragment that may handle the back key before its activity does.
 */
public interface BackPressedAvailable {

    /**
     * @return true when the back key was handled here, false to let the activity go back
     */
    boolean onBackPressed();
}
