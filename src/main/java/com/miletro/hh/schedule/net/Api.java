package com.miletro.hh.schedule.net;

import com.miletro.hh.schedule.entity.request.ApplyCourseRequest;
import com.miletro.hh.schedule.entity.request.ApplyLeaveRequest;
import com.miletro.hh.schedule.entity.request.ChangePWDRequest;
import com.miletro.hh.schedule.entity.request.LeaveListRequest;
import com.miletro.hh.schedule.entity.request.LoginRequest;
import com.miletro.hh.schedule.entity.request.MarkRequest;
import com.miletro.hh.schedule.entity.request.RegisterRequest;
import com.miletro.hh.schedule.entity.request.TeacherApplyCourseRequest;
import com.miletro.hh.schedule.entity.result.BaseResult;
import com.miletro.hh.schedule.entity.result.ChoiceCourseListResult;
import com.miletro.hh.schedule.entity.result.ClassResult;
import com.miletro.hh.schedule.entity.result.ClassoverTimeResult;
import com.miletro.hh.schedule.entity.result.ClassroomResult;
import com.miletro.hh.schedule.entity.result.CourseDetailResult;
import com.miletro.hh.schedule.entity.result.CourseStudentsResult;
import com.miletro.hh.schedule.entity.result.LeaveListResult;
import com.miletro.hh.schedule.entity.result.LoginResult;
import com.miletro.hh.schedule.entity.result.MyClassroomResult;
import com.miletro.hh.schedule.entity.result.MyCourseResult;
import com.miletro.hh.schedule.entity.result.NoticeListResult;
import com.miletro.hh.schedule.entity.result.ScheduleResult;
import com.miletro.hh.schedule.entity.result.SchoolGradeResult;
import com.miletro.hh.schedule.entity.result.StudentsResult;
import com.miletro.hh.schedule.entity.result.UnreadMsgCountResult;
import com.miletro.hh.schedule.entity.result.UnreadNoticeCountResult;
import com.miletro.hh.schedule.entity.result.UploadFileResult;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * 请求API接口
 */
public interface Api {

    // 用户登录
    @POST("api/account/login/")
    Call<LoginResult> toLogin(@Body LoginRequest request);

    // 注册
    @POST("api/account/register/")
    Call<BaseResult> toRegister(@Body RegisterRequest request);

    // 修改密码
    @POST("api/account/modifypassword/")
    Call<BaseResult> changePWD(@Header("Authorization") String Authorization , @Body ChangePWDRequest request);

    // 重置密码
    @POST("api/account/resetpassword/")
    Call<BaseResult> resetPassword(@Body RegisterRequest request);

    // 获取个人信息
    @GET("api/account/getmyinfo/")
    Call<LoginResult> queryUserinfo(@Header("Authorization") String Authorization);

    // 获取学生个人课程表数据
    @GET("api/classcource/getstucourceplan/")
    Call<ScheduleResult> queryStudentSchedule(@Header("Authorization") String Authorization);

    // 获取教师课程表数据
    @GET("api/classcource/getteachercourceplan/")
    Call<ScheduleResult> queryTeacherSchedule(@Header("Authorization") String Authorization);

    // 获取选修课列表
    @GET("api/optioncource/getlist/")
    Call<ChoiceCourseListResult> queryCourseList(@Header("Authorization") String Authorization,
                                                 @Query("gender") Integer gender,
                                                 @Query("classroomid") Integer classroomid,
                                                 @Query("keywords") String keywords);

    // 获取学生选课状态
    @GET("api/optioncource/getstudentlist/")
    Call<StudentsResult> queryStudentCourseResult(@Header("Authorization") String Authorization,
                                             @Query("classroomid") int classroomid,
                                             @Query("courcegender") int courseGender,
                                             @Query("keywords") String keywords,
                                             @Query("pagesize") int pagesize,
                                             @Query("pageindex") int pageindex);

    // 获取学生列表
    @GET("api/optioncource/getstudentlist/")
    Call<StudentsResult> queryStudentDatas(@Header("Authorization") String Authorization,
                                           @Query("classroomid") int classroomid,
                                           @Query("pagesize") int pagesize,
                                           @Query("pageindex") int pageindex);

    // 查询学生
    @GET("api/optioncource/getstudentlist/")
    Call<StudentsResult> searchStudents(@Header("Authorization") String Authorization,
                                        @Query("keywords") String keyword,
                                        @Query("pagesize") int pagesize,
                                        @Query("pageindex") int pageindex);

