/*
 * Pairs one course id with a list of student ids, so a single request covers many students for the
 * same course.
 */
package com.miletro.hh.schedule.entity.request;

import java.util.List;

/**
 * @desc: 老师添加学生课程
 */
public class TeacherApplyCourseRequest {

    private int courceid;// 课程ID
    private List<Integer> studentids;// 学生ID

    /**
     * The list is stored as passed, not copied, and a null list stays null.
     */
    public TeacherApplyCourseRequest(int courceid, List<Integer> studentids) {
        this.courceid = courceid;
        this.studentids = studentids;
    }

    public TeacherApplyCourseRequest() {
    }

    public int getCourceid() {
        return courceid;
    }

    public void setCourceid(int courceid) {
        this.courceid = courceid;
    }

    public List<Integer> getStudentids() {
        return studentids;
    }

    public void setStudentids(List<Integer> studentids) {
        this.studentids = studentids;
    }
}
