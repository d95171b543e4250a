/*
 * Builds a fixed chain of three layer class loaders at construction: app sits over the core class
 * loader, plg over app, and ext over plg. It then registers one loader per name, holding that
 * name's lib jars, into a chosen layer. A lookup by an unknown layer name returns null.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.exception.ERPException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 图层类加载器管理：app在plg之下，plg在ext之下
 */
public class ClassLoaderManager {

	private final Map<String, LayerClassLoader> layerClassLoaders = new HashMap<>();

	public ClassLoaderManager() {
		LayerClassLoader app = new LayerClassLoader(ClassLoaderManager.class.getClassLoader());
		LayerClassLoader plg = new LayerClassLoader(app);
		layerClassLoaders.put("app", app);
		layerClassLoaders.put("plg", plg);
		layerClassLoaders.put("ext", new LayerClassLoader(plg));
	}

	public LayerClassLoader getLayerClassLoader(String layerName) {
		return layerClassLoaders.get(layerName);
	}

	/**
	 * 将目录lib下的所有jar作为一个应用类加载器加入图层
	 */
	public void loadJARs(String layerName, String name, File dir) {
		// Only regular files ending in .jar, in any letter case, are taken. A missing lib
		// directory makes listFiles return null, which gives an empty URL array, so the name still
		// gets a loader with no jars of its own.
		File[] jars = new File(dir, "lib").listFiles(file -> file.isFile() && file.getName().toLowerCase().endsWith(".jar"));
		URL[] urls = new URL[jars == null ? 0 : jars.length];
		try {
			for (int i = 0; i < urls.length; i++) {
				urls[i] = jars[i].toURI().toURL();
			}
		} catch (MalformedURLException e) {
			throw new ERPException(String.format("加载%s的库错误", name), e);
		}
		LayerClassLoader layerClassLoader = getLayerClassLoader(layerName);
		// Adding under a name the layer already holds replaces the earlier loader.
		layerClassLoader.addAppClassLoader(name, new LayerAppClassLoader(urls, layerClassLoader));
	}
}
