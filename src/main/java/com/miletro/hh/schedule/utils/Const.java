/*
 * Shared compile-time constants for the app: server base URLs, role codes, preference keys, event
 * and broadcast identifiers, and request/result codes. PreferenceUtil reads and writes stored
 * values under the PK_ keys.
 */
package com.miletro.hh.schedule.utils;

public class Const {
    /**
     * Read once, when the class is initialised; a "schedule.baseUrl" system property set before
     * that replaces the default, and later changes have no effect.
     */
    public static final String BASE_URL = System.getProperty("schedule.baseUrl", "https://203.0.113.10/app/");
    /**
     * Reads the same property and default as BASE_URL, so the two always hold the same value.
     */
    public static final String ROOT_PATH = System.getProperty("schedule.baseUrl", "https://203.0.113.10/app/");

    public static final String CONTENT_TYPE = "application/json";

    /**
     * Role codes run from 1 to 4, so a stored role outside that range matches none of them.
     */
    public static final int ROLE_OF_TEACHER_NORMAL = 1;    //普通老师
    public static final int ROLE_OF_TEACHER_DOOR = 2;    //值班老师
    public static final int ROLE_OF_TEACHER_LEADER = 3;    //主管
    public static final int ROLE_OF_STUDENT = 4;    //学生

    //网络请求 每页数据大小
    public static final int PAGE_SIZE = 50;


    /**
     * Keys under which values are stored in the default SharedPreferences; PK_TOKEN holds the
     * DES-encrypted token written by PreferenceUtil.setToken.
     */
    public static final String PK_IS_LOGIN = "PK_IS_LOGIN"; //是否已经登录
    public static final String PK_LOGINNAME = "PK_LOGINNAME"; //登录名
    public static final String PK_USERNAME = "PK_USERNAME"; //用户姓名
    public static final String PK_USERID = "PK_USERID"; //用户ID
    public static final String PK_ROLE = "PK_ROLE"; //用户角色
    public static final String PK_STUDENT_CLASSNAME = "PK_STUDENT_CLASSNAME"; //用户班级
    public static final String PK_PUSH_CLIENTID = "PK_PUSH_CLIENTID"; //个推id
    public static final String PK_TOKEN = "PK_TOKEN"; //用户token
    public static final String PK_USER_HEADIMAGE = "PK_USER_HEADIMAGE"; //用户头像
    public static final String PK_USER_POSITION = "PK_USER_POSITION"; //用户职位

    public static final String PK_IS_MAIN = "PK_IS_MAIN"; //是否已经进入主界面，目前用于判断是否切换账号
    public static final String PK_NOTICE_IS_OFF = "PK_NOTICE_IS_OFF"; // 消息推送是否关闭 true说明关闭 false 为打开

    public static final String BROADCAST_ACTION_LOGOUT = "com.miletro.hh.schedule.BROADCAST_ACTION_LOGOUT";

    /*EventBusId*/
    //登录成功
    public static final String EVENT_LOGIN_SUCCESS = "EVENT_LOGIN_SUCCESS";

    //修改头像
    public static final String EVENT_UPDATE_AVATAR = "EVENT_UPDATE_AVATAR";

    //报名成功
    public static final String EVENT_APPLY_COURSE_SUCCESS = "EVENT_APPLY_COURSE_SUCCESS";


    public static final int REQUEST_CODE_TO_REGISTER = 1001;
    public static final int REQUEST_CODE_TO_APPLYLEAVE = 1002;
    /**
     * Result codes use the 2000 range, so they stay apart from the 1000-range request codes above.
     */
    public static final int RESULT_CODE_OF_APPLYLEAVE_SUCCESS = 2001;
}
