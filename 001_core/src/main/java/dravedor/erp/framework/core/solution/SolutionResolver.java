/*
 * Tells packages from folders: a name ending in .zip in any case, or a folder holding a
 * solution.xml file.
 */
package dravedor.erp.framework.core.solution;

import java.io.File;

/**
 * 判断文件或文件夹是否为应用
 */
public class SolutionResolver {

	public boolean isSolutionFile(File file) {
		return file.getName().toLowerCase().endsWith(".zip");
	}

	public boolean isSolutionDir(File dir) {
		return new File(dir, "solution.xml").isFile();
	}
}
