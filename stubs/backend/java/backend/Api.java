// Stands in for the app's server: the calls under /api_mobile/ of the stand-in backend, answered
// from the in-memory World with the fields, types and error texts the app's callers read.
package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import static backend.Json.obj;
import static backend.World.lower;

final class Api {

    /** The form fields (or multipart parts) of one call. */
    static final class Call {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        boolean has(String key) {
            return !get(key).trim().isEmpty();
        }

        String need(String key) {
            String v = get(key).trim();
            if (v.isEmpty()) throw new Fail(400, "Missing " + key);
            return v;
        }

        /** The values of key[0], key[1], ... in index order. */
        List<String> list(String key) {
            TreeMap<Integer, String> byIndex = new TreeMap<>();
            for (Map.Entry<String, String> e : params.entrySet()) {
                String k = e.getKey();
                if (!k.startsWith(key + "[") || !k.endsWith("]")) continue;
                try {
                    byIndex.put(Integer.parseInt(k.substring(key.length() + 1, k.length() - 1)), e.getValue());
                } catch (NumberFormatException ignored) {
                    // not an indexed key of this list
                }
            }
            return new ArrayList<>(byIndex.values());
        }
    }

    /** A failed call: answered with this status and {"errormsg": message}. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private interface Handler {
        Json.Raw answer(Call c);
    }

    private static final int PAGE = 20;
    private static final Json.Raw OK = obj("status", "ok");
    private static final Comparator<Student> BY_NAME = new Comparator<Student>() {
        @Override
        public int compare(Student a, Student b) {
            int byName = lower(a.firstName + " " + a.lastName).compareTo(lower(b.firstName + " " + b.lastName));
            return byName != 0 ? byName : a.roll.compareTo(b.roll);
        }
    };

    private final World w;
    private final Map<String, Handler> routes = new HashMap<>();

    Api(World world) {
        w = world;
        routes.put("signup/rollnumber", this::rollNumber);
        routes.put("signup/scores/verify", this::verifyScores);
        routes.put("signup/otp", this::signupOtp);
        routes.put("signup/otp/confirm", this::confirmSignupOtp);
        routes.put("signup/create", this::createAccount);
        routes.put("forgotpassword/generate", this::forgotGenerate);
        routes.put("forgotpassword/confirm", this::forgotConfirm);
        routes.put("login/credentials", this::login);
        routes.put("logout", this::logout);
        routes.put("password/update", this::updatePassword);
        routes.put("discover", this::discover);
        routes.put("autocomplete/college", this::colleges);
        routes.put("autocomplete/course", this::courses);
        routes.put("autocomplete/batch", this::batches);
        routes.put("autocomplete/skill", this::skillNames);
        routes.put("request/create", this::requestCreate);
        routes.put("request/respond", this::requestRespond);
        routes.put("request/list", this::requestList);
        routes.put("friends", this::friends);
        routes.put("friends/recommended", this::recommended);
        routes.put("friends/remove", this::removeFriend);
        routes.put("profile/view/create", this::viewProfile);
        routes.put("profile/view", this::profileViews);
        routes.put("profile/block/list", this::blockList);
        routes.put("profile/unblock", this::unblock);
        routes.put("profilepicture", this::profilePicture);
        routes.put("skills/list", this::skills);
        routes.put("skills/update", this::updateSkills);
        routes.put("skills/top", this::topSkills);
        routes.put("endorsements/create", this::endorse);
        routes.put("endorsement/notification/list", this::endorsementNotices);
        routes.put("endorsement/notification/delete", this::deleteEndorsementNotices);
        routes.put("institute/list", this::institutes);
        routes.put("projects/list", this::projects);
        routes.put("projects/create", this::createProject);
        routes.put("project/delete", this::deleteProject);
        routes.put("notification/list", this::collegeNotes);
        routes.put("notification/pixel", this::noteSeen);
        routes.put("notification/reply", this::noteReply);
        routes.put("message/send", this::sendMessage);
        routes.put("receipt/create", this::receipt);
        routes.put("group/create", this::createGroup);
        routes.put("group/info", this::groupInfo);
        routes.put("group/leave", this::leaveGroup);
    }

    /** Answers /api_mobile/{path}; a Fail thrown here becomes the error reply. */
    String answer(String path, Call c) {
        Handler h = routes.get(path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
        if (h == null) throw new Fail(404, "No such call: /api_mobile/" + path);
        return h.answer(c).text;
    }

    // ---- sign-up, login, password ----

    private Student rosterStudent(Call c) {
        Student s = w.byRoll.get(c.need("roll_number"));
        if (s == null) throw new Fail(404, "Roll Number Not Found");
        return s;
    }

    private Student newcomer(Call c) {
        Student s = rosterStudent(c);
        if (s.registered()) throw new Fail(409, "Profile already exists");
        return s;
    }

    private Json.Raw rollNumber(Call c) {
        Student s = newcomer(c);
        List<Json.Raw> scores = new ArrayList<>();
        for (String semester : s.scores.keySet()) {
            scores.add(obj("semester", semester, "subject", "Semester " + semester + " percentage"));
        }
        return obj("name", s.name, "course", s.course, "batch", s.batch, "scores", scores);
    }

    private Json.Raw verifyScores(Call c) {
        Student s = newcomer(c);
        String want = s.scores.get(c.need("semester"));
        if (want == null) throw new Fail(400, "Semester not found");
        // A wrong percentage is answered, not refused: the app shows "Try Again" for a status other than ok.
        if (!samePercentage(want, c.need("percentage"))) return obj("status", "mismatch");
        World.Signup up = new World.Signup();
        up.nonce = World.token();
        w.signups.put(s.roll, up);
        return obj("status", "ok", "nonce", up.nonce);
    }

    private static boolean samePercentage(String roster, String typed) {
        try {
            return Math.abs(Double.parseDouble(roster) - Double.parseDouble(typed.replace("%", "").trim())) < 0.005;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Texts an OTP to the mobile number; the app sends the scores nonce (a resend may too). */
    private Json.Raw signupOtp(Call c) {
        Student s = newcomer(c);
        World.Signup up = w.signups.get(s.roll);
        String nonce = c.get("nonce");
        if (up == null || !(nonce.equals(up.nonce) || nonce.equals(up.confirmed))) throw new Fail(400, "Invalid nonce");
        String mobile = c.need("mobile_number");
        String email = c.need("email");
        for (Student o : w.registered()) {
            if (mobile.equals(o.mobile)) throw new Fail(409, "Mobile number already registered");
        }
        up.mobile = mobile;
        up.email = email;
        up.otp = World.otp();
        up.confirmed = null;
        w.sendOtp(s.roll, mobile, up.otp);
        return OK;
    }

    private Json.Raw confirmSignupOtp(Call c) {
        Student s = newcomer(c);
        World.Signup up = w.signups.get(s.roll);
        if (up == null || up.otp == null || !up.otp.equals(c.need("otp"))
                || !up.mobile.equals(c.need("mobile_number"))) {
            throw new Fail(400, "Invalid OTP");
        }
        up.otp = null;
        up.confirmed = World.token();
        return obj("status", "ok", "nonce", up.confirmed);
    }

    private Json.Raw createAccount(Call c) {
        Student s = newcomer(c);
        World.Signup up = w.signups.get(s.roll);
        if (up == null || up.confirmed == null || !up.confirmed.equals(c.get("nonce"))) throw new Fail(400, "Invalid nonce");
        if (!up.mobile.equals(c.need("mobile_number"))) throw new Fail(400, "Mobile number not verified");
        String password = secret(c, "password");
        if (c.has("first_name")) {
            s.firstName = c.get("first_name").trim();
            s.lastName = c.get("last_name").trim();
        }
        s.email = c.has("email") ? c.get("email").trim() : up.email;
        s.mobile = up.mobile;
        s.gender = c.get("gender").trim();
        s.password = password;
        w.signups.remove(s.roll);
        return OK;
    }

    /** A password as typed (not trimmed), which must not be blank. */
    private static String secret(Call c, String key) {
        c.need(key);
        return c.get(key);
    }

    private Json.Raw forgotGenerate(Call c) {
        Student s = rosterStudent(c);
        if (!s.registered()) throw new Fail(404, "Profile does not exist");
        String code = World.otp();
        w.resetOtps.put(s.roll, code);
        w.sendOtp(s.roll, s.mobile, code);
        return OK;
    }

    private Json.Raw forgotConfirm(Call c) {
        Student s = rosterStudent(c);
        String code = w.resetOtps.get(s.roll);
        if (code == null || !code.equals(c.need("otp"))) throw new Fail(400, "Invalid OTP");
        s.password = secret(c, "new_password");
        w.resetOtps.remove(s.roll);
        return OK;
    }

    private Json.Raw login(Call c) {
        Student s = w.byRoll.get(c.get("username").trim());
        if (s == null || !s.registered() || !s.password.equals(c.get("password"))) {
            throw new Fail(401, "Authentication Failed");
        }
        String token = World.token();
        String key = World.token();
        w.sessions.put(token, new String[]{s.id, key});
        String pushId = c.get("pushid").trim();
        if (!pushId.isEmpty()) {
            // One device, one account: the push id leaves whoever logged in on it before.
            for (Student o : w.byRoll.values()) {
                if (pushId.equals(o.pushId)) o.pushId = null;
            }
            s.pushId = pushId;
        }
        int requests = 0;
        for (World.FriendRequest r : w.requests.values()) {
            if (r.to.equals(s.id)) requests++;
        }
        int unreadMessages = 0;
        for (World.Message m : w.messages.values()) {
            if (m.recipients.contains(s.id) && !"read".equals(m.receipts.get(s.id))) unreadMessages++;
        }
        int unreadEndorsements = 0;
        for (World.Notice n : s.notices) {
            if (!n.seen) unreadEndorsements++;
        }
        return obj("id", s.id, "first_name", s.firstName, "last_name", s.lastName, "email", s.email,
                "mobile", s.mobile, "apitoken", token, "accesskey", key, "picture_loc", w.picture(s),
                "batch", s.batch, "course", s.course, "skill_count", s.skills.size(),
                "request_count", requests, "unread_message_count", unreadMessages, "gender", s.gender,
                "unread_endorsement_count", unreadEndorsements, "college_name", s.college);
    }

    private Student me(Call c) {
        return me(c, "Authentication Failed");
    }

    /** The caller by apitoken + accesskey; failure answers 401 with the text the caller checks. */
    private Student me(Call c, String failure) {
        String[] session = w.sessions.get(c.get("apitoken"));
        if (session == null || !session[1].equals(c.get("accesskey"))) throw new Fail(401, failure);
        return w.byId.get(session[0]);
    }

    private Json.Raw logout(Call c) {
        Student me = me(c);
        w.sessions.remove(c.get("apitoken"));
        for (String[] session : w.sessions.values()) {
            if (session[0].equals(me.id)) return OK;
        }
        me.pushId = null;
        return OK;
    }

    private Json.Raw updatePassword(Call c) {
        me(c).password = secret(c, "password");
        return OK;
    }

    // ---- students and friends ----

    /** A signed-up student named by the field key. */
    private Student someone(Call c, String key) {
        Student s = w.byId.get(c.get(key).trim());
        if (s == null || !s.registered()) throw new Fail(404, "Student not found");
        return s;
    }

    private List<Student> sorted(Collection<String> ids) {
        List<Student> list = new ArrayList<>();
        for (String id : ids) list.add(w.byId.get(id));
        list.sort(BY_NAME);
        return list;
    }

    private List<Json.Raw> cards(List<Student> students) {
        List<Json.Raw> list = new ArrayList<>();
        for (Student s : students) list.add(w.card(s));
        return list;
    }

    private Json.Raw discover(Call c) {
        Student me = me(c);
        String college = c.get("college").trim();
        String course = c.get("course").trim();
        String batch = c.get("batch").trim();
        String term = lower(c.get("searchterm").trim());
        int page;
        try {
            page = Math.max(1, Integer.parseInt(c.get("page").trim()));
        } catch (NumberFormatException e) {
            page = 1;
        }
        List<Student> hits = new ArrayList<>();
        for (Student o : w.registered()) {
            if (o == me || w.blockedEither(me, o)) continue;
            if (!college.isEmpty() && !o.college.equalsIgnoreCase(college)) continue;
            if (!course.isEmpty() && !o.course.equalsIgnoreCase(course)) continue;
            if (!batch.isEmpty() && !String.valueOf(o.batch).equals(batch)) continue;
            if (!term.isEmpty() && !lower(o.firstName + " " + o.lastName + " " + o.roll).contains(term)) continue;
            hits.add(o);
        }
        hits.sort(BY_NAME);
        List<Json.Raw> results = new ArrayList<>();
        for (int i = (page - 1) * PAGE; i < Math.min(hits.size(), page * PAGE); i++) {
            results.add(w.card(hits.get(i), me));
        }
        return obj("results", obj("results", results));
    }

    private Json.Raw colleges(Call c) {
        me(c);
        String term = lower(c.get("term").trim());
        List<Json.Raw> list = new ArrayList<>();
        for (Map.Entry<String, String> e : w.colleges.entrySet()) {
            if (lower(e.getKey()).contains(term)) list.add(obj("college", e.getKey(), "location", e.getValue()));
        }
        return Json.arr(list);
    }

    private Json.Raw courses(Call c) {
        me(c);
        String college = c.get("college").trim();
        Set<String> courses = new TreeSet<>();
        for (Student s : w.byRoll.values()) {
            if (s.college.equalsIgnoreCase(college)) courses.add(s.course);
        }
        return Json.arr(courses);
    }

    private Json.Raw batches(Call c) {
        me(c);
        String college = c.get("college").trim();
        String course = c.get("course").trim();
        Set<Integer> batches = new TreeSet<>();
        for (Student s : w.byRoll.values()) {
            if (s.college.equalsIgnoreCase(college) && s.course.equalsIgnoreCase(course)) batches.add(s.batch);
        }
        return Json.arr(batches);
    }

    private Json.Raw requestCreate(Call c) {
        Student me = me(c);
        Student to = someone(c, "student_id");
        if (to == me || me.friends.contains(to.id) || w.request(me, to) != null || w.request(to, me) != null
                || w.blockedEither(me, to)) {
            throw new Fail(409, "Relation already exists");
        }
        World.FriendRequest r = new World.FriendRequest(w.nextId(), me.id, to.id);
        w.requests.put(r.id, r);
        w.push(to, obj("event", "FRIEND_REQUEST", "id", r.id, "first_name", me.firstName,
                "last_name", me.lastName, "profile_picture", w.picture(me), "profile_id", me.id));
        return obj("status", "ok", "request_id", r.id);
    }

    private Json.Raw requestRespond(Call c) {
        Student me = me(c);
        World.FriendRequest r = w.requests.get(c.get("request_id").trim());
        if (r == null || !r.to.equals(me.id)) throw new Fail(404, "Request does not exist");
        String verdict = c.get("verdict").trim().toUpperCase(Locale.ROOT);
        if (!verdict.equals("YAY") && !verdict.equals("NAY")) throw new Fail(400, "Verdict must be YAY or NAY");
        w.requests.remove(r.id);
        if (verdict.equals("YAY")) {
            Student from = w.byId.get(r.from);
            w.befriend(me, from);
            w.notice(from, me, null, "friend accept");
            w.push(from, obj("event", "REQUEST_ACCEPTED", "id", me.id, "first_name", me.firstName,
                    "last_name", me.lastName, "profile_picture", w.picture(me), "batch", me.batch,
                    "course", me.course, "college", me.college, "roll_number", me.roll));
        }
        return OK;
    }

    private Json.Raw requestList(Call c) {
        Student me = me(c);
        List<Json.Raw> list = new ArrayList<>();
        for (World.FriendRequest r : w.requests.values()) {
            if (!r.to.equals(me.id)) continue;
            Student from = w.byId.get(r.from);
            list.add(obj("id", r.id, "requester_studentid", from.id, "requester_firstname", from.firstName,
                    "requester_lastname", from.lastName, "requester_profilepicture", w.picture(from),
                    "requester_course", from.course, "requester_batch", from.batch,
                    "requester_college", from.college, "requester_rollnumber", from.roll));
        }
        return obj("requests", list);
    }

    private Json.Raw friends(Call c) {
        return obj("friends", cards(sorted(me(c).friends)));
    }

    /** Students of the caller's college with no relation yet, the same course and batch first. */
    private Json.Raw recommended(Call c) {
        final Student me = me(c);
        List<Student> picks = new ArrayList<>();
        for (Student o : w.registered()) {
            if (o.college.equals(me.college) && "NO_RELATION".equals(w.relation(me, o)[0]) && !w.blockedEither(me, o)) {
                picks.add(o);
            }
        }
        picks.sort(new Comparator<Student>() {
            @Override
            public int compare(Student a, Student b) {
                int byCloseness = Integer.compare(distance(me, a), distance(me, b));
                return byCloseness != 0 ? byCloseness : BY_NAME.compare(a, b);
            }
        });
        return obj("friends", cards(picks.subList(0, Math.min(10, picks.size()))));
    }

    private static int distance(Student me, Student o) {
        if (!o.course.equals(me.course)) return 2;
        return o.batch == me.batch ? 0 : 1;
    }

    private Json.Raw removeFriend(Call c) {
        Student me = me(c);
        Student o = w.byId.get(c.get("friend_id").trim());
        if (o == null || !me.friends.contains(o.id)) throw new Fail(404, "Relation does not exist");
        me.friends.remove(o.id);
        o.friends.remove(me.id);
        w.push(o, obj("event", "FRIEND_REMOVE", "hunter", me.id));
        return OK;
    }

    private Json.Raw viewProfile(Call c) {
        Student me = me(c);
        Student o = someone(c, "student_id");
        if (o != me) o.viewers.add(me.id);
        return OK;
    }

    /** Who viewed the caller's profile, the latest first, once each. */
    private Json.Raw profileViews(Call c) {
        Student me = me(c);
        Set<String> distinct = new LinkedHashSet<>();
        for (int i = me.viewers.size() - 1; i >= 0; i--) distinct.add(me.viewers.get(i));
        List<Json.Raw> list = new ArrayList<>();
        for (String id : distinct) {
            Student v = w.byId.get(id);
            if (!w.blockedEither(me, v)) list.add(w.card(v, me));
        }
        return obj("status", obj("count", list.size(), "friends", list));
    }

    private Json.Raw blockList(Call c) {
        return obj("status", obj("friends", cards(sorted(me(c).blocked))));
    }

    private Json.Raw unblock(Call c) {
        Student me = me(c);
        if (!me.blocked.remove(c.get("student_id").trim())) throw new Fail(404, "Student is not blocked");
        return OK;
    }

    private Json.Raw profilePicture(Call c) {
        Student me = me(c);
        byte[] image = c.files.get("profilepicture");
        if (image == null) throw new Fail(400, "Missing profilepicture");
        me.picture = w.saveImage(c.fileNames.get("profilepicture"), image);
        for (String id : me.friends) {
            w.push(w.byId.get(id), obj("event", "profile_picture_update", "profile_id", me.id,
                    "profile_picture", w.picture(me)));
        }
        return obj("status", w.picture(me));
    }

    // ---- skills and endorsements ----

    private Json.Raw skills(Call c) {
        Student me = me(c, "Credentials Invalid");
        Student who = c.has("student_id") ? someone(c, "student_id") : me;
        List<Json.Raw> list = new ArrayList<>();
        for (World.UserSkill us : who.skills.values()) {
            String canEndorse = who == me ? "SELF"
                    : us.endorsers.contains(me.id) ? "ENDORSED"
                    : me.friends.contains(who.id) ? "CAN_ENDORSE" : "NOT_FRIENDS";
            list.add(obj("id", us.id, "name", us.name, "endorsements", us.endorsers.size(), "can_endorse", canEndorse));
        }
        return Json.arr(list);
    }

    private Json.Raw skillNames(Call c) {
        Student me = me(c);
        String term = lower(c.get("term").trim());
        List<String> names = new ArrayList<>();
        for (World.Skill s : w.catalogue.values()) {
            if (lower(s.name).contains(term) && !me.skills.containsKey(lower(s.name))) names.add(s.name);
        }
        String message = !term.isEmpty() && me.skills.containsKey(term) ? "This Skill Already Add." : "";
        return obj("skills", names, "message", message);
    }

    /** Replaces the caller's skills with skills[0..n-1]; kept skills keep their endorsements. */
    private Json.Raw updateSkills(Call c) {
        Student me = me(c);
        Set<String> wanted = new LinkedHashSet<>();
        List<String> names = new ArrayList<>();
        for (String raw : c.list("skills")) {
            String name = raw.trim();
            if (!name.isEmpty() && wanted.add(lower(name))) names.add(name);
        }
        for (Iterator<World.UserSkill> it = me.skills.values().iterator(); it.hasNext(); ) {
            World.UserSkill us = it.next();
            if (!wanted.contains(lower(us.name))) {
                it.remove();
                w.userSkills.remove(us.id);
            }
        }
        for (String name : names) w.addSkill(me, name);
        return obj("count", me.skills.size());
    }

    private Json.Raw topSkills(Call c) {
        me(c);
        List<World.Skill> all = new ArrayList<>(w.catalogue.values());
        all.sort(new Comparator<World.Skill>() {
            @Override
            public int compare(World.Skill a, World.Skill b) {
                return a.jobs != b.jobs ? Integer.compare(b.jobs, a.jobs) : a.name.compareTo(b.name);
            }
        });
        List<Json.Raw> list = new ArrayList<>();
        for (World.Skill s : all) {
            if (list.size() == 10 || s.jobs == 0) break;
            list.add(obj("skill_name", s.name, "count", s.jobs));
        }
        return Json.arr(list);
    }

    /** One endorsement per endorser and skill, by friends only. */
    private Json.Raw endorse(Call c) {
        Student me = me(c);
        World.UserSkill us = w.userSkills.get(c.get("skill_id").trim());
        if (us == null) throw new Fail(404, "Skill not found");
        Student owner = w.byId.get(us.owner);
        if (owner == me) throw new Fail(400, "You cannot endorse your own skill");
        if (!me.friends.contains(owner.id)) throw new Fail(400, "Relation does not exist");
        if (!us.endorsers.add(me.id)) throw new Fail(409, "Already endorsed");
        w.notice(owner, me, us, "endorsement");
        w.push(owner, obj("event", "endorsement_received", "skill_name", us.name,
                "endorser_firstname", me.firstName, "endorser_lastname", me.lastName));
        return obj("status", "ok", "count", String.valueOf(us.endorsers.size()));
    }

    private Json.Raw endorsementNotices(Call c) {
        Student me = me(c);
        List<Json.Raw> list = new ArrayList<>();
        for (int i = me.notices.size() - 1; i >= 0; i--) {
            World.Notice n = me.notices.get(i);
            Student from = w.byId.get(n.from);
            list.add(obj("endorsement_id", n.id, "skill_id", n.skill == null ? "" : n.skill.id,
                    "skill_name", n.skill == null ? "" : n.skill.name, "firstname", from.firstName,
                    "lastname", from.lastName, "rollnumber", from.roll, "batch", from.batch,
                    "course", from.course, "gender", from.gender, "profilepicture", w.picture(from),
                    "college", from.college, "type", n.type));
            n.seen = true;
        }
        return obj("endorsements", list);
    }

    private Json.Raw deleteEndorsementNotices(Call c) {
        me(c).notices.clear();
        return OK;
    }

    /** The institutes that teach the skill sent; all of them when none is sent. */
    private Json.Raw institutes(Call c) {
        me(c);
        List<Json.Raw> list = new ArrayList<>();
        String skill = "," + lower(c.get("skill").trim()) + ",";
        for (String[] i : w.institutes) {
            if (skill.equals(",,") || ("," + lower(i[3]) + ",").contains(skill)) {
                list.add(obj("name", i[0], "address", i[1], "phone", i[2]));
            }
        }
        return obj("institutes", list);
    }

    // ---- projects ----

    private Json.Raw projects(Call c) {
        Student me = me(c);
        Student who = c.has("student_id") ? someone(c, "student_id") : me;
        List<Json.Raw> list = new ArrayList<>();
        for (String[] p : who.projects) list.add(obj("id", p[0], "project", p[1], "description", p[2], "language", p[3]));
        return Json.arr(list);
    }

    private Json.Raw createProject(Call c) {
        Student me = me(c);
        me.projects.add(new String[]{w.nextId(), c.need("project"), c.need("description"), c.need("language")});
        return obj("status", "Successfully Added.");
    }

    private Json.Raw deleteProject(Call c) {
        Student me = me(c);
        String id = c.get("project_id").trim();
        for (Iterator<String[]> it = me.projects.iterator(); it.hasNext(); ) {
            if (it.next()[0].equals(id)) {
                it.remove();
                return obj("message", "Project deleted.");
            }
        }
        throw new Fail(404, "Project not found");
    }

    // ---- college notifications ----

    private World.CollegeNote note(Student me, Call c) {
        String id = c.get("notification").trim();
        for (World.CollegeNote n : w.notes) {
            if (n.id.equals(id) && n.college.equalsIgnoreCase(me.college)) return n;
        }
        throw new Fail(404, "Notification not found");
    }

    private Json.Raw collegeNotes(Call c) {
        Student me = me(c);
        List<Json.Raw> list = new ArrayList<>();
        for (int i = w.notes.size() - 1; i >= 0; i--) {
            World.CollegeNote n = w.notes.get(i);
            if (!n.college.equalsIgnoreCase(me.college)) continue;
            String reply = n.replies.get(me.id);
            String existing = "YAY".equals(reply) ? "YES" : "NAY".equals(reply) ? "NO" : "";
            list.add(obj("id", n.id, "title", n.title, "content", n.content, "senton", n.senton, "type", n.type,
                    "existing_reply", existing, "designation", n.designation,
                    "pixel", n.seen.contains(me.id) ? "1" : "0"));
        }
        return obj("notifications", list);
    }

    private Json.Raw noteSeen(Call c) {
        Student me = me(c);
        note(me, c).seen.add(me.id);
        return OK;
    }

    private Json.Raw noteReply(Call c) {
        Student me = me(c);
        World.CollegeNote n = note(me, c);
        if ("Normal".equalsIgnoreCase(n.type)) throw new Fail(400, "This notification takes no reply");
        String answer = c.get("answer").trim().toUpperCase(Locale.ROOT);
        if (!answer.equals("YAY") && !answer.equals("NAY")) throw new Fail(400, "Answer must be YAY or NAY");
        if (n.replies.containsKey(me.id)) throw new Fail(409, "Already replied");
        n.replies.put(me.id, answer);
        n.seen.add(me.id);
        return OK;
    }

    /** What a college posts (no app call does): kept and pushed to its signed-up students. */
    String notify(String college, String type, String title, String content, String designation) {
        String name = null;
        for (String known : w.colleges.keySet()) {
            if (known.equalsIgnoreCase(college.trim())) name = known;
        }
        if (name == null) throw new Fail(404, "College not found");
        World.CollegeNote n = new World.CollegeNote(w.nextId(), name, type, title, content, designation, World.now());
        w.notes.add(n);
        for (Student s : w.registered()) {
            if (!s.college.equals(name)) continue;
            w.push(s, obj("notification_type", type, "notification_name", title, "notification_id", n.id,
                    "notification_content", content, "notification_date", n.senton));
        }
        return n.id;
    }

    /** What a student does on the site (no app call does): blocks another and ends their friendship. */
    void block(Student me, Student o) {
        me.blocked.add(o.id);
        if (me.friends.remove(o.id)) {
            o.friends.remove(me.id);
            w.push(o, obj("event", "FRIEND_BLOCK", "hunter", me.id));
        }
    }

    // ---- chat and groups ----

    /** A 1:1 message goes to a friend (its conversation id is its own id), a group one to the group. */
    private Json.Raw sendMessage(Call c) {
        Student me = me(c, "Access token expired");
        String text = c.get("message");
        if (text.trim().isEmpty()) throw new Fail(400, "Missing message");
        World.Message m;
        if (c.has("student_id")) {
            Student to = w.byId.get(c.get("student_id").trim());
            if (to == null || !me.friends.contains(to.id)) throw new Fail(400, "Relation does not exist");
            m = new World.Message(w.nextId(), me.id, null, World.now());
            m.recipients.add(to.id);
            w.push(to, obj("conversation_id", m.id, "sender_profile_id", me.id, "created_at", m.createdAt,
                    "message_text", text, "message_id", m.id, "sender_first_name", me.firstName,
                    "sender_last_name", me.lastName));
        } else {
            World.Group g = w.groups.get(c.get("group_id").trim());
            if (g == null || !g.members.contains(me.id)) throw new Fail(400, "Relation does not exist");
            m = new World.Message(w.nextId(), me.id, g.id, World.now());
            List<Json.Raw> members = members(g);
            for (String id : g.members) {
                if (id.equals(me.id)) continue;
                m.recipients.add(id);
                // The group fields let a member who lost the group (logged out) get it back.
                w.push(w.byId.get(id), obj("conversation_id", g.id, "sender_profile_id", me.id,
                        "created_at", m.createdAt, "message_text", text, "message_id", m.id,
                        "sender_first_name", me.firstName, "sender_last_name", me.lastName,
                        "group_name", g.name, "group_members", members, "group_admin", g.admin,
                        "group_createdat", g.createdAt, "group_photo", w.url(g.photo)));
            }
        }
        w.messages.put(m.id, m);
        return obj("custom_token", c.get("custom_token"), "message_id", m.id);
    }

    /** A recipient's receipt ("delivered", "read") goes on to the sender as a status push. */
    private Json.Raw receipt(Call c) {
        Student me = me(c);
        World.Message m = w.messages.get(c.get("message_id").trim());
        if (m == null || !m.recipients.contains(me.id)) throw new Fail(404, "Message not found");
        // A group message's receipt names its group.
        if (m.group != null && !m.group.equals(c.get("group_id").trim())) throw new Fail(404, "Message not found");
        String status = c.need("receipt");
        if (!"read".equals(m.receipts.get(me.id))) m.receipts.put(me.id, status);
        w.push(w.byId.get(m.from), obj("status", status, "message_id", m.id,
                "conversation_id", m.group != null ? m.group : m.id));
        return OK;
    }

    private List<Json.Raw> members(World.Group g) {
        List<Json.Raw> list = new ArrayList<>();
        for (String id : g.members) list.add(w.member(w.byId.get(id)));
        return list;
    }

    private Json.Raw createGroup(Call c) {
        Student me = me(c);
        String name = c.need("group_name");
        List<String> ids = new ArrayList<>();
        ids.add(me.id);
        for (String id : c.list("member_ids")) {
            Student o = w.byId.get(id.trim());
            if (o == null || !me.friends.contains(o.id)) throw new Fail(400, "Relation does not exist");
            if (!ids.contains(o.id)) ids.add(o.id);
        }
        if (ids.size() < 2) throw new Fail(400, "Missing member_ids");
        byte[] image = c.files.get("group_image");
        String photo = image == null ? World.DEFAULT_PICTURE : w.saveImage(c.fileNames.get("group_image"), image);
        World.Group g = new World.Group(w.nextId(), name, me.id, photo, World.now());
        g.members.addAll(ids);
        w.groups.put(g.id, g);
        List<Json.Raw> members = members(g);
        for (String id : g.members) {
            if (id.equals(me.id)) continue;
            w.push(w.byId.get(id), obj("event", "GROUP_INVITATION", "group_name", g.name, "group_members", members,
                    "group_admin", g.admin, "conversation_id", g.id, "group_createdat", g.createdAt,
                    "group_photo", w.url(g.photo)));
        }
        return obj("group_id", g.id, "group_name", g.name, "group_photo", w.url(g.photo),
                "group_members", members, "group_admin", g.admin);
    }

    private World.Group group(Student me, Call c) {
        World.Group g = w.groups.get(c.get("group_id").trim());
        if (g == null) throw new Fail(404, "Group not found");
        if (!g.members.contains(me.id)) throw new Fail(400, "You are not a member of this group");
        return g;
    }

    private Json.Raw groupInfo(Call c) {
        Student me = me(c);
        List<Json.Raw> list = new ArrayList<>();
        for (String id : group(me, c).members) {
            Student s = w.byId.get(id);
            String[] relation = w.relation(me, s);
            list.add(obj("profile_id", s.id, "first_name", s.firstName, "last_name", s.lastName,
                    "profilepicture", w.picture(s), "batch", s.batch, "course", s.course, "college", s.college,
                    "relation", obj("status", relation[0], "id", relation[1])));
        }
        return obj("group_members", list);
    }

    private Json.Raw leaveGroup(Call c) {
        Student me = me(c);
        World.Group g = group(me, c);
        g.members.remove(me.id);
        if (g.members.isEmpty()) {
            w.groups.remove(g.id);
        } else if (g.admin.equals(me.id)) {
            g.admin = g.members.get(0);
        }
        return OK;
    }
}
