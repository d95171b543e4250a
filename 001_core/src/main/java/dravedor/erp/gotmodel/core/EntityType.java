/*
 * Kinds of model entity. An entity document's root element and its folder under GOT or a solution
 * are both named after the constant.
 */
package dravedor.erp.gotmodel.core;

import java.util.Arrays;
import java.util.stream.Stream;

/**
 * 实体类型，实体文档的根元素以类型命名
 */
public enum EntityType {
	/**
	 * GOTManager maps root element names to these names with valueOf, so a root like "Table" must
	 * match a constant exactly, case included.
	 */
	Enum, DataType, Table, Form, MenuItem, Menu, Class, Report;

	public static Stream<EntityType> stream() {
		return Arrays.stream(values());
	}
}
