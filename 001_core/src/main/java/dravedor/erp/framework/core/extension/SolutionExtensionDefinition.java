/*
 * Describes an application's extension, named after that application, with its directory and
 * deployment mode. It also holds the entity documents read once from the directory at
 * construction, grouped by entity type.
 */
package dravedor.erp.framework.core.extension;

import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;
import java.util.Map;

/**
 * 扩展定义，名称为所在应用的名称
 */
public class SolutionExtensionDefinition {

	private final String solutionName;

	private final File extensionDir;

	private final SolutionExtensionDeploymentMode deploymentMode;

	private final Map<EntityType, Map<String, String>> entityDocuments;

	public SolutionExtensionDefinition(String solutionName, File extensionDir, SolutionExtensionDeploymentMode deploymentMode) {
		this.solutionName = solutionName;
		this.extensionDir = extensionDir;
		this.deploymentMode = deploymentMode;
		// Read eagerly, so later changes to the directory are not seen by this definition.
		this.entityDocuments = FileUtils.readEntityDocuments(extensionDir);
	}

	public String getSolutionName() {
		return solutionName;
	}

	public File getExtensionDir() {
		return extensionDir;
	}

	public SolutionExtensionDeploymentMode getDeploymentMode() {
		return deploymentMode;
	}

	public Map<String, String> getEntityDocumentMap(EntityType entityType) {
		// Null when the read returned no entry for that type.
		return entityDocuments.get(entityType);
	}
}
