package com.miletro.hh.schedule.entity.result;

import com.miletro.hh.schedule.entity.ClassItem;

import java.util.List;

/**
 * @desc: 报名某选修课的学生
 */
public class CourseStudentsResult extends BaseResult {

    private List<StudentInfo> data;

    public List<StudentInfo> getData() {
        return data;
    }

    public void setData(List<StudentInfo> data) {
        this.data = data;
    }

    /**
     * Non-static inner class; an instance made in code needs an enclosing CourseStudentsResult.
     */
    public class StudentInfo {

        private int studentid;
        private String studentname;
        private String sex;
        private String headerimg;
        private ClassItem classinfo;// 学生班级

        public int getStudentid() {
            return studentid;
        }

        public void setStudentid(int studentid) {
            this.studentid = studentid;
        }

        public String getStudentname() {
            return studentname;
        }

        public void setStudentname(String studentname) {
            this.studentname = studentname;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getHeaderimg() {
            return headerimg;
        }

        public void setHeaderimg(String headerimg) {
            this.headerimg = headerimg;
        }

        public ClassItem getClassinfo() {
            return classinfo;
        }

        public void setClassinfo(ClassItem classinfo) {
            this.classinfo = classinfo;
        }
    }

}
