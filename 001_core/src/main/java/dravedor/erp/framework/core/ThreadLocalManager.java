/*
 * Keeps a per-thread map of named properties, created empty on first use. clear removes the whole
 * map, so a reused thread next starts with an empty one.
 */
package dravedor.erp.framework.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前线程的属性
 */
public class ThreadLocalManager {

	private static final ThreadLocal<Map<String, Object>> properties = ThreadLocal.withInitial(HashMap::new);

	public static void setProperty(String name, Object value) {
		properties.get().put(name, value);
	}

	public static Object getProperty(String name) {
		return properties.get().get(name);
	}

	public static void clear() {
		properties.remove();
	}
}
