/*
 * Bundles an int type, a list of ScheduleItem, an int background value and a text label for one
 * table entry. The four-argument constructor fills all of them at once, while the no-arg one
 * leaves the ints at 0 and the references null for the setters to fill.
 */
package com.miletro.hh.schedule.entity;

import java.util.List;

/**
 * @desc: 课程表实体
 */
public class ScheduleTableItem {

    private int type;
    private List<ScheduleItem> courses;
    private int bgResourse;
    private String numTxt;

    public ScheduleTableItem(int type, List<ScheduleItem> courses, int bgResourse, String numTxt) {
        this.type = type;
        // The caller's list reference is stored as is, so later changes to that list show through
        // getCourses.
        this.courses = courses;
        this.bgResourse = bgResourse;
        this.numTxt = numTxt;
    }

    public ScheduleTableItem() {
    }

    public String getNumTxt() {
        return numTxt;
    }

    public void setNumTxt(String numTxt) {
        this.numTxt = numTxt;
    }

    public int getBgResourse() {
        return bgResourse;
    }

    public void setBgResourse(int bgResourse) {
        this.bgResourse = bgResourse;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ScheduleItem> getCourses() {
        return courses;
    }

    public void setCourses(List<ScheduleItem> courses) {
        this.courses = courses;
    }
}
