/*
 * Wraps a two-level list of ScheduleItem, a list of inner lists, on top of BaseResult's members;
 * the outer list is null until setData runs.
 */
package com.miletro.hh.schedule.entity.result;

import com.miletro.hh.schedule.entity.ScheduleItem;

import java.util.List;

/**
 * @desc: 获取课程表接口
 */
public class ScheduleResult extends BaseResult {

    private List<List<ScheduleItem>> data;

    public List<List<ScheduleItem>> getData() {
        return data;
    }

    public void setData(List<List<ScheduleItem>> data) {
        this.data = data;
    }

}
