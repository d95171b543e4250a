/*
 * The field list of an INSERT: every path in the list becomes a FieldUnitStatement, and the unit
 * spans from the first field to the last.
 */
package dravedor.gdt.hql.statement.unit;

import dravedor.gdt.hql.HQLStatement;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;

/**
 * INSERT语句的字段列表
 */
public class InsertIntoUnitStatement extends BaseUnitdStatement {

	private final List<FieldUnitStatement> fields = new ArrayList<FieldUnitStatement>();

	public InsertIntoUnitStatement(CommonTree insertFields, HQLStatement hqlStatement) {
		super(hqlStatement);
		findPaths(insertFields).forEach(path -> fields.add(new FieldUnitStatement(path, hqlStatement)));
		// At least one path is required here; InsertStatement builds this only for a field list
		// that has children.
		cover(fields.get(0), fields.get(fields.size() - 1));
	}

	/**
	 * 字段
	 */
	public List<FieldUnitStatement> getFields() {
		return fields;
	}
}
