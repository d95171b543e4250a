/*
 * SELECT clause: each child of the subtree is one select item. The item's first child, whether a
 * path or any other expression, becomes a SelectUnitStatement, kept in order.
 */
package dravedor.gdt.hql.statement;

import dravedor.gdt.hql.HQLStatement;
import dravedor.gdt.hql.statement.unit.SelectUnitStatement;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;

/**
 * SELECT子句
 */
public class SelectStatement extends BaseStatement {

	private final List<SelectUnitStatement> selectFieldList = new ArrayList<>();

	public SelectStatement(CommonTree tree, int end, HQLStatement hqlStatement) {
		super(tree, end, hqlStatement.getContent(), hqlStatement, "SELECT");
		for (int i = 0; i < tree.getChildCount(); i++) {
			// Every item node must have at least one child; the item node itself is not kept.
			selectFieldList.add(new SelectUnitStatement((CommonTree) tree.getChild(i).getChild(0), hqlStatement));
		}
	}

	public List<SelectUnitStatement> getSelectFieldList() {
		return selectFieldList;
	}
}
