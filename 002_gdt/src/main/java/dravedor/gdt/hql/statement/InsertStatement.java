/*
 * Target part of an INSERT statement. It picks the table name and the field list out of the clause
 * subtree. It also tells content assist whether the cursor should get table names or field names.
 */
package dravedor.gdt.hql.statement;

import dravedor.gdt.hql.HQLStatement;
import dravedor.gdt.hql.parser.HQLParser;
import dravedor.gdt.hql.statement.unit.InsertIntoUnitStatement;
import dravedor.gdt.hql.statement.unit.InsertTableUnitStatement;

import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;

/**
 * INSERT语句的目标部分：表和字段列表
 */
public class InsertStatement extends BaseStatement {

	private InsertTableUnitStatement insertTable;

	private InsertIntoUnitStatement fields;

	public InsertStatement(CommonTree tree, int end, HQLStatement hqlStatement) {
		super(tree, end, hqlStatement.getContent(), hqlStatement, "INSERT");
		for (int i = 0; i < tree.getChildCount(); i++) {
			Tree child = tree.getChild(i);
			// When several children match, the last IDENT or non-empty INSERTFIELDS child wins. An
			// empty field list leaves fields null.
			if (child.getType() == HQLParser.IDENT) {
				insertTable = new InsertTableUnitStatement(child, hqlStatement);
			} else if (child.getType() == HQLParser.INSERTFIELDS && child.getChildCount() > 0) {
				fields = new InsertIntoUnitStatement((CommonTree) child, hqlStatement);
			}
		}
	}

	/**
	 * 目标表，没有表名时为null
	 */
	public InsertTableUnitStatement getInsertTable() {
		return insertTable;
	}

	/**
	 * 字段列表，没有字段时为null
	 */
	public InsertIntoUnitStatement getFields() {
		return fields;
	}

	/**
	 * 提示的类型：1为表名（字段列表的括号之前），2为字段（括号之后）
	 */
	public int getAssistType(int index) {
		// The '(' is searched in the clause text, so its offset is added to the clause start.
		// Example: with start 0 and text "insert into T (a)", the '(' is at 14, so index 14 gives
		// 2 and index 13 gives 1. With no '(' the result is always 1.
		int parenthesis = getContent().indexOf('(');
		return parenthesis >= 0 && index >= getStart() + parenthesis ? 2 : 1;
	}
}
