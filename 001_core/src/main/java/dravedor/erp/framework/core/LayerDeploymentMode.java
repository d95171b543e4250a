/*
 * Lists the two ways a layer is deployed.
 */
package dravedor.erp.framework.core;

/**
 * 图层部署模式
 */
public enum LayerDeploymentMode {
	Source, Package
}
