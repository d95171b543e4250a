/*
 * SET clause of an UPDATE: each child of the subtree is one assignment, wrapped as a
 * SetUnitStatement. Subqueries used as values are built in initialize. After that, getSubQuery
 * finds the subquery that holds the cursor.
 */
package dravedor.gdt.hql.statement;

import dravedor.gdt.hql.HQLStatement;
import dravedor.gdt.hql.statement.unit.SetUnitStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.runtime.tree.CommonTree;

/**
 * UPDATE语句的SET子句
 */
public class SetStatement extends BaseStatement {

	private final List<SetUnitStatement> setFieldList = new ArrayList<>();

	public SetStatement(CommonTree tree, int end, String content, HQLStatement hqlStatement) {
		super(tree, end, content, hqlStatement, "SET");
		for (int i = 0; i < tree.getChildCount(); i++) {
			setFieldList.add(new SetUnitStatement((CommonTree) tree.getChild(i), hqlStatement));
		}
	}

	@Override
	public void initialize() {
		// This must run before getSubQuery, because a subquery value has no statement object until
		// its item initializes.
		setFieldList.forEach(SetUnitStatement::initialize);
	}

	public List<SetUnitStatement> getSetFieldList() {
		return setFieldList;
	}

	@Override
	public HQLStatement getSubQuery(int index) {
		// Only items whose value is a subquery are searched, in SET order.
		return subQueryAt(setFieldList.stream().filter(SetUnitStatement::isSubQuery).map(SetUnitStatement::getSubQueryObj).collect(Collectors.toList()), index);
	}
}
