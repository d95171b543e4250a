/*
 * Extension deployment modes, mapped by name from the application's mode.
 */
package dravedor.erp.framework.core.extension;

/**
 * 扩展部署模式，与所在应用相同
 */
public enum SolutionExtensionDeploymentMode {
	Source, Package
}
