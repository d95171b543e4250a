/*
 * Base for one clause of an HQL statement, covering the text from its keyword to the start of the
 * next clause. Subclasses pass the parse subtree, the clause end and the keyword. The base derives
 * the start and the clause text and answers whether the cursor is past the keyword. Clauses that
 * hold subqueries can report the one under the cursor.
 */
package dravedor.gdt.hql.statement;

import dravedor.gdt.hql.AbstractHQL;
import dravedor.gdt.hql.HQLStatement;

import java.util.List;

import org.antlr.runtime.tree.CommonTree;

/**
 * HQL的子句：从关键字到下一个子句之前
 */
public abstract class BaseStatement extends AbstractHQL {

	private final String flag;

	protected final CommonTree tree;

	protected BaseStatement(CommonTree tree, int end, String content, HQLStatement hqlStatement, String flag) {
		this.tree = tree;
		this.flag = flag;
		setStart(tree.getCharPositionInLine());
		setEnd(end);
		setHqlStatement(hqlStatement);
		// Example: a statement starting at 0 with content "select a from T" and a clause at 9
		// ending at 14 gives from 9 and an upper bound of 15, so the content is "from T". While
		// from lies within the content, the upper bound is at least from and at most the content
		// length.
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
		// Example: FROM at 9 needs an index of 13 or more, the first position after its four
		// letters.
		return index >= getStart() + flag.length();
	}

	public boolean inSubQuery(int index) {
		return getSubQuery(index) != null;
	}

	/**
	 * 包含光标的子查询，没有时为null
	 */
	public HQLStatement getSubQuery(int index) {
		// Default for clauses without subqueries; SetStatement and WhereStatement override it.
		return null;
	}

	/**
	 * 在HQL语句的图层和命名空间确定后初始化
	 */
	public void initialize() {
	}

	protected static HQLStatement subQueryAt(List<HQLStatement> subQueries, int index) {
		// Bounds are inclusive. The first statement in list order whose range holds index wins,
		// and the result is null when none does.
		return subQueries.stream().filter(sub -> sub.getStart() <= index && index <= sub.getEnd()).findFirst().orElse(null);
	}
}
