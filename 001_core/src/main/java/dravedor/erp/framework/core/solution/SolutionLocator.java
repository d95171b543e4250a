/*
 * Derives paths under Solutions in the root directory. A zip with the name is preferred; otherwise
 * the solution.xml path is returned without checking that it exists.
 */
package dravedor.erp.framework.core.solution;

import dravedor.erp.framework.core.DravedorEnvironment;
import dravedor.erp.framework.core.ObjectContainer;

import java.io.File;

/**
 * 应用定位：Solutions/<名称>.zip，否则Solutions/<名称>/solution.xml
 */
public class SolutionLocator {

	public File getSolutionsRoot() {
		return new File(ObjectContainer.getInstance(DravedorEnvironment.class).getDravedorDir(), "Solutions");
	}

	public File getSolutionFile(String solutionName) {
		File zip = new File(getSolutionsRoot(), solutionName + ".zip");
		return zip.isFile() ? zip : new File(getSolutionsRoot(), solutionName + File.separator + "solution.xml");
	}
}
