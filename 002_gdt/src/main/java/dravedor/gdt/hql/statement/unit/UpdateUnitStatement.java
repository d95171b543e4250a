/*
 * The table of an UPDATE, read like a FROM item. A missing alias becomes a part with empty text,
 * so TableStatement keys the table by its name.
 */
package dravedor.gdt.hql.statement.unit;

import dravedor.gdt.hql.AbstractHQL;
import dravedor.gdt.hql.HQLStatement;

import org.antlr.runtime.tree.CommonTree;

/**
 * UPDATE语句的表；没有别名时别名的内容为空字符串
 */
public class UpdateUnitStatement extends FromUnitStatement {

	public UpdateUnitStatement(CommonTree fromItem, HQLStatement hqlStatement) {
		super(fromItem, hqlStatement);
		if (tableAlias == null) {
			tableAlias = new AbstractHQL() {
			};
			tableAlias.setContent("");
		}
	}
}
