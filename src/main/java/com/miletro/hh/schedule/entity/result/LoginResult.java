package com.miletro.hh.schedule.entity.result;

import java.util.List;

/**
 * @desc: 登录返回 / 个人信息
 */
public class LoginResult extends BaseResult {

    private UserInfo data;

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }

    /**
     * Non-static inner class; an instance made in code needs an enclosing LoginResult.
     */
    public class UserInfo {

        private int userid;
        private String name;
        private String headerimg;// 头像相对路径
        private int gender;// 角色 1普通老师 2门卫老师 3主管 4学生
        private String sex;// 性别 1男
        private String accesstoken;// 令牌
        private List<MClass> classrooms;// 学生所在班级 / 老师所带班级

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHeaderimg() {
            return headerimg;
        }

        public void setHeaderimg(String headerimg) {
            this.headerimg = headerimg;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getAccesstoken() {
            return accesstoken;
        }

        public void setAccesstoken(String accesstoken) {
            this.accesstoken = accesstoken;
        }

        public List<MClass> getClassrooms() {
            return classrooms;
        }

        public void setClassrooms(List<MClass> classrooms) {
            this.classrooms = classrooms;
        }
    }

    /**
     * Non-static inner class; an instance made in code needs an enclosing LoginResult.
     */
    public class MClass {

        private String grade;// 年级名称
        private String classname;// 班级名称

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public String getClassname() {
            return classname;
        }

        public void setClassname(String classname) {
            this.classname = classname;
        }
    }

}
