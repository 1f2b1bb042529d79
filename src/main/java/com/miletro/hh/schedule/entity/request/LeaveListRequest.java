/*
 * Carries the five query values of a leave-list lookup: a date string, a class id, a paging index
 * and size, and a student name. It extends BaseResult, so it also inherits the members that class
 * declares.
 */
package com.miletro.hh.schedule.entity.request;

import com.miletro.hh.schedule.entity.result.BaseResult;

/**
 * @desc: 获取请假列表
 */
public class LeaveListRequest extends BaseResult {

    private String querydate;   //查询日期
    /**
     * These are boxed Integer fields, so each can be null, and the no-arg constructor leaves all
     * five fields null rather than 0.
     */
    private Integer classroomid;    //班级ID
    /**
     * No check ties pageindex or pagesize to a range; zero, negative or null values pass through
     * unchanged.
     */
    private Integer pageindex;      //页码
    private Integer pagesize;      //每页大小
    private String studentname;     //学生姓名

    public LeaveListRequest(String querydate, Integer classroomid, Integer pageindex, Integer pagesize, String studentname) {
        this.querydate = querydate;
        this.classroomid = classroomid;
        this.pageindex = pageindex;
        this.pagesize = pagesize;
        this.studentname = studentname;
    }

    public LeaveListRequest() {
    }

    public String getQuerydate() {
        return querydate;
    }

    public void setQuerydate(String querydate) {
        this.querydate = querydate;
    }

    public Integer getClassroomid() {
        return classroomid;
    }

    public void setClassroomid(Integer classroomid) {
        this.classroomid = classroomid;
    }

    public Integer getPageindex() {
        return pageindex;
    }

    public void setPageindex(Integer pageindex) {
        this.pageindex = pageindex;
    }

    public Integer getPagesize() {
        return pagesize;
    }

    public void setPagesize(Integer pagesize) {
        this.pagesize = pagesize;
    }

    public String getStudentname() {
        return studentname;
    }

    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }
}
