/*
 * Wraps a list of OverTimeItem entries on top of BaseResult's members. Each entry holds an int
 * week with its text form, a course name, and two time strings named courceleavetime and
 * factleavetime.
 */
package com.miletro.hh.schedule.entity.result;

import java.util.List;

public class ClassoverTimeResult extends BaseResult {

    private List<OverTimeItem> data;

    public List<OverTimeItem> getData() {
        return data;
    }

    public void setData(List<OverTimeItem> data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so it can only be created through an outer instance.
     */
    public class OverTimeItem {

        private int week;
        private String weektxt;
        private String courcename;
        /**
         * Both leave times are kept as unparsed strings, so any difference between them must be
         * worked out by the caller after parsing.
         */
        private String courceleavetime;
        private String factleavetime;

        public int getWeek() {
            return week;
        }

        public void setWeek(int week) {
            this.week = week;
        }

        public String getWeektxt() {
            return weektxt;
        }

        public void setWeektxt(String weektxt) {
            this.weektxt = weektxt;
        }

        public String getCourcename() {
            return courcename;
        }

        public void setCourcename(String courcename) {
            this.courcename = courcename;
        }

        public String getCourceleavetime() {
            return courceleavetime;
        }

        public void setCourceleavetime(String courceleavetime) {
            this.courceleavetime = courceleavetime;
        }

        public String getFactleavetime() {
            return factleavetime;
        }

        public void setFactleavetime(String factleavetime) {
            this.factleavetime = factleavetime;
        }
    }

}
