/*
 * Wraps a list of ClassItem on top of BaseResult's members; data stays null until setData is
 * called.
 */
package com.miletro.hh.schedule.entity.result;

import com.miletro.hh.schedule.entity.ClassItem;

import java.util.List;

/**
 * @desc: 获取年级班级接口
 */
public class ClassroomResult extends BaseResult {

    private List<ClassItem> data;

    public List<ClassItem> getData() {
        return data;
    }

    public void setData(List<ClassItem> data) {
        this.data = data;
    }
}
