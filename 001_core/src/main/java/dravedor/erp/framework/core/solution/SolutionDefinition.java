/*
 * Describes one application: its name, directory and deployment mode, plus its entity documents
 * grouped by type, read once at construction. mergeSolutionPluginIncrement folds a plugin's
 * increments into a map of document strings supplied by the caller. Each target is parsed,
 * combined through SolutionEntityCombiner, and written back as XML under the same key.
 */
package dravedor.erp.framework.core.solution;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinition;
import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;
import java.util.Map;

import org.dom4j.Element;

/**
 * 应用定义
 */
public class SolutionDefinition {

	private final String solutionName;

	private final File solutionDir;

	private final SolutionDeploymentMode deploymentMode;

	private final Map<EntityType, Map<String, String>> entityDocuments;

	public SolutionDefinition(String solutionName, File solutionDir, SolutionDeploymentMode deploymentMode) {
		this.solutionName = solutionName;
		this.solutionDir = solutionDir;
		this.deploymentMode = deploymentMode;
		this.entityDocuments = FileUtils.readEntityDocuments(solutionDir);
	}

	public String getSolutionName() {
		return solutionName;
	}

	public File getSolutionDir() {
		return solutionDir;
	}

	public SolutionDeploymentMode getDeploymentMode() {
		return deploymentMode;
	}

	public Map<String, String> getEntityDocumentMap(EntityType entityType) {
		return entityDocuments.get(entityType);
	}

	/**
	 * 将插件对本应用实体的增量合并到同一类型的实体文档中
	 */
	public void mergeSolutionPluginIncrement(Map<String, String> documents, SolutionPluginDefinition solutionPluginDefinition) {
		// Increments of every type are checked against the one map, so one is merged only where
		// the document at its key has a root element named after that type; otherwise it is
		// skipped.
		EntityType.stream().forEach(entityType -> solutionPluginDefinition.getSolutionEntityDocuments(entityType).forEach((key, increment) -> {
			String document = documents.get(key);
			if (document == null) {
				// Increments whose key is absent from the map are ignored, not added.
				return;
			}
			Element solutionEntity = FileUtils.parseStringToDocument(document).getRootElement();
			if (!entityType.name().equals(solutionEntity.getName())) {
				return;
			}
			ObjectContainer.getInstance(SolutionEntityCombiner.class).combineEntity(solutionEntity,
					FileUtils.parseStringToDocument(increment).getRootElement());
			// The entry is replaced by the merged XML, so a later plugin merges onto the result of
			// earlier ones.
			documents.put(key, solutionEntity.asXML());
		}));
	}
}
