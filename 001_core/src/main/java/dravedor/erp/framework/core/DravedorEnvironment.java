/*
 * Resolves the root directory from the dravedor.dir system property, or "." when it is unset.
 */
package dravedor.erp.framework.core;

import java.io.File;

/**
 * Dravedor目录：系统属性dravedor.dir指定的文件夹
 */
public class DravedorEnvironment {

	public File getDravedorDir() {
		return new File(System.getProperty("dravedor.dir", "."));
	}
}
