/*
 * Registers the jars in a plugin's lib folder as a loader named after the plugin in the plg layer;
 * the plugin must already be resolved.
 */
package dravedor.erp.framework.core.plugin;

import dravedor.erp.framework.core.ClassLoaderManager;
import dravedor.erp.framework.core.ObjectContainer;

/**
 * 加载插件lib目录下的jar到plg图层
 */
public class SolutionPluginLibraryLoader {

	public void loadSolutionPluginJARs(String pluginName) {
		ObjectContainer.getInstance(ClassLoaderManager.class).loadJARs("plg", pluginName,
				ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugin(pluginName).getPluginDir());
	}
}
