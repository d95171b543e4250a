/*
 * Gives the class loader of the topmost layer, named "ext", from the ClassLoaderManager held in
 * the object container. Its comment says classes of all layers are visible through it.
 */
package dravedor.erp.framework.util;

import dravedor.erp.framework.core.ClassLoaderManager;
import dravedor.erp.framework.core.ObjectContainer;

/**
 * 类工具
 */
public class ClassUtils {

	/**
	 * 最上层（ext）的图层类加载器，可以找到所有图层的类
	 */
	public static ClassLoader getCurrentLayerClassLoader() {
		return ObjectContainer.getInstance(ClassLoaderManager.class).getLayerClassLoader("ext");
	}
}
