package com.miletro.hh.schedule.entity.request;

/**
 * @desc: 修改密码
 */
public class ChangePWDRequest {

    private String oldpassword;// 旧密码
    private String password;// 新密码
    private String comfirmpassword;// 确认新密码

    public ChangePWDRequest(String oldpassword, String password, String comfirmpassword) {
        this.oldpassword = oldpassword;
        this.password = password;
        this.comfirmpassword = comfirmpassword;
    }

    public ChangePWDRequest() {
    }

    public String getOldpassword() {
        return oldpassword;
    }

    public void setOldpassword(String oldpassword) {
        this.oldpassword = oldpassword;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getComfirmpassword() {
        return comfirmpassword;
    }

    public void setComfirmpassword(String comfirmpassword) {
        this.comfirmpassword = comfirmpassword;
    }
}
