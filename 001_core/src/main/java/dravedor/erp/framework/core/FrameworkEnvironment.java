/*
 * Debug mode is on only when the dravedor.debug property equals "true", ignoring case.
 */
package dravedor.erp.framework.core;

/**
 * 框架运行环境
 */
public class FrameworkEnvironment {

	/**
	 * 调试模式：系统属性dravedor.debug为true
	 */
	public static boolean isDebug() {
		return Boolean.getBoolean("dravedor.debug");
	}
}
