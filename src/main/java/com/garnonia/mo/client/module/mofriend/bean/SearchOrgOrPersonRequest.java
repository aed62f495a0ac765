package com.garnonia.mo.client.module.mofriend.bean;

/**
 * Search of the organisation and its people by a key word. A null pageSize asks for every match.
 */
public class SearchOrgOrPersonRequest {
    private String query;
    private String pageSize;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
