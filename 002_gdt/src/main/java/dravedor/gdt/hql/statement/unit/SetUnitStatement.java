/*
 * One assignment in a SET clause. The first child is the target field, and its alias, middle name,
 * field, range and text are copied onto this unit. The second child is the value, and when that
 * value is a subquery, initialize builds it as a child HQLStatement.
 */
package dravedor.gdt.hql.statement.unit;

import dravedor.gdt.hql.HQLStatement;
import dravedor.gdt.hql.parser.HQLParser;

import org.antlr.runtime.tree.CommonTree;

/**
 * SET子句的一项：字段 = 值，值可以是子查询
 */
public class SetUnitStatement extends BaseUnitdStatement {

	private final FieldUnitStatement field;

	private final CommonTree value;

	private HQLStatement subQueryObj;

	public SetUnitStatement(CommonTree setItem, HQLStatement hqlStatement) {
		super(hqlStatement);
		field = new FieldUnitStatement((CommonTree) setItem.getChild(0), hqlStatement);
		// This may be null when the item has no second child; isSubQuery then returns false.
		value = (CommonTree) setItem.getChild(1);
		// No table name is set, because a SET target carries only an alias.
		tableAlias = field.getTableAlias();
		childTableName = field.getChildTableName();
		fieldName = field.getFieldName();
		setStart(field.getStart());
		setEnd(field.getEnd());
		setContent(field.getContent());
	}

	/**
	 * 子查询在语句的图层和命名空间确定后创建
	 */
	public void initialize() {
		if (isSubQuery()) {
			// subQueryObj stays null for plain values, and also until this runs.
			subQueryObj = createSubQuery(value, getHqlStatement());
		}
	}

	public FieldUnitStatement getField() {
		return field;
	}

	public boolean isSubQuery() {
		return value != null && value.getType() == HQLParser.SUBQUERYCLAUSE;
	}

	public HQLStatement getSubQueryObj() {
		return subQueryObj;
	}
}
