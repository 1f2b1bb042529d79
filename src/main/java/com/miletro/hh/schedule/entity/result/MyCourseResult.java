package com.miletro.hh.schedule.entity.result;

import java.util.List;

/**
 * @desc: 学生已报选修课
 */
public class MyCourseResult extends BaseResult {

    private List<MyCourseItem> data;

    public List<MyCourseItem> getData() {
        return data;
    }

    public void setData(List<MyCourseItem> data) {
        this.data = data;
    }

    /**
     * Non-static inner class; an instance made in code needs an enclosing MyCourseResult.
     */
    public class MyCourseItem {

        private int courceid;
        private String courcename;
        private String address;
        private String starttime;// 上课开始时间 HH:mm
        private String endtime;// 上课结束时间 HH:mm
        private int attendweek;
        private String attendweektxt;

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
