/*
 * A table item: the first child is the table name and an optional second child is the alias. The
 * unit covers from the name to the alias, or only the name when there is no alias.
 */
package dravedor.gdt.hql.statement.unit;

import dravedor.gdt.hql.HQLStatement;

import org.antlr.runtime.tree.CommonTree;

/**
 * FROM子句中的表：表名和可选的表别名
 */
public class FromUnitStatement extends BaseUnitdStatement {

	public FromUnitStatement(CommonTree fromItem, HQLStatement hqlStatement) {
		super(hqlStatement);
		tableName = part(fromItem.getChild(0));
		if (fromItem.getChildCount() > 1) {
			tableAlias = part(fromItem.getChild(1));
		}
		cover(tableName, tableAlias != null ? tableAlias : tableName);
		setContent(tableAlias != null ? tableName + " " + tableAlias : tableName.getContent());
	}
}
