// Stands in for the app's server: the stand-in backend's in-memory state (what the real server
// keeps in its database), loaded from the seed file, and the helpers the calls share.
package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static backend.Json.obj;

final class World {
    static final String DEFAULT_PICTURE = "/images/default.png";
    /** A 1x1 PNG, the picture of a student who never uploaded one. */
    private static final byte[] DEFAULT_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A catalogue skill: its name and the open jobs that ask for it (top skills). */
    static final class Skill {
        final String name;
        final int jobs;

        Skill(String name, int jobs) {
            this.name = name;
            this.jobs = jobs;
        }
    }

    /** A skill a student has; its id is what endorsements/create names. */
    static final class UserSkill {
        final String id, owner, name;
        final Set<String> endorsers = new LinkedHashSet<>();

        UserSkill(String id, String owner, String name) {
            this.id = id;
            this.owner = owner;
            this.name = name;
        }
    }

    /** An entry of endorsement/notification/list: an endorsement or "friend accept". */
    static final class Notice {
        final String id, from, type;
        final UserSkill skill;
        boolean seen;

        Notice(String id, String from, String type, UserSkill skill) {
            this.id = id;
            this.from = from;
            this.type = type;
            this.skill = skill;
        }
    }

    static final class FriendRequest {
        final String id, from, to;

        FriendRequest(String id, String from, String to) {
            this.id = id;
            this.from = from;
            this.to = to;
        }
    }

    /** A chat message; group is the group of a group message, null for a 1:1 message. */
    static final class Message {
        final String id, from, group, createdAt;
        final Set<String> recipients = new LinkedHashSet<>();
        /** Recipient id to the last receipt it sent ("delivered", "read"). */
        final Map<String, String> receipts = new HashMap<>();

        Message(String id, String from, String group, String createdAt) {
            this.id = id;
            this.from = from;
            this.group = group;
            this.createdAt = createdAt;
        }
    }

    static final class Group {
        final String id, name, photo, createdAt;
        String admin;
        final List<String> members = new ArrayList<>();

        Group(String id, String name, String admin, String photo, String createdAt) {
            this.id = id;
            this.name = name;
            this.admin = admin;
            this.photo = photo;
            this.createdAt = createdAt;
        }
    }

    /** A college notification; type "Normal" takes no reply. */
    static final class CollegeNote {
        final String id, college, type, title, content, designation, senton;
        final Map<String, String> replies = new HashMap<>();
        final Set<String> seen = new LinkedHashSet<>();

        CollegeNote(String id, String college, String type, String title, String content,
                    String designation, String senton) {
            this.id = id;
            this.college = college;
            this.type = type;
            this.title = title;
            this.content = content;
            this.designation = designation;
            this.senton = senton;
        }
    }

    /** A sign-up in progress: the scores nonce, then the OTP, then the nonce create takes. */
    static final class Signup {
        String nonce, mobile, email, otp, confirmed;
    }

    final Map<String, Student> byRoll = new LinkedHashMap<>();
    final Map<String, Student> byId = new HashMap<>();
    /** College name to location. */
    final Map<String, String> colleges = new LinkedHashMap<>();
    /** Lower-case name to skill. */
    final Map<String, Skill> catalogue = new TreeMap<>();
    /** Each: name, address, phone, the skills it teaches (comma-separated). */
    final List<String[]> institutes = new ArrayList<>();
    /** Each: date (yyyy-MM-dd), title, html. */
    final List<String[]> news = new ArrayList<>();
    final List<CollegeNote> notes = new ArrayList<>();
    final Map<String, UserSkill> userSkills = new HashMap<>();
    final Map<String, FriendRequest> requests = new LinkedHashMap<>();
    final Map<String, Message> messages = new HashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    /** apitoken to {student id, accesskey}. */
    final Map<String, String[]> sessions = new HashMap<>();
    final Map<String, Signup> signups = new HashMap<>();
    /** Roll number to the OTP of a password reset. */
    final Map<String, String> resetOtps = new HashMap<>();
    /** Roll number or mobile number to the last OTP texted. */
    final Map<String, String> otps = new HashMap<>();
    /** Push id to the payloads not yet taken. */
    final Map<String, List<String>> pushes = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    /** "http://host:port" of the call being answered; URLs in replies and pushes start with it. */
    String base = "http://127.0.0.1";
    private int lastId = 100;

