/*
 * A composite holding one bordered single-line text field that fills it, read and written through
 * getValue and setValue.
 */
package dravedor.gdt.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * 字符串编辑器：包含一个文本框的组件
 */
public class StringEditor extends Composite {

	private final Text text;

	public StringEditor(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		text = new Text(this, SWT.BORDER | SWT.SINGLE);
	}

	public void setValue(String value) {
		// Null is shown as an empty field, so getValue then returns "".
		text.setText(value == null ? "" : value);
	}

	public String getValue() {
		return text.getText();
	}
}
