package com.miletro.hh.schedule.entity;

/**
 * @desc: 班级/学生多选列表项
 */
public class MultiSelectItem {

    private int type;// 0 班级 2 学生
    private ClassItem classItem;
    private StudentItem studentItem;
    private boolean expanded;// 班级是否展开
    private boolean checked;// 学生是否选中
    private boolean disabled;// 学生已选该课
    private boolean conflict;// 学生已选课时间冲突

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ClassItem getClassItem() {
        return classItem;
    }

    public void setClassItem(ClassItem classItem) {
        this.classItem = classItem;
    }

    public StudentItem getStudentItem() {
        return studentItem;
    }

    public void setStudentItem(StudentItem studentItem) {
        this.studentItem = studentItem;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isConflict() {
        return conflict;
    }

    public void setConflict(boolean conflict) {
        this.conflict = conflict;
    }
}
