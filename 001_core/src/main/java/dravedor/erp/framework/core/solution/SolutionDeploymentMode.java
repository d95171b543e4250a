/*
 * Chosen by resolveSolution: a zip file gives Package, and any other file gives Source.
 */
package dravedor.erp.framework.core.solution;

/**
 * 应用部署模式：Source为文件夹，Package为zip包
 */
public enum SolutionDeploymentMode {
	Source, Package
}
