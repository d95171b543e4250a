/*
 * Locates system-layer entity files under the GOT folder of the Dravedor directory, using the
 * layout GOT/<type>/<name>.xml.
 */
package dravedor.erp.gotmodel.core;

import dravedor.erp.framework.core.DravedorEnvironment;
import dravedor.erp.framework.core.ObjectContainer;

import java.io.File;

/**
 * 系统图层实体文件定位：GOT/<类型>/<名称>.xml
 */
public class GOTLocator {

	public File getGOTRoot() {
		return new File(ObjectContainer.getInstance(DravedorEnvironment.class).getDravedorDir(), "GOT");
	}

	public File getEntityFile(EntityType entityType, String name) {
		// For example, Table and "acme.Order" give <dravedor dir>/GOT/Table/acme.Order.xml. The
		// path is built but not checked to exist.
		return new File(getGOTRoot(), entityType.name() + File.separator + name + ".xml");
	}
}
