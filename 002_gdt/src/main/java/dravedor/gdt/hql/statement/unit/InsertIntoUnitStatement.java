package dravedor.gdt.hql.statement.unit;

import dravedor.gdt.hql.HQLStatement;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;

/**
 * INSERT语句的字段列表
 */
public class InsertIntoUnitStatement extends BaseUnitdStatement {

	@SuppressWarnings("rawtypes")
	private final List fields = new ArrayList<FieldUnitStatement>();

	@SuppressWarnings("unchecked")
	public InsertIntoUnitStatement(CommonTree insertFields, HQLStatement hqlStatement) {
		super(hqlStatement);
		findPaths(insertFields).forEach(path -> fields.add(new FieldUnitStatement(path, hqlStatement)));
		cover((FieldUnitStatement) fields.get(0), (FieldUnitStatement) fields.get(fields.size() - 1));
	}

	/**
	 * 字段，元素为FieldUnitStatement
	 */
	@SuppressWarnings("rawtypes")
	public List getFields() {
		return fields;
	}
}
