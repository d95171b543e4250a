/*
 * Copies the frontend folder of an application, plugin or extension into Frontend/<layer>/<name>
 * under the root directory, replacing what was there. Each public method looks up the item's
 * directory through its definition manager. It then passes the layer name app, plg or ext to
 * deploy.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.exception.ERPException;

import java.io.File;
import java.io.IOException;

/**
 * 部署Package模式的前端资源到Frontend/<app|plg|ext>/<名称>
 */
public class FrontendDeployer {

	public void deployerSolution(String solutionName) {
		deploy(ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution(solutionName).getSolutionDir(), "app", solutionName);
	}

	public void deployerSolutionPlugin(String solutionName, String pluginName) {
		deploy(ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugin(pluginName).getPluginDir(), "plg", pluginName);
	}

	public void deployerSolutionExtension(String solutionName) {
		deploy(ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtension(solutionName).getExtensionDir(), "ext", solutionName);
	}

	private void deploy(File dir, String layerName, String name) {
		File frontendDir = new File(dir, "frontend");
		// An item without a frontend directory is skipped, and any copy deployed earlier stays in
		// place.
		if (!frontendDir.isDirectory()) {
			return;
		}
		File target = new File(ObjectContainer.getInstance(DravedorEnvironment.class).getDravedorDir(), "Frontend/" + layerName + "/" + name);
		try {
			// Deleting first drops files removed since the last deploy. An IOException from either
			// step becomes an ERPException naming the item.
			org.apache.commons.io.FileUtils.deleteDirectory(target);
			org.apache.commons.io.FileUtils.copyDirectory(frontendDir, target);
		} catch (IOException e) {
			throw new ERPException(String.format("部署%s的前端资源错误", name), e);
		}
	}
}
