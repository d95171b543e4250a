/*
 * Applies the shared object-management flow to applications: objects.xml is read from the
 * application directory, and classes come from the app layer.
 */
package dravedor.erp.framework.core.solution;

import dravedor.erp.framework.core.AbstractObjectManager;
import dravedor.erp.framework.core.ObjectContainer;

import java.io.File;

/**
 * 应用对象管理
 */
public class SolutionManager extends AbstractObjectManager {

	@Override
	protected File getObjectsDir(String solutionName) {
		return ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution(solutionName).getSolutionDir();
	}

	@Override
	protected String getLayerName() {
		return "app";
	}
}
