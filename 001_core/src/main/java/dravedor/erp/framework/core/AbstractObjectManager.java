/*
 * Keeps one Spring bean factory per application, plugin or extension name. Each factory is built
 * from the objects.xml in the directory a subclass supplies, and it uses that name's class loader
 * in the subclass's layer. registerObjects must run before initialize, which creates the
 * singletons and hands every ApplicationListener bean to ApplicationEventManager. destroy removes
 * the factory and destroys its singletons.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.event.ApplicationEventManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationListener;
import org.springframework.core.io.FileSystemResource;

/**
 * 应用、插件、扩展的对象管理：用Spring读取objects.xml中注册的对象
 */
public abstract class AbstractObjectManager {

	/**
	 * Keyed by name. A second registerObjects for the same name replaces the entry, so destroy
	 * only reaches the latest factory.
	 */
	private final Map<String, DefaultListableBeanFactory> beanFactorys = new ConcurrentHashMap<>();

	/**
	 * objects.xml所在的目录
	 */
	protected abstract File getObjectsDir(String name);

	/**
	 * 类所在的图层
	 */
	protected abstract String getLayerName();

	/**
	 * 注册objects.xml中的对象定义
	 */
	public void registerObjects(String name) {
		File objectsFile = new File(getObjectsDir(name), "objects.xml");
		// Without objects.xml no factory is stored, so initialize and destroy later return without
		// doing anything for this name.
		if (!objectsFile.isFile()) {
			return;
		}
		// ClassLoaderManager.loadJARs must already have added a loader for this layer and name;
		// otherwise getAppClassLoader returns null.
		ClassLoader classLoader = ObjectContainer.getInstance(ClassLoaderManager.class).getLayerClassLoader(getLayerName()).getAppClassLoader(name);
		DefaultListableBeanFactory beanFactory = new DefaultListableBeanFactory();
		beanFactory.setBeanClassLoader(classLoader);
		XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(beanFactory);
		// Both the factory and the reader get the loader, so bean classes named in the XML resolve
		// from the name's own jars and, through the layer chain, from the lower layers.
		reader.setBeanClassLoader(classLoader);
		reader.loadBeanDefinitions(new FileSystemResource(objectsFile));
		beanFactorys.put(name, beanFactory);
	}

	/**
	 * 创建单例对象，并登记其中的事件监听器
	 */
	public void initialize(String name) {
		DefaultListableBeanFactory beanFactory = beanFactorys.get(name);
		if (beanFactory == null) {
			return;
		}
		// Singletons are created before the listener lookup, so the listeners fetched next are the
		// already built instances.
		beanFactory.preInstantiateSingletons();
		beanFactory.getBeansOfType(ApplicationListener.class).values()
				.forEach(listener -> ObjectContainer.getInstance(ApplicationEventManager.class).addApplicationListener(listener));
	}

	/**
	 * 销毁对象
	 */
	public void destroy(String name) {
		DefaultListableBeanFactory beanFactory = beanFactorys.remove(name);
		if (beanFactory != null) {
			beanFactory.destroySingletons();
		}
	}
}
