/*
 * A GROUP BY field, parsed exactly as a FieldUnitStatement.
 */
package dravedor.gdt.hql.statement.unit;

import dravedor.gdt.hql.HQLStatement;

import org.antlr.runtime.tree.CommonTree;

/**
 * GROUP BY子句中的字段
 */
public class GroupByUnitStatement extends FieldUnitStatement {

	public GroupByUnitStatement(CommonTree expression, HQLStatement hqlStatement) {
		super(expression, hqlStatement);
	}
}
