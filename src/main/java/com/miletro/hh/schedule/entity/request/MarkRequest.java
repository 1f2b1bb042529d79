/*
 * Holds an Integer type and a list of Integer notice ids that travel together. Both start null
 * under the no-arg constructor.
 */
package com.miletro.hh.schedule.entity.request;

import java.util.List;

/**
 * @desc: 标记已读
 */
public class MarkRequest {

    private Integer type;
    private List<Integer> noticeids;

    /**
     * The caller's list itself is kept, so edits to it afterwards show through getNoticeids.
     */
    public MarkRequest(Integer type, List<Integer> noticeids) {
        this.type = type;
        this.noticeids = noticeids;
    }

    public MarkRequest() {
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public List<Integer> getNoticeids() {
        return noticeids;
    }

    public void setNoticeids(List<Integer> noticeids) {
        this.noticeids = noticeids;
    }
}
