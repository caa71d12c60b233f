// Stand-in for the Configuration library's ConfigFormats: the YAML format this project uses.
package dev.toma.configuration.config.format;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConfigFormats {
    private ConfigFormats() {
    }

    public static IConfigFormatHandler yaml() {
        return YAML;
    }

    /** A YAML subset: comments, "key: value", "key:" opening an indented section, inline [a, b] lists. */
    private static final IConfigFormatHandler YAML = new IConfigFormatHandler() {
        @Override
        public String fileExtension() {
            return "yaml";
        }

        @Override
        public String write(List<ConfigNode> nodes) {
            StringBuilder sb = new StringBuilder();
            write(sb, nodes, "");
            return sb.toString();
        }

        private void write(StringBuilder sb, List<ConfigNode> nodes, String indent) {
            for (ConfigNode n : nodes) {
                for (String c : n.comment()) sb.append(indent).append("# ").append(c).append('\n');
                sb.append(indent).append(n.key()).append(':');
                if (n.children() != null) {
                    sb.append('\n');
                    write(sb, n.children(), indent + "  ");
                } else {
                    sb.append(' ').append(scalar(n.value())).append('\n');
                }
            }
        }

        private String scalar(Object v) {
            if (v instanceof List<?> list) {
                List<String> parts = new ArrayList<>();
                for (Object o : list) parts.add(scalar(o));
                return "[" + String.join(", ", parts) + "]";
            }
            if (v instanceof String s) return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
            if (v instanceof Enum<?> e) return e.name();
            return String.valueOf(v);
        }

        @Override
        public Map<String, Object> read(String text) {
            Map<String, Object> out = new LinkedHashMap<>();
            // Open sections as {indent, path}; a line closes those at or deeper than its indent.
            Deque<Object[]> open = new ArrayDeque<>();
            for (String line : text.split("\r?\n")) {
                String t = line.strip();
                if (t.isEmpty() || t.startsWith("#")) continue;
                int indent = line.indexOf(t.charAt(0));
                while (!open.isEmpty() && (int) open.peek()[0] >= indent) open.pop();
                int colon = t.indexOf(':');
                if (colon < 0) continue;
                String key = t.substring(0, colon).strip();
                String path = open.isEmpty() ? key : open.peek()[1] + "." + key;
                // A trailing # comment stays part of the value here, where YAML would drop it.
                String raw = t.substring(colon + 1).strip();
                if (raw.isEmpty()) open.push(new Object[]{indent, path});
                else out.put(path, raw.startsWith("[") ? list(raw) : unquote(raw));
            }
            return out;
        }

        private List<String> list(String raw) {
            List<String> items = new ArrayList<>();
            // A flow list must close on the same line; YAML lets it span several lines.
            String body = raw.substring(1, raw.lastIndexOf(']')).strip();
            if (body.isEmpty()) return items;
            StringBuilder cur = new StringBuilder();
            boolean quoted = false;
            for (int i = 0; i < body.length(); i++) {
                char c = body.charAt(i);
                if (c == '\\' && quoted && i + 1 < body.length()) {
                    cur.append(c).append(body.charAt(++i));
                } else if (c == '"') {
                    quoted = !quoted;
                    cur.append(c);
                } else if (c == ',' && !quoted) {
                    items.add(unquote(cur.toString().strip()));
                    cur.setLength(0);
                } else {
                    cur.append(c);
                }
            }
            items.add(unquote(cur.toString().strip()));
            return items;
        }

        private String unquote(String s) {
            if (s.length() < 2 || !s.startsWith("\"") || !s.endsWith("\"")) return s;
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < s.length() - 1; i++) {
                char c = s.charAt(i);
                // A backslash keeps only the next character, so \n reads as n, where YAML double
                // quotes read it as a newline.
                sb.append(c == '\\' && i + 1 < s.length() - 1 ? s.charAt(++i) : c);
            }
            return sb.toString();
        }
    };
}
