/*
 * A process-wide registry holding one lazily created instance per requested type, built with the
 * no-argument constructor. An interface resolves to the class named with Impl appended, loaded
 * through the interface's class loader; SolutionLoaderManager gives SolutionLoaderManagerImpl.
 * clear removes the instances whose class came from a given class loader, once the expected key is
 * passed.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.exception.ERPException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 对象容器：每个类型一个实例，首次获取时创建；接口创建名为“接口名Impl”的类
 */
public class ObjectContainer {

	/**
	 * 清理实例时必须传入的键
	 */
	static final String CLEAR_KEY = "6F9619FF-8B86-D011-B42D-00C04FC964FF";

	private static final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();

	@SuppressWarnings("unchecked")
	public static <T> T getInstance(Class<T> type) {
		// computeIfAbsent creates at most one instance per type. A failed creation throws and
		// stores nothing, so the next call tries again.
		return (T) instances.computeIfAbsent(type, key -> {
			try {
				Class<?> implClass = type.isInterface() ? Class.forName(type.getName() + "Impl", true, type.getClassLoader()) : type;
				return implClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new ERPException(String.format("创建对象%s错误", type.getName()), e);
			}
		});
	}

	/**
	 * 删除由指定类加载器定义的类的实例
	 */
	public static void clear(ClassLoader classLoader, String key) {
		if (!CLEAR_KEY.equals(key)) {
			throw new ERPException("清理对象容器的键无效");
		}
		// Matching is by loader identity, so instances from that loader's classes are dropped and
		// the next getInstance builds them afresh.
		instances.values().removeIf(instance -> instance.getClass().getClassLoader() == classLoader);
	}
}
