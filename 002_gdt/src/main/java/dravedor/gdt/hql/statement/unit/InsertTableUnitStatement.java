/*
 * The target table of an INSERT: a single identifier token supplies the table name, the range and
 * the text.
 */
package dravedor.gdt.hql.statement.unit;

import dravedor.gdt.hql.HQLStatement;

import org.antlr.runtime.tree.Tree;

/**
 * INSERT语句的目标表
 */
public class InsertTableUnitStatement extends BaseUnitdStatement {

	public InsertTableUnitStatement(Tree table, HQLStatement hqlStatement) {
		super(hqlStatement);
		tableName = part(table);
		cover(tableName, tableName);
		setContent(tableName.getContent());
	}
}
