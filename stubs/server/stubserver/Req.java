// Part of the stand-in for the app's backend (stubs/server): one request, its params (query, form or
// multipart), uploaded files, the caller (common param "user") and the paging helper.
package stubserver;

import java.io.File;
import java.util.List;
import java.util.Map;

public class Req {

	public final StubServer server;
	public final Store store;
	public final String path;
	final Map<String, String> params;
	final Map<String, File> files;

	Req(StubServer server, String path, Map<String, String> params, Map<String, File> files) {
		this.server = server;
		this.store = server.store;
		this.path = path;
		this.params = params;
		this.files = files;
	}

	/** The param, or null when absent. */
	public String get(String key) {
		return params.get(key);
	}

	public String get(String key, String def) {
		String v = params.get(key);
		return v == null || v.length() == 0 ? def : v;
	}

	/** The param; an error answer when it is absent or empty. */
	public String need(String key) {
		String v = params.get(key);
		if (v == null || v.trim().length() == 0) {
			throw new Fail("Missing parameter: " + key);
		}
		return v.trim();
	}

	public boolean has(String key) {
		return params.containsKey(key);
	}

	public int getInt(String key, int def) {
		String v = params.get(key);
		if (v == null || v.length() == 0) {
			return def;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new Fail("Not a number: " + key);
		}
	}

	/** An uploaded file part, or null. */
	public File file(String part) {
		return files.get(part);
	}

	/** The user named by the common param "user", or null. */
	public Store.User callerOrNull() {
		String id = params.get("user");
		return id == null ? null : store.users.get(id);
	}

	/** The calling user; an error answer when the request names no known user. */
	public Store.User caller() {
		Store.User u = callerOrNull();
		if (u == null) {
			throw new Fail(Fail.NOT_LOGGED_IN, "Please log in first");
		}
		return u;
	}

	/** The user named by param key, or the caller when it is absent. */
	public Store.User userOrCaller(String key) {
		String id = get(key, null);
		if (id == null) {
			return caller();
		}
		return store.user(id);
	}

	/** One page of items under "list": request offset (0) and size (20); answer hasmore and the next offset. */
	public Map<String, Object> page(List<?> items) {
		return page("list", items);
	}

	public Map<String, Object> page(String key, List<?> items) {
		int offset = Math.max(0, getInt("offset", 0));
		int size = getInt("size", 20);
		if (size <= 0) {
			size = 20;
		}
		int from = Math.min(offset, items.size());
		int to = Math.min(from + size, items.size());
		return Json.obj(key, items.subList(from, to), "hasmore", to < items.size(), "offset", to);
	}
}
