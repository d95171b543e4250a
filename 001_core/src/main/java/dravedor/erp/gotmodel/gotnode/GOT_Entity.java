/*
 * Immutable record of one loaded entity: its type, its name (taken from the name attribute), the
 * layer named in its createdLayer attribute, and the full XML text it was parsed from.
 */
package dravedor.erp.gotmodel.gotnode;

import dravedor.erp.gotmodel.core.EntityType;

/**
 * GOT模型中的一个实体
 */
public class GOT_Entity {

	private final EntityType entityType;

	private final String id;

	/**
	 * Copied from the createdLayer attribute; null when the document has no such attribute.
	 */
	private final String createdLayer;

	/**
	 * The unparsed source text, exactly as passed to GOTManager.loadEntitys.
	 */
	private final String xml;

	public GOT_Entity(EntityType entityType, String id, String createdLayer, String xml) {
		this.entityType = entityType;
		this.id = id;
		this.createdLayer = createdLayer;
		this.xml = xml;
	}

	public EntityType getEntityType() {
		return entityType;
	}

	public String getId() {
		return id;
	}

	public String getCreatedLayer() {
		return createdLayer;
	}

	public String getXml() {
		return xml;
	}
}
