/*
 * Wraps a list of the entity StudentItem, the one with getDisplayCourseInfo, on top of
 * BaseResult's members; data is null until it is set.
 */
package com.miletro.hh.schedule.entity.result;

import com.miletro.hh.schedule.entity.StudentItem;

import java.util.List;

/**
 * @desc: 学生列表返回数据
 */
public class StudentsResult extends BaseResult {

    private List<StudentItem> data;

    public List<StudentItem> getData() {
        return data;
    }

    public void setData(List<StudentItem> data) {
        this.data = data;
    }
}
