package com.garnonia.mo.client.module.mochat.bean;

/**
 * One page of the expression panel: the pictures, names and (for stickers) captions of one
 * ExpressionType, and where the page sits among that type's pages.
 */
public class EmoticonBean {

    /** emoji pages: 7 columns, 3 rows with the delete key last */
    private static final int EMOJI_COLUMNS = 7;
    private static final int EMOJI_PAGE_SIZE = 20;
    /** sticker pages: 4 columns, 2 rows */
    private static final int STICKER_COLUMNS = 4;
    private static final int STICKER_PAGE_SIZE = 8;

    /** ExpressionType flag: 1 emoji, otherwise stickers */
    private int type;
    private int maxSize = EMOJI_PAGE_SIZE;
    private int butId;
    private int page;
    private int pageIndex;
    private int[] ids;
    private String[] titles;
    private int[] images;
    private int[] description;

    public int getType() {
        return type;
    }

    /**
     * Also sets the page size of the type.
     */
    public void setType(int type) {
        this.type = type;
        this.maxSize = type == 1 ? EMOJI_PAGE_SIZE : STICKER_PAGE_SIZE;
    }

    public int getNumCoumt() {
        return type == 1 ? EMOJI_COLUMNS : STICKER_COLUMNS;
    }

    /**
     * Cells on this page.
     */
    public int getLength() {
        return ids == null ? 0 : ids.length;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getButId() {
        return butId;
    }

    public void setButId(int butId) {
        this.butId = butId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int[] getIds() {
        return ids;
    }

    public void setIds(int[] ids) {
        this.ids = ids;
    }

    public String[] getTitles() {
        return titles;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public int[] getImages() {
        return images;
    }

    public void setImages(int[] images) {
        this.images = images;
    }

    public int[] getDescription() {
        return description;
    }

    public void setDescription(int[] description) {
        this.description = description;
    }
}
