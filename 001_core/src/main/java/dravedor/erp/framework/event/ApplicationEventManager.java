/*
 * Extends Spring's simple event multicaster so that all listeners whose class was defined by one
 * given class loader can be removed in a single call.
 */
package dravedor.erp.framework.event;

import org.springframework.context.event.SimpleApplicationEventMulticaster;

/**
 * 应用事件管理器
 */
public class ApplicationEventManager extends SimpleApplicationEventMulticaster {

	/**
	 * 删除由指定类加载器定义的监听器
	 */
	public void removeApplicationListeners(ClassLoader classLoader) {
		// Loaders are compared by identity, so listeners defined by a parent or child of the given
		// loader stay registered.
		removeApplicationListeners(listener -> listener.getClass().getClassLoader() == classLoader);
	}
}
