package com.miletro.hh.schedule.entity.request;

/**
 * @desc: 请假
 */
public class ApplyLeaveRequest {

    private int classroomid;// 班级ID
    private int studentid;// 学生ID
    private String reason;// 请假原因
    private String starttime;// 开始时间 yyyy-MM-dd HH:mm:ss
    private String endtime;// 结束时间 yyyy-MM-dd HH:mm:ss

    public ApplyLeaveRequest(int classroomid, int studentid, String reason, String starttime, String endtime) {
        this.classroomid = classroomid;
        this.studentid = studentid;
        this.reason = reason;
        this.starttime = starttime;
        this.endtime = endtime;
    }

    public ApplyLeaveRequest() {
    }

    public int getClassroomid() {
        return classroomid;
    }

    public void setClassroomid(int classroomid) {
        this.classroomid = classroomid;
    }

    public int getStudentid() {
        return studentid;
    }

    public void setStudentid(int studentid) {
        this.studentid = studentid;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }
}
