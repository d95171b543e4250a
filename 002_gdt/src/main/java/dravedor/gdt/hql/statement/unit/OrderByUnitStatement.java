/*
 * An ORDER BY field, parsed exactly as a FieldUnitStatement.
 */
package dravedor.gdt.hql.statement.unit;

import dravedor.gdt.hql.HQLStatement;

import org.antlr.runtime.tree.CommonTree;

/**
 * ORDER BY子句中的字段
 */
public class OrderByUnitStatement extends FieldUnitStatement {

	public OrderByUnitStatement(CommonTree expression, HQLStatement hqlStatement) {
		super(expression, hqlStatement);
	}
}
