/*
 * Finds HQL inside Java source and maps between Java offsets and HQL offsets. getHqlNodes parses
 * the unit and collects string literals, or chains of literals joined by +, whose text starts with
 * an HQL keyword. getHqlNode, getHql and getRelativeIndex find the node under the cursor and the
 * cursor's index in its joined text. getAntlrTree parses that text either strictly for checking or
 * leniently for content assist.
 */
package dravedor.gdt.util;

import dravedor.gdt.hql.parser.HQLLexer;
import dravedor.gdt.hql.parser.HQLParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonErrorNode;
import org.antlr.runtime.tree.CommonTree;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.ui.text.java.ContentAssistInvocationContext;

/**
 * Java代码中的HQL：字符串常量，或由+连接的字符串常量，其文本以select、from、update、delete或insert开头
 */
public class ASTHelper {

	/**
	 * 编译单元中所有的HQL节点
	 */
	public static List<ASTNode> getHqlNodes(ICompilationUnit unit) throws JavaModelException {
		// The source is reparsed on every call, so each call sees the current working-copy text.
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		parser.setSource(unit.getSource().toCharArray());
		CompilationUnit compilationUnit = (CompilationUnit) parser.createAST(null);
		List<ASTNode> nodes = new ArrayList<>();
		compilationUnit.accept(new ASTVisitor() {
			@Override
			public boolean visit(InfixExpression node) {
				// A + chain with an operand that is not a literal is built at run time. Returning
				// true still visits its operands, where a parenthesized all-literal chain can be
				// found.
				if (getAllChildNode(node) == null) {
					return true;
				}
				if (isHql(getHql(node))) {
					nodes.add(node);
				}
				// Returning false keeps the literals inside an accepted chain from being visited
				// and added a second time.
				return false;
			}

			@Override
			public boolean visit(StringLiteral node) {
				// 由+与其它表达式连接的字符串常量是运行时拼接的HQL的一段，不检查
				ASTNode parent = node.getParent();
				if (parent instanceof InfixExpression && ((InfixExpression) parent).getOperator() == InfixExpression.Operator.PLUS) {
					return false;
				}
				if (isHql(node.getLiteralValue())) {
					nodes.add(node);
				}
				return false;
			}
		});
		return nodes;
	}

	private static boolean isHql(String text) {
		// Example: "  FROM User" matches, but "selection" does not, because \b needs a word
		// boundary right after the keyword. (?s) lets the rest of the text span line breaks.
		return text.trim().toLowerCase().matches("(?s)(select|from|update|delete|insert)\\b.*");
	}

	/**
	 * HQL节点的字符串常量，按顺序；不是由字符串常量用+连接时为null
	 */
	public static List<StringLiteral> getAllChildNode(ASTNode node) {
		List<StringLiteral> literals = new ArrayList<>();
		if (node instanceof StringLiteral) {
			literals.add((StringLiteral) node);
			return literals;
		}
		// Any other node, or a + chain with an operand anywhere inside that is not a literal,
		// yields null.
		if (!(node instanceof InfixExpression) || ((InfixExpression) node).getOperator() != InfixExpression.Operator.PLUS) {
			return null;
		}
		InfixExpression infix = (InfixExpression) node;
		List<Expression> operands = new ArrayList<>();
		operands.add(infix.getLeftOperand());
		operands.add(infix.getRightOperand());
		// Operands after the second are kept in extendedOperands, so the literals come out left to
		// right.
		for (Object operand : infix.extendedOperands()) {
			operands.add((Expression) operand);
		}
		for (Expression operand : operands) {
			List<StringLiteral> children = getAllChildNode(operand);
			if (children == null) {
				return null;
			}
			literals.addAll(children);
		}
		return literals;
	}

	public static String getHql(ASTNode node) {
		StringBuilder hql = new StringBuilder();
		// The node must be a literal or an all-literal chain; otherwise getAllChildNode returns
		// null and this call throws.
		getAllChildNode(node).forEach(literal -> hql.append(literal.getLiteralValue()));
		return hql.toString();
	}

	/**
	 * 光标所在的HQL节点，光标不在HQL的字符串常量中时为null
	 */
	public static ASTNode getHqlNode(ContentAssistInvocationContext context, ICompilationUnit unit) throws JavaModelException {
		int offset = context.getInvocationOffset();
		for (ASTNode node : getHqlNodes(unit)) {
			for (StringLiteral literal : getAllChildNode(node)) {
				// The strict bounds exclude the position before the opening quote and the one
				// after the closing quote. For "ab" at 10 with length 4, offsets 11 to 13 match.
				if (offset > literal.getStartPosition() && offset < literal.getStartPosition() + literal.getLength()) {
					return node;
				}
			}
		}
		return null;
	}

	public static String getHql(ContentAssistInvocationContext context, ICompilationUnit unit) throws JavaModelException {
		return getHql(getHqlNode(context, unit));
	}

	/**
	 * 光标前最后一个字符在HQL文本中的位置
	 */
	public static int getRelativeIndex(ContentAssistInvocationContext context, ICompilationUnit unit) throws JavaModelException {
		int offset = context.getInvocationOffset();
		int index = 0;
		for (StringLiteral literal : getAllChildNode(getHqlNode(context, unit))) {
			if (offset > literal.getStartPosition() && offset < literal.getStartPosition() + literal.getLength()) {
				// Offset minus start minus one is the literal-value index just after the cursor;
				// one more back gives the last character before it. Example: with literals "select
				// a " and "from T" at 30, and the cursor at 33, the result is 9 + 1 = 10, the 'r'
				// of "from".
				return index + offset - literal.getStartPosition() - 2;
			}
			index += literal.getLiteralValue().length();
		}
		// The result is -1 when no literal of the node contains the offset.
		return -1;
	}

	/**
	 * 解析HQL的语法树。模式1（检查）遇到语法错误时抛出异常；模式2（提示）恢复错误并删除错误节点
	 */
	public static CommonTree getAntlrTree(String hql, int mode) throws RecognitionException {
		// 节点的位置是在HQL中的偏移，换行后不重新计数
		HQLLexer lexer = new HQLLexer(new ANTLRStringStream(hql) {
			@Override
			public int getCharPositionInLine() {
				// p is the absolute index in the input stream.
				return p;
			}
		});
		HQLParser parser = new HQLParser(new CommonTokenStream(lexer));
		// Any mode other than 1 removes error nodes, but only mode 2 turns on the parser's assist
		// flag.
		parser.assist = mode == 2;
		CommonTree tree = (CommonTree) parser.statement().getTree();
		if (mode == 1) {
			if (parser.getNumberOfSyntaxErrors() > 0 || lexer.getNumberOfSyntaxErrors() > 0) {
				throw new RuntimeException("HQL语法错误：" + hql);
			}
		} else {
			removeErrorNodes(tree);
		}
		return tree;
	}

	private static void removeErrorNodes(CommonTree tree) {
		// Walking backwards keeps the indices of children not yet visited valid after a deletion.
		for (int i = tree.getChildCount() - 1; i >= 0; i--) {
			if (tree.getChild(i) instanceof CommonErrorNode) {
				tree.deleteChild(i);
			} else {
				removeErrorNodes((CommonTree) tree.getChild(i));
			}
		}
	}
}
