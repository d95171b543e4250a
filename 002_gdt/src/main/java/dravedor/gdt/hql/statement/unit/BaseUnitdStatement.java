/*
 * Base for the smallest pieces of a clause, such as a table, a table alias or a field path. Each
 * part keeps its text and an inclusive start and end. Subclasses fill the shared part fields, then
 * cover the range from the first part to the last. The static helpers walk the parse tree for
 * paths and subqueries and turn a subquery node into a child HQLStatement.
 */
package dravedor.gdt.hql.statement.unit;

import dravedor.gdt.hql.AbstractHQL;
import dravedor.gdt.hql.HQLStatement;
import dravedor.gdt.hql.parser.HQLParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;

/**
 * HQL子句中的一个单元：表名、表别名、DataType字段名和字段名
 */
public abstract class BaseUnitdStatement extends AbstractHQL {

	protected AbstractHQL tableName;

	protected AbstractHQL tableAlias;

	protected AbstractHQL childTableName;

	protected AbstractHQL fieldName;

	protected BaseUnitdStatement(HQLStatement hqlStatement) {
		setHqlStatement(hqlStatement);
	}

	public AbstractHQL getTableName() {
		return tableName;
	}

	public AbstractHQL getTableAlias() {
		return tableAlias;
	}

	public AbstractHQL getChildTableName() {
		return childTableName;
	}

	public AbstractHQL getFieldName() {
		return fieldName;
	}

	/**
	 * 一个标识符，位置取自其记号
	 */
	protected static AbstractHQL part(Tree token) {
		AbstractHQL part = new AbstractHQL() {
		};
		part.setContent(token.getText());
		part.setStart(token.getCharPositionInLine());
		// The end is inclusive: a token "name" at 20 spans 20 to 23.
		part.setEnd(token.getCharPositionInLine() + token.getText().length() - 1);
		return part;
	}

	/**
	 * 单元覆盖从第一个到最后一个部分的范围
	 */
	protected void cover(AbstractHQL first, AbstractHQL last) {
		setStart(first.getStart());
		setEnd(last.getEnd());
	}

	/**
	 * 表达式中的所有字段（PATH节点），不进入子查询
	 */
	public static List<CommonTree> findPaths(Tree tree) {
		List<CommonTree> paths = new ArrayList<>();
		// A path node is taken whole and its children are not searched. A subquery subtree is
		// skipped entirely, even when it is the root passed in.
		if (tree.getType() == HQLParser.PATH) {
			paths.add((CommonTree) tree);
		} else if (tree.getType() != HQLParser.SUBQUERYCLAUSE) {
			for (int i = 0; i < tree.getChildCount(); i++) {
				paths.addAll(findPaths(tree.getChild(i)));
			}
		}
		return paths;
	}

	/**
	 * 表达式中的子查询（SUBQUERYCLAUSE节点），不进入子查询内部
	 */
	public static List<CommonTree> findSubQueries(Tree tree) {
		List<CommonTree> subQueries = new ArrayList<>();
		for (int i = 0; i < tree.getChildCount(); i++) {
			Tree child = tree.getChild(i);
			// The root itself is never tested, only its descendants, and the search does not go
			// below any subquery it finds.
			if (child.getType() == HQLParser.SUBQUERYCLAUSE) {
				subQueries.add((CommonTree) child);
			} else {
				subQueries.addAll(findSubQueries(child));
			}
		}
		return subQueries;
	}

	/**
	 * 由子查询节点创建子HQL语句：从括号后的第一个记号到匹配的右括号之前
	 */
	public static HQLStatement createSubQuery(CommonTree subQuery, HQLStatement parent) {
		// Root content is used because tree positions are offsets in the root HQL.
		String hql = parent.getRoot().getContent();
		int start = subQuery.getChild(0).getCharPositionInLine();
		int end = hql.length() - 1;
		int depth = 0;
		boolean quoted = false;
		// Scanning starts at the node and counts parentheses, ignoring any between single quotes.
		// Example: in "from T where id in (select id from U)", with the node at the '(' at 19 and
		// its first child at 20, the matching ')' is at 36. So end is 35 and the text is "select
		// id from U". Without a match, end stays at the last character.
		for (int i = subQuery.getCharPositionInLine(); i < hql.length(); i++) {
			char ch = hql.charAt(i);
			if (ch == '\'') {
				quoted = !quoted;
			} else if (!quoted && ch == '(') {
				depth++;
			} else if (!quoted && ch == ')' && --depth == 0) {
				end = i - 1;
				break;
			}
		}
		HQLStatement statement = new HQLStatement(subQuery, hql.substring(start, end + 1), start, end, parent);
		// The statement is marked non-root and initialized at once, so nested subqueries are built
		// recursively.
		statement.setRoot(false);
		statement.initialize();
		return statement;
	}
}
