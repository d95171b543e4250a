/*
 * Parses Layers.xml in the root directory once, on the first getLayer call, into definitions keyed
 * by name. Each Layer element supplies name, lowerLayer and an optional deploymentMode.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

/**
 * 图层定义管理，读取Dravedor目录下的Layers.xml
 */
public class LayerDefinationManager {

	private Map<String, LayerDefination> layers;

	public synchronized LayerDefination getLayer(String layerName) {
		if (layers == null) {
			layers = new HashMap<>();
			File layersFile = new File(ObjectContainer.getInstance(DravedorEnvironment.class).getDravedorDir(), "Layers.xml");
			// Without the file the map stays empty, so every lookup returns null and the file is
			// never read again.
			if (layersFile.isFile()) {
				for (Element layer : FileUtils.readFileToDocument(layersFile).getRootElement().elements("Layer")) {
					String mode = layer.attributeValue("deploymentMode");
					// The deploymentMode text must match a constant exactly, such as Package; any
					// other text makes valueOf throw IllegalArgumentException.
					layers.put(layer.attributeValue("name"), new LayerDefination(layer.attributeValue("name"), layer.attributeValue("lowerLayer"),
							mode == null ? null : LayerDeploymentMode.valueOf(mode)));
				}
			}
		}
		return layers.get(layerName);
	}
}