    World(InputStream seed) throws IOException {
        images.put("default.png", DEFAULT_PNG);
        BufferedReader reader = new BufferedReader(new InputStreamReader(seed, StandardCharsets.UTF_8));
        String line;
        int number = 0;
        while ((line = reader.readLine()) != null) {
            number++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                record(line.split("\\|", -1));
            } catch (RuntimeException e) {
                throw new IOException("seed line " + number + ": " + line, e);
            }
        }
    }

    private void record(String[] f) {
        switch (f[0]) {
            case "college":
                colleges.put(f[1], f[2]);
                break;
            case "student":
                student(f);
                break;
            case "skill":
                catalogue.put(lower(f[1]), new Skill(f[1], Integer.parseInt(f[2])));
                break;
            case "has":
                for (String skill : f[2].split(",")) addSkill(seeded(f[1]), skill.trim());
                break;
            case "friend":
                befriend(seeded(f[1]), seeded(f[2]));
                break;
            case "block":
                seeded(f[1]).blocked.add(seeded(f[2]).id);
                break;
            case "institute":
                institutes.add(new String[]{f[1], f[2], f[3], f[4]});
                break;
            case "news":
                news.add(new String[]{f[1], f[2], f[3]});
                break;
            case "notice":
                notes.add(new CollegeNote(nextId(), f[1], f[2], f[3], f[4], f[5], f[6]));
                break;
            default:
                throw new IllegalArgumentException("unknown record " + f[0]);
        }
    }

    /** student|roll|name|course|batch|college|sem=pct,...[|password|mobile|email|gender] */
    private void student(String[] f) {
        if (!colleges.containsKey(f[5])) throw new IllegalArgumentException("unknown college " + f[5]);
        Map<String, String> scores = new LinkedHashMap<>();
        for (String score : f[6].split(",")) {
            String[] kv = score.split("=");
            scores.put(kv[0].trim(), kv[1].trim());
        }
        Student s = new Student(nextId(), f[1], f[2], f[3], Integer.parseInt(f[4]), f[5], scores);
        if (f.length > 7) {
            s.password = f[7];
            s.mobile = f[8];
            s.email = f[9];
            s.gender = f[10];
        }
        byRoll.put(s.roll, s);
        byId.put(s.id, s);
    }

    private Student seeded(String roll) {
        Student s = byRoll.get(roll);
        if (s == null) throw new IllegalArgumentException("unknown roll number " + roll);
        return s;
    }

    String nextId() {
        return String.valueOf(++lastId);
    }

    static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    static String token() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) b.append(String.format("%02x", x & 0xff));
        return b.toString();
    }

    static String otp() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    String url(String path) {
        return base + path;
    }

    String picture(Student s) {
        return url(s.picture);
    }

    /** Keeps an uploaded image and gives the path it is served at. */
    String saveImage(String fileName, byte[] data) {
        String name = nextId() + "_" + (fileName == null ? "image.jpg" : fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
        images.put(name, data);
        return "/images/" + name;
    }

    /** Stands in for the SMS: prints the OTP and keeps it under the roll and mobile numbers. */
    void sendOtp(String roll, String mobile, String code) {
        otps.put(roll, code);
        otps.put(mobile, code);
        System.out.println("[stand-in] OTP for " + roll + " (mobile " + mobile + "): " + code);
    }

    /** Stands in for GCM: keeps the payload under the student's push id, if logged in. */
    void push(Student to, Json.Raw payload) {
        if (to.pushId == null) return;
        List<String> queue = pushes.get(to.pushId);
        if (queue == null) pushes.put(to.pushId, queue = new ArrayList<>());
        queue.add(payload.text);
        System.out.println("[stand-in] push to " + to.roll + ": " + payload);
    }

    List<Student> registered() {
        List<Student> all = new ArrayList<>();
        for (Student s : byRoll.values()) if (s.registered()) all.add(s);
        return all;
    }

    void befriend(Student a, Student b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
    }

    boolean blockedEither(Student a, Student b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }

    FriendRequest request(Student from, Student to) {
        for (FriendRequest r : requests.values()) {
            if (r.from.equals(from.id) && r.to.equals(to.id)) return r;
        }
        return null;
    }

    /** {relation, request id} of other as seen by me. */
    String[] relation(Student me, Student other) {
        if (me == other) return new String[]{"SELF", ""};
        if (me.friends.contains(other.id)) return new String[]{"ALREADY_FRIENDS", ""};
        FriendRequest r = request(other, me);
        if (r != null) return new String[]{"REQUEST_RECEIVED", r.id};
        r = request(me, other);
        if (r != null) return new String[]{"REQUEST_SENT", r.id};
        return new String[]{"NO_RELATION", ""};
    }

    UserSkill addSkill(Student s, String name) {
        UserSkill have = s.skills.get(lower(name));
        if (have != null) return have;
        Skill known = catalogue.get(lower(name));
        if (known == null) catalogue.put(lower(name), known = new Skill(name, 0));
        UserSkill us = new UserSkill(nextId(), s.id, known.name);
        s.skills.put(lower(name), us);
        userSkills.put(us.id, us);
        return us;
    }

    void notice(Student to, Student from, UserSkill skill, String type) {
        to.notices.add(new Notice(nextId(), from.id, type, skill));
    }

    /** The student fields of friends, block list and the like. */
    Json.Raw card(Student s) {
        return obj("id", s.id, "first_name", s.firstName, "last_name", s.lastName,
                "profilepicture", picture(s), "roll_number", s.roll, "batch", s.batch,
                "course", s.course, "college", s.college);
    }

    /** The card plus the relation to me, as discover and profile/view give it. */
    Json.Raw card(Student s, Student me) {
        String[] relation = relation(me, s);
        return obj("id", s.id, "first_name", s.firstName, "last_name", s.lastName,
                "profilepicture", picture(s), "roll_number", s.roll, "batch", s.batch,
                "course", s.course, "college", s.college,
                "relation", relation[0], "request_id", relation[1]);
    }

    /** A group member as group/create and GROUP_INVITATION give it. */
    Json.Raw member(Student s) {
        return obj("profile_id", s.id, "first_name", s.firstName, "last_name", s.lastName,
                "profile_picture", picture(s));
    }
}
