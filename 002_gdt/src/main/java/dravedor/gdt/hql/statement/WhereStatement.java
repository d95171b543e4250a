/*
 * WHERE clause. Paths outside subqueries become FieldUnitStatements at construction, while
 * subqueries become child HQLStatements in initialize. getSubQuery then returns the child whose
 * range holds the cursor.
 */
package dravedor.gdt.hql.statement;

import dravedor.gdt.hql.HQLStatement;
import dravedor.gdt.hql.statement.unit.BaseUnitdStatement;
import dravedor.gdt.hql.statement.unit.FieldUnitStatement;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;

/**
 * WHERE子句：其中的字段和子查询
 */
public class WhereStatement extends BaseStatement {

	private final List<FieldUnitStatement> fields = new ArrayList<>();

	private final List<HQLStatement> subquerys = new ArrayList<>();

	public WhereStatement(CommonTree tree, int end, String content, HQLStatement hqlStatement) {
		super(tree, end, content, hqlStatement, "WHERE");
		// Paths inside subqueries are skipped here; they belong to the child statements.
		BaseUnitdStatement.findPaths(tree).forEach(path -> fields.add(new FieldUnitStatement(path, hqlStatement)));
	}

	/**
	 * 子查询在语句的图层和命名空间确定后创建
	 */
	@Override
	public void initialize() {
		// Clearing first lets initialize run again without duplicating subqueries.
		subquerys.clear();
		// Only the outermost subqueries are created here; nested ones are built by each child
		// statement's own initialize.
		BaseUnitdStatement.findSubQueries(tree).forEach(subQuery -> subquerys.add(BaseUnitdStatement.createSubQuery(subQuery, getHqlStatement())));
	}

	public List<FieldUnitStatement> getFields() {
		return fields;
	}

	public List<HQLStatement> getSubquerys() {
		return subquerys;
	}

	public boolean isSubQuery() {
		return !subquerys.isEmpty();
	}

	@Override
	public HQLStatement getSubQuery(int index) {
		return subQueryAt(subquerys, index);
	}
}
