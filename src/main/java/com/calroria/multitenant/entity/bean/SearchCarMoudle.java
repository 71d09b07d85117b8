/*
 * Write-only request: the fields have setters but no getters.
 */
package com.calroria.multitenant.entity.bean;

/**
 * 按车牌搜索：搜索请求体，关键字加分页。
 */
public class SearchCarMoudle {

    private String accountId;
    private String keyword;
    /**
     * Unset page fields stay 0, unlike the string fields, which stay null.
     */
    private int pageIndex;
    private int pageSize;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
