package com.miletro.hh.schedule.entity.result;

/**
 * @desc: 未读通知条数
 */
public class UnreadNoticeCountResult extends BaseResult {

    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

}
