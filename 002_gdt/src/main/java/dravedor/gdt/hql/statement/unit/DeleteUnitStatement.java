/*
 * The table of a DELETE statement, read exactly like a FROM item: a table name and an optional
 * alias.
 */
package dravedor.gdt.hql.statement.unit;

import dravedor.gdt.hql.HQLStatement;

import org.antlr.runtime.tree.CommonTree;

/**
 * DELETE语句的表
 */
public class DeleteUnitStatement extends FromUnitStatement {

	public DeleteUnitStatement(CommonTree fromItem, HQLStatement hqlStatement) {
		super(fromItem, hqlStatement);
	}
}
