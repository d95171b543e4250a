package dravedor.gdt.hql.statement;

import dravedor.gdt.hql.AbstractHQL;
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
 * HQL的子句：从关键字到下一个子句之前；FROM、UPDATE和DELETE子句还记录表别名和表的字段
 */
public abstract class BaseStatement extends AbstractHQL {

	private final String flag;

	protected final CommonTree tree;

	/**
	 * 表别名（没有别名时为表名）到表名
	 */
	private final Map<String, String> aliasTables = new LinkedHashMap<>();

	/**
	 * 表别名到表的字段
	 */
	private final Map<String, List<String>> aliasFields = new LinkedHashMap<>();

	protected BaseStatement(CommonTree tree, int end, String content, HQLStatement hqlStatement, String flag) {
		this.tree = tree;
		this.flag = flag;
		setStart(tree.getCharPositionInLine());
		setEnd(end);
		setHqlStatement(hqlStatement);
		int from = Math.max(0, getStart() - hqlStatement.getStart());
		setContent(content.substring(Math.min(from, content.length()), Math.max(from, Math.min(end + 1 - hqlStatement.getStart(), content.length()))));
	}

	/**
	 * 子句的关键字，大写
	 */
	public String getFlag() {
		return flag;
	}

	/**
	 * 光标在关键字之后
	 */
	public boolean checkCondition(int index) {
		return index >= getStart() + flag.length();
	}

	public boolean inSubQuery(int index) {
		return getSubQuery(index) != null;
	}

	/**
	 * 包含光标的子查询，没有时为null
	 */
	public HQLStatement getSubQuery(int index) {
		return null;
	}

	/**
	 * 在HQL语句的图层和命名空间确定后初始化
	 */
	public void instialize() {
	}

	/**
	 * 通过HQL语句读取表的字段
	 */
	protected void addTables(List<? extends FromUnitStatement> units) {
		for (FromUnitStatement unit : units) {
			String tableName = unit.getTableName().getContent();
			String alias = unit.getTableAlias() == null || unit.getTableAlias().getContent().isEmpty() ? tableName : unit.getTableAlias().getContent();
			aliasTables.put(alias, tableName);
			aliasFields.put(alias, getHqlStatement().getTableFieldList(tableName, null));
		}
	}

	protected List<String> fieldsOf(String alias) {
		return aliasFields.getOrDefault(alias, Collections.emptyList());
	}

	protected List<String> allFields() {
		List<String> fields = new ArrayList<>();
		aliasFields.values().forEach(fields::addAll);
		return fields;
	}

	protected String tableOf(String alias) {
		return aliasTables.get(alias);
	}

	protected List<String> aliases() {
		return new ArrayList<>(aliasTables.keySet());
	}

	protected List<String> aliasesStartingWith(String prefix) {
		return aliasTables.keySet().stream().filter(alias -> prefix == null || alias.startsWith(prefix)).collect(Collectors.toList());
	}

	protected static HQLStatement subQueryAt(List<HQLStatement> subQueries, int index) {
		return subQueries.stream().filter(sub -> sub.getStart() <= index && index <= sub.getEnd()).findFirst().orElse(null);
	}
}
