/*
 * Looks up classes child-first across a layer. Each registered per-name loader is tried in
 * registration order, and then the lower layer. Registering, removing and snapshotting the loaders
 * all share the instance lock.
 */
package dravedor.erp.framework.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图层类加载器：先在本图层的应用类加载器中查找类，再到下层查找
 */
public class LayerClassLoader extends ClassLoader {

	/**
	 * LinkedHashMap keeps registration order, which decides which name wins when two jars hold the
	 * same class.
	 */
	private final Map<String, LayerAppClassLoader> appClassLoaders = new LinkedHashMap<>();

	public LayerClassLoader(ClassLoader lowerLayer) {
		super(lowerLayer);
	}

	public synchronized void addAppClassLoader(String name, LayerAppClassLoader appClassLoader) {
		appClassLoaders.put(name, appClassLoader);
	}

	public synchronized LayerAppClassLoader getAppClassLoader(String name) {
		return appClassLoaders.get(name);
	}

	public synchronized LayerAppClassLoader removeAppClassLoader(String name) {
		return appClassLoaders.remove(name);
	}

	/**
	 * 先在本图层的应用类加载器中查找，再到下层查找
	 */
	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		try {
			return findClass(name);
		} catch (ClassNotFoundException e) {
			// A class found neither in this layer's jars nor below surfaces as the lower layer's
			// ClassNotFoundException.
			return getParent().loadClass(name);
		}
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		List<LayerAppClassLoader> loaders;
		synchronized (this) {
			// The copy is taken under the lock, so class lookup runs without holding it while
			// loaders are added or removed.
			loaders = new ArrayList<>(appClassLoaders.values());
		}
		for (LayerAppClassLoader loader : loaders) {
			try {
				return loader.findOwnClass(name);
			} catch (ClassNotFoundException e) {
				// 下一个应用类加载器
			}
		}
		throw new ClassNotFoundException(name);
	}
}
