/*
 * Applies the shared object-management flow to plugins: objects.xml is read from the plugin
 * directory, and classes come from the plg layer.
 */
package dravedor.erp.framework.core.plugin;

import dravedor.erp.framework.core.AbstractObjectManager;
import dravedor.erp.framework.core.ObjectContainer;

import java.io.File;

/**
 * 插件对象管理
 */
public class SolutionPluginManager extends AbstractObjectManager {

	@Override
	protected File getObjectsDir(String pluginName) {
		return ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugin(pluginName).getPluginDir();
	}

	@Override
	protected String getLayerName() {
		return "plg";
	}
}
