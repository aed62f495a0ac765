/*
 * Builds a three-column grid keypad from a fixed list of twelve key codes. Each cell is rendered
 * by KeyboardGridAdapter, and clicks are turned into callbacks: a digit sends its text, delete
 * asks for a removal and the blank cell does nothing. The listener reads the same list the adapter
 * was given, so a grid position maps straight to a key.
 */
package com.garnonia.mo.client.widgets.views;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garnonia.mo.client.module.mofriend.adapter.KeyboardGridAdapter;

import java.util.ArrayList;

/**
 * A number pad of three columns: 1 to 9, then an empty cell, 0 and delete. Keys are reported to
 * the Callback.
 */
public class DigitsKeyboardView extends GridView {

    /**
     * The empty cell, drawn and ignored by KeyboardGridAdapter.
     */
    private static final int KEYCODE_BLANK = -10;

    public interface Callback {
        void onAddChar(String ch);

        void onDeleteChar();
    }

    private Callback callback;

    public DigitsKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(3);
        // The list order is the on-screen order. Positions 0 to 8 hold digits 1 to 9, and 9, 10
        // and 11 hold blank, 0 and delete.
        final ArrayList<Integer> keys = new ArrayList<Integer>();
        for (int i = 1; i < 10; i++) {
            keys.add(i);
        }
        keys.add(KEYCODE_BLANK);
        keys.add(0);
        keys.add(Keyboard.KEYCODE_DELETE);
        setAdapter(new KeyboardGridAdapter(context, keys));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int code = keys.get(position);
                // Clicks made before setCallback, or on the blank cell, are dropped.
                if (callback == null || code == KEYCODE_BLANK) {
                    return;
                }
                if (code == Keyboard.KEYCODE_DELETE) {
                    callback.onDeleteChar();
                } else {
                    // A digit key sends its value as a one-character string, so position 10 sends
                    // "0".
                    callback.onAddChar(String.valueOf(code));
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
