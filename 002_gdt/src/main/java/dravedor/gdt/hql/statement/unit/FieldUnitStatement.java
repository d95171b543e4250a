/*
 * One field reference or expression in a clause. A path node is split into alias, optional middle
 * name and field, with its range and dotted text. Any other expression instead lists the paths
 * inside it as nested FieldUnitStatements.
 */
package dravedor.gdt.hql.statement.unit;

import dravedor.gdt.hql.HQLStatement;
import dravedor.gdt.hql.parser.HQLParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;

/**
 * 字段：别名.字段、别名.DataType字段.字段或字段；其他表达式（如函数）列出其中的字段
 */
public class FieldUnitStatement extends BaseUnitdStatement {

	private final List<FieldUnitStatement> fieldList = new ArrayList<>();

	public FieldUnitStatement(CommonTree expression, HQLStatement hqlStatement) {
		super(hqlStatement);
		if (expression.getType() == HQLParser.PATH) {
			int count = expression.getChildCount();
			// The last child is always the field. One child gives only the field, two give alias
			// and field, and three add the middle name: u, addr, city yields "u.addr.city". With
			// more than three children, the extra middle parts appear only in the text.
			fieldName = part(expression.getChild(count - 1));
			if (count > 1) {
				tableAlias = part(expression.getChild(0));
			}
			if (count > 2) {
				childTableName = part(expression.getChild(1));
			}
			cover(part(expression.getChild(0)), fieldName);
			StringBuilder content = new StringBuilder(expression.getChild(0).getText());
			for (int i = 1; i < count; i++) {
				content.append('.').append(expression.getChild(i).getText());
			}
			setContent(content.toString());
		} else {
			findPaths(expression).forEach(path -> fieldList.add(new FieldUnitStatement(path, hqlStatement)));
			setStart(expression.getCharPositionInLine());
			// With no nested path the end equals the start; otherwise it reaches the end of the
			// last path.
			setEnd(fieldList.isEmpty() ? getStart() : fieldList.get(fieldList.size() - 1).getEnd());
			// getText gives only this node's own token text, not its children's.
			setContent(expression.getText());
		}
	}

	/**
	 * 表达式中的字段
	 */
	public List<FieldUnitStatement> getFieldList() {
		return fieldList;
	}
}
