/*
 * Holds one layer's name, lower layer and deployment mode. It also lazily collects, per entity
 * type, the GOT documents whose root createdLayer attribute equals this layer's name, keyed by the
 * root's name attribute. The first getEntityDocumentMap call reads and parses every document under
 * the GOT root and caches all types together.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.core.GOTLocator;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

/**
 * 图层定义：名称、下层图层和部署模式；系统图层的实体为GOT中createdLayer为本图层的文件
 */
public class LayerDefination {

	private final String layerName;

	private final String lowerLayer;

	private final LayerDeploymentMode deploymentMode;

	private final Map<EntityType, Map<String, String>> entityDocuments = new EnumMap<>(EntityType.class);

	public LayerDefination(String layerName, String lowerLayer, LayerDeploymentMode deploymentMode) {
		this.layerName = layerName;
		this.lowerLayer = lowerLayer;
		this.deploymentMode = deploymentMode;
	}

	public String getLayerName() {
		return layerName;
	}

	public String getLowerLayer() {
		return lowerLayer;
	}

	public LayerDeploymentMode getDeploymentMode() {
		return deploymentMode;
	}

	/**
	 * 首次调用时一次读取GOT中所有类型的实体
	 */
	public synchronized Map<String, String> getEntityDocumentMap(EntityType entityType) {
		if (entityDocuments.isEmpty()) {
			// Every type is filled in one pass, so later calls for any type only read the cache.
			FileUtils.readEntityDocuments(ObjectContainer.getInstance(GOTLocator.class).getGOTRoot()).forEach((type, documents) -> {
				Map<String, String> layerDocuments = new HashMap<>();
				documents.values().forEach(document -> {
					Element root = FileUtils.parseStringToDocument(document).getRootElement();
					if (layerName.equals(root.attributeValue("createdLayer"))) {
						// Documents from other layers are dropped. When two documents share a name
						// attribute, the last one read is kept.
						layerDocuments.put(root.attributeValue("name"), document);
					}
				});
				entityDocuments.put(type, layerDocuments);
			});
		}
		// Null for a type the GOT read did not return.
		return entityDocuments.get(entityType);
	}
}
