package com.miletro.hh.schedule.entity.result;

/**
 * @desc: 接口返回基类：success 是否成功，message 失败时的提示；数据由各子类的 data 字段携带
 */
public class BaseResult {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