    // 获取课程详情
    @GET("api/optioncource/getdetail/")
    Call<CourseDetailResult> queryCourseDetail(@Header("Authorization") String Authorization,
                                               @Query("id") Integer courseId);

    // 获取已报选修课
    @GET("api/optioncource/getstuopcources/")
    Call<MyCourseResult> queryMyChoosedCourseList(@Header("Authorization") String Authorization,
                                                  @Query("studentid") Integer studentId);

    // 上传图片
    @Multipart
    @POST("api/common/uploadimage/")
    Call<UploadFileResult> uploadImage(@Header("Authorization") String Authorization,
                                       @PartMap Map<String, RequestBody> requestBody);

    // 保存图片
    @GET("api/account/uploadheaderimg/")
    Call<BaseResult> saveImage(@Header("Authorization") String Authorization,
                               @Query("url") String url);

    // 获取课时超时时间
    @GET("api/leavetime/queryweeklyleavetimes/")
    Call<ClassoverTimeResult> queryStudentClassoverTime(@Header("Authorization") String Authorization);

    // 获取年级
    @GET("api/leavetime/getschoolgrade/")
    Call<SchoolGradeResult> queryAllGrade(@Header("Authorization") String Authorization);

    // 获取班级列表
    @GET("api/leavetime/getownclassroom/")
    Call<ClassResult> queryAllClass(@Header("Authorization") String Authorization,
                                    @Query("schoolgrade")String schoolgrade);

    // 根据年级id查询所有班级
    @GET("api/leavetime/getownclassroom/")
    Call<MyClassroomResult> queryMyClassrooms(@Header("Authorization") String Authorization,
                                              @Query("schoolgrade")int schoolgrade);


    // 获取可选班级
    @GET("api/optioncource/getclassroombyopcource/")
    Call<ClassroomResult> queryCanChoiceClassrooms(@Header("Authorization") String Authorization,
                                                   @Query("opcourceid") int id,
                                                   @Query("pagesize") int pagesize,
                                                   @Query("pageindex") int pageindex,
                                                   @Query("groupbyschoolgrade") boolean groupbyschoolgrade);

    // 报名选修课
    @POST("api/optioncource/choosecource/")
    Call<BaseResult> applyCourse(@Header("Authorization") String Authorization,
                                 @Body ApplyCourseRequest request);

    // 获取报名该选修课的学生
    @GET("api/optioncource/getstudentbychooseopcource/")
    Call<CourseStudentsResult> queryCourseStudents(@Header("Authorization") String Authorization,
                                                   @Query("pagesize") int pagesize,
                                                   @Query("pageindex") int pageindex,
                                                   @Query("opcourceid") int courseId);

    // 教师给学生批量报名选修课
    @POST("api/optioncource/choosecource/")
    Call<BaseResult> applyCourseByTeacher(@Header("Authorization") String Authorization,
                                          @Body TeacherApplyCourseRequest request);

    // 报名请假
    @POST("api/askleave/add/")
    Call<BaseResult> applyLeave(@Header("Authorization") String Authorization,
                                @Body ApplyLeaveRequest leaveRequest);

    // 取消报名请假
    @GET("api/askleave/cancel/")
    Call<BaseResult> cancelApplyLeave(@Header("Authorization") String Authorization,
                                      @Query("id") String id);


    // 查询请假
    @POST("api/leavetime/query/")
    Call<LeaveListResult> queryStudentLeaveList(@Header("Authorization") String Authorization,
                                                @Body LeaveListRequest listRequest);

    // 获取消息列表
    @GET("api/notice/getnotice/")
    Call<NoticeListResult> queryNoticeList(@Header("Authorization") String Authorization,
                                           @Query("pageindex") Integer pageIndex,
                                           @Query("pagesize") Integer pageSize);

    // 标记消息已读
    @POST("api/notice/operate/")
    Call<BaseResult> markReadNotice(@Header("Authorization") String Authorization,
                                    @Body MarkRequest request);

    // 查询未读消息条数
    @GET("api/notice/getunreadmun/")
    Call<UnreadMsgCountResult> queryUnreadMsgCount(@Header("Authorization") String Authorization);

    // 查询未读消息条数
    @GET("api/notice/getunreadmun/")
    Call<UnreadNoticeCountResult> queryUnreadNoticeCount(@Header("Authorization") String Authorization);

}
