/*
 * In-memory model of loaded entities, kept in a concurrent map of concurrent maps keyed first by
 * EntityType and then by entity name. Loading parses each XML text, taking the type from the root
 * element and the key from its name attribute. Unloading removes names per type, and readers get
 * snapshot copies of one type's entities.
 */
package dravedor.erp.gotmodel.gotnode;

import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.EntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Element;

/**
 * GOT模型：按实体类型保存已加载的实体
 */
public class GOTManager {

	/**
	 * Holds an inner map for every EntityType from construction on, so entitys.get(type) is never
	 * null.
	 */
	private final Map<EntityType, Map<String, GOT_Entity>> entitys = new ConcurrentHashMap<>();

	public GOTManager() {
		EntityType.stream().forEach(entityType -> entitys.put(entityType, new ConcurrentHashMap<>()));
	}

	/**
	 * 加载实体文档，类型取自根元素名称，标识取自name属性
	 */
	public void loadEntitys(List<String> entityXmls) {
		for (String entityXml : entityXmls) {
			Element root = FileUtils.parseStringToDocument(entityXml).getRootElement();
			// valueOf throws IllegalArgumentException when the root element names no EntityType,
			// which stops the rest of the list from loading.
			EntityType entityType = EntityType.valueOf(root.getName());
			String id = root.attributeValue("name");
			// A second document with the same type and name replaces the first; the last one in
			// the list wins.
			entitys.get(entityType).put(id, new GOT_Entity(entityType, id, root.attributeValue("createdLayer"), entityXml));
		}
	}

	public void unloadEntitys(Map<EntityType, Set<String>> entityIds) {
		// Names that are not loaded are ignored, and types absent from the argument are left as
		// they are.
		entityIds.forEach((entityType, ids) -> entitys.get(entityType).keySet().removeAll(ids));
	}

	public Collection<GOT_Entity> getEntitys(EntityType entityType) {
		// Returns a copy, so later loads or unloads do not change a collection already handed out.
		return new ArrayList<>(entitys.get(entityType).values());
	}
}
