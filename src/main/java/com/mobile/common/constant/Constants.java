/*
 * Shared keys and paging defaults; PagePresenter requests DEFAULT_PAGE_SIZE items per page and
 * uses FIRST_PAGE_ID as the first-page cursor.
 */
package com.mobile.common.constant;

public interface Constants {
    int DEFAULT_PAGE_SIZE = 20;

    String DATA        = "data";
    String RESULT_DATA = "result_data";

    String OPERATE_TYPE = "operate_type";
    String WORKER_DATA  = "worker_data";
    String SITE_DATA    = "site_data";
    String PUNCH_RECORD = "punch_record";

    /**
     * 第一页分页ID
     */
    Long FIRST_PAGE_ID = 0l;
}
