package com.garnonia.mo.client.module.mochat.view.messageitems;

/**
 * One entry of the chat function panel: its id (the type given to ChatFunctionMenuItemFactory),
 * icon, name, and whether it stays usable while replying to a message.
 */
public class ChatFunctionMenuItem {

    private int id;
    private int iconResId;
    private int nameResId;
    private boolean supportReplay;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getNameResId() {
        return nameResId;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    public boolean isSupportReplay() {
        return supportReplay;
    }

    public void setSupportReplay(boolean supportReplay) {
        this.supportReplay = supportReplay;
    }
}
