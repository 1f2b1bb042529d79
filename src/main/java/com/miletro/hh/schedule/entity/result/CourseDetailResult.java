/*
 * Wraps a single CourseDetailInfo, not a list, on top of BaseResult's members, in a field named
 * date with getDate and setDate. CourseDetailInfo holds one course's week and section as ints with
 * separate text forms, along with selection-window and course time strings, address, cover image
 * and instruction strings, seat counts, an id, a status code, a chosen flag, and a list of Grade
 * entries in scopeclasses. Grade pairs an int grade with its text. Every member is a plain getter
 * or setter, so nothing is derived or checked.
 */
package com.miletro.hh.schedule.entity.result;

import java.util.List;

/**
 * @desc: 课程详情
 */
public class CourseDetailResult extends BaseResult {

    /**
     * Null until setDate runs. Callers reach every course field through getDate(), so they must
     * check it for null first.
     */
    private CourseDetailInfo date;

    public CourseDetailInfo getDate() {
        return date;
    }

    public void setDate(CourseDetailInfo date) {
        this.date = date;
    }

    /**
     * This is a non-static inner class; outside the outer type it is created as result.new
     * CourseDetailInfo().
     */
    public class CourseDetailInfo {
        private String address;
        /**
         * attendsection and attendsectiontxt are set separately, as are attendweek and
         * attendweektxt, so an int and its text can disagree.
         */
        private int attendsection;
        private String attendsectiontxt;
        private int attendweek;
        private String attendweektxt;
        private String chooseendtime;
        private String choosestarttime;
        private String coverimg;
        /**
         * currentnumber and limitnumber are not compared here. A difference such as limitnumber 20
         * minus currentnumber 15 = 5 must be computed by the caller, and the result can go
         * negative.
         */
        private int currentnumber;
        private String endtime;
        private int id;
        private String instruction;
        /**
         * Defaults to false until it is set.
         */
        private boolean ischoosed;
        private int limitnumber;
        private String name;
        /**
         * This may be null rather than empty if it is never set.
         */
        private List<Grade> scopeclasses;
        private String starttime;
        /**
         * statuscode is a bare int with no constants defined here.
         */
        private int statuscode;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getAttendsection() {
            return attendsection;
        }

        public void setAttendsection(int attendsection) {
            this.attendsection = attendsection;
        }

        public String getAttendsectiontxt() {
            return attendsectiontxt;
        }

        public void setAttendsectiontxt(String attendsectiontxt) {
            this.attendsectiontxt = attendsectiontxt;
        }

        public int getAttendweek() {
            return attendweek;
        }

        public void setAttendweek(int attendweek) {
            this.attendweek = attendweek;
        }

        public String getAttendweektxt() {
            return attendweektxt;
        }

        public void setAttendweektxt(String attendweektxt) {
            this.attendweektxt = attendweektxt;
        }

        public String getChooseendtime() {
            return chooseendtime;
        }

        public void setChooseendtime(String chooseendtime) {
            this.chooseendtime = chooseendtime;
        }

        public String getChoosestarttime() {
            return choosestarttime;
        }

        public void setChoosestarttime(String choosestarttime) {
            this.choosestarttime = choosestarttime;
        }

        public String getCoverimg() {
            return coverimg;
        }

        public void setCoverimg(String coverimg) {
            this.coverimg = coverimg;
        }

        public int getCurrentnumber() {
            return currentnumber;
        }

        public void setCurrentnumber(int currentnumber) {
            this.currentnumber = currentnumber;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getInstruction() {
            return instruction;
        }

        public void setInstruction(String instruction) {
            this.instruction = instruction;
        }

        public boolean isIschoosed() {
            return ischoosed;
        }

        public void setIschoosed(boolean ischoosed) {
            this.ischoosed = ischoosed;
        }

        public int getLimitnumber() {
            return limitnumber;
        }

        public void setLimitnumber(int limitnumber) {
            this.limitnumber = limitnumber;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public int getStatuscode() {
            return statuscode;
        }

        public void setStatuscode(int statuscode) {
            this.statuscode = statuscode;
        }

        public List<Grade> getScopeclasses() {
            return scopeclasses;
        }

        public void setScopeclasses(List<Grade> scopeclasses) {
            this.scopeclasses = scopeclasses;
        }
    }

    /**
     * Grade is a sibling inner class of CourseDetailInfo, not nested inside it. It is likewise
     * non-static, so it needs a CourseDetailResult instance, as in result.new Grade().
     */
    public class Grade {
        private int grade;
        private String gradetxt;

        public String getGradetxt() {
            return gradetxt;
        }

        public void setGradetxt(String gradetxt) {
            this.gradetxt = gradetxt;
        }

        public int getGrade() {
            return grade;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }
    }

}
