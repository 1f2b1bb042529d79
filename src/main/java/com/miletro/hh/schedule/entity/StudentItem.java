/*
 * Holds one student's profile fields plus a list of chosen courses, and builds from that list a
 * comma-joined string of course names. getDisplayCourseInfo is the only method with logic: it
 * reads choosecources, collects each ChooseCourseItem's name and keeps the joined result in
 * displayCourseInfo for later calls. ChooseCourseItem is a non-static inner class that carries the
 * week, section, id, name, start text and end text of one chosen course.
 */
package com.miletro.hh.schedule.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 学生实体
 */
public class StudentItem {

    /**
     * Stored apart from choosecources; nothing here keeps it equal to that list's size.
     */
    private int choosecourcenum;
    private String classname;
    private int classroomid;
    private String gradetxt;
    private String pinyin_firstletter;
    private String pinyin_name;
    private int schoolgrade;
    private String sex;
    private int studentid;
    private String studentimg;
    private String studentname;
    private List<ChooseCourseItem> choosecources;


    /**
     * Cache for getDisplayCourseInfo, where null means not yet built. Only that method assigns it,
     * so setChoosecources does not reset it.
     */
    private String displayCourseInfo;

    // 将所选课程名称以逗号拼接，并缓存结果
    public String getDisplayCourseInfo() {
        // Once a string has been built, it is returned at once without re-reading choosecources.
        if (displayCourseInfo != null) {
            return displayCourseInfo;
        }

        // A null or empty list falls through to the empty-string return and leaves the cache null,
        // so a list set later is still joined on the next call.
        if(choosecources != null && choosecources.size() > 0) {
            List<String> courses = new ArrayList<>();
            for (ChooseCourseItem choosecource : choosecources) {
                courses.add(choosecource.getCourcename());
            }
            // For course names Art and Math this yields Art,Math. TextUtils.join puts the
            // separator only between elements, so a single course gives just its name.
            displayCourseInfo = TextUtils.join(",", courses);

            return displayCourseInfo;
        }



        return "";
    }

    public int getChoosecourcenum() {
        return choosecourcenum;
    }

    public void setChoosecourcenum(int choosecourcenum) {
        this.choosecourcenum = choosecourcenum;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public int getClassroomid() {
        return classroomid;
    }

    public void setClassroomid(int classroomid) {
        this.classroomid = classroomid;
    }

    public String getGradetxt() {
        return gradetxt;
    }

    public void setGradetxt(String gradetxt) {
        this.gradetxt = gradetxt;
    }

    public String getPinyin_firstletter() {
        return pinyin_firstletter;
    }

    public void setPinyin_firstletter(String pinyin_firstletter) {
        this.pinyin_firstletter = pinyin_firstletter;
    }

    public String getPinyin_name() {
        return pinyin_name;
    }

    public void setPinyin_name(String pinyin_name) {
        this.pinyin_name = pinyin_name;
    }

    public int getSchoolgrade() {
        return schoolgrade;
    }

    public void setSchoolgrade(int schoolgrade) {
        this.schoolgrade = schoolgrade;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getStudentid() {
        return studentid;
    }

    public void setStudentid(int studentid) {
        this.studentid = studentid;
    }

    public String getStudentimg() {
        return studentimg;
    }

    public void setStudentimg(String studentimg) {
        this.studentimg = studentimg;
    }

    public String getStudentname() {
        return studentname;
    }

    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }

    public List<ChooseCourseItem> getChoosecources() {
        return choosecources;
    }

    public void setChoosecources(List<ChooseCourseItem> choosecources) {
        this.choosecources = choosecources;
    }

    /**
     * As a non-static inner class, an instance needs an enclosing StudentItem to be created, as in
     * student.new ChooseCourseItem().
     */
    public class ChooseCourseItem
    {
        private int attendweek;
        private int attendsection;
        private int courceid;
        private String courcename;
        /**
         * Start and end times are kept as raw strings; nothing here parses or compares them.
         */
        private String endtime;
        private String starttime;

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

        public int getAttendsection() {
            return attendsection;
        }

        public void setAttendsection(int attendsection) {
            this.attendsection = attendsection;
        }

        public int getAttendweek() {
            return attendweek;
        }

        public void setAttendweek(int attendweek) {
            this.attendweek = attendweek;
        }

        public int getCourceid() {
            return courceid;
        }

        public void setCourceid(int courceid) {
            this.courceid = courceid;
        }

        public String getCourcename() {
            return courcename;
        }

        public void setCourcename(String courcename) {
            this.courcename = courcename;
        }
    }

}
