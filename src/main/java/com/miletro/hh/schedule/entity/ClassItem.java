/*
 * Holds one grade-and-class record as four plain fields, two ints and two strings. Each field is
 * read and written only through its own getter and setter, with no checks and no derived values.
 */
package com.miletro.hh.schedule.entity;

/**
 * @desc: 年级、班级实体
 */
public class ClassItem {

    /**
     * As a primitive int this starts at 0 until setClassroomid runs, and the same holds for
     * schoograde.
     */
    private int classroomid;
    private String classroomname;
    private String gradetxt;
    private int schoograde;

    public int getClassroomid() {
        return classroomid;
    }

    public void setClassroomid(int classroomid) {
        this.classroomid = classroomid;
    }

    public String getClassroomname() {
        return classroomname;
    }

    public void setClassroomname(String classroomname) {
        this.classroomname = classroomname;
    }

    public String getGradetxt() {
        return gradetxt;
    }

    public void setGradetxt(String gradetxt) {
        this.gradetxt = gradetxt;
    }

    public int getSchoograde() {
        return schoograde;
    }

    public void setSchoograde(int schoograde) {
        this.schoograde = schoograde;
    }
}
