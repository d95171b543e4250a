/*
 * Resolves a DataType-typed field of a table to the field names of its DataType. The table is
 * taken from the HQL statement and read with a VTD cursor: its TableField elements are scanned for
 * the named field, and that field's type attribute becomes an HQL name, with dots turned into
 * underscores. That name is matched against the root name of every solution, extension and plugin
 * entity document, with dots likewise replaced. If none matches, the lookup falls back to
 * GOTLocator's entity file, and the DataType's TableField names are then read with dom4j.
 */
package dravedor.gdt.util;

import com.ximpleware.VTDNav;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinition;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDefinition;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.core.GOTLocator;
import dravedor.gdt.hql.HQLStatement;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

/**
 * DataType类型字段的查找：表按HQL所在图层看到的查找，DataType按HQL名称在应用、插件、扩展和系统图层的实体文档中查找
 */
public class TableHelper {

	/**
	 * 表中DataType类型字段的DataType的字段
	 */
	public static List<String> findDataTypeFields(HQLStatement statement, String tableName, String fieldName) {
		// If the table is missing or the field is not a DataType, the type name is null;
		// findEntity then returns null, so the result is an empty list.
		return getDataTypeFields(getDataTypeTableName(statement, tableName, fieldName), null);
	}

	/**
	 * 表中字段的DataType的HQL名称，表按HQL所在图层看到的查找；字段不是DataType类型时为null
	 */
	public static String getDataTypeTableName(HQLStatement statement, String tableName, String fieldName) {
		// findTable gives an Optional; an absent table or a null table name leaves table null, and
		// the method returns null.
		VTDNav table = tableName == null ? null : statement.findTable(tableName).orElse(null);
		// The two XPath moves walk the cursor into TableFields and then onto its first TableField;
		// if either is missing, there is nothing to scan.
		if (table == null || fieldName == null || !VTDUtils.toXPathElement(table, "./TableFields") || !VTDUtils.toXPathElement(table, "./TableField")) {
			return null;
		}
		// The first TableField whose name matches and that has a type attribute wins; a same-named
		// field without a type is passed over.
		do {
			String type = VTDUtils.getAttributeValue(table, "type");
			if (fieldName.equals(VTDUtils.getAttributeValue(table, "name")) && type != null) {
				// e.g. type acme.Address becomes acme_Address, the form that findEntity compares
				// against.
				return type.replace(".", "_");
			}
		} while (VTDUtils.toNextSiblingElement(table, "TableField"));
		return null;
	}

	/**
	 * DataType的字段，可按前缀过滤
	 */
	public static List<String> getDataTypeFields(String dataTypeName, String prefix) {
		Element dataType = findEntity(EntityType.DataType, dataTypeName);
		Element tableFields = dataType == null ? null : dataType.element("TableFields");
		if (tableFields == null) {
			return Collections.emptyList();
		}
		List<String> fields = new ArrayList<>();
		for (Element field : tableFields.elements("TableField")) {
			String name = field.attributeValue("name");
			// The filter is a case-insensitive substring test, not a starts-with test: prefix "RE"
			// keeps street. A blank prefix keeps every field.
			if (StringUtils.isBlank(prefix) || name.toLowerCase().contains(prefix.toLowerCase())) {
				fields.add(name);
			}
		}
		return fields;
	}

	/**
	 * Documents are gathered as each solution followed by its extension, then every plugin, and
	 * the first match in that order wins.
	 */
	private static Element findEntity(EntityType entityType, String hqlName) {
		if (hqlName == null) {
			return null;
		}
		List<Map<String, String>> documentMaps = new ArrayList<>();
		for (SolutionDefinition solution : ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolutions()) {
			documentMaps.add(solution.getEntityDocumentMap(entityType));
			SolutionExtensionDefinition extension = ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtension(solution.getSolutionName());
			if (extension != null) {
				documentMaps.add(extension.getEntityDocumentMap(entityType));
			}
		}
		ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugins()
				.forEach(plugin -> documentMaps.add(plugin.getEntityDocumentMap(entityType)));
		for (Map<String, String> documents : documentMaps) {
			Collection<String> xmls = documents.values();
			for (String xml : xmls) {
				Element root = FileUtils.parseStringToDocument(xml).getRootElement();
				// String.valueOf turns a missing name attribute into "null" rather than failing;
				// acme.Address matches acme_Address in any case.
				if (hqlName.equalsIgnoreCase(String.valueOf(root.attributeValue("name")).replace(".", "_"))) {
					return root;
				}
			}
		}
		// The GOTLocator file is read only when no solution, extension or plugin document matched;
		// a path that is not a regular file gives null.
		File file = ObjectContainer.getInstance(GOTLocator.class).getEntityFile(entityType, hqlName);
		return file.isFile() ? FileUtils.readFileToDocument(file).getRootElement() : null;
	}
}
