/*
 * Applies the shared object-management flow to extensions: objects.xml is read from the extension
 * directory, and classes come from the ext layer.
 */
package dravedor.erp.framework.core.extension;

import dravedor.erp.framework.core.AbstractObjectManager;
import dravedor.erp.framework.core.ObjectContainer;

import java.io.File;

/**
 * 扩展对象管理
 */
public class SolutionExtensionManager extends AbstractObjectManager {

	@Override
	protected File getObjectsDir(String solutionName) {
		return ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtension(solutionName).getExtensionDir();
	}

	@Override
	protected String getLayerName() {
		return "ext";
	}
}
