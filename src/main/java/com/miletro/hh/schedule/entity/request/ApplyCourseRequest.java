/*
 * Pairs one course id with one student id as two ints. The two-argument constructor sets both
 * together, or the setters set them one at a time; the no-arg constructor leaves both at 0.
 */
package com.miletro.hh.schedule.entity.request;

/**
 * @desc: 学生选课
 */
public class ApplyCourseRequest {

    private int courceid;// 课程ID
    private int studentid;// 学生ID

    public ApplyCourseRequest(int courceid, int studentid) {
        this.courceid = courceid;
        this.studentid = studentid;
    }

    public ApplyCourseRequest() {
    }

    public int getCourceid() {
        return courceid;
    }

    public void setCourceid(int courceid) {
        this.courceid = courceid;
    }

    public int getStudentid() {
        return studentid;
    }

    public void setStudentid(int studentid) {
        this.studentid = studentid;
    }
}
