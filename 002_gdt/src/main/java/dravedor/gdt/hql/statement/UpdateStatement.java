/*
 * Table part of an UPDATE statement: only the first child of its subtree becomes the target table.
 * After initialize, its alias and fields are answered through the shared TableStatement maps.
 */
package dravedor.gdt.hql.statement;

import dravedor.gdt.hql.HQLStatement;
import dravedor.gdt.hql.statement.unit.UpdateUnitStatement;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;

/**
 * UPDATE语句的表部分
 */
public class UpdateStatement extends TableStatement {

	private final List<UpdateUnitStatement> fieldList = new ArrayList<>();

	public UpdateStatement(CommonTree tree, int end, HQLStatement hqlStatement) {
		super(tree, end, hqlStatement, "UPDATE");
		// With no table child the list stays empty, and every lookup returns empty results.
		if (tree.getChildCount() > 0) {
			fieldList.add(new UpdateUnitStatement((CommonTree) tree.getChild(0), hqlStatement));
		}
	}

	@Override
	public void initialize() {
		// UpdateUnitStatement gives an empty alias when none is written, so here the table is
		// keyed by its own name.
		addTables(fieldList);
	}

	public List<UpdateUnitStatement> getUpdateFieldList() {
		return fieldList;
	}

	public List<String> getTableFields(String tableAlias) {
		return fieldsOf(tableAlias);
	}

	public List<String> getUpdateAllFields() {
		return allFields();
	}
}
