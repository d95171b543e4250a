/*
 * One select item, parsed as a FieldUnitStatement, which can tell a plain field from a function or
 * other expression.
 */
package dravedor.gdt.hql.statement.unit;

import dravedor.gdt.hql.HQLStatement;

import org.antlr.runtime.tree.CommonTree;

/**
 * SELECT子句的一项
 */
public class SelectUnitStatement extends FieldUnitStatement {

	public SelectUnitStatement(CommonTree expression, HQLStatement hqlStatement) {
		super(expression, hqlStatement);
	}

	/**
	 * 不是字段而是函数或其他表达式
	 */
	public boolean isFunction() {
		// Only a path sets the field name, so any other expression counts as a function.
		return getFieldName() == null;
	}

	/**
	 * 函数或表达式，其中的字段由getFieldList列出
	 */
	public FieldUnitStatement getFunctionObject() {
		// Returns the same object; its nested fields come from getFieldList.
		return this;
	}
}
