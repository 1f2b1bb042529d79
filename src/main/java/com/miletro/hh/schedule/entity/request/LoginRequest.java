package com.miletro.hh.schedule.entity.request;

/**
 * @desc: 用户登录
 */
public class LoginRequest {

    private String mobile;// 手机号
    private String password;// 密码
    private String clientid;// 个推ClientId

    public LoginRequest(String mobile, String password, String clientid) {
        this.mobile = mobile;
        this.password = password;
        this.clientid = clientid;
    }

    public LoginRequest() {
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }
}
