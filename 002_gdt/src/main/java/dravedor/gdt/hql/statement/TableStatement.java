/*
 * Base for clauses that introduce tables. Subclasses collect table units and call addTables from
 * initialize. That fills two insertion-ordered maps: alias to table name, and alias to that
 * table's fields. The remaining methods read these maps to resolve an alias, list aliases or list
 * fields.
 */
package dravedor.gdt.hql.statement;

import dravedor.gdt.hql.HQLStatement;
import dravedor.gdt.hql.statement.unit.FromUnitStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.antlr.runtime.tree.CommonTree;

/**
 * 引入表的子句（FROM、UPDATE、DELETE）：记录表别名和表的字段
 */
public abstract class TableStatement extends BaseStatement {

	/**
	 * 表别名（没有别名时为表名）到表名
	 */
	private final Map<String, String> aliasTables = new LinkedHashMap<>();

	/**
	 * 表别名到表的字段
	 */
	private final Map<String, List<String>> aliasFields = new LinkedHashMap<>();

	protected TableStatement(CommonTree tree, int end, HQLStatement hqlStatement, String flag) {
		super(tree, end, hqlStatement.getContent(), hqlStatement, flag);
	}

	/**
	 * 通过HQL语句读取表的字段
	 */
	protected void addTables(List<? extends FromUnitStatement> units) {
		for (FromUnitStatement unit : units) {
			String tableName = unit.getTableName().getContent();
			// A missing or empty alias falls back to the table name, so "update User" is keyed
			// "User".
			String alias = unit.getTableAlias() == null || unit.getTableAlias().getContent().isEmpty() ? tableName : unit.getTableAlias().getContent();
			// A repeated alias replaces the earlier table but keeps its original place in the
			// map's order.
			aliasTables.put(alias, tableName);
			// Fields are fetched once per unit here, so later lookups do not query again.
			aliasFields.put(alias, getHqlStatement().getTableFieldList(tableName, null));
		}
	}

	protected List<String> fieldsOf(String alias) {
		// An unknown alias gives an empty, unmodifiable list.
		return aliasFields.getOrDefault(alias, Collections.emptyList());
	}

	protected List<String> allFields() {
		List<String> fields = new ArrayList<>();
		// Lists are joined in alias order, so a field name shared by two tables appears twice.
		aliasFields.values().forEach(fields::addAll);
		return fields;
	}

	public String getTableName(String tableAlias) {
		return aliasTables.get(tableAlias);
	}

	public List<String> getTableAlias() {
		return new ArrayList<>(aliasTables.keySet());
	}

	public List<String> findTableAlias(String prefix) {
		// A null prefix returns every alias. Matching is case-sensitive, so "U" does not match
		// "user".
		return aliasTables.keySet().stream().filter(alias -> prefix == null || alias.startsWith(prefix)).collect(Collectors.toList());
	}
}
