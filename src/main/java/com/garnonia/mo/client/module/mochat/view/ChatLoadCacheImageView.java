/*
 * Declares an empty class that has no fields or methods.
 */
package com.garnonia.mo.client.module.mochat.view;

public class ChatLoadCacheImageView {
}
