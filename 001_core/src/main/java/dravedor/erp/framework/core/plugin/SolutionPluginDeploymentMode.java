/*
 * Plugin deployment modes, mapped by name from the application's mode.
 */
package dravedor.erp.framework.core.plugin;

/**
 * 插件部署模式，与所在应用相同
 */
public enum SolutionPluginDeploymentMode {
	Source, Package
}
