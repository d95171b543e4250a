/*
 * ORDER BY clause: every path in its subtree outside subqueries becomes an OrderByUnitStatement,
 * in tree order. The clause text is cut from the statement's content.
 */
package dravedor.gdt.hql.statement;

import dravedor.gdt.hql.HQLStatement;
import dravedor.gdt.hql.statement.unit.BaseUnitdStatement;
import dravedor.gdt.hql.statement.unit.OrderByUnitStatement;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;

/**
 * ORDER BY子句，列出其中的字段
 */
public class OrderByStatement extends BaseStatement {

	private final List<OrderByUnitStatement> fieldList = new ArrayList<>();

	public OrderByStatement(CommonTree tree, int end, HQLStatement hqlStatement) {
		super(tree, end, hqlStatement.getContent(), hqlStatement, "ORDER BY");
		// Paths inside an expression, such as a function argument, are listed as separate units;
		// nodes that are not paths add none.
		BaseUnitdStatement.findPaths(tree).forEach(path -> fieldList.add(new OrderByUnitStatement(path, hqlStatement)));
	}

	public List<OrderByUnitStatement> getOrderByFieldList() {
		return fieldList;
	}
}
