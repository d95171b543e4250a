/*
 * Gives a layer's level by looking the name up in the layer definitions and recursing down through
 * each lower layer.
 */
package dravedor.gdt.util;

import dravedor.erp.framework.core.LayerDefination;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.ObjectContainer;

/**
 * 图层工具
 */
public class LayerUtil {

	/**
	 * 图层的级别：从最下层数起，最下层为1，未知图层为0
	 */
	public static int getLayerLevel(String layerName) {
		LayerDefination layer = ObjectContainer.getInstance(LayerDefinationManager.class).getLayer(layerName);
		if (layer == null) {
			return 0;
		}
		// Each known layer adds one, so a known layer whose lower layer is unknown gives 1.
		return 1 + getLayerLevel(layer.getLowerLayer());
	}
}
