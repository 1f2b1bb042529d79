package com.miletro.hh.schedule.entity.request;

/**
 * @desc: 注册 / 重置密码
 */
public class RegisterRequest {

    private String name;// 姓名
    private String idnumber;// 身份证号
    private String mobile;// 手机号
    private String password;// 密码
    private String comfirmpassword;// 确认密码

    public RegisterRequest(String name, String idnumber, String mobile, String password, String comfirmpassword) {
        this.name = name;
        this.idnumber = idnumber;
        this.mobile = mobile;
        this.password = password;
        this.comfirmpassword = comfirmpassword;
    }

    // 重置密码不传姓名
    public RegisterRequest(String idnumber, String mobile, String password, String comfirmpassword) {
        this.idnumber = idnumber;
        this.mobile = mobile;
        this.password = password;
        this.comfirmpassword = comfirmpassword;
    }

    public RegisterRequest() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdnumber() {
        return idnumber;
    }

    public void setIdnumber(String idnumber) {
        this.idnumber = idnumber;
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

    public String getComfirmpassword() {
        return comfirmpassword;
    }

    public void setComfirmpassword(String comfirmpassword) {
        this.comfirmpassword = comfirmpassword;
    }
}
