// Stand-in for the school server that can't be had here: a small working replacement serving net/Api.java.
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The school server the app talks to, answering every call of net/Api.java under /app/ on
 * 127.0.0.1 only. State lives in memory and is loaded afresh from one JSON data file at each start
 * (default stubs/schoolserver/school-data.json); every answer is computed from that state and the
 * request. Run: {@code java -cp <classes>:<gson.jar> schoolserver.SchoolServer PORT [dataFile]},
 * or in-process with {@link #start(int, String)} / {@link #stop()}; the app's base URL is then
 * {@link #getBaseUrl()} (set it as the system property schedule.baseUrl).
 *
 * Seeded accounts (password 123456 for every registered one):
 * <pre>
 *  id    name    role          phone        notes
 *  1001  王芳    1 teacher     13900000001  heads 初一1 (101); teaches electives 1, 3, 5, 7
 *  1002  李建国  2 door        13900000002  has 2 seeded notices (1 unread)
 *  1003  张华    3 leader      13900000003
 *  1005  周强    1 teacher     13900000005  heads 初二1 (201) and 初三1 (301); electives 2, 4, 6, 8, 10
 *  1006  赵刚    2 door        13900000006  has 1 unread seeded notice
 *  2001  刘洋    4 student 101 13800000001  chose electives 1, 7, 10; 2 seeded notices (1 unread)
 *  2002  陈静    4 student 101 13800000002  chose elective 6
 *  2008  孙悦    4 student 201 13800000008  chose electives 1, 8
 * Not registered (register with name + ID number):
 *  1004  孙丽    1 teacher     ID 110101198504040044  heads 初一2 (102)
 *  2005  赵磊    4 student 102 ID 110101201105050057
 *  (also students 2003, 2004, 2006, 2007, 2009-2013; ID numbers in the data file)
 *  3001-3055 学生1-学生55, class 初三2 (302), all in elective 12 (from "studentbatches", for paging by 50)
 * </pre>
 * Electives (status today): open 1, 2, 3, 7, 8, 13-16; full 4, 11; not yet open 5, 9; closed 6, 10, 12.
 * Type (gender) 1 (快乐30分): electives 1-6, 13-16; type 2 (走读班): 7-12. Scope: 7 and 11 初一 only, 8 初二/初三 only, 12 初三2 only,
 * 13-16 初一1 only. Times are the section's (8: 16:45-17:15), except 13-16 (Monday, own times) against 1 (Monday):
 * 13 魔方 17:15-17:45 and 14 折纸 16:15-16:45 touch it; 15 口琴 17:00-17:30 overlaps it; 16 象棋 16:30-17:30 encloses it.
 * Class names are bare numbers ("1"), grade texts 初一/初二/初三.
 */
public class SchoolServer {

    private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] WEEKS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final Map<String, String> METHODS = new HashMap<>();

    static {
        String[] get = {"api/account/getmyinfo", "api/classcource/getstucourceplan", "api/classcource/getteachercourceplan",
                "api/optioncource/getlist", "api/optioncource/getstudentlist", "api/optioncource/getdetail",
                "api/optioncource/getstuopcources", "api/account/uploadheaderimg", "api/leavetime/queryweeklyleavetimes",
                "api/leavetime/getschoolgrade", "api/leavetime/getownclassroom", "api/optioncource/getclassroombyopcource",
                "api/optioncource/getstudentbychooseopcource", "api/askleave/cancel", "api/notice/getnotice",
                "api/notice/getunreadmun"};
        String[] post = {"api/account/login", "api/account/register", "api/account/modifypassword",
                "api/account/resetpassword", "api/common/uploadimage", "api/optioncource/choosecource",
                "api/askleave/add", "api/leavetime/query", "api/notice/operate"};
        for (String p : get) METHODS.put(p, "GET");
        for (String p : post) METHODS.put(p, "POST");
    }

    // ---- the data file ----
    static class Data {
        List<Section> sections;
        List<Grade> grades;
        List<Classroom> classrooms;
        List<Person> teachers;
        List<Person> students;
        List<Elective> electives;
        List<Notice> notices;
        List<StudentBatch> studentbatches;
    }

    // Many like students in one entry: ids firstid.., names name1.., all in one class and the given electives.
    static class StudentBatch {
        int firstid, count, classroomid;
        String name, idprefix;
        List<Integer> electiveids;
    }

    static class Section {
        int section;
        String starttime, endtime;
    }

    static class Grade {
        int value;
        String text;
    }

    static class Classroom {
        int id, grade, headteacherid;
        String classname, room;
        Map<String, Integer> subjects;
        List<List<String>> plan;
        List<String> leavetimes;
    }

    static class Person {
        int id, role, classroomid;
        String name, idnumber, sex, mobile, password, headerimg;
        String clientid;
    }

    static class Elective {
        int id, gender, teacherid, attendweek, attendsection, limitnumber;
        boolean teachercanchoose;
        String name, address, choosestarttime, chooseendtime, coverimg, instruction;
        String starttime, endtime; // HH:mm, only where an elective keeps its own time instead of its section's
        List<Integer> classroomids;
        List<Integer> studentids;
    }

    static class Notice {
        int id, userid, type, opcourceid;
        boolean isread;
        String title, msg, content, createtime, studentname, schoolgradetxt, classname, reason, starttime;
    }

    static class Leave {
        int id, studentid;
        String reason, starttime, endtime;
    }

    static class Upload {
        String type;
        byte[] bytes;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private Data data;
    private final Map<String, Person> tokens = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final List<Leave> leaves = new ArrayList<>();
    private int nextId = 1;

    public static void main(String[] args) throws IOException {
        SchoolServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/schoolserver/school-data.json");
        System.out.println("School server stand-in listening on " + s.getBaseUrl());
    }

    /** Loads fresh state from dataFile and listens on 127.0.0.1:port (0 picks a free port). */
    public static SchoolServer start(int port, String dataFile) throws IOException {
        SchoolServer s = new SchoolServer();
        try (Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            s.data = s.gson.fromJson(r, Data.class);
        }
        if (s.data.studentbatches != null) {
            for (StudentBatch b : s.data.studentbatches) {
                for (int i = 0; i < b.count; i++) {
                    Person p = new Person();
                    p.id = b.firstid + i;
                    p.name = b.name + (i + 1);
                    p.idnumber = b.idprefix + p.id;
                    p.sex = String.valueOf(i % 2);
                    p.headerimg = "";
                    p.classroomid = b.classroomid;
                    s.data.students.add(p);
                    for (int e : b.electiveids) s.elective(e).studentids.add(p.id);
                }
            }
        }
        for (Person p : s.data.students) p.role = 4;
        for (Notice n : s.data.notices) n.id = s.nextId++;
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.server.createContext("/app/", s::handle);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/app/";
    }

    // ---- HTTP ----
    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/app/".length());
            Upload file = uploads.get(path);
            if (file != null && "GET".equals(ex.getRequestMethod())) {
                send(ex, 200, file.type, file.bytes);
                return;
            }
            if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String method = METHODS.get(path);
            if (method == null) {
                sendJson(ex, 404, fail("没有这个接口：" + path));
            } else if (!method.equals(ex.getRequestMethod())) {
                sendJson(ex, 405, fail("请求方式错误"));
            } else {
                sendJson(ex, 200, answer(path, ex));
            }
        } catch (RuntimeException e) {
            sendJson(ex, 500, fail("服务器错误：" + e));
        }
    }

    private Object answer(String path, HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        if ("api/common/uploadimage".equals(path)) {
            return tokens.get(token(ex)) == null ? fail("登录已失效，请重新登录") : uploadImage(ex);
        }
        JsonObject b = "POST".equals(ex.getRequestMethod()) ? body(ex) : new JsonObject();
        switch (path) {
            case "api/account/login": return login(b);
            case "api/account/register": return register(b);
            case "api/account/resetpassword": return resetPassword(b);
        }
        String token = token(ex);
        Person me = tokens.get(token);
        if (me == null) return fail("登录已失效，请重新登录");
        switch (path) {
            case "api/account/getmyinfo": return ok(userInfo(me, token));
            case "api/account/modifypassword": return modifyPassword(me, b);
            case "api/account/uploadheaderimg": return saveHeadImage(me, q.get("url"));
            case "api/classcource/getstucourceplan": return studentPlan(me);
            case "api/classcource/getteachercourceplan": return teacherPlan(me);
            case "api/optioncource/getlist": return courseList(me, num(q, "gender"), num(q, "classroomid"), q.get("keywords"));
            case "api/optioncource/getdetail": return courseDetail(me, num(q, "id"));
            case "api/optioncource/getstuopcources": return studentCourses(me, num(q, "studentid"));
            case "api/optioncource/getstudentlist": return studentList(q);
            case "api/optioncource/getclassroombyopcource": return courseClassrooms(q);
            case "api/optioncource/getstudentbychooseopcource": return courseStudents(q);
            case "api/optioncource/choosecource": return chooseCourse(me, b);
            case "api/leavetime/queryweeklyleavetimes": return weeklyLeaveTimes(me);
            case "api/leavetime/getschoolgrade": return schoolGrades();
            case "api/leavetime/getownclassroom": return ownClassrooms(me, num(q, "schoolgrade"));
            case "api/leavetime/query": return leaveList(b);
            case "api/askleave/add": return addLeave(b);
            case "api/askleave/cancel": return cancelLeave(num(q, "id"));
            case "api/notice/getnotice": return noticeList(me, num(q, "pageindex"), num(q, "pagesize"));
            case "api/notice/operate": return markNotices(me, b);
            default: return unreadCount(me);
        }
    }

    // ---- accounts ----
    private Object login(JsonObject b) {
        Person p = byMobile(str(b, "mobile"));
        if (p == null || !p.password.equals(str(b, "password"))) return fail("手机号或密码错误");
        p.clientid = str(b, "clientid");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, p);
        return ok(userInfo(p, token));
    }

    private Object register(JsonObject b) {
        String name = str(b, "name"), idnumber = str(b, "idnumber"), mobile = str(b, "mobile"), pwd = str(b, "password");
        if (empty(name) || empty(idnumber) || empty(mobile) || empty(pwd)) return fail("请填写完整的注册信息");
        if (!pwd.equals(str(b, "comfirmpassword"))) return fail("两次填写的密码不一致");
        Person p = null;
        for (Person x : people()) if (x.name.equals(name) && x.idnumber.equals(idnumber)) p = x;
        if (p == null) return fail("姓名与身份证号不匹配，请联系学校");
        if (p.mobile != null) return fail("该用户已注册，请直接登录");
        if (byMobile(mobile) != null) return fail("该手机号已被注册");
        p.mobile = mobile;
        p.password = pwd;
        return ok(null);
    }

    private Object resetPassword(JsonObject b) {
        String idnumber = str(b, "idnumber"), pwd = str(b, "password");
        if (empty(idnumber) || empty(str(b, "mobile")) || empty(pwd)) return fail("请填写完整信息");
        if (!pwd.equals(str(b, "comfirmpassword"))) return fail("两次填写的密码不一致");
        Person p = byMobile(str(b, "mobile"));
        if (p == null || !p.idnumber.equals(idnumber)) return fail("身份证号与手机号不匹配");
        p.password = pwd;
        return ok(null);
    }

    private Object modifyPassword(Person me, JsonObject b) {
        String pwd = str(b, "password");
        if (!me.password.equals(str(b, "oldpassword"))) return fail("旧密码错误");
        if (empty(pwd)) return fail("新密码不能为空");
        if (!pwd.equals(str(b, "comfirmpassword"))) return fail("两次新密码不一致");
        me.password = pwd;
        return ok(null);
    }

    private Map<String, Object> userInfo(Person p, String token) {
        List<Object> classes = new ArrayList<>();
        for (Classroom c : data.classrooms) {
            if (p.role == 4 ? c.id == p.classroomid : c.headteacherid == p.id) {
                classes.add(obj("grade", gradeText(c.grade), "classname", c.classname));
            }
        }
        return obj("userid", p.id, "name", p.name, "headerimg", p.headerimg == null ? "" : p.headerimg, "gender", p.role,
                "sex", p.sex, "accesstoken", token, "classrooms", classes);
    }

    private Object uploadImage(HttpExchange ex) throws IOException {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
        if (!bm.find()) return fail("没有上传文件");
        byte[] body = readAll(ex.getRequestBody());
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(body, pos, headEnd - pos, StandardCharsets.UTF_8));
            if (fm.find()) {
                String name = fm.group(1);
                String path = "upload/" + (nextId++) + (name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpg");
                Upload u = new Upload();
                u.bytes = Arrays.copyOfRange(body, headEnd + 4, next);
                u.type = URLConnection.guessContentTypeFromName(path);
                if (u.type == null) u.type = "application/octet-stream";
                uploads.put(path, u);
                return result("url", path);
            }
            pos = next + 2;
        }
        return fail("没有上传文件");
    }

    private Object saveHeadImage(Person me, String url) {
        if (url == null || !uploads.containsKey(url)) return fail("图片不存在，请重新上传");
        me.headerimg = url;
        return ok(null);
    }

    // ---- timetable ----
    private Object studentPlan(Person me) {
        if (me.role != 4) return fail("只有学生可以查看学生课程表");
        Classroom c = classroom(me.classroomid);
        List<Object> rows = new ArrayList<>();
        for (Section s : data.sections) {
            List<Object> row = new ArrayList<>();
            for (int w = 1; w <= 5; w++) {
                Elective e = chosenAt(me, w, s.section);
                String sub = planAt(c, s.section, w);
                row.add(e != null ? slot(e.name, true, e.address, s) : slot(sub, false, sub.isEmpty() ? "" : c.room, s));
            }
            rows.add(row);
        }
        return ok(rows);
    }

    private Object teacherPlan(Person me) {
        if (me.role == 4) return fail("只有老师可以查看教师课程表");
        List<Object> rows = new ArrayList<>();
        for (Section s : data.sections) {
            List<Object> row = new ArrayList<>();
            for (int w = 1; w <= 5; w++) {
                Object item = slot("", false, "", s);
                for (Classroom c : data.classrooms) {
                    String sub = planAt(c, s.section, w);
                    if (!sub.isEmpty() && c.subjects != null && Integer.valueOf(me.id).equals(c.subjects.get(sub))) {
                        item = slot(sub + "(" + gradeText(c.grade) + c.classname + "班)", false, c.room, s);
                    }
                }
                for (Elective e : data.electives) {
                    if (e.teacherid == me.id && e.attendweek == w && e.attendsection == s.section) item = slot(e.name, true, e.address, s);
                }
                row.add(item);
            }
            rows.add(row);
        }
        return ok(rows);
    }

    private static Map<String, Object> slot(String name, boolean option, String address, Section s) {
        return obj("courcename", name, "isoption", option, "address", address, "starttime", s.starttime, "endtime", s.endtime);
    }

    // ---- electives ----
    private int status(Elective e) {
        LocalDateTime now = LocalDateTime.now();
        if (now.isBefore(LocalDateTime.parse(e.choosestarttime, DATETIME))) return 1;
        if (now.isAfter(LocalDateTime.parse(e.chooseendtime, DATETIME))) return 4;
        return e.studentids.size() >= e.limitnumber ? 3 : 2;
    }

    private Object courseList(Person me, int gender, int classroomid, String keywords) {
        if (classroomid == 0 && me.role == 4) classroomid = me.classroomid;
        List<Object> list = new ArrayList<>();
        for (Elective e : data.electives) {
            if (gender != 0 && e.gender != gender) continue;
            if (classroomid != 0 && !e.classroomids.contains(classroomid)) continue;
            if (!empty(keywords) && !e.name.contains(keywords) && !person(e.teacherid).name.contains(keywords)) continue;
            boolean teacher = me.role != 4;
            list.add(obj("opcourceid", e.id, "name", e.name, "address", e.address, "teachername", person(e.teacherid).name,
                    "starttime", time(e).starttime, "endtime", time(e).endtime,
                    "limitnumber", e.limitnumber, "currentnumber", e.studentids.size(),
                    "choosestarttime", e.choosestarttime, "chooseendtime", e.chooseendtime, "status", status(e),
                    "ischoose", !teacher && e.studentids.contains(me.id), "tearchercanchoose", teacher && e.teachercanchoose,
                    "ismycource", teacher && e.teacherid == me.id, "gender", e.gender,
                    "attendweek", e.attendweek, "attendweektxt", WEEKS[e.attendweek - 1]));
        }
        return ok(list);
    }

    private Object courseDetail(Person me, int id) {
        Elective e = elective(id);
        if (e == null) return fail("选修课不存在");
        Set<Integer> grades = new LinkedHashSet<>();
        for (Classroom c : data.classrooms) if (e.classroomids.contains(c.id)) grades.add(c.grade);
        List<Object> scope = new ArrayList<>();
        for (int g : grades) scope.add(obj("grade", g, "gradetxt", gradeText(g)));
        return result("date", obj("id", e.id, "name", e.name, "address", e.address, "coverimg", e.coverimg, "instruction", e.instruction,
                "attendweek", e.attendweek, "attendweektxt", WEEKS[e.attendweek - 1],
                "attendsection", e.attendsection, "attendsectiontxt", "第" + e.attendsection + "节",
                "starttime", time(e).starttime, "endtime", time(e).endtime,
                "choosestarttime", e.choosestarttime, "chooseendtime", e.chooseendtime,
                "limitnumber", e.limitnumber, "currentnumber", e.studentids.size(), "statuscode", status(e),
                "ischoosed", me.role == 4 && e.studentids.contains(me.id), "scopeclasses", scope));
    }

    private Object studentCourses(Person me, int studentid) {
        Person s = studentid == 0 ? me : person(studentid);
        if (s == null || s.role != 4) return studentid == 0 ? ok(new ArrayList<>()) : fail("学生不存在");
        List<Object> list = new ArrayList<>();
        for (Elective e : chosen(s, 0)) {
            list.add(obj("courceid", e.id, "courcename", e.name, "address", e.address,
                    "starttime", time(e).starttime, "endtime", time(e).endtime,
                    "attendweek", e.attendweek, "attendweektxt", WEEKS[e.attendweek - 1], "attendsection", e.attendsection));
        }
        return ok(list);
    }

    private Object chooseCourse(Person me, JsonObject b) {
        Elective e = elective(num(b, "courceid"));
        if (e == null) return fail("选修课不存在");
        Set<Integer> ids = new LinkedHashSet<>();
        if (me.role == 4) {
            ids.add(me.id);
        } else if (b.has("studentids") && b.get("studentids").isJsonArray()) {
            for (JsonElement x : b.getAsJsonArray("studentids")) ids.add(x.getAsInt());
        } else if (num(b, "studentid") != 0) {
            ids.add(num(b, "studentid"));
        }
        if (ids.isEmpty()) return fail("请选择学生");
        List<Person> students = new ArrayList<>();
        for (int id : ids) {
            Person s = person(id);
            if (s == null || s.role != 4) return fail("学生不存在：" + id);
            students.add(s);
        }
        int status = status(e);
        if (status == 1) return fail("该课程尚未开放报名");
        if (status == 4) return fail("该课程报名已结束");
        if (status == 3) return fail("该课程已报满");
        for (Person s : students) {
            String who = s == me ? "你" : s.name;
            if (e.studentids.contains(s.id)) return fail(who + "已报名该课程");
            for (Elective o : chosen(s, 0)) {
                if (o.attendweek == e.attendweek && clash(time(o), time(e))) {
                    return fail(who + "已选的《" + o.name + "》与该课程时间冲突");
                }
            }
        }
        if (e.studentids.size() + students.size() > e.limitnumber) {
            return fail("该课程只剩" + (e.limitnumber - e.studentids.size()) + "个名额");
        }
        for (Person s : students) {
            e.studentids.add(s.id);
            if (me.role != 4) {
                Notice n = notice(s.id, 3, "报名成功", me.name + "老师为你报名了" + e.name);
                n.content = me.name + "老师为你报名了选修课《" + e.name + "》";
                n.opcourceid = e.id;
            }
        }
        return ok(null);
    }

    // Same rule as the app: equal ends, or one range reaching into the other.
    private static boolean clash(Section a, Section b) {
        LocalTime s1 = LocalTime.parse(a.starttime), e1 = LocalTime.parse(a.endtime);
        LocalTime s2 = LocalTime.parse(b.starttime), e2 = LocalTime.parse(b.endtime);
        return s1.equals(s2) || e1.equals(e2) || (s1.isAfter(s2) && s1.isBefore(e2))
                || (e1.isAfter(s2) && e1.isBefore(e2)) || (s1.isBefore(s2) && e1.isAfter(e2));
    }

    // ---- classes and students ----
    private Object schoolGrades() {
        List<Object> list = new ArrayList<>();
        for (Grade g : data.grades) list.add(obj("value", String.valueOf(g.value), "text", g.text));
        return ok(list);
    }

    private Object ownClassrooms(Person me, int grade) {
        List<Object> list = new ArrayList<>();
        for (Classroom c : data.classrooms) {
            boolean mine = me.role == 4 ? c.id == me.classroomid : me.role != 1 || c.headteacherid == me.id;
            if (grade != 0 ? c.grade == grade : mine) {
                list.add(obj("id", c.id, "schoolgrade", c.grade, "schoolgradetxt", gradeText(c.grade), "classname", c.classname));
            }
        }
        return ok(list);
    }

    private Object courseClassrooms(Map<String, String> q) {
        Elective e = elective(num(q, "opcourceid"));
        if (e == null) return fail("选修课不存在");
        List<Object> list = new ArrayList<>();
        for (Classroom c : data.classrooms) if (e.classroomids.contains(c.id)) list.add(classItem(c));
        return ok(page(list, num(q, "pagesize"), num(q, "pageindex")));
    }

    private Object studentList(Map<String, String> q) {
        int classroomid = num(q, "classroomid"), type = num(q, "courcegender");
        String keywords = q.get("keywords");
        List<Object> list = new ArrayList<>();
        for (Person s : data.students) {
            if (classroomid != 0 && s.classroomid != classroomid) continue;
            if (!empty(keywords) && !s.name.contains(keywords)) continue;
            Classroom c = classroom(s.classroomid);
            List<Object> courses = new ArrayList<>();
            for (Elective e : chosen(s, type)) {
                courses.add(obj("courceid", e.id, "courcename", e.name, "attendweek", e.attendweek, "attendsection", e.attendsection,
                        "starttime", time(e).starttime + ":00", "endtime", time(e).endtime + ":00"));
            }
            list.add(obj("studentid", s.id, "studentname", s.name, "sex", s.sex, "studentimg", s.headerimg,
                    "classroomid", c.id, "classname", c.classname, "schoolgrade", c.grade, "gradetxt", gradeText(c.grade),
                    "choosecourcenum", courses.size(), "choosecources", courses));
        }
        return ok(page(list, num(q, "pagesize"), num(q, "pageindex")));
    }

    private Object courseStudents(Map<String, String> q) {
        Elective e = elective(num(q, "opcourceid"));
        if (e == null) return fail("选修课不存在");
        List<Object> list = new ArrayList<>();
        for (int id : e.studentids) {
            Person s = person(id);
            list.add(obj("studentid", s.id, "studentname", s.name, "sex", s.sex, "headerimg", s.headerimg,
                    "classinfo", classItem(classroom(s.classroomid))));
        }
        return ok(page(list, num(q, "pagesize"), num(q, "pageindex")));
    }

    private Map<String, Object> classItem(Classroom c) {
        return obj("classroomid", c.id, "classroomname", c.classname, "gradetxt", gradeText(c.grade), "schoograde", c.grade);
    }

    // ---- leave ----
    private Object weeklyLeaveTimes(Person me) {
        if (me.role != 4) return fail("只有学生可以查询放学时间");
        Classroom c = classroom(me.classroomid);
        List<Object> list = new ArrayList<>();
        for (int w = 1; w <= 5; w++) {
            String[] last = lastCourse(c, w, me);
            String fact = c.leavetimes.get(w - 1);
            if (last != null && last[1].compareTo(fact) > 0) fact = last[1];
            list.add(obj("week", w, "weektxt", WEEKS[w - 1], "courcename", last == null ? "" : last[0],
                    "courceleavetime", last == null ? "" : last[1], "factleavetime", fact));
        }
        return ok(list);
    }

    // {name, end time HH:mm:ss} of the day's last course: the class plan, plus the student's electives when given.
    private String[] lastCourse(Classroom c, int week, Person student) {
        for (int i = data.sections.size() - 1; i >= 0; i--) {
            Section s = data.sections.get(i);
            Elective e = student == null ? null : chosenAt(student, week, s.section);
            String name = e != null ? e.name : planAt(c, s.section, week);
            if (!name.isEmpty()) return new String[]{name, s.endtime + ":00"};
        }
        return null;
    }

    private Object leaveList(JsonObject b) {
        LocalDate date;
        try {
            date = empty(str(b, "querydate")) ? LocalDate.now() : LocalDate.parse(str(b, "querydate"));
        } catch (RuntimeException e) {
            return fail("日期格式错误，应为yyyy-MM-dd");
        }
        int w = date.getDayOfWeek().getValue();
        int classroomid = num(b, "classroomid");
        String name = str(b, "studentname");
        List<Object> list = new ArrayList<>();
        for (Person s : data.students) {
            if (classroomid != 0 && s.classroomid != classroomid) continue;
            if (!empty(name) && !s.name.contains(name)) continue;
            Classroom c = classroom(s.classroomid);
            String[] last = lastCourse(c, w, null);
            List<Object> asks = new ArrayList<>();
            for (Leave l : leaves) {
                if (l.studentid == s.id && l.starttime.startsWith(date.toString())) {
                    asks.add(obj("askleaveid", l.id, "reason", l.reason, "starttime", l.starttime, "endtime", l.endtime));
                }
            }
            list.add(obj("studentid", s.id, "studentname", s.name, "studentsex", "1".equals(s.sex) ? 1 : 0,
                    "classroomid", c.id, "classroomname", c.classname, "gradetxt", gradeText(c.grade), "headerimg", s.headerimg,
                    "weektxt", WEEKS[w - 1], "courcename", last == null ? "" : last[0], "leavetime", last == null ? "" : last[1],
                    "factleavetime", c.leavetimes.get(w - 1), "askleaves", asks));
        }
        return ok(page(list, num(b, "pagesize"), num(b, "pageindex")));
    }

    private Object addLeave(JsonObject b) {
        Person s = person(num(b, "studentid"));
        if (s == null || s.role != 4) return fail("学生不存在");
        if (num(b, "classroomid") != 0 && num(b, "classroomid") != s.classroomid) return fail("该学生不在所选班级");
        String reason = str(b, "reason");
        if (empty(reason)) return fail("请填写请假原因");
        LocalDateTime start, end;
        try {
            start = LocalDateTime.parse(str(b, "starttime"), DATETIME);
            end = LocalDateTime.parse(str(b, "endtime"), DATETIME);
        } catch (RuntimeException e) {
            return fail("请假时间格式错误，应为yyyy-MM-dd HH:mm:ss");
        }
        if (end.isBefore(start)) return fail("请假结束时间早于开始时间");
        Leave l = new Leave();
        l.id = nextId++;
        l.studentid = s.id;
        l.reason = reason;
        l.starttime = start.format(DATETIME);
        l.endtime = end.format(DATETIME);
        leaves.add(l);
        Classroom c = classroom(s.classroomid);
        for (Person t : data.teachers) {
            if (t.role != 2) continue;
            Notice n = notice(t.id, 1, "请假通知", s.name + "请假：" + reason);
            n.studentname = s.name;
            n.schoolgradetxt = gradeText(c.grade);
            n.classname = c.classname;
            n.reason = reason;
            n.starttime = l.starttime;
        }
        return ok(null);
    }

    private Object cancelLeave(int id) {
        for (Leave l : leaves) {
            if (l.id == id) {
                leaves.remove(l);
                return ok(null);
            }
        }
        return fail("请假记录不存在");
    }

    // ---- notices ----
    private Notice notice(int userid, int type, String title, String msg) {
        Notice n = new Notice();
        n.id = nextId++;
        n.userid = userid;
        n.type = type;
        n.title = title;
        n.msg = msg;
        n.createtime = LocalDateTime.now().format(DATETIME);
        data.notices.add(n);
        return n;
    }

    private Object noticeList(Person me, int pageindex, int pagesize) {
        List<Notice> mine = new ArrayList<>();
        for (Notice n : data.notices) if (n.userid == me.id) mine.add(n);
        Collections.sort(mine, new Comparator<Notice>() {
            @Override
            public int compare(Notice a, Notice b) {
                int c = b.createtime.compareTo(a.createtime);
                return c != 0 ? c : b.id - a.id;
            }
        });
        List<Object> list = new ArrayList<>();
        for (Notice n : mine) {
            list.add(obj("id", n.id, "isread", n.isread, "createtime", n.createtime, "pushinfo", obj("pushSourceType", n.type,
                    "title", n.title, "msg", n.msg, "parameter", obj("opcourceid", n.opcourceid, "content", n.content,
                            "studentname", n.studentname, "schoolgradetxt", n.schoolgradetxt, "classname", n.classname,
                            "reason", n.reason, "starttime", n.starttime))));
        }
        return ok(page(list, pagesize, pageindex));
    }

    private Object markNotices(Person me, JsonObject b) {
        int type = num(b, "type");
        Set<Integer> ids = new LinkedHashSet<>();
        if (b.has("noticeids") && b.get("noticeids").isJsonArray()) {
            for (JsonElement x : b.getAsJsonArray("noticeids")) ids.add(x.getAsInt());
        }
        if (type == 1 && ids.isEmpty()) return fail("请选择要标记的消息");
        if (type != 1 && type != 3) return fail("不支持的操作类型");
        for (Notice n : data.notices) {
            if (n.userid == me.id && (type == 3 || ids.contains(n.id))) n.isread = true;
        }
        return ok(null);
    }

    private Object unreadCount(Person me) {
        int count = 0;
        for (Notice n : data.notices) if (n.userid == me.id && !n.isread) count++;
        return ok(count);
    }

    // ---- lookups ----
    private List<Person> people() {
        List<Person> all = new ArrayList<>(data.teachers);
        all.addAll(data.students);
        return all;
    }

    private Person person(int id) {
        for (Person p : people()) if (p.id == id) return p;
        return null;
    }

    private Person byMobile(String mobile) {
        for (Person p : people()) if (p.mobile != null && p.mobile.equals(mobile)) return p;
        return null;
    }

    private Classroom classroom(int id) {
        for (Classroom c : data.classrooms) if (c.id == id) return c;
        return null;
    }

    private Elective elective(int id) {
        for (Elective e : data.electives) if (e.id == id) return e;
        return null;
    }

    private Section section(int no) {
        for (Section s : data.sections) if (s.section == no) return s;
        return null;
    }

    // An elective's time: its own when the data gives one, else its section's.
    private Section time(Elective e) {
        if (e.starttime == null) return section(e.attendsection);
        Section s = new Section();
        s.section = e.attendsection;
        s.starttime = e.starttime;
        s.endtime = e.endtime;
        return s;
    }

    private String gradeText(int value) {
        for (Grade g : data.grades) if (g.value == value) return g.text;
        return "";
    }

    private static String planAt(Classroom c, int section, int week) {
        if (c.plan == null || section > c.plan.size() || week > c.plan.get(section - 1).size()) return "";
        String s = c.plan.get(section - 1).get(week - 1);
        return s == null ? "" : s;
    }

    // A student's electives (of one type, or all with 0), by weekday and section.
    private List<Elective> chosen(Person s, int type) {
        List<Elective> list = new ArrayList<>();
        for (Elective e : data.electives) if (e.studentids.contains(s.id) && (type == 0 || e.gender == type)) list.add(e);
        Collections.sort(list, new Comparator<Elective>() {
            @Override
            public int compare(Elective a, Elective b) {
                return a.attendweek != b.attendweek ? a.attendweek - b.attendweek : a.attendsection - b.attendsection;
            }
        });
        return list;
    }

    private Elective chosenAt(Person s, int week, int section) {
        for (Elective e : chosen(s, 0)) if (e.attendweek == week && e.attendsection == section) return e;
        return null;
    }

    // ---- helpers ----
    private static <T> List<T> page(List<T> list, int size, int index) {
        if (size <= 0) return list;
        int from = Math.min(list.size(), (Math.max(index, 1) - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> result(String key, Object value) {
        Map<String, Object> m = obj("success", true, "message", "");
        m.put(key, value);
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        return result("data", data);
    }

    private static Map<String, Object> fail(String message) {
        return obj("success", false, "message", message);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static int num(Map<String, String> q, String key) {
        String v = q.get(key);
        try {
            return v == null ? 0 : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String token(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null) return "";
        h = h.trim();
        return h.startsWith("Basic ") ? h.substring(6).trim() : h;
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private JsonObject body(HttpExchange ex) throws IOException {
        JsonObject o = gson.fromJson(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
