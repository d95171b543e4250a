/*
 * Registers extensions by application name, taken from the path of each Extension/extension.xml,
 * and copies the owning application's deployment mode. The synchronized map makes each single put,
 * get, test or remove atomic.
 */
package dravedor.erp.framework.core.extension;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 扩展定义管理
 */
public class SolutionExtensionDefinitionManager {

	private final Map<String, SolutionExtensionDefinition> extensions = Collections.synchronizedMap(new HashMap<>());

	/**
	 * 解析Extension/extension.xml，部署模式与所在应用相同
	 */
	public void resolveSolutionExtension(File solutionExtensionFile) {
		File extensionDir = solutionExtensionFile.getParentFile();
		// The name is the folder above Extension, so Solutions/Sales/Extension/extension.xml gives
		// Sales.
		String solutionName = extensionDir.getParentFile().getName();
		// The application must be registered first. Its mode maps by constant name, Source to
		// Source and Package to Package.
		SolutionExtensionDeploymentMode deploymentMode = SolutionExtensionDeploymentMode.valueOf(
				ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution(solutionName).getDeploymentMode().name());
		extensions.put(solutionName, new SolutionExtensionDefinition(solutionName, extensionDir, deploymentMode));
	}

	public boolean solutionExtensionExists(String solutionName) {
		return extensions.containsKey(solutionName);
	}

	public SolutionExtensionDefinition getSolutionExtension(String solutionName) {
		return extensions.get(solutionName);
	}

	public void removeSolutionExtension(String solutionName) {
		extensions.remove(solutionName);
	}
}
