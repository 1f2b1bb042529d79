package com.miletro.hh.schedule.entity.result;

import java.util.List;

/**
 * @desc: 年级列表
 */
public class SchoolGradeResult extends BaseResult {

    private List<SchoolGrade> data;

    public List<SchoolGrade> getData() {
        return data;
    }

    public void setData(List<SchoolGrade> data) {
        this.data = data;
    }

    /**
     * Non-static inner class; an instance made in code needs an enclosing SchoolGradeResult.
     */
    public class SchoolGrade {

        private String value;// 年级ID
        private String text;// 年级名称

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

}
