/*
 * Registers the jars in an extension's lib folder as a loader named after its application in the
 * ext layer; the extension must already be resolved.
 */
package dravedor.erp.framework.core.extension;

import dravedor.erp.framework.core.ClassLoaderManager;
import dravedor.erp.framework.core.ObjectContainer;

/**
 * 加载扩展lib目录下的jar到ext图层
 */
public class SolutionExtensionLibraryLoader {

	public void loadSolutionExtensionJARs(String solutionName) {
		ObjectContainer.getInstance(ClassLoaderManager.class).loadJARs("ext", solutionName,
				ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtension(solutionName).getExtensionDir());
	}
}
