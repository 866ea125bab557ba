// Stands in for the app's server: a tiny JSON writer for the stand-in backend (the JDK has no JSON
// library, and org.json is only on the class path under Robolectric).
package backend;

import java.util.Collection;

final class Json {

    /** Text that already is JSON; obj and arr return it, so values nest as they are. */
    static final class Raw {
        final String text;

        Raw(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private Json() {
    }

    /** obj("a", 1, "b", "x") gives {"a":1,"b":"x"}. */
    static Raw obj(Object... keysAndValues) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (i > 0) b.append(',');
            quote(b, (String) keysAndValues[i]);
            b.append(':');
            value(b, keysAndValues[i + 1]);
        }
        return new Raw(b.append('}').toString());
    }

    static Raw arr(Collection<?> items) {
        StringBuilder b = new StringBuilder();
        value(b, items);
        return new Raw(b.toString());
    }

    /** Strings are quoted, numbers and booleans written bare, collections become arrays. */
    private static void value(StringBuilder b, Object v) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Raw || v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else if (v instanceof Collection) {
            b.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) v) {
                if (!first) b.append(',');
                value(b, item);
                first = false;
            }
            b.append(']');
        } else {
            quote(b, v.toString());
        }
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        b.append('"');
    }
}
