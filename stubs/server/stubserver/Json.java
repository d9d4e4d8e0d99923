// Part of the stand-in for the app's backend (stubs/server): builds answers (ordered maps and lists)
// and writes them as JSON; parses the JSON values some clients send in a param.
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Json {

	/** An ordered JSON object from key, value, key, value ... */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	public static List<Object> list() {
		return new ArrayList<Object>();
	}

	public static String str(long n) {
		return String.valueOf(n);
	}

	/** Parses JSON text sent by a client: Map, List, String, Double, Boolean or null; an error answer when it is no JSON. */
	public static Object parse(String text) {
		int[] pos = { 0 };
		Object v = value(text, pos);
		skip(text, pos);
		if (pos[0] != text.length()) {
			throw new Fail("Invalid JSON");
		}
		return v;
	}

	private static void skip(String s, int[] pos) {
		while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
			pos[0]++;
		}
	}

	private static Object value(String s, int[] pos) {
		skip(s, pos);
		if (pos[0] >= s.length()) {
			throw new Fail("Invalid JSON");
		}
		char c = s.charAt(pos[0]);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			pos[0]++;
			skip(s, pos);
			if (s.startsWith("}", pos[0])) {
				pos[0]++;
				return m;
			}
			while (true) {
				skip(s, pos);
				Object k = value(s, pos);
				skip(s, pos);
				if (!(k instanceof String) || !s.startsWith(":", pos[0])) {
					throw new Fail("Invalid JSON");
				}
				pos[0]++;
				m.put((String) k, value(s, pos));
				if (!endOfItem(s, pos, '}')) {
					return m;
				}
			}
		}
		if (c == '[') {
			List<Object> l = list();
			pos[0]++;
			skip(s, pos);
			if (s.startsWith("]", pos[0])) {
				pos[0]++;
				return l;
			}
			while (true) {
				l.add(value(s, pos));
				if (!endOfItem(s, pos, ']')) {
					return l;
				}
			}
		}
		if (c == '"') {
			StringBuilder sb = new StringBuilder();
			for (pos[0]++; pos[0] < s.length(); pos[0]++) {
				char ch = s.charAt(pos[0]);
				if (ch == '"') {
					pos[0]++;
					return sb.toString();
				}
				if (ch == '\\' && pos[0] + 1 < s.length()) {
					char e = s.charAt(++pos[0]);
					if (e == 'u' && pos[0] + 4 < s.length()) {
						sb.append((char) Integer.parseInt(s.substring(pos[0] + 1, pos[0] + 5), 16));
						pos[0] += 4;
					} else {
						sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
					}
				} else {
					sb.append(ch);
				}
			}
			throw new Fail("Invalid JSON");
		}
		int start = pos[0];
		while (pos[0] < s.length() && ",]} \t\r\n".indexOf(s.charAt(pos[0])) < 0) {
			pos[0]++;
		}
		String word = s.substring(start, pos[0]);
		if (word.equals("true") || word.equals("false")) {
			return Boolean.valueOf(word);
		}
		if (word.equals("null")) {
			return null;
		}
		try {
			return Double.valueOf(word);
		} catch (NumberFormatException e) {
			throw new Fail("Invalid JSON");
		}
	}

	/** After an item: true at ',' (more follow), false at the closing char. */
	private static boolean endOfItem(String s, int[] pos, char close) {
		skip(s, pos);
		if (pos[0] < s.length() && s.charAt(pos[0]) == ',') {
			pos[0]++;
			return true;
		}
		if (pos[0] < s.length() && s.charAt(pos[0]) == close) {
			pos[0]++;
			return false;
		}
		throw new Fail("Invalid JSON");
	}

	public static String write(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				quote(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object item : (Collection<Object>) o) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, item);
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o.toString());
		} else {
			quote(sb, o.toString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
