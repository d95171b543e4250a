/*
 * Registers the jars in an application's lib folder as a loader named after it in the app layer;
 * the application must already be resolved.
 */
package dravedor.erp.framework.core.solution;

import dravedor.erp.framework.core.ClassLoaderManager;
import dravedor.erp.framework.core.ObjectContainer;

/**
 * 加载应用lib目录下的jar到app图层
 */
public class SolutionLibraryLoader {

	public void loadSolutionJARs(String solutionName) {
		ObjectContainer.getInstance(ClassLoaderManager.class).loadJARs("app", solutionName,
				ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution(solutionName).getSolutionDir());
	}
}
