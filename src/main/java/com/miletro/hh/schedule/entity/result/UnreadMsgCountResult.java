package com.miletro.hh.schedule.entity.result;

/**
 * @desc: 未读消息条数
 */
public class UnreadMsgCountResult extends BaseResult {

    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

}
