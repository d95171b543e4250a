/*
 * Lists the plugin.xml files in direct subfolders of a registered application's Plugins folder,
 * skipping subfolders that have none.
 */
package dravedor.erp.framework.core.plugin;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 插件定位：应用文件夹下的Plugins/<插件>/plugin.xml
 */
public class SolutionPluginLocator {

	public Collection<File> getSolutionPluginFiles(String solutionName) {
		List<File> pluginFiles = new ArrayList<>();
		File[] pluginDirs = new File(ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution(solutionName).getSolutionDir(), "Plugins").listFiles(File::isDirectory);
		// A missing Plugins folder makes listFiles return null, which yields an empty loop and an
		// empty list.
		for (File pluginDir : pluginDirs == null ? new File[0] : pluginDirs) {
			File pluginFile = new File(pluginDir, "plugin.xml");
			if (pluginFile.isFile()) {
				pluginFiles.add(pluginFile);
			}
		}
		return pluginFiles;
	}
}
