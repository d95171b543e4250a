/*
 * Bundle activator that, on start, scans the solutions root for entries the SolutionResolver
 * accepts. For each such solution it resolves the definition, then each plugin file, then the
 * extension file if one exists, registering each with its definition manager. A failure in one
 * solution is logged as a warning and the scan continues with the next.
 */
package dravedor.gdt;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.extension.SolutionExtensionLocator;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManager;
import dravedor.erp.framework.core.plugin.SolutionPluginLocator;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionLocator;
import dravedor.erp.framework.core.solution.SolutionResolver;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * GDT插件的启动：解析Dravedor目录下所有应用、插件和扩展的定义
 */
public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) {
		// listFiles returns null when the root is missing, which is treated as an empty folder.
		File[] files = ObjectContainer.getInstance(SolutionLocator.class).getSolutionsRoot().listFiles();
		SolutionResolver resolver = ObjectContainer.getInstance(SolutionResolver.class);
		for (File file : files == null ? new File[0] : files) {
			// Files are checked as solution archives and folders as solution folders by the
			// resolver; anything else is skipped.
			if (file.isFile() ? resolver.isSolutionFile(file) : resolver.isSolutionDir(file)) {
				// An archive's name without extension is the solution name, so acme.zip gives
				// "acme"; a folder's name is used as is.
				String solutionName = file.isFile() ? FilenameUtils.getBaseName(file.getName()) : file.getName();
				try {
					resolveSolution(solutionName);
				} catch (RuntimeException e) {
					// Only RuntimeException is caught, which covers ERPException. One broken
					// solution therefore does not stop the others from being resolved.
					Logger.getLogger(getClass()).warn(String.format("解析%s应用错误", solutionName), e);
				}
			}
		}
	}

	private void resolveSolution(String solutionName) {
		// The solution definition is resolved first, before its plugins and its extension.
		ObjectContainer.getInstance(SolutionDefinitionManager.class).resolveSolution(ObjectContainer.getInstance(SolutionLocator.class).getSolutionFile(solutionName));
		for (File pluginFile : ObjectContainer.getInstance(SolutionPluginLocator.class).getSolutionPluginFiles(solutionName)) {
			ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).resolveSolutionPlugin(pluginFile);
		}
		File extensionFile = ObjectContainer.getInstance(SolutionExtensionLocator.class).getSolutionExtensionFile(solutionName);
		// The extension is optional; it is resolved only when its file exists.
		if (extensionFile.isFile()) {
			ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).resolveSolutionExtension(extensionFile);
		}
	}

	@Override
	public void stop(BundleContext context) {
	}
}
