/*
 * A URLClassLoader over one name's jars, whose parent is its layer loader. findOwnClass lets the
 * layer query it without the parent-first delegation that would lead straight back into the layer.
 */
package dravedor.erp.framework.core;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * 一个应用、插件或扩展的类加载器，加载其lib目录下的jar
 */
public class LayerAppClassLoader extends URLClassLoader {

	public LayerAppClassLoader(URL[] urls, LayerClassLoader layerClassLoader) {
		super(urls, layerClassLoader);
	}

	/**
	 * 只在自己的jar中查找类
	 */
	Class<?> findOwnClass(String name) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			return loaded != null ? loaded : findClass(name);
		}
	}
}
