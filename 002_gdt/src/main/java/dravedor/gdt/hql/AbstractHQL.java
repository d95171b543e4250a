/*
 * Base of HQL parts: each holds its text, its start and inclusive end offsets in the root HQL
 * text, and the statement that contains it. getRoot follows the containing-statement links up to
 * the outermost statement.
 */
package dravedor.gdt.hql;

/**
 * HQL的一部分：内容、在根HQL文本中的起止位置（含结束位置）和所属的HQL语句
 */
public abstract class AbstractHQL {

	private String content;

	private int start;

	private int end;

	private HQLStatement hqlStatement;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getLength() {
		// The end offset is inclusive, hence the +1: start 3 and end 7 give a length of 5.
		return end - start + 1;
	}

	public HQLStatement getHqlStatement() {
		return hqlStatement;
	}

	public void setHqlStatement(HQLStatement hqlStatement) {
		this.hqlStatement = hqlStatement;
	}

	/**
	 * 最外层的HQL语句
	 */
	public HQLStatement getRoot() {
		AbstractHQL node = this;
		// Climbs while the part has a containing statement that is not itself. The top is the node
		// with no container or a node that points to itself.
		while (node.getHqlStatement() != null && node.getHqlStatement() != node) {
			node = node.getHqlStatement();
		}
		return (HQLStatement) node;
	}

	@Override
	public String toString() {
		// Returns the stored text, so an unset content gives null.
		return content;
	}
}
