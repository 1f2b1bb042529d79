/*
 * Wraps a list of ClassroomItem entries on top of BaseResult's members. Each entry holds an int
 * id, a class name, an int schoolgrade with its separate text, and a displayName string.
 */
package com.miletro.hh.schedule.entity.result;

import java.util.List;

/**
 * @desc: 我的班级信息
 */
public class MyClassroomResult extends BaseResult {

    private List<ClassroomItem> data;

    public List<ClassroomItem> getData() {
        return data;
    }

    public void setData(List<ClassroomItem> data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so an instance needs an enclosing MyClassroomResult.
     */
    public class ClassroomItem
    {
        private int id;
        private String classname;
        private int schoolgrade;
        private String schoolgradetxt;
        /**
         * displayName is only stored: nothing here builds it from classname or schoolgradetxt, so
         * it stays null until setDisplayName is called.
         */
        private String displayName;//显示名称


        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getSchoolgrade() {
            return schoolgrade;
        }

        public void setSchoolgrade(int schoolgrade) {
            this.schoolgrade = schoolgrade;
        }

        public String getSchoolgradetxt() {
            return schoolgradetxt;
        }

        public void setSchoolgradetxt(String schoolgradetxt) {
            this.schoolgradetxt = schoolgradetxt;
        }

        public String getClassname() {
            return classname;
        }

        public void setClassname(String classname) {
            this.classname = classname;
        }
    }

}
