/*
 * Builds the path Extension/extension.xml inside a registered application's directory without
 * checking that the file exists.
 */
package dravedor.erp.framework.core.extension;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;

import java.io.File;

/**
 * 扩展定位：应用文件夹下的Extension/extension.xml
 */
public class SolutionExtensionLocator {

	public File getSolutionExtensionFile(String solutionName) {
		return new File(ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution(solutionName).getSolutionDir(),
				"Extension" + File.separator + "extension.xml");
	}
}
