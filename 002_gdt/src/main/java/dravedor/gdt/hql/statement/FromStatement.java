/*
 * FROM clause of a query. It collects every table item, including those nested inside join
 * clauses, as FromUnitStatements in source order. After initialize, it maps each alias to its
 * table and fields, so callers can list the fields of one alias or of all tables.
 */
package dravedor.gdt.hql.statement;

import dravedor.gdt.hql.HQLStatement;
import dravedor.gdt.hql.parser.HQLParser;
import dravedor.gdt.hql.statement.unit.FromUnitStatement;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;

/**
 * FROM子句，包括连接的表
 */
public class FromStatement extends TableStatement {

	private final List<FromUnitStatement> fromFieldList = new ArrayList<>();

	public FromStatement(CommonTree tree, int end, HQLStatement hqlStatement) {
		super(tree, end, hqlStatement, "FROM");
		addFromItems(tree);
	}

	/**
	 * Recursion descends only through JOINCLAUSE children; children of any other type are skipped.
	 */
	private void addFromItems(Tree node) {
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i).getType() == HQLParser.FROMITEM) {
				fromFieldList.add(new FromUnitStatement((CommonTree) node.getChild(i), getHqlStatement()));
			} else if (node.getChild(i).getType() == HQLParser.JOINCLAUSE) {
				addFromItems(node.getChild(i));
			}
		}
	}

	@Override
	public void initialize() {
		// Fields are looked up here rather than in the constructor; until this runs, both
		// getFields methods return empty lists.
		addTables(fromFieldList);
	}

	public List<FromUnitStatement> getFromFieldList() {
		return fromFieldList;
	}

	public List<String> getFields(String tableAlias) {
		return fieldsOf(tableAlias);
	}

	public List<String> getFields() {
		return allFields();
	}
}
