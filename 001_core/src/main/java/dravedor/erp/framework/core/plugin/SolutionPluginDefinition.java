/*
 * Describes one plugin, named after its folder. At construction it splits the documents read from
 * that folder, per entity type, into two maps: increments to the owning application's entities and
 * the plugin's own entities. Both maps get an entry, possibly empty, for each type the read
 * returned, so the two getters agree on which types exist.
 */
package dravedor.erp.framework.core.plugin;

import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * 插件定义：所有者为所在应用的实体是应用实体的增量，其余为插件自己的实体
 */
public class SolutionPluginDefinition {

	private final String name;

	private final String solutionName;

	private final File pluginDir;

	private final SolutionPluginDeploymentMode deploymentMode;

	private final Map<EntityType, Map<String, String>> entityDocuments = new EnumMap<>(EntityType.class);

	private final Map<EntityType, Map<String, String>> solutionEntityDocuments = new EnumMap<>(EntityType.class);

	public SolutionPluginDefinition(String solutionName, File pluginDir, SolutionPluginDeploymentMode deploymentMode) {
		this.name = pluginDir.getName();
		this.solutionName = solutionName;
		this.pluginDir = pluginDir;
		this.deploymentMode = deploymentMode;
		FileUtils.readEntityDocuments(pluginDir).forEach((entityType, documents) -> {
			entityDocuments.put(entityType, new HashMap<>());
			solutionEntityDocuments.put(entityType, new HashMap<>());
			documents.forEach((key, document) -> {
				// A key is an increment when the text before its last dot equals the application
				// name. With application Sales, Sales.Order is an increment, while Order and
				// Sales.Sub.Order stay the plugin's own.
				boolean increment = key.contains(".") && key.substring(0, key.lastIndexOf(".")).equals(solutionName);
				(increment ? solutionEntityDocuments : entityDocuments).get(entityType).put(key, document);
			});
		});
	}

	public String getName() {
		return name;
	}

	public String getSolutionName() {
		return solutionName;
	}

	public File getPluginDir() {
		return pluginDir;
	}

	public SolutionPluginDeploymentMode getDeploymentMode() {
		return deploymentMode;
	}

	public Map<String, String> getEntityDocumentMap(EntityType entityType) {
		return entityDocuments.get(entityType);
	}

	public Map<String, String> getSolutionEntityDocuments(EntityType entityType) {
		return solutionEntityDocuments.get(entityType);
	}
}
