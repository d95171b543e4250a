/*
 * Registers plugins by folder name, taken from the path of each Plugins/<plugin>/plugin.xml, and
 * copies the owning application's deployment mode. It also lists or removes the plugins of one
 * application. Registration order is kept, and the list methods return copies taken under the
 * map's lock.
 */
package dravedor.erp.framework.core.plugin;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 插件定义管理
 */
public class SolutionPluginDefinitionManager {

	private final Map<String, SolutionPluginDefinition> plugins = Collections.synchronizedMap(new LinkedHashMap<>());

	/**
	 * 解析Plugins/<插件>/plugin.xml，插件名为文件夹名，部署模式与所在应用相同
	 */
	public void resolveSolutionPlugin(File solutionPluginFile) {
		File pluginDir = solutionPluginFile.getParentFile();
		// Two levels above the plugin folder, so Solutions/Sales/Plugins/Pay/plugin.xml gives
		// application Sales and plugin Pay.
		String solutionName = pluginDir.getParentFile().getParentFile().getName();
		SolutionPluginDeploymentMode deploymentMode = SolutionPluginDeploymentMode.valueOf(
				ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution(solutionName).getDeploymentMode().name());
		// Keyed by folder name alone, so the same folder name under two applications leaves one
		// entry, the later one.
		plugins.put(pluginDir.getName(), new SolutionPluginDefinition(solutionName, pluginDir, deploymentMode));
	}

	public SolutionPluginDefinition getSolutionPlugin(String pluginName) {
		return plugins.get(pluginName);
	}

	public List<SolutionPluginDefinition> getSolutionPlugins() {
		synchronized (plugins) {
			// Iterating a synchronized map's values needs the map's lock; the copy lets callers
			// iterate freely.
			return new ArrayList<>(plugins.values());
		}
	}

	public List<SolutionPluginDefinition> getSolutionPlugins(String solutionName) {
		return getSolutionPlugins().stream().filter(plugin -> plugin.getSolutionName().equals(solutionName)).collect(Collectors.toList());
	}

	public List<SolutionPluginDefinition> removeSolutionPlugins(String solutionName) {
		List<SolutionPluginDefinition> removed = getSolutionPlugins(solutionName);
		// Removes exactly the plugins in the snapshot and returns that list.
		removed.forEach(plugin -> plugins.remove(plugin.getName()));
		return removed;
	}
}
