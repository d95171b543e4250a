/*
 * Table part of a DELETE statement. It wraps only the first child of its subtree as the target
 * table. Once initialize runs, it answers field lists by alias, or for all tables, through the
 * shared TableStatement maps.
 */
package dravedor.gdt.hql.statement;

import dravedor.gdt.hql.HQLStatement;
import dravedor.gdt.hql.statement.unit.DeleteUnitStatement;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;

/**
 * DELETE语句的表部分
 */
public class DeleteStatement extends TableStatement {

	private final List<DeleteUnitStatement> fieldList = new ArrayList<>();

	public DeleteStatement(CommonTree tree, int end, HQLStatement hqlStatement) {
		super(tree, end, hqlStatement, "DELETE");
		// A DELETE without a table child keeps an empty list, so the alias maps stay empty.
		if (tree.getChildCount() > 0) {
			fieldList.add(new DeleteUnitStatement((CommonTree) tree.getChild(0), hqlStatement));
		}
	}

	@Override
	public void initialize() {
		// Until this runs, getTableFields and getDeleteAllFields return empty lists.
		addTables(fieldList);
	}

	public List<DeleteUnitStatement> getDeleteFieldList() {
		return fieldList;
	}

	public List<String> getTableFields(String tableAlias) {
		return fieldsOf(tableAlias);
	}

	public List<String> getDeleteAllFields() {
		return allFields();
	}
}
