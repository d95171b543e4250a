/*
 * GROUP BY clause: every path found in its subtree outside subqueries becomes one
 * GroupByUnitStatement, in tree order. The clause text comes from the content passed in, not from
 * the statement.
 */
package dravedor.gdt.hql.statement;

import dravedor.gdt.hql.HQLStatement;
import dravedor.gdt.hql.statement.unit.BaseUnitdStatement;
import dravedor.gdt.hql.statement.unit.GroupByUnitStatement;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;

/**
 * GROUP BY子句，列出其中的字段
 */
public class GroupByStatement extends BaseStatement {

	private final List<GroupByUnitStatement> fieldList = new ArrayList<>();

	public GroupByStatement(CommonTree tree, int end, String content, HQLStatement hqlStatement) {
		super(tree, end, content, hqlStatement, "GROUP BY");
		// A path nested inside a larger expression still becomes its own unit; nodes that are not
		// paths add none.
		BaseUnitdStatement.findPaths(tree).forEach(path -> fieldList.add(new GroupByUnitStatement(path, hqlStatement)));
	}

	public List<GroupByUnitStatement> getGroupByFieldList() {
		return fieldList;
	}
}
