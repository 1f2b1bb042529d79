/*
 * Wraps a list of course entries on top of BaseResult's members. Each CourseInfoItem holds one
 * course's id, name, place, teacher, time strings and selection-window strings, along with seat
 * counts, a status, three boolean flags, listType and itemBgResource. Every member is a plain
 * getter or setter, so no field is derived from another and no value is checked.
 */
package com.miletro.hh.schedule.entity.result;

import java.util.List;

public class ChoiceCourseListResult extends BaseResult {

    /**
     * Null until setData runs, so a caller reading getData must handle null as well as an empty
     * list.
     */
    private List<CourseInfoItem> data;

    public List<CourseInfoItem> getData() {
        return data;
    }

    public void setData(List<CourseInfoItem> data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so creating one outside the outer type needs an instance,
     * as in result.new CourseInfoItem().
     */
    public class CourseInfoItem {

        /**
         * attendweek keeps an int and attendweektxt keeps a separate text form. Nothing here
         * builds one from the other, so the two can disagree if they are set apart.
         */
        private int attendweek;
        private String attendweektxt;

        private int opcourceid;// 课程ID
        private String name;// 课程名称
        private String address;// 上课地点
        private String teachername;// 老师
        private String starttime;// 上课开始日期
        private String endtime;// 上课结束日期
        /**
         * limitnumber and currentnumber are independent ints, and nothing stops currentnumber from
         * exceeding limitnumber. Any comparison must be done by the caller; for example, a limit
         * of 30 and a current count of 30 give 30 - 30 = 0 left.
         */
        private int limitnumber;// 最大人数
        private int currentnumber;// 当前人数
        /**
         * The selection-window times are unparsed strings, so ordering or comparing them is left
         * to callers.
         */
        private String choosestarttime;// 选课开始时间
        private String chooseendtime;// 选课结束时间
        /**
         * status is a bare int with no named constants here, so its values come from whatever
         * fills this object.
         */
        private int status;
        /**
         * The three booleans default to false until they are set.
         */
        private boolean ischoose;// 是否已选
        private boolean tearchercanchoose;// 老师是否可以选该课程
        private boolean ismycource;// 是否包含我的课程

        private int gender;

        /**
         * listType and itemBgResource sit beside the course fields but have no counterpart among
         * them, and both default to 0.
         */
        private int listType;
        private int itemBgResource;


        public int getItemBgResource() {
            return itemBgResource;
        }

        public void setItemBgResource(int itemBgResource) {
            this.itemBgResource = itemBgResource;
        }

        public int getListType() {
            return listType;
        }

        public void setListType(int listType) {
            this.listType = listType;
        }


        public int getOpcourceid() {
            return opcourceid;
        }

        public void setOpcourceid(int opcourceid) {
            this.opcourceid = opcourceid;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getTeachername() {
            return teachername;
        }

        public void setTeachername(String teachername) {
            this.teachername = teachername;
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

        public int getLimitnumber() {
            return limitnumber;
        }

        public void setLimitnumber(int limitnumber) {
            this.limitnumber = limitnumber;
        }

        public int getCurrentnumber() {
            return currentnumber;
        }

        public void setCurrentnumber(int currentnumber) {
            this.currentnumber = currentnumber;
        }

        public String getChoosestarttime() {
            return choosestarttime;
        }

        public void setChoosestarttime(String choosestarttime) {
            this.choosestarttime = choosestarttime;
        }

        public String getChooseendtime() {
            return chooseendtime;
        }

        public void setChooseendtime(String chooseendtime) {
            this.chooseendtime = chooseendtime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * The boolean getters put the is-prefix in front of the full field name, which gives
         * isIschoose, isTearchercanchoose and isIsmycource.
         */
        public boolean isIschoose() {
            return ischoose;
        }

        public void setIschoose(boolean ischoose) {
            this.ischoose = ischoose;
        }

        public boolean isTearchercanchoose() {
            return tearchercanchoose;
        }

        public void setTearchercanchoose(boolean tearchercanchoose) {
            this.tearchercanchoose = tearchercanchoose;
        }

        public boolean isIsmycource() {
            return ismycource;
        }

        public void setIsmycource(boolean ismycource) {
            this.ismycource = ismycource;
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
    }

}
