/*
 * Wraps a list of Classroom entries on top of BaseResult's members. Each Classroom carries an int
 * id, an int schoolgrade with its separate text form, and a class name, all reached only through
 * getters and setters.
 */
package com.miletro.hh.schedule.entity.result;

import java.util.List;

public class ClassResult extends BaseResult {

    private List<Classroom> data;

    public List<Classroom> getData() {
        return data;
    }

    public void setData(List<Classroom> data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so an instance needs an enclosing ClassResult, as in
     * result.new Classroom().
     */
    public class Classroom {
        
        private int id;
        private int schoolgrade;
        private String schoolgradetxt;
        private String classname;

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
