package com.miletro.hh.schedule.entity;

/**
 * @desc: 课程表中的一节课
 */
public class ScheduleItem {

    private String courcename;
    private boolean isoption;// 是否选修课
    private String address;
    private String starttime;
    private String endtime;

    public String getCourcename() {
        return courcename;
    }

    public void setCourcename(String courcename) {
        this.courcename = courcename;
    }

    public boolean isIsoption() {
        return isoption;
    }

    public void setIsoption(boolean isoption) {
        this.isoption = isoption;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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
