/*
 * Lists the expression sets shown in the panel, each with its flag and the resource ids, titles,
 * pictures and captions of its items; declaration order gives each set's ordinal.
 */
package com.garnonia.mo.client.module.mochat.bean;

import com.garnonia.mo.client.module.mochat.view.Expression;

/**
 * The expression sets of the expression panel, in the order of their stored indexes.
 */
public enum ExpressionType {

    /**
     * Flag 1 is the value EmoticonBean treats as emoji; this set has no separate pictures or
     * captions, so those getters return null.
     */
    emoji2(1, Expression.emoji2Name, Expression.emoji2Titles, null, null),
    rabbit(2, Expression.rabbitName, Expression.rabbitTitles, Expression.rabbitImages, Expression.rabbitDescription);

    private final int flag;
    private final int[] ids;
    private final String[] titles;
    private final int[] images;
    private final int[] description;

    ExpressionType(int flag, int[] ids, String[] titles, int[] images, int[] description) {
        this.flag = flag;
        this.ids = ids;
        this.titles = titles;
        this.images = images;
        this.description = description;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * The arrays are returned as held, not copied, so a caller's change is seen by every later
     * reader.
     */
    public int[] getIds() {
        return ids;
    }

    public String[] getTitles() {
        return titles;
    }

    public int[] getImages() {
        return images;
    }

    public int[] getDescription() {
        return description;
    }
}
