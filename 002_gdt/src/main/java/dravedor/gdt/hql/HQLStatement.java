/*
 * Parses an HQL string held in Java string literals into clause objects and uses them in the
 * Eclipse editor for two jobs: marking errors and offering completions. Each constructor builds an
 * ANTLR tree through ASTHelper. parserHql then fills the select, from, where, order-by, group-by,
 * update, set, delete and insert fields and sets the statement type. syntaxCheck walks the clauses
 * and creates markers, mapping HQL offsets back to source offsets through the static childNode
 * list, which only the checking constructor fills. For completion, getContentAssistList finds the
 * statement under the cursor, and getAssistList reads the text before the cursor to offer table,
 * alias or field names taken from table XML gathered along the layer chain.
 */
package dravedor.gdt.hql;

import com.ximpleware.VTDNav;

import dravedor.erp.framework.core.LayerDefination;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerDeploymentMode;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinition;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.extension.SolutionExtensionDeploymentMode;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinition;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManager;
import dravedor.erp.framework.core.plugin.SolutionPluginDeploymentMode;
import dravedor.erp.framework.core.solution.SolutionDefinition;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDeploymentMode;
import dravedor.erp.framework.core.solution.SolutionEntityCombiner;
import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.core.GOTLocator;
import dravedor.gdt.hql.parser.HQLParser;
import dravedor.gdt.hql.statement.BaseStatement;
import dravedor.gdt.hql.statement.DeleteStatement;
import dravedor.gdt.hql.statement.FromStatement;
import dravedor.gdt.hql.statement.GroupByStatement;
import dravedor.gdt.hql.statement.InsertStatement;
import dravedor.gdt.hql.statement.OrderByStatement;
import dravedor.gdt.hql.statement.SelectStatement;
import dravedor.gdt.hql.statement.SetStatement;
import dravedor.gdt.hql.statement.UpdateStatement;
import dravedor.gdt.hql.statement.WhereStatement;
import dravedor.gdt.hql.statement.unit.BaseUnitdStatement;
import dravedor.gdt.hql.statement.unit.DeleteUnitStatement;
import dravedor.gdt.hql.statement.unit.FieldUnitStatement;
import dravedor.gdt.hql.statement.unit.FromUnitStatement;
import dravedor.gdt.hql.statement.unit.GroupByUnitStatement;
import dravedor.gdt.hql.statement.unit.InsertIntoUnitStatement;
import dravedor.gdt.hql.statement.unit.InsertTableUnitStatement;
import dravedor.gdt.hql.statement.unit.OrderByUnitStatement;
import dravedor.gdt.hql.statement.unit.SelectUnitStatement;
import dravedor.gdt.hql.statement.unit.SetUnitStatement;
import dravedor.gdt.hql.statement.unit.UpdateUnitStatement;
import dravedor.gdt.util.ASTHelper;
import dravedor.gdt.util.Dravedor;
import dravedor.gdt.util.LayerUtil;
import dravedor.gdt.util.TableHelper;
import dravedor.gdt.util.VTDUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.runtime.tree.CommonTree;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.internal.core.SourceType;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.jdt.internal.ui.text.java.JavaCompletionProposal;
import org.eclipse.jdt.ui.text.java.ContentAssistInvocationContext;
import org.eclipse.jdt.ui.text.java.JavaContentAssistInvocationContext;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class HQLStatement extends AbstractHQL {
	/**
	 * ASSIST and CHECK are the two values for operate. ASSIST also equals 0, the hqlType value
	 * that getAssistList treats as "no statement type parsed".
	 */
	public static final int ASSIST = 0;
	public static final int CHECK = 1;
	/**
	 * Static, so all instances share it; the checking constructor sets it to CHECK.
	 */
	public static int operate;
	/**
	 * Compilation unit that holds the HQL; only the two top-level constructors set it, and
	 * getResource reads it from the root statement.
	 */
	public ICompilationUnit unit;
	/**
	 * Package segment after ".layers." in the primary type's package, such as app, plg or ext. It
	 * selects which layers and solution parts getTableList and findTable search, and it stays null
	 * when the package does not match the layers pattern.
	 */
	private String layerName; // 图层名
	/**
	 * Package prefix before ".layers.", used as the solution, plugin or extension name in the
	 * table lookups.
	 */
	private String namespace; // 命名空间

	private boolean root = true;
	/**
	 * Source offset where the HQL's AST node starts in the Java file, taken from getStartPosition.
	 */
	public int docIndex;

	/**
	 * Cursor offset inside the HQL text, from ASTHelper.getRelativeIndex; only the content-assist
	 * constructor sets it. getAssistList includes the character at this offset in every typed
	 * prefix it cuts.
	 */
	private int cursorPosition; // HQL中游标位置

	/**
	 * Set by parserHql to 1 for query, 2 for update, 3 for delete and 4 for insert, and left at 0
	 * when no clause child is parsed. It decides which clause supplies tables and aliases in both
	 * checking and completion.
	 */
	private int hqlType; // HQL的类型:查询,更新,删除,插入

	/**
	 * String literals that make up the HQL in the Java source, in order; getFieldInASTNodeIndex
	 * sums their lengths to turn HQL offsets into source offsets. Because it is static, it holds
	 * whatever the latest checking constructor stored.
	 */
	private static List<StringLiteral> childNode; // HQL的子节点

	// HQL的各子句
	private SelectStatement select = null;
	/**
	 * Each clause stays null unless parsing meets its node in the tree.
	 */
	private FromStatement from = null;
	private WhereStatement where = null;
	private OrderByStatement orderBy = null;
	private GroupByStatement groupBy = null;
	private UpdateStatement update = null;
	private SetStatement set = null;
	private DeleteStatement delete = null;
	private InsertStatement insert = null;

	// 构造参数：代码提示上下文，ICompilationUnit
	public HQLStatement(ContentAssistInvocationContext content, ICompilationUnit unit) throws Exception {
		this.unit = unit;
		// HQL text comes from the literal at the assist location, and the end bound is set to its
		// length.
		setContent(ASTHelper.getHql(content, unit));
		setEnd(getContent().length());
		// Cursor offset relative to the HQL text, used later by getContentAssistList to pick the
		// clause and sub-query.
		cursorPosition = ASTHelper.getRelativeIndex(content, unit);
		// Start of the HQL node in the Java source.
		this.setDocIndex(ASTHelper.getHqlNode(content, unit).getStartPosition());
		// 简化抽象语法树，将噪声节点删除
		CommonTree tree = ASTHelper.getAntlrTree(this.getContent(), 2);
		// 解析语法树
		parserHql(tree, getContent());

		// 获取图层名，命名字符串
		IType primaryType = unit.findPrimaryType();
		// Only source types give a package to read; for other types layerName and namespace stay
		// null.
		if (primaryType instanceof SourceType) {
			String packageName = primaryType.getPackageFragment().getElementName();
			// Matches packages such as com.acme.layers.app.foo. Adding 8, the length of
			// ".layers.", gives the start of the layer segment. For that package the segment
			// starts at index 16 and the next dot is at 19, so layerName is app and namespace is
			// com.acme.
			if (packageName.matches("^(\\w+\\.)+layers\\.\\w+(\\.\\w+)*")) {
				if (packageName.indexOf(".", packageName.indexOf(".layers.") + 8) != -1) {
					layerName = packageName.substring(packageName.indexOf(".layers.") + 8,
							packageName.indexOf(".", packageName.indexOf(".layers.") + 8));
				} else {
					// No dot after the layer segment, as in com.acme.layers.app, so the rest of
					// the package is the layer name.
					layerName = packageName.substring(packageName.indexOf(".layers.") + 8);
				}
				namespace = packageName.substring(0, packageName.indexOf(".layers."));
			}
		}
	}

	// 构造参数：ICompilationUnit，HQL的ASTNode
	public HQLStatement(ICompilationUnit unit, ASTNode node) throws Exception {

		this.unit = unit;
		// A top-level checking statement is linked to itself, while the sub-HQL constructor links
		// a sub-query to its parent.
		this.setHqlStatement(this);
		setContent(ASTHelper.getHql(node));
		this.setDocIndex(node.getStartPosition());
		// childNode must be filled before syntaxCheck runs, because every marker position goes
		// through getFieldInASTNodeIndex.
		childNode = ASTHelper.getAllChildNode(node);

		CommonTree tree = ASTHelper.getAntlrTree(this.getContent(), 1);
		parserHql(tree, getContent());
		// Marks that the last statement built through this constructor was for checking; the field
		// is static, so the value is global.
		operate = CHECK;

		// 获取图层名和命名空间字符串
		IType primaryType = unit.findPrimaryType();
		// Same layer and namespace extraction as in the assist constructor.
		if (primaryType instanceof SourceType) {
			String packageName = primaryType.getPackageFragment().getElementName();
			if (packageName.matches("^(\\w+\\.)+layers\\.\\w+(\\.\\w+)*")) {
				if (packageName.indexOf(".", packageName.indexOf(".layers.") + 8) != -1) {
					layerName = packageName.substring(packageName.indexOf(".layers.") + 8,
							packageName.indexOf(".", packageName.indexOf(".layers.") + 8));
				} else {
					layerName = packageName.substring(packageName.indexOf(".layers.") + 8);
				}
				namespace = packageName.substring(0, packageName.indexOf(".layers."));
			}
		}
	}

	/**
	 * 子hql参数
	 * 
	 * @param tree
	 * @param hql
	 * @param startIndex
	 * @param endIndex
	 * @param hqlStatement
	 */
	public HQLStatement(CommonTree tree, String hql, int startIndex, int endIndex, HQLStatement hqlStatement) {
		// Bounds are stored before parsing because parserQueryClause and the other parsers compute
		// the end of a final clause as hql.length() plus getStart().
		this.setStart(startIndex);
		this.setEnd(endIndex);
		this.setContent(hql);
		this.parserHql(tree, hql);
		this.setHqlStatement(hqlStatement);
		// Sub-queries take the parent's layer name and namespace, so their table lookups search
		// the same layers as the parent.
		this.layerName = hqlStatement.layerName;
		this.namespace = hqlStatement.namespace;
	}

	/**
	 * 对HQL的语法进行检查
	 */
	public void syntaxCheck() {
		// 先检验from子句
		if (from != null) {
			// FROM is checked first. Each check only adds markers and none stops the others, so
			// one statement can collect markers from several clauses.
			checkFrom();
		}
		// 再检验各子句中涉及到的字段
		if (select != null) {
			checkSelect();
		}
		if (orderBy != null) {
			checkOrderBy();
		}
		if (groupBy != null) {
			checkGroupBy();
		}
		if (update != null) {
			checkUpdate();
		}
		if (delete != null) {
			checkDelete();
		}
		if (set != null) {
			// checkSet and checkWhere call syntaxCheck on nested sub-query statements, so nested
			// HQL is checked against its own clauses.
			checkSet();
		}
		if (where != null) {
			checkWhere();
		}
		if (insert != null) {
			checkInsert();
		}
	}

	/**
	 * 进行From子句的检查
	 * 
	 * 		检验表名是否存在 
	 * 			在判断权限
	 * 				输出错误
	 */
	private void checkFrom() {
		// Names of the tables visible from this code's layer, with dots replaced by underscores,
		// so HQL must write table names with underscores.
		List<String> tableNames = getTableList(layerName, namespace, null);
		List<FromUnitStatement> fromFields = from.getFromFieldList();
		for (FromUnitStatement fromField : fromFields) {
			// 检查表名不为空
			if (fromField.getTableName() == null) {
				// A unit without a table name produces no marker.
				continue;
			}
			// 检查表是否存在
			if (!tableNames.contains(fromField.getTableName().getContent())) {
				String errinfo = from.getFlag() + "错误：" + fromField.getTableName() + "表不存在";
				// Marker positions are source offsets: the start is the mapped HQL offset, and the
				// end is the start plus the unit length minus one.
				int startIndex = getFieldInASTNodeIndex(fromField.getStart());
				// 创建一个marker
				Dravedor.createMarker(getResource(), Dravedor.HQL_MARKER_ID, startIndex,
						startIndex + fromField.getLength() - 1, errinfo);
				// A table that does not exist skips the ownership checks below.
				continue;
			}

			// 检查表的权限
			boolean hasSolutionTable = false;
			// #1. 是否属于应用图层的表
			List<SolutionDefinition> solutions = ObjectContainer.getInstance(SolutionDefinitionManager.class)
					.getSolutions();
			// A table belongs to a solution when its name starts with the solution name, with dots
			// turned into underscores, followed by an underscore. For solution a.b the prefix is
			// a_b_.
			for (SolutionDefinition solutionDefinition : solutions) {
				// #1. 是否属于应用图层的表
				String tableName = fromField.getTableName().getContent();
				if (!tableName.startsWith(solutionDefinition.getSolutionName().replace(".", "_") + "_")) {
					continue;
				}
				// 1.1. 应用的表，只允许被应用、扩展、插件的代码引用
				hasSolutionTable = true;
				try {
					// Ownership is judged from the package of the compilation unit open in the
					// active editor, not from unit. When there is no window or page, the check is
					// skipped for this solution.
					IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					// 1.1.1. 确定Java文件是否来自应用、扩展和插件
					if (workbenchWindow == null || workbenchWindow.getActivePage() == null) {
						continue; // 忽略Java代码
					}
					IEditorPart activeEditor = workbenchWindow.getActivePage().getActiveEditor();
					ICompilationUnit unit = (ICompilationUnit) EditorUtility.getEditorInputJavaElement(activeEditor,
							false);
					String packageName = unit.getPackageDeclarations()[0].getElementName();
					// 1.1.2. 确定是否允许引用表
					if (ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class)
							.solutionExtensionExists(solutionDefinition.getSolutionName())) {
						// For solutions that have an extension, code whose layer level is below 6
						// may not use the table; for other solutions the limit is 4. Each marker
						// is followed by a break, so this loop adds at most one marker per table.
						if (LayerUtil.getLayerLevel(extractLayerName(packageName)) < 6) {
							int startIndex = getFieldInASTNodeIndex(fromField.getStart());
							Dravedor.createMarker(getResource(), Dravedor.HQL_MARKER_ID, startIndex,
									startIndex + fromField.getLength() - 1, "不允许引用上层表");
							break;
						}
					} else if (LayerUtil.getLayerLevel(extractLayerName(packageName)) < 4) {
						int startIndex = getFieldInASTNodeIndex(fromField.getStart());
						Dravedor.createMarker(getResource(), Dravedor.HQL_MARKER_ID, startIndex,
								startIndex + fromField.getLength() - 1, "不允许引用上层表");
						break;
					}
					// 1.1.3. 应用表只允许被本应用的代码引用
					if (packageName.contains(".layers.") && !packageName.startsWith("dravedor.erp.layers.")) {
						String layerName = packageName.substring(packageName.indexOf(".layers.") + 8,
								packageName.indexOf(".layers.") + 11);
						String namePrefix = packageName.substring(0, packageName.indexOf(".layers."));
						// For plugin code the package prefix is a plugin name, which is mapped to
						// its solution before the comparison.
						if ("plg".equals(layerName)) {
							namePrefix = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class)
									.getSolutionPlugin(namePrefix).getSolutionName();
						}
						if (!namePrefix.equals(solutionDefinition.getSolutionName())) {
							// 1.1.3.1.由其它solution代码引用本solution表
							int startIndex = getFieldInASTNodeIndex(fromField.getStart());
							Dravedor.createMarker(getResource(), Dravedor.HQL_MARKER_ID, startIndex,
									startIndex + fromField.getLength() - 1, "不允许跨应用进行表引用");
							break;
						}
					}
				} catch (JavaModelException e) {
					// A Java model failure is logged, and the next solution is tried.
					Logger.getLogger(getClass()).warn("检查HQL Form错误", e);
					continue;
				}
			}

			// #2. 是否属于插件图层的表
			List<SolutionPluginDefinition> solutionPluginDefinitions = ObjectContainer
					.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugins();
			// Plugin tables are matched by the same name-prefix rule on the plugin name. They also
			// set hasSolutionTable, so they skip the system-table check.
			for (SolutionPluginDefinition solutionPluginDefinition : solutionPluginDefinitions) {
				// #2.1. 是否属于插件图层
				if (!fromField.getTableName().getContent()
						.startsWith(solutionPluginDefinition.getName().replace(".", "_") + "_"))
					continue;
				// 2.1.1. 插件的表，只允许被应用、扩展、插件的代码引用
				hasSolutionTable = true;
				try {
					IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					// 1.1.1. 确定Java文件是否来自应用、扩展和插件
					if (workbenchWindow == null || workbenchWindow.getActivePage() == null) {
						continue; // 忽略Java代码
					}
					IEditorPart activeEditor = workbenchWindow.getActivePage().getActiveEditor();
					ICompilationUnit unit = (ICompilationUnit) EditorUtility.getEditorInputJavaElement(activeEditor,
							false);
					String packageName = unit.getPackageDeclarations()[0].getElementName();
					// 1.1.3. 插件表只允许被本插件的代码引用
					if (packageName.contains(".layers.") && !packageName.startsWith("dravedor.erp.layers.")) {
						String namePrefix = packageName.substring(0, packageName.indexOf(".layers."));
						if (!namePrefix.equals(solutionPluginDefinition.getName())) {
							// 1.1.3.1.由其它代码引用本插件表
							int startIndex = getFieldInASTNodeIndex(fromField.getStart());
							Dravedor.createMarker(getResource(), Dravedor.HQL_MARKER_ID, startIndex,
									startIndex + fromField.getLength() - 1, "不允许跨应用进行表引用");
							break;
						}
					}
				} catch (JavaModelException e) {
					// 在确定Java代码编译单元未成功时，忽略这种检查
					continue;
				}
			}

			// #3. 是否属于系统图层的表
			if (!hasSolutionTable) {
				// 3.1. 系统表在不遵循Layer引用规则时，提示错误信息
				File tableXml = ObjectContainer.getInstance(GOTLocator.class).getEntityFile(EntityType.Table,
						fromField.getTableName().getContent());
				// A table owned by no solution or plugin is checked against the createdLayer
				// attribute of its entity file. Code whose layer level is lower than that layer's
				// level gets a marker. A Java model failure here is caught and ignored.
				if (tableXml.exists()) {
					try {
						Element tableElement = FileUtils.readFileToDocument(tableXml).getRootElement();
						String createdLayer = tableElement.attributeValue("createdLayer");
						IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						if (workbenchWindow != null && workbenchWindow.getActivePage() != null) {
							IEditorPart activeEditor = workbenchWindow.getActivePage().getActiveEditor();
							ICompilationUnit unit = (ICompilationUnit) EditorUtility
									.getEditorInputJavaElement(activeEditor, false);
							// The level comes from the active editor's package through
							// extractLayerName; a package without .layers. passes an empty name to
							// getLayerLevel.
							String packageName = unit.getPackageDeclarations()[0].getElementName();
							int level = LayerUtil.getLayerLevel(extractLayerName(packageName));
							if (level < LayerUtil.getLayerLevel(createdLayer)) {
								int startIndex = getFieldInASTNodeIndex(fromField.getStart());
								Dravedor.createMarker(getResource(), Dravedor.HQL_MARKER_ID, startIndex,
										startIndex + fromField.getLength() - 1, "不允许引用上层表");
							}
						}
					} catch (JavaModelException e) {
					}
				}
			}
		}
	}

	/**
	 * 检查where子句中字段的正确性
	 */
	private void checkWhere() {
		List<FieldUnitStatement> fields = where.getFields();
		List<HQLStatement> subquerys = where.getSubquerys();
		for (int i = 0; i < fields.size(); i++) {
			// WHERE fields are checked against this statement's tables. Sub-queries then run their
			// own full syntaxCheck with their own FROM.
			checkTableAliasAndField(fields.get(i), "WHERE");
		}
		for (int i = 0; i < subquerys.size(); i++) {
			subquerys.get(i).syntaxCheck();
		}
	}

	/**
	 * 检查update语句中表名的正确性
	 */
	private void checkUpdate() {
		List<String> tableNames = getTableList(layerName, namespace, null);
		List<UpdateUnitStatement> updateFields = update.getUpdateFieldList();
		for (UpdateUnitStatement field : updateFields) {
			// 检验表名
			if (field.getTableName() != null) {
				// An unknown table gets a marker and skips the alias test for that unit.
				if (!tableNames.contains(field.getTableName().getContent())) {
					String errinfo = update.getFlag() + "错误：" + field.getTableName() + "表不存在";
					int startIndex = getFieldInASTNodeIndex(field.getStart());
					Dravedor.createMarker(getResource(), Dravedor.HQL_MARKER_ID, startIndex,
							startIndex + field.getLength() - 1, errinfo);
					continue;
				}
			}
			// 检验表名别名不为空
			if ("".equals(field.getTableAlias().getContent())) {
				String errinfo = update.getFlag() + "错误：" + field.getTableName() + "表不存在表别名";
				int startIndex = getFieldInASTNodeIndex(field.getStart());
				Dravedor.createMarker(getResource(), Dravedor.HQL_MARKER_ID, startIndex,
						startIndex + field.getLength() - 1, errinfo);
			}
		}
	}

	/**
	 * 检查delete语句中表名的正确性
	 */
	private void checkDelete() {
		List<String> tableNames = getTableList(layerName, namespace, null);
		List<DeleteUnitStatement> deleteFields = delete.getDeleteFieldList();
		for (DeleteUnitStatement field : deleteFields) {
			// 检验表名
			if (field.getTableName() != null) {
				// Only table existence is checked for DELETE; aliases are not tested here.
				if (!tableNames.contains(field.getTableName().getContent())) {
					String errinfo = delete.getFlag() + "错误：" + field.getTableName() + "表不存在";
					int startIndex = getFieldInASTNodeIndex(field.getStart());
					Dravedor.createMarker(getResource(), Dravedor.HQL_MARKER_ID, startIndex,
							startIndex + field.getLength() - 1, errinfo);
				}
			}
		}
	}

	/**
	 * 逐个检查select语句中的字段是否有效
	 */
	private void checkSelect() {
		List<SelectUnitStatement> selectFieldList = select.getSelectFieldList();
		for (SelectUnitStatement selectField : selectFieldList) {

			// For a function call, each argument field is checked; the function unit itself is
			// not.
			if (selectField.isFunction()) {
				for (FieldUnitStatement fieldUnitStatement : selectField.getFunctionObject().getFieldList()) {
					checkTableAliasAndField(fieldUnitStatement, select.getFlag());
				}
			} else {
				checkTableAliasAndField(selectField, select.getFlag());
			}
		}
	}

	/**
	 * 逐个检查orderBy语句中的字段是否有效
	 */
	private void checkOrderBy() {
		List<OrderByUnitStatement> orderByFieldList = orderBy.getOrderByFieldList();
		for (OrderByUnitStatement orderByField : orderByFieldList) {
			checkTableAliasAndField(orderByField, orderBy.getFlag());
		}
	}

	/**
	 * 逐个检查GroupBy语句中的字段是否有效
	 */
	private void checkGroupBy() {
		List<GroupByUnitStatement> groupByFieldList = groupBy.getGroupByFieldList();
		for (GroupByUnitStatement groupByField : groupByFieldList) {
			checkTableAliasAndField(groupByField, groupBy.getFlag());
		}
	}

	/**
	 * 逐个检查Set语句中的表名和表别名是否有效
	 */
	private void checkSet() {
		List<SetUnitStatement> setFieldList = set.getSetFieldList();
		for (SetUnitStatement setField : setFieldList) {
			// The assigned field is checked against this statement's tables, and a sub-query value
			// is checked as its own statement.
			if (setField.getField() != null) {
				checkTableAliasAndField(setField.getField(), set.getFlag());
			}
			if (setField.isSubQuery()) {
				setField.getSubQueryObj().syntaxCheck();
			}
		}
	}

	/**
	 * 逐个检查Insert语句中的表名和字段是否有效
	 */
	private void checkInsert() {
		InsertTableUnitStatement insertTable = insert.getInsertTable();

		// The checks stop at the first failure, so an INSERT gets at most one table-level marker.
		// The missing-table and missing-field markers cover the whole INSERT clause.
		if (insertTable == null) {
			String errinfo = insert.getFlag() + "错误：没有表名";
			int startIndex = getFieldInASTNodeIndex(insert.getStart());
			Dravedor.createMarker(getResource(), Dravedor.HQL_MARKER_ID, startIndex,
					startIndex + insert.getLength() - 1, errinfo);
			return;
		}

		List<String> tableNames = getTableList(layerName, namespace, null);
		if (!tableNames.contains(insertTable.getTableName().getContent())) {
			String errinfo = insert.getFlag() + "错误：" + insertTable.getTableName() + "表不存在";
			int startIndex = getFieldInASTNodeIndex(insertTable.getStart());
			Dravedor.createMarker(getResource(), Dravedor.HQL_MARKER_ID, startIndex,
					startIndex + insertTable.getLength() - 1, errinfo);
			return;
		}
		InsertIntoUnitStatement field = insert.getFields();
		if (field == null) {
			String errinfo = insert.getFlag() + "错误：没有字段";
			int startIndex = getFieldInASTNodeIndex(insert.getStart());
			Dravedor.createMarker(getResource(), Dravedor.HQL_MARKER_ID, startIndex, startIndex + insert.getLength() - 1,
					errinfo);
			return;
		}

		// 在表中检查字段名是否存在
		List<String> fields = getTableFieldList(insertTable.getTableName().getContent(), null);
		for (int i = 0; i < field.getFields().size(); i++) {
			if (!fields.contains(field.getFields().get(i).getFieldName().getContent())) {
				String errinfo = insert.getFlag() + "错误：" + field.getFields().get(i).getFieldName()
						+ "字段不存在";
				int startIndex = getFieldInASTNodeIndex(field.getFields().get(i).getStart());
				Dravedor.createMarker(getResource(), Dravedor.HQL_MARKER_ID, startIndex,
						startIndex + field.getFields().get(i).getLength() - 1, errinfo);
			}
		}
	}

	/**
	 * 检查表别名和字段是否有效
	 * 
	 * @param field
	 *            表别名和字段类型
	 * @param regionName
	 *            字段所在区域的名称
	 */
	private void checkTableAliasAndField(BaseUnitdStatement field, String regionName) {
		List<String> fields = new ArrayList<String>();
		List<String> tableAlias = new ArrayList<String>();
		List<String> child = new ArrayList<String>();
		String errinfo = "";
		try {
			// Types 1 and 4 take aliases and fields from FROM; type 4 is an insert whose query
			// part filled from. Type 2 uses UPDATE and type 3 uses DELETE. With an alias, the
			// fields are those of the aliased table; without one, they are the fields of every
			// table in the clause.
			if ((this.from != null && this.hqlType == 1) || this.hqlType == 4) {
				if (field.getTableAlias() != null) {
					fields = this.from.getFields(field.getTableAlias().getContent());
					// A child table name marks an alias.child.field reference; child then holds
					// the fields of the data type behind that child in the aliased table.
					if (field.getChildTableName() != null) {
						String tableName = this.from.getTableName(field.getTableAlias().getContent());
						child = TableHelper.findDataTypeFields(this, tableName, field.getChildTableName().getContent());
					}
				} else {
					fields = this.from.getFields();
				}
				tableAlias = this.from.getTableAlias();
			} else if (this.update != null && this.hqlType == 2) {
				if (field.getTableAlias() != null) {
					fields = this.update.getTableFields(field.getTableAlias().getContent());
					if (field.getChildTableName() != null) {
						String tableName = this.update.getTableName(field.getTableAlias().getContent());
						child = TableHelper.findDataTypeFields(this, tableName, field.getChildTableName().getContent());
					}
				} else {
					fields = this.update.getUpdateAllFields();
				}
				tableAlias = this.update.getTableAlias();
			} else if (this.delete != null && this.hqlType == 3) {
				if (field.getTableAlias() != null) {
					fields = this.delete.getTableFields(field.getTableAlias().getContent());
					if (field.getChildTableName() != null) {
						String tableName = this.delete.getTableName(field.getTableAlias().getContent());
						child = TableHelper.findDataTypeFields(this, tableName, field.getChildTableName().getContent());
					}
				} else {
					fields = this.delete.getDeleteAllFields();
				}
				tableAlias = this.delete.getTableAlias();
			}
		} catch (Exception e) {
			JavaPlugin.log(e);
		}
		// An unknown alias is the only error reported for the unit; fields are tested only when
		// the alias is known or absent.
		if (field.getTableAlias() != null && !tableAlias.contains(field.getTableAlias().getContent())) {
			errinfo = regionName + "错误：表别名" + field.getTableAlias() + "不存在";
			int startIndex = getFieldInASTNodeIndex(field.getStart());
			Dravedor.createMarker(getResource(), Dravedor.HQL_MARKER_ID, startIndex,
					startIndex + field.getLength() - 1, errinfo);
		} else {
			// 验证字段内容
			if (field.getChildTableName() != null) {
				int startIndex = getFieldInASTNodeIndex(field.getStart());
				if (!fields.contains(field.getChildTableName().getContent())) {
					errinfo = regionName + "错误：字段" + field.getChildTableName() + "不存在";
					Dravedor.createMarker(getResource(), Dravedor.HQL_MARKER_ID, startIndex,
							startIndex + field.getLength() - 1, errinfo);
				}
				if (!child.contains(field.getFieldName().getContent())) {
					errinfo = regionName + "错误：字段" + field.getFieldName() + "不存在";
					Dravedor.createMarker(getResource(), Dravedor.HQL_MARKER_ID, startIndex,
							startIndex + field.getLength() - 1, errinfo);
				}
			} else {
				// Units with no field name, such as a bare alias, pass this test.
				if (field.getFieldName() != null && !fields.contains(field.getFieldName().getContent())) {
					errinfo = regionName + "错误：字段" + field.getFieldName() + "不存在";
					int startIndex = getFieldInASTNodeIndex(field.getStart());
					Dravedor.createMarker(getResource(), Dravedor.HQL_MARKER_ID, startIndex,
							startIndex + field.getLength() - 1, errinfo);
				}
			}
		}
	}

	/**
	 * HQL语句中的智能提示
	 * 
	 * @param content
	 *            编辑状态
	 * @return 提示类型列表
	 * @throws Exception
	 *             异常体
	 */
	public List<JavaCompletionProposal> getContentAssistList(ContentAssistInvocationContext content) throws Exception {
		// Only a Java content assist context carries a compilation unit; any other context yields
		// no proposals.
		if (!(content instanceof JavaContentAssistInvocationContext)) {
			return Collections.emptyList();
		}
		JavaContentAssistInvocationContext contentAssistInvocationContext = (JavaContentAssistInvocationContext) content;
		ICompilationUnit compilationUnit = contentAssistInvocationContext.getCompilationUnit();

		// 获取正在编辑的文件的类型
		IType primaryType = compilationUnit.findPrimaryType();
		if (!(primaryType instanceof SourceType)) {
			return Collections.emptyList(); // 不是正确的类型
		}
		String packageName = primaryType.getPackageFragment().getElementName();
		// Code outside a layers package gets no HQL completion.
		if (!packageName.matches("^(\\w+\\.)+layers\\.\\w+(\\.\\w+)*"))
			return Collections.emptyList(); // 不是正确的包对象

		String layerName; // 获取图层名
		if (packageName.indexOf(".", packageName.indexOf(".layers.") + 8) != -1) {
			layerName = packageName.substring(packageName.indexOf(".layers.") + 8,
					packageName.indexOf(".", packageName.indexOf(".layers.") + 8));
		} else {
			layerName = packageName.substring(packageName.indexOf(".layers.") + 8);
		}
		String namespace = packageName.substring(0, packageName.indexOf(".layers."));
		// Completion is offered only when the owning solution, plugin, extension or layer is
		// deployed as Source; a missing definition also gives an empty list. For app and ext the
		// namespace is looked up as the solution or extension name, and for plg as the plugin
		// name.
		if ("app".equals(layerName)) {
			SolutionDefinition solutionDefinition = ObjectContainer
					.getInstance(SolutionDefinitionManager.class).getSolution(namespace);
			if (solutionDefinition == null || solutionDefinition
					.getDeploymentMode() != SolutionDeploymentMode.Source)
				return Collections.emptyList();
		} else if ("plg".equals(layerName)) {
			SolutionPluginDefinition solutionPluginDefinition = ObjectContainer
					.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugin(namespace);
			if (solutionPluginDefinition == null || solutionPluginDefinition
					.getDeploymentMode() != SolutionPluginDeploymentMode.Source)
				return Collections.emptyList();
		} else if ("ext".equals(layerName)) {
			SolutionExtensionDefinition solutionExtensionDefinition = ObjectContainer
					.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtension(namespace);
			if (solutionExtensionDefinition == null || solutionExtensionDefinition
					.getDeploymentMode() != SolutionExtensionDeploymentMode.Source)
				return Collections.emptyList();
		} else {
			LayerDefination layer = ObjectContainer.getInstance(LayerDefinationManager.class).getLayer(layerName);
			if (layer == null || layer.getDeploymentMode() != LayerDeploymentMode.Source)
				return Collections.emptyList();
		}
		// 如果是正在编辑的文件，则使用正在编辑的内容驱动的代码提示
		return getAssistList(layerName, namespace, getSubQuery(cursorPosition), cursorPosition,
				contentAssistInvocationContext.getInvocationOffset());
	}

	/**
	 * @param layerName
	 *            图层名称
	 * @param namespace
	 *            命名空间
	 * @param hqlObj
	 *            HQL对象
	 * @param index
	 *            光标位置
	 * @param invocationOffset
	 *            光标的相对位置
	 * @return 提示列表
	 * @throws Exception
	 */
	private List<JavaCompletionProposal> getAssistList(String layerName, String namespace, HQLStatement hqlObj, int index,
			int invocationOffset) throws Exception {
		String prefix = null; // 可能的前缀1
		String prefix2 = null; // 可能的前缀2
		String tableName = null; // 实体表名
		String tableAlias = null; // 表别名
		String tableAliasPrefix = null; // 表别名的前缀
		String fieldName = null; // 子表字段名：或者对象类型字段名
		JavaCompletionProposal completionProposal = null; // JavaCompletionProposal对象
		List<JavaCompletionProposal> contextAssistList = new ArrayList<JavaCompletionProposal>(); // JavaCompletionProposal对象列表

		// 获取是什么语句（SELECT，WHERE，ORDER，UPDATE等）的代码补充
		String regionName = hqlObj.getRegion(hqlObj, index);
		// 获取这个语句对象（SelectClause，WhereClause，OrderBy等）
		BaseStatement basicObject = hqlObj.getBasicObject(regionName);

		if (regionName == null || !basicObject.checkCondition(index)) {
			// 如果光标不在语句（SELECT，WHERE，ORDER，UPDATE等）范围内或不在语句（SelectClause,WhereClause...）范围内，返回
			return contextAssistList;
		}

		// 检测前缀
		// 从结尾往前提取
		for (int i = index - hqlObj.getStart(); i > basicObject.getStart() + basicObject.getFlag().length() - 1
				- hqlObj.getStart(); i--) {
			// Scans back from the cursor, in offsets relative to hqlObj's text, and stops before
			// the clause keyword; the first dot or delimiter found decides what is being typed.
			// Every slice includes the character at index, so index is the last typed character.
			char ch = hqlObj.getContent().charAt(i);
			if (ch == '.') {// 情况2，如果是自表字段类型：例如o.userid:则查找o所代表的表,注意，如果以.结尾，则tableName为null
				// The text ends in a dot, so nothing has been typed after it. For "o." the alias
				// is o; for "o.child." fieldName is child and the alias is o, so the next step
				// lists the fields of that data type.
				if (i == index - hqlObj.getStart()) { // 情况1，如果最后是.：prefix=null
					for (int j = i - 1; j > basicObject.getStart() - hqlObj.getStart(); j--) {
						char ch2 = hqlObj.getContent().charAt(j);
						if (ch2 == ' ' || ch2 == ',' || ch2 == '(' || ch2 == '=') {
							tableAlias = hqlObj.getContent().substring(j + 1, i);
							break;
						} else if (ch2 == '.') {
							fieldName = hqlObj.getContent().substring(j + 1, i);
							for (int k = j - 1; k > basicObject.getStart() - hqlObj.getStart(); k--) {
								char ch3 = hqlObj.getContent().charAt(k);
								if (ch3 == ' ' || ch3 == ',' || ch3 == '(' || ch3 == '=') {
									tableAlias = hqlObj.getContent().substring(k + 1, j);
									break;
								}
							}
							break;
						}
					}
					break;
				} else {
					// The text after the dot is the prefix. For "o.us" the prefix is us and the
					// alias is o; for "o.child.us" fieldName is also set to child.
					prefix = hqlObj.getContent().substring(i + 1, index + 1 - hqlObj.getStart());
					for (int j = i - 1; j > basicObject.getStart() - hqlObj.getStart(); j--) {
						char ch2 = hqlObj.getContent().charAt(j);
						if (ch2 == ' ' || ch2 == ',' || ch2 == '(' || ch == '=' || ch2 == '=') {
							tableAlias = hqlObj.getContent().substring(j + 1, i);
							break;
						} else if (ch2 == '.') {
							fieldName = hqlObj.getContent().substring(j + 1, i);
							for (int k = j - 1; k > basicObject.getStart() - hqlObj.getStart(); k--) {
								char ch3 = hqlObj.getContent().charAt(k);
								if (ch3 == ' ' || ch3 == ',' || ch3 == '(' || ch3 == '=') {
									tableAlias = hqlObj.getContent().substring(k + 1, j);
									break;
								}
							}
							break;
						}
					}
					break;
				}
			} else if (ch == ' ' || ch == ',' || ch == '(' || ch == '=') {// 情况3，ch字符前是永久表，从表名开始Form后子句同样处理

				// A word after a delimiter, with no dot, is a partial table name in FROM, UPDATE
				// and DELETE, and a partial alias in other clauses. For "from sal" tableName is
				// sal; right after a space it is empty.
				if ("FROM".equals(regionName) || "UPDATE".equals(regionName) || "DELETE".equals(regionName)) {
					tableName = hqlObj.getContent().substring(i + 1, index + 1 - hqlObj.getStart());
				} else if ("INSERT".equals(regionName)) {
					InsertStatement insert = (InsertStatement) basicObject;
					// For INSERT the clause decides: 1 means the word is a table name; 2 means it
					// is a field of the insert table, whose name goes into tableAlias and is used
					// directly as the table below. Any other value gives no proposals.
					int assistType = insert.getAssistType(index);
					if (assistType == 1) {
						// 协作类型为表名
						tableName = hqlObj.getContent().substring(i + 1, index + 1 - hqlObj.getStart());
					} else if (assistType == 2) {
						// 协作类型为字段
						prefix = hqlObj.getContent().substring(i + 1, index + 1 - hqlObj.getStart());
						tableAlias = insert.getInsertTable().getTableName().getContent();
					} else
						return contextAssistList;

				} else {
					tableAliasPrefix = hqlObj.getContent().substring(i + 1, index + 1 - hqlObj.getStart());
				}
				break;
			}
		}

		// 如果以空格结尾记录最后一个表字段的名字
		for (int i = index - hqlObj.getStart(); i > basicObject.getStart() + basicObject.getFlag().length() - 1
				- hqlObj.getStart(); i--) {
			char ch = hqlObj.getContent().charAt(i);
			if (ch == ' ' || ch == ',') {
				if (prefix2 == null) {
					prefix2 = getContent().substring(i + 1, cursorPosition + 1);
					break;
				}
			} else if (ch == '.' || ch == '(' || ch == '>' || ch == '<' || ch == '=' || ch == '-' || ch == '+'
					|| ch == '*' || ch == '/') {
				break;
			}
		}

		// 1. 情况：当表名和字段都没得到，但表别名已经得到，而且不为空
		// 则在语法树结构中获取对应的主表（若是主表，直接调用getTable（）方法，若是子表，需要将子表所在的DataType的对象找到，再获取其中字段清单返回）；
		if (tableName == null && fieldName == null && tableAlias != null) {
			// Type 0 means no statement type was parsed, so there is no clause to resolve the
			// alias against.
			if (hqlObj.hqlType == ASSIST) {
				return contextAssistList;
			} else if (hqlObj.hqlType == 1) {// 协作类型为查询
				FromStatement fromObject = hqlObj.from;
				if (fromObject == null)
					return contextAssistList;
				tableName = fromObject.getTableName(tableAlias);

			} else if (hqlObj.hqlType == 2) {// 协作类型为更新
				UpdateStatement updateObject = hqlObj.update;
				if (updateObject == null)
					return contextAssistList;
				tableName = updateObject.getTableName(tableAlias);

			} else if (hqlObj.hqlType == 3) {// 协作类型为删除
				DeleteStatement deleteObject = hqlObj.delete;
				if (deleteObject == null)
					return contextAssistList;
				tableName = deleteObject.getTableName(tableAlias);
			} else if (hqlObj.hqlType == 4) {// 协作类型为插入
				// 插入语句中的查询部分

				if (cursorPosition >= hqlObj.insert.getStart() && cursorPosition <= hqlObj.insert.getEnd()) {
					tableName = tableAlias;// 插入语句部分

				} else {
					FromStatement fromObject = hqlObj.from;
					if (from == null)
						return contextAssistList;
					tableName = fromObject.getTableName(tableAlias);
				}

			}
			// Fields are filtered by the prefix, ignoring case, and each proposal replaces the
			// typed prefix. With invocationOffset 120 and prefix us, it replaces 2 characters
			// starting at 118.
			List<String> fields = getTableFieldList(tableName, prefix);
			if (fields != null) {
				for (String field : fields) {
					if (prefix != null && !"".equals(prefix)) {
						completionProposal = new JavaCompletionProposal(field, invocationOffset - prefix.length(),
								prefix.length(), null, field, 1);
					} else {
						completionProposal = new JavaCompletionProposal(field, invocationOffset, 0, null,
								field, 1);
					}
					contextAssistList.add(completionProposal);
				}
			} else {
				return contextAssistList;
			}
		}

		// 2. 情况：当表字段都没得到，表别名已经得到，并且不为空；
		// 则在语法树结构中获取对应的主表（若是主表，直接调用getTable（）方法，若是子表，需要将dataType的对象找到，再获取其中字段清单返回）；
		else if (tableName == null && fieldName != null && tableAlias != null) {
			String aliasTableName = null;
			// Types 1 and 4 resolve the alias through FROM, 2 through UPDATE and 3 through DELETE.
			if (hqlObj.hqlType == 1 || hqlObj.hqlType == 4) {
				aliasTableName = hqlObj.from.getTableName(tableAlias);
			} else if (hqlObj.hqlType == 2) {
				aliasTableName = hqlObj.update.getTableName(tableAlias);
			} else if (hqlObj.hqlType == 3) {
				aliasTableName = hqlObj.delete.getTableName(tableAlias);
			}
			// fieldName names a data-type field of the aliased table; the fields of that data
			// type's table, filtered by prefix, become the proposals.
			List<String> childFields = TableHelper.getDataTypeFields(
					TableHelper.getDataTypeTableName(this, aliasTableName, fieldName), prefix);

			for (int j = 0; j < childFields.size(); j++) {
				String childField = childFields.get(j);
				if (prefix != null) {
					completionProposal = new JavaCompletionProposal(childField, invocationOffset - prefix.length(),
							prefix.length(), null, childField, 1);
				} else {
					completionProposal = new JavaCompletionProposal(childField, invocationOffset, 0,
							null, childField, 1);
				}

				contextAssistList.add(completionProposal);
			}
		}

		// 3. 情况：当表别名和表字段都没得到，但表名已经得到，而且不为空
		// 返回所有的TABLE的名字（若没有图层，则返回所有永久表表名，若有图层，则需要将图层名相同的永久表表名从树结构中取出来）
		else if (fieldName == null && tableAlias == null && tableName != null) {// 3.1.如果是表名

			// Table names are filtered by the typed text and sorted by where it matches. An empty
			// tableName lists every visible table and replaces nothing.
			List<String> tableNames = getTableList(layerName, namespace, tableName);
			for (String table : tableNames) {
				completionProposal = new JavaCompletionProposal(table, invocationOffset - tableName.length(),
						tableName.length(), null, table, 1);
				contextAssistList.add(completionProposal);
			}
		}

		// 4. 情况：当表名，表别名和表字段都没得到
		// 则将HQL语句中的所有表别名列出
		else if (fieldName == null && tableAlias == null && tableName == null) {// 4.1.如果最初输入是表别名或子句、;那么提示所有表别名

			List<String> tableAliasList = new ArrayList<String>();
			try {
				// Aliases come from the clause that owns them for the statement type. A type
				// without such a clause, or a null clause that throws NullPointerException, ends
				// in an Exception for the caller.
				if (hqlObj.hqlType == 2) {
					tableAliasList = hqlObj.update.findTableAlias(tableAliasPrefix);
				} else if (hqlObj.hqlType == 1 || hqlObj.hqlType == 4) {
					tableAliasList = hqlObj.from.findTableAlias(tableAliasPrefix);
				} else if (hqlObj.hqlType == 3) {
					tableAliasList = hqlObj.delete.findTableAlias(tableAliasPrefix);
				} else {
					throw new Exception("获取表别名失败");
				}
			} catch (NullPointerException e) {
				throw new Exception("获取表别名失败", e);
			}
			for (String alias : tableAliasList) {
				// A blank prefix, as right after a space, inserts at the cursor without replacing
				// any text.
				if (tableAliasPrefix != null && !"".equals(tableAliasPrefix)) {
					completionProposal = new JavaCompletionProposal(alias,
							invocationOffset - tableAliasPrefix.length(), tableAliasPrefix.length(), null,
							alias, 1);
				} else {
					completionProposal = new JavaCompletionProposal(alias, invocationOffset, 0, null,
							alias, 1);
				}
				contextAssistList.add(completionProposal);
			}
		}

		return contextAssistList;
	}

	/**
	 * 获取某个图层某个命名空间中，List Entity集合中的实体表的名称
	 * 
	 * @param layerName
	 *            图层名称
	 * @param namespace
	 *            命名空间
	 * @param filterText
	 *            可以为null，将根据此字符串值，进行查询
	 * @return 实体表名称的列表，有过滤条件时按匹配位置排序
	 */
	private List<String> getTableList(String layerName, String namespace, String filterText) {
		// Walks from the given layer down through getLowerLayer until there is none or the marker
		// name "Dravedor_ERP_No_More_Layer" is reached. Entries are only added when the key is
		// absent, so for duplicate keys the layer visited first wins.
		LayerDefination layerDefination = ObjectContainer.getInstance(LayerDefinationManager.class)
				.getLayer(layerName);
		Map<String, String> tableEntitys = new HashMap<String, String>();

		while (layerDefination != null) {
			if ("app".equals(layerDefination.getLayerName())) {
				// 确定Solution名称
				String solutionName = null;
				// App-layer tables are limited to one solution: the namespace itself for app and
				// ext code, and the plugin's solution for plg code. A key qualifies only if the
				// part before its last dot equals the solution name, so key a.b.Order belongs to
				// solution a.b.
				if ("app".equals(layerName)
						|| "ext".equals(layerName))
					solutionName = namespace;
				else if ("plg".equals(layerName)) {
					SolutionPluginDefinition pluginDefinition = ObjectContainer
							.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugin(namespace);
					solutionName = pluginDefinition.getSolutionName();
				}

				// 解决方案的Solution定义
				SolutionDefinition solutionDefinition = ObjectContainer
						.getInstance(SolutionDefinitionManager.class).getSolution(solutionName);
				if (solutionDefinition != null) {
					// 注意：仅仅：加载本解决方案所定义的实体，也就是本解决方案编写的表
					solutionDefinition
							.getEntityDocumentMap(EntityType.Table).entrySet().stream()
							.filter(entry -> entry.getKey().contains(".")).filter(entry -> entry.getKey()
									.substring(0, entry.getKey().lastIndexOf(".")).equals(solutionDefinition.getSolutionName()))
							.filter(entry -> !tableEntitys.containsKey(entry.getKey()))
							.forEach(entry -> tableEntitys.put(entry.getKey(), entry.getValue()));
				}
			} else if ("plg".equals(layerDefination
					.getLayerName())) {
				// For ext code, every plugin of the namespace's solution adds its own tables; for
				// plg code only that plugin does; other code gets nothing from this layer.
				if ("ext".equals(layerName)) {
					// 注意，获取属于指定应用解决方案的插件的实体类信息
					ObjectContainer.getInstance(SolutionPluginDefinitionManager.class)
							.getSolutionPlugins(namespace).forEach(pluginDefinition -> {
								pluginDefinition.getEntityDocumentMap(EntityType.Table).entrySet()
										.stream().filter(entry -> entry.getKey().contains("."))
										.filter(entry -> entry.getKey()
												.substring(0, entry.getKey().lastIndexOf("."))
												.equals(pluginDefinition.getName()))
										.filter(entry -> !tableEntitys.containsKey(entry.getKey()))
										.forEach(entry -> tableEntitys.put(entry.getKey(),
												entry.getValue()));
							});
				} else if ("plg".equals(layerName)) {
					// 仅获取指定解决方案插件的实体类信息
					SolutionPluginDefinition pluginDefinition = ObjectContainer
							.getInstance(SolutionPluginDefinitionManager.class)
							.getSolutionPlugin(namespace);
					pluginDefinition.getEntityDocumentMap(EntityType.Table).entrySet().stream()
							.filter(entry -> entry.getKey().contains("."))
							.filter(entry -> entry.getKey()
									.substring(0, entry.getKey().lastIndexOf("."))
									.equals(pluginDefinition.getName()))
							.filter(entry -> !tableEntitys.containsKey(entry.getKey()))
							.forEach(entry -> tableEntitys.put(entry.getKey(), entry.getValue()));
				}
			} else if ("ext".equals(layerDefination
					.getLayerName())) {
				// Extension tables are visible only to ext code of that extension, and any key
				// with a dot qualifies.
				if ("ext".equals(layerName)) {
					// 仅获取指定解决方案扩展的实体类信息
					SolutionExtensionDefinition extensionDefinition = ObjectContainer
							.getInstance(SolutionExtensionDefinitionManager.class)
							.getSolutionExtension(namespace);
					extensionDefinition.getEntityDocumentMap(EntityType.Table).entrySet().stream()
							.filter(entry -> entry.getKey().contains("."))
							.filter(entry -> !tableEntitys.containsKey(entry.getKey()))
							.forEach(entry -> tableEntitys.put(entry.getKey(), entry.getValue()));
				}
			} else {
				// 加载指定图层下的所有实体信息
				layerDefination.getEntityDocumentMap(EntityType.Table).entrySet().stream()
						.filter(entry -> !tableEntitys.containsKey(entry.getKey()))
						.forEach(entry -> {
							tableEntitys.put(entry.getKey(), entry.getValue());
						});
			}

			// The walk stops when there is no lower layer name or when the name is the end-marker
			// string.
			if (layerDefination.getLowerLayer() == null
					|| "Dravedor_ERP_No_More_Layer".equals(layerDefination.getLowerLayer()))
				break;

			layerDefination = ObjectContainer.getInstance(LayerDefinationManager.class)
					.getLayer(layerDefination.getLowerLayer());
		}

		// Each entity XML is parsed with VTD, and its name attribute with dots turned into
		// underscores becomes the table name, so a.b.Order appears as a_b_Order.
		Stream<String> stream = tableEntitys.values().parallelStream()
				.map(entityXml -> VTDUtils.parseXML(entityXml.getBytes(StandardCharsets.UTF_8)))
				.map(tableNav -> VTDUtils.getAttributeValue(tableNav, "name")
						.replace(".", "_"))
				.filter(tableName -> {
					if (StringUtils.isNotBlank(filterText)) {
						return tableName.toLowerCase().contains(filterText.toLowerCase());
					}

					return true;
				});

		// With a filter, names are sorted by the position of the first match: for ord, order_line
		// at 0 comes before sales_order at 6. Without a filter, the order is that of the HashMap's
		// values.
		if (StringUtils.isNotBlank(filterText)) {
			stream = stream.sorted((o1, o2) -> {
				int o1Index = o1.toLowerCase().indexOf(filterText.toLowerCase());
				int o2Index = o2.toLowerCase().indexOf(filterText.toLowerCase());
				if (o1Index < o2Index) {
					return -1;
				} else if (o1Index > o2Index) {
					return 1;
				} else {
					return 0;
				}
			});
		}

		return stream.collect(Collectors.toList());
	}

	/**
	 * 代码所在图层看到的表（插件代码看到插件增加的字段），位于表的根元素
	 */
	public final Optional<VTDNav> findTable(String tableName) {
		// Same layer walk as getTableList, starting from this statement's layerName and namespace.
		// The difference is that plugin overrides of solution tables are merged in at the app
		// layer.
		LayerDefination layerDefination = ObjectContainer.getInstance(LayerDefinationManager.class)
				.getLayer(layerName);
		Map<String, String> tableEntitys = new HashMap<String, String>();

		while (layerDefination != null) {
			if ("app".equals(layerDefination.getLayerName())) {
				// 确定Solution名称
				String solutionName = null;
				// Each plugin's overrides of solution tables, keyed by plugin name, so they are
				// fetched once per visit of the app layer.
				Map<String, Map<String, String>> pluginSolutionEntityDocuments = new HashMap<String, Map<String, String>>();
				if ("app".equals(layerName)
						|| "ext".equals(layerName))
					solutionName = namespace;
				else if ("plg".equals(layerName)) {
					SolutionPluginDefinition pluginDefinition = ObjectContainer
							.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugin(namespace);
					solutionName = pluginDefinition.getSolutionName();
				}

				// 解决方案的Solution定义
				SolutionDefinition solutionDefinition = ObjectContainer
						.getInstance(SolutionDefinitionManager.class).getSolution(solutionName);
				if (solutionDefinition != null) {
					// 加载本解决方案所定义的实体，也就是本解决方案编写的表
					Set<Map.Entry<String, String>> entrySet = solutionDefinition
							.getEntityDocumentMap(EntityType.Table).entrySet().stream()
							.filter(entry -> entry.getKey().contains("."))
							.filter(entry -> entry.getKey().substring(0, entry.getKey().lastIndexOf(".")).equals(solutionDefinition.getSolutionName()))
							.filter(entry -> !tableEntitys.containsKey(entry.getKey())).collect(Collectors.toSet());

					for (Map.Entry<String, String> entry : entrySet) {
						// App code sees the solution's own table unchanged.
						if ("app".equals(layerName)) {
							tableEntitys.put(entry.getKey(), entry.getValue());

						} else if ("plg".equals(layerName)) {
							SolutionPluginDefinition pluginDefinition = ObjectContainer
									.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugin(namespace);

							if (!pluginSolutionEntityDocuments.containsKey(pluginDefinition.getName())) {
								pluginSolutionEntityDocuments.put(pluginDefinition.getName(),
										pluginDefinition.getSolutionEntityDocuments(EntityType.Table));
							}

							// With no override for this table, the solution's XML is kept.
							// Otherwise both documents are parsed, the plugin entity is combined
							// into the solution element, and that element's XML replaces the
							// entry.
							if (pluginSolutionEntityDocuments.get(pluginDefinition.getName()) == null
									|| !pluginSolutionEntityDocuments.get(pluginDefinition.getName())
									.containsKey(entry.getKey())) {
								tableEntitys.put(entry.getKey(), entry.getValue());
							} else {
								Element solutionEntity = FileUtils
										.parseStringToDocument(entry.getValue())
										.getRootElement();
								Element pluginEntity = FileUtils
										.parseStringToDocument(
												pluginSolutionEntityDocuments.get(pluginDefinition.getName()).get(entry.getKey()))
										.getRootElement();
								ObjectContainer
										.getInstance(SolutionEntityCombiner.class)
										.combineEntity(solutionEntity, pluginEntity);
								tableEntitys.put(entry.getKey(), solutionEntity.asXML());
							}
						} else if ("ext".equals(layerName)) {
							// 获取属于指定应用解决方案的插件的实体类信息
							ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugins(namespace).forEach(pluginDefinition -> {
								if (!pluginSolutionEntityDocuments.containsKey(pluginDefinition.getName())) {
									pluginSolutionEntityDocuments.put(pluginDefinition.getName(),
											pluginDefinition.getSolutionEntityDocuments(EntityType.Table));
								}

								if (pluginSolutionEntityDocuments.get(pluginDefinition.getName()) == null
										|| !pluginSolutionEntityDocuments.get(pluginDefinition.getName())
										.containsKey(entry.getKey())) {
									tableEntitys.put(entry.getKey(), entry.getValue());
								} else {
									Element solutionEntity = FileUtils
											.parseStringToDocument(entry.getValue())
											.getRootElement();
									Element pluginEntity = FileUtils
											.parseStringToDocument(
													pluginSolutionEntityDocuments.get(pluginDefinition.getName()).get(entry.getKey()))
											.getRootElement();
									ObjectContainer
											.getInstance(SolutionEntityCombiner.class)
											.combineEntity(solutionEntity, pluginEntity);
									tableEntitys.put(entry.getKey(), solutionEntity.asXML());
								}
							});
						}
					}
				}
			} else if ("plg".equals(layerDefination.getLayerName())) {
				// Plugin and extension layers follow the same rules as in getTableList.
				if ("ext".equals(layerName)) {
					// 获取属于指定应用解决方案的插件的实体类信息
					ObjectContainer.getInstance(SolutionPluginDefinitionManager.class)
							.getSolutionPlugins(namespace).forEach(pluginDefinition -> {
								pluginDefinition.getEntityDocumentMap(EntityType.Table).entrySet()
										.stream().filter(entry -> entry.getKey().contains("."))
										.filter(entry -> entry.getKey()
												.substring(0, entry.getKey().lastIndexOf("."))
												.equals(pluginDefinition.getName()))
										.filter(entry -> !tableEntitys.containsKey(entry.getKey()))
										.forEach(entry -> tableEntitys.put(entry.getKey(), entry.getValue()));
							});
				} else if ("plg".equals(layerName)) {
					// 仅获取指定解决方案插件的实体类信息
					SolutionPluginDefinition pluginDefinition = ObjectContainer
							.getInstance(SolutionPluginDefinitionManager.class)
							.getSolutionPlugin(namespace);
					pluginDefinition.getEntityDocumentMap(EntityType.Table).entrySet().stream()
							.filter(entry -> entry.getKey().contains("."))
							.filter(entry -> entry.getKey()
									.substring(0, entry.getKey().lastIndexOf("."))
									.equals(pluginDefinition.getName()))
							.filter(entry -> !tableEntitys.containsKey(entry.getKey()))
							.forEach(entry -> tableEntitys.put(entry.getKey(), entry.getValue()));
				}
			} else if ("ext".equals(layerDefination
					.getLayerName())) {
				if ("ext".equals(layerName)) {

					// 仅获取指定解决方案扩展的实体类信息
					SolutionExtensionDefinition extensionDefinition = ObjectContainer
							.getInstance(SolutionExtensionDefinitionManager.class)
							.getSolutionExtension(namespace);
					extensionDefinition.getEntityDocumentMap(EntityType.Table).entrySet().stream()
							.filter(entry -> entry.getKey().contains("."))
							.filter(entry -> !tableEntitys.containsKey(entry.getKey()))
							.forEach(entry -> tableEntitys.put(entry.getKey(), entry.getValue()));
				}
			} else {
				// 加载指定图层下的所有实体信息
				layerDefination.getEntityDocumentMap(EntityType.Table).entrySet().stream().filter(entry -> !tableEntitys.containsKey(entry.getKey())).forEach(entry -> tableEntitys.put(entry.getKey(), entry.getValue()));
			}

			// Stops on the same end conditions as getTableList. After the walk, the first entity
			// whose name, with dots as underscores, equals tableName ignoring case is returned; an
			// empty Optional means no visible table has that name.
			if (layerDefination.getLowerLayer() == null
					|| "Dravedor_ERP_No_More_Layer".equals(layerDefination.getLowerLayer()))
				break;

			layerDefination = ObjectContainer.getInstance(LayerDefinationManager.class).getLayer(layerDefination.getLowerLayer());
		}

		// 查找表的XML导航对象
		return tableEntitys.values().parallelStream()
				.map(entityXml -> VTDUtils.parseXML(entityXml.getBytes(StandardCharsets.UTF_8)))
				.filter(tableNav -> tableName.equalsIgnoreCase(VTDUtils.getAttributeValue(tableNav, "name").replace(".", "_"))).findFirst();
	}

	/**
	 * 查找表中的字段，可按filterText进行过滤
	 * 
	 * @param tableName
	 *            表名称
	 * @param filterText
	 *            可以为null
	 * @return 字段名列表
	 */
	public final List<String> getTableFieldList(String tableName, String filterText) {
		// The lookup goes through findTable, so the field list includes plugin fields wherever
		// findTable merged them.
		Optional<VTDNav> tableNavOptional = findTable(tableName);
		if (!tableNavOptional.isPresent()) {
			return Collections.emptyList();
		}

		VTDNav tableNav = tableNavOptional.get();
		// The navigator is moved to TableFields and then to its first TableField; a table without
		// these gives an empty list.
		if (!VTDUtils.toXPathElement(tableNav, "./TableFields")) {
			return Collections.emptyList();
		}

		List<String> tableFields = new ArrayList<String>();
		if (VTDUtils.toXPathElement(tableNav, "./TableField")) {
			do {
				String fieldName = VTDUtils.getAttributeValue(tableNav, "name");
				// Dotted field names become prefix$last, so a.b.amount becomes a_b$amount, the
				// form HQL uses for such fields.
				if (fieldName.contains(".")) {
					fieldName = String.format("%s$%s", fieldName.substring(0,
							fieldName.lastIndexOf(".")).replace(".", "_"), fieldName.substring(fieldName.lastIndexOf(".") + 1));
				}
				// A blank filter keeps every field; otherwise only names containing the filter,
				// ignoring case, are kept.
				if (!StringUtils.isNotBlank(filterText) || fieldName.toLowerCase().contains(filterText.toLowerCase())) {
					tableFields.add(fieldName);
				}
			} while (VTDUtils.toNextSiblingElement(tableNav, "TableField"));
		}

		return tableFields;
	}

	/**
	 * 根据名字获取HQL中的对应语句描述
	 */
	private BaseStatement getBasicObject(String regionName) {
		// Names must match those returned by getRegion; an unknown or null name gives null.
		if ("SELECT".equals(regionName)) {
			return select;
		} else if ("FROM".equals(regionName)) {
			return from;
		} else if ("WHERE".equals(regionName)) {
			return where;
		} else if ("ORDER BY".equals(regionName)) {
			return orderBy;
		} else if ("GROUP BY".equals(regionName)) {
			return groupBy;
		} else if ("UPDATE".equals(regionName)) {
			return update;
		} else if ("SET".equals(regionName)) {
			return set;
		} else if ("DELETE".equals(regionName)) {
			return delete;
		} else if ("INSERT".equals(regionName)) {
			return insert;
		}
		return null;
	}

	/**
	 * 根据光标位置判断相应的语句,并将其以大写形式返回
	 */
	private String getRegion(HQLStatement hqlObj, int index) {
		// Index 0 or below is never treated as inside a clause.
		if (index <= 0) {
			return null;
		}
		// Bounds are inclusive, and clauses are tried in a fixed order. If ranges overlap, the
		// first match in the order SELECT, FROM, WHERE, GROUP BY, ORDER BY, UPDATE, SET, DELETE,
		// INSERT wins.
		if (hqlObj.select != null && hqlObj.select.getStart() <= index && hqlObj.select.getEnd() >= index) {
			return "SELECT";
		} else if (hqlObj.from != null && hqlObj.from.getStart() <= index && hqlObj.from.getEnd() >= index) {
			return "FROM";
		} else if (hqlObj.where != null && hqlObj.where.getStart() <= index && hqlObj.where.getEnd() >= index) {
			return "WHERE";
		} else if (hqlObj.groupBy != null && hqlObj.groupBy.getStart() <= index && hqlObj.groupBy.getEnd() >= index) {
			return "GROUP BY";
		} else if (hqlObj.orderBy != null && hqlObj.orderBy.getStart() <= index && hqlObj.orderBy.getEnd() >= index) {
			return "ORDER BY";
		} else if (hqlObj.update != null && hqlObj.update.getStart() <= index && hqlObj.update.getEnd() >= index) {
			return "UPDATE";
		} else if (hqlObj.set != null && hqlObj.set.getStart() <= index && hqlObj.set.getEnd() >= index) {
			return "SET";
		} else if (hqlObj.delete != null && hqlObj.delete.getStart() <= index && hqlObj.delete.getEnd() >= index) {
			return "DELETE";
		} else if (hqlObj.insert != null && hqlObj.insert.getStart() <= index && hqlObj.insert.getEnd() >= index) {
			return "INSERT";
		} else {
			return null;
		}
	}

	/**
	 * @param position
	 *            为相对HQL里面position的index
	 * @return 对应此表达式在ASTNodes中的index,否则return -1;
	 */
	private int getFieldInASTNodeIndex(int position) {
		String str = "";
		// Walks the literals while str holds the text of those already passed. When position falls
		// inside a literal, the result is its start plus the offset into it plus 1 for the opening
		// quote. For literals "select a " (9 characters) and "from T", position 11 maps to the
		// second literal's start plus 3; positions past the end give -1.
		for (int i = 0; i < childNode.size(); i++) {
			if (position >= str.length() && position < str.length() + childNode.get(i).getLiteralValue().length()) {
				return childNode.get(i).getStartPosition() + (position - str.length()) + 1;
			}
			str = str.concat(childNode.get(i).getLiteralValue());
		}
		return -1;
	}

	private void parserHql(CommonTree tree, String hql) {
		// Only an HQL root or a sub-query node is parsed; any other node leaves every clause null
		// and the type at 0.
		if (!"HQL".equals(tree.getText()) && !"SUBQUERYCLAUSE".equals(tree.getText())) {
			return;
		}
		if (tree.getChildCount() == 0) {
			return;
		}

		List<CommonTree> child = tree.getChildren();
		// Each child sets its clauses and the type, so if several children appear, the last one's
		// type wins. An unknown child throws a RuntimeException.
		for (int i = 0; i < child.size(); i++) {
			CommonTree childTree = child.get(i);
			if ("QUERYCLAUSE".equals(childTree.getText())) {
				parserQueryClause(childTree, hql);
				hqlType = 1;
			} else if ("UPDATESTATEMENT".equals(childTree.getText())) {
				parserUpdateClause(childTree, hql);
				hqlType = 2;
			} else if ("DELETECLAUSE".equals(childTree.getText())) {
				parserDeleteClause(childTree, hql);
				hqlType = 3;
			} else if ("INSERTCLAUSE".equals(childTree.getText())) {
				parserInsertClause(childTree, hql);
				hqlType = 4;
			} else {
				throw new RuntimeException("解析错误");
			}
		}
	}

	private void parserQueryClause(CommonTree tree, String hql) {
		List<CommonTree> child = tree.getChildren();
		for (int i = 0; i < child.size(); i++) {
			CommonTree childTree = child.get(i);
			if ("SELECTCLAUSE".equals(childTree.getText())) {
				// A clause ends one before the next sibling's column, or, for the last clause, at
				// the text length plus getStart(). For FROM followed by WHERE at column 30, FROM
				// ends at 29.
				if (i < child.size() - 1) {
					this.select = new SelectStatement(childTree, (child.get(i + 1).getCharPositionInLine() - 1), this);
				} else {
					this.select = new SelectStatement(childTree, hql.length() + this.getStart(), this);
				}
			} else if ("FROMCLAUSE".equals(childTree.getText())) {
				if (i < child.size() - 1) {
					this.from = new FromStatement(childTree, (child.get(i + 1).getCharPositionInLine() - 1), this);
				} else {
					this.from = new FromStatement(childTree, hql.length() + this.getStart(), this);
				}
			} else if ("WHERECLAUSE".equals(childTree.getText())) {
				if (i < child.size() - 1) {
					this.where = new WhereStatement(childTree, (child.get(i + 1).getCharPositionInLine() - 1),
							getContent(), this);
				} else {
					this.where = new WhereStatement(childTree, hql.length() + this.getStart(), getContent(), this);
				}
			} else if ("GROUPCLAUSE".equals(childTree.getText())) {
				if (i < child.size() - 1) {
					this.groupBy = new GroupByStatement(childTree, (child.get(i + 1).getCharPositionInLine() - 1),
							getContent(), this);
				} else {
					this.groupBy = new GroupByStatement(childTree, hql.length() + this.getStart(), getContent(), this);
				}
			} else if ("ORDERCLAUSE".equals(childTree.getText())) {
				if (i < child.size() - 1) {
					this.orderBy = new OrderByStatement(childTree, (child.get(i + 1).getCharPositionInLine() - 1), this);
				} else {
					this.orderBy = new OrderByStatement(childTree, hql.length() + this.getStart(), this);
				}
			}
		}
	}

	private void parserUpdateClause(CommonTree tree, String hql) {
		List<CommonTree> list = tree.getChildren();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getType() == HQLParser.UPDATECLAUSE) { // update子句节点
				// UPDATE and SET end at the next sibling's column itself, while WHERE ends one
				// before it.
				if (i < list.size() - 1) {
					this.update = new UpdateStatement(list.get(i),
							(list.get(i + 1).getCharPositionInLine()), this);
				} else {
					this.update = new UpdateStatement(list.get(i), (hql.length() + this.getStart()), this);
				}
			} else if (list.get(i).getType() == HQLParser.SETCLAUSE) { // set子句节点
				if (i < list.size() - 1) {
					this.set = new SetStatement(list.get(i),
							(list.get(i + 1).getCharPositionInLine()), getContent(), this);
				} else {
					this.set = new SetStatement(list.get(i), (hql.length() + this.getStart()), getContent(), this);
				}
			} else if (list.get(i).getType() == HQLParser.WHERECLAUSE) { // where子句节点
				if (i < list.size() - 1) {
					this.where = new WhereStatement(list.get(i), (list.get(i + 1).getCharPositionInLine() - 1), getContent(),
							this);
				} else {
					this.where = new WhereStatement(list.get(i), (hql.length() + this.getStart()), getContent(), this);
				}
			}
		}
	}

	private void parserDeleteClause(CommonTree tree, String hql) {
		List<CommonTree> list = tree.getChildren();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getType() == HQLParser.DELETETABLE) { // delete的表部分节点
				if (i < list.size() - 1) {
					this.delete = new DeleteStatement(list.get(i),
							(list.get(i + 1).getCharPositionInLine() - 1), this);
				} else {
					this.delete = new DeleteStatement(list.get(i), (hql.length() + this.getStart()), this);
				}
			} else if (list.get(i).getType() == HQLParser.WHERECLAUSE) { // where子句节点
				if (i < list.size() - 1) {
					this.where = new WhereStatement(list.get(i),
							(list.get(i + 1).getCharPositionInLine() - 1), getContent(), this);
				} else {
					this.where = new WhereStatement(list.get(i), (hql.length() + this.getStart()), getContent(), this);
				}
			}
		}
	}

	private void parserInsertClause(CommonTree tree, String hql) {
		List<CommonTree> list = tree.getChildren();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getType() == HQLParser.INSERTTABLE) { // insert的目标部分节点
				if (i < list.size() - 1) {
					this.insert = new InsertStatement(list.get(i),
							(list.get(i + 1).getCharPositionInLine() - 1), this);
				} else {
					this.insert = new InsertStatement(list.get(i), (hql.length() + this.getStart()), this);
				}
			} else if (list.get(i).getType() == HQLParser.QUERYCLAUSE) { // 查询部分节点
				// The query part's clauses go into this same statement, which is why type 4
				// resolves fields and aliases through from.
				parserQueryClause(list.get(i), hql);
			}
		}
	}

	/**
	 * 根据光标位置,判断它在哪个子语句中
	 * 
	 * @param index
	 *            光标位置
	 * 
	 */
	private HQLStatement getSubQuery(int index) {
		// With no region, or with the cursor outside any sub-query of that clause, this statement
		// answers; otherwise the clause returns its sub-query statement.
		BaseStatement basicObject = getBasicObject(getRegion(this, index));
		if (basicObject == null || !basicObject.inSubQuery(index)) {
			return this;
		} else {
			return basicObject.getSubQuery(index);
		}
	}

	/**
	 * 将HQL中的从句进行初始化
	 */
	public void initialize() {
		if (select != null) {
			select.initialize();
		}
		if (from != null) {
			from.initialize();
		}
		if (where != null) {
			where.initialize();
		}
		if (orderBy != null) {
			orderBy.initialize();
		}
		if (groupBy != null) {
			groupBy.initialize();
		}
		if (update != null) {
			update.initialize();
		}
		if (set != null) {
			set.initialize();
		}
		if (delete != null) {
			delete.initialize();
		}
		if (insert != null) {
			insert.initialize();
		}
	}

	/**
	 * Markers go to the root statement's resource, so a sub-query's markers land on the file too.
	 */
	public IResource getResource() {
		return getRoot().unit.getResource();
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

	public int getDocIndex() {
		return docIndex;
	}

	public void setDocIndex(int docIndex) {
		this.docIndex = docIndex;
	}

	public List<BaseUnitdStatement> getBaseUnitdStatements() {
		// Collects the unit statements of all clauses. Only WHERE sub-queries are followed
		// recursively, so units inside SET sub-queries are not included. For an insert, the table
		// unit and the field-list unit are added as they are.
		List<BaseUnitdStatement> list = new ArrayList<BaseUnitdStatement>();
		if (select != null) {
			list.addAll(select.getSelectFieldList());
		}
		if (from != null) {
			list.addAll(from.getFromFieldList());
		}
		if (where != null) {
			list.addAll(where.getFields());
			if (where.isSubQuery()) {
				for (HQLStatement hqlStatement : where.getSubquerys()) {
					list.addAll(hqlStatement.getBaseUnitdStatements());
				}
			}
		}
		if (orderBy != null) {
			list.addAll(orderBy.getOrderByFieldList());
		}
		if (groupBy != null) {
			list.addAll(groupBy.getGroupByFieldList());
		}
		if (update != null) {
			list.addAll(update.getUpdateFieldList());
		}
		if (set != null) {
			list.addAll(set.getSetFieldList());
		}
		if (delete != null) {
			list.addAll(delete.getDeleteFieldList());
		}
		if (insert != null) {
			list.add(insert.getInsertTable());
			list.add(insert.getFields());
		}
		return list;
	}

	/**
	 * Returns the package segment right after ".layers.", cut at the next dot if there is one. For
	 * example, "a.layers.app.x" and "a.layers.app" both give "app"; a package without ".layers." gives "".
	 */
	private String extractLayerName(String packageName) {
		int index = packageName.indexOf(".layers.");
		String afterLayers = index < 0 ? "" : packageName.substring(index + ".layers.".length());
		return afterLayers.indexOf(".") < 0 ? afterLayers : afterLayers.substring(0, afterLayers.indexOf("."));
	}
}
