package com.miletro.hh.schedule.entity.result;

import java.util.List;

/**
 * @desc: 消息列表
 */
public class NoticeListResult extends BaseResult {

    private List<NoticeItem> data;

    public List<NoticeItem> getData() {
        return data;
    }

    public void setData(List<NoticeItem> data) {
        this.data = data;
    }

    /**
     * Non-static inner class; an instance made in code needs an enclosing NoticeListResult.
     */
    public class NoticeItem {

        private int id;
        private boolean isread;
        private String createtime;
        private Pushinfo pushinfo;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public boolean isIsread() {
            return isread;
        }

        public void setIsread(boolean isread) {
            this.isread = isread;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public Pushinfo getPushinfo() {
            return pushinfo;
        }

        public void setPushinfo(Pushinfo pushinfo) {
            this.pushinfo = pushinfo;
        }
    }

    /**
     * Push payload: pushSourceType 1 leave notice, 2 system message, 3 course sign-up.
     */
    public class Pushinfo {

        private int pushSourceType;
        private String title;
        private String msg;
        private Parameter parameter;

        public int getPushSourceType() {
            return pushSourceType;
        }

        public void setPushSourceType(int pushSourceType) {
            this.pushSourceType = pushSourceType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public Parameter getParameter() {
            return parameter;
        }

        public void setParameter(Parameter parameter) {
            this.parameter = parameter;
        }
    }

    /**
     * Fields a notice type fills; the others stay unset.
     */
    public class Parameter {

        private int opcourceid;
        private String content;
        private String studentname;
        private String schoolgradetxt;
        private String classname;
        private String reason;
        private String starttime;// 请假开始时间 yyyy-MM-dd HH:mm:ss

        public int getOpcourceid() {
            return opcourceid;
        }

        public void setOpcourceid(int opcourceid) {
            this.opcourceid = opcourceid;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getStudentname() {
            return studentname;
        }

        public void setStudentname(String studentname) {
            this.studentname = studentname;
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

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }
    }

}
