/*
 * Wraps a list of per-student leave records on top of BaseResult's members. Each inner StudentItem
 * holds a student's id, name, int sex, class id and name, grade text, a course name, two time
 * strings, week text, a header image string, and a list of LeaveItem entries in askleaves.
 * LeaveItem holds one leave's id, reason, and start and end strings. All members are plain getters
 * and setters, so nothing is derived or validated.
 */
package com.miletro.hh.schedule.entity.result;

import java.util.List;

/**
 * @desc: 请假列表页返回
 */
public class LeaveListResult extends BaseResult {

    /**
     * StudentItem here is this file's inner class, not com.miletro.hh.schedule.entity.StudentItem; no
     * import links the two.
     */
    private List<StudentItem> data;

    /**
     * Returns the field itself, which is null until setData runs.
     */
    public List<StudentItem> getData() {
        return data;
    }

    public void setData(List<StudentItem> data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so it is created through an outer instance, as in
     * result.new StudentItem().
     */
    public class StudentItem {

        private int studentid;
        private String studentname;
        /**
         * studentsex is an int here, unlike the String sex field of the entity StudentItem.
         */
        private int studentsex;
        private int classroomid;
        private String classroomname;
        private String courcename;
        private String headerimg;
        /**
         * leavetime and factleavetime are separate unparsed strings, and nothing here compares
         * them.
         */
        private String leavetime;
        private String factleavetime;
        private String gradetxt;
        private String weektxt;
        /**
         * Holds objects of the sibling LeaveItem type, and the list itself may be null if it is
         * never set.
         */
        private List<LeaveItem> askleaves;

        public String getHeaderimg() {
            return headerimg;
        }

        public void setHeaderimg(String headerimg) {
            this.headerimg = headerimg;
        }

        public String getGradetxt() {
            return gradetxt;
        }

        public void setGradetxt(String gradetxt) {
            this.gradetxt = gradetxt;
        }

        public String getClassroomname() {
            return classroomname;
        }

        public void setClassroomname(String classroomname) {
            this.classroomname = classroomname;
        }

        public String getFactleavetime() {
            return factleavetime;
        }

        public void setFactleavetime(String factleavetime) {
            this.factleavetime = factleavetime;
        }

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

        public int getStudentsex() {
            return studentsex;
        }

        public void setStudentsex(int studentsex) {
            this.studentsex = studentsex;
        }

        public int getClassroomid() {
            return classroomid;
        }

        public void setClassroomid(int classroomid) {
            this.classroomid = classroomid;
        }

        public String getCourcename() {
            return courcename;
        }

        public void setCourcename(String courcename) {
            this.courcename = courcename;
        }

        public String getLeavetime() {
            return leavetime;
        }

        public void setLeavetime(String leavetime) {
            this.leavetime = leavetime;
        }

        public String getWeektxt() {
            return weektxt;
        }

        public void setWeektxt(String weektxt) {
            this.weektxt = weektxt;
        }

        public List<LeaveItem> getAskleaves() {
            return askleaves;
        }

        public void setAskleaves(List<LeaveItem> askleaves) {
            this.askleaves = askleaves;
        }
    }

    /**
     * LeaveItem sits beside StudentItem in the outer class rather than inside it. As a non-static
     * inner class, it also needs a LeaveListResult instance to be created.
     */
    public class LeaveItem {

        private int askleaveid;
        private String reason;
        /**
         * starttime and endtime are raw strings, and nothing checks that one comes before the
         * other.
         */
        private String starttime;
        private String endtime;

        public int getAskleaveid() {
            return askleaveid;
        }

        public void setAskleaveid(int askleaveid) {
            this.askleaveid = askleaveid;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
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
    }

}
