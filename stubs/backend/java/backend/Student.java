// Stands in for the app's server: one student of the stand-in backend's college roster (seed
// data), with the account made at sign-up and what the student does in the app.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Student {
    /** The server's profile id (a decimal string, as the app expects). */
    public final String id;
    public final String roll;
    /** The name on the roster, as /signup/rollnumber returns it. */
    public final String name;
    public final String course;
    public final int batch;
    public final String college;
    /** Semester to percentage as written in the seed, in semester order, e.g. "3" -> "81.25". */
    public final Map<String, String> scores;

    /** Null until the student signs up; seeded accounts have them from the start. */
    public volatile String password, mobile, email, gender;
    public volatile String firstName, lastName;

    // State the app changes through its calls; read under the server's lock.
    String pushId;
    String picture = World.DEFAULT_PICTURE;
    final Set<String> friends = new LinkedHashSet<>();
    final Set<String> blocked = new LinkedHashSet<>();
    /** Ids of the students who viewed this profile, one entry a view. */
    final List<String> viewers = new ArrayList<>();
    /** Lower-case skill name to the student's skill. */
    final Map<String, World.UserSkill> skills = new LinkedHashMap<>();
    final List<World.Notice> notices = new ArrayList<>();
    /** Each: id, project, description, language. */
    final List<String[]> projects = new ArrayList<>();

    Student(String id, String roll, String name, String course, int batch, String college,
            Map<String, String> scores) {
        this.id = id;
        this.roll = roll;
        this.name = name;
        this.course = course;
        this.batch = batch;
        this.college = college;
        this.scores = Collections.unmodifiableMap(new LinkedHashMap<>(scores));
        String[] parts = name.split(" ", 2);
        firstName = parts[0];
        lastName = parts.length > 1 ? parts[1] : "";
    }

    public boolean registered() {
        return password != null;
    }

    @Override
    public String toString() {
        return roll + " " + name + " (" + course + " " + batch + ", " + college + ")";
    }
}
