/*
 * Clears the JavaBeans Introspector caches, so cached bean information about classes is dropped.
 */
package dravedor.erp.framework.util;

import java.beans.Introspector;

/**
 * 反射工具
 */
public class ReflectUtils {

	/**
	 * 清除JavaBean反射缓存
	 */
	public static void clearCache() {
		Introspector.flushCaches();
	}
}
