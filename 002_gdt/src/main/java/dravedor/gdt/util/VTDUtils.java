/*
 * Wraps VTD-XML parsing and navigation, rethrowing each checked VTD exception as a
 * RuntimeException. The methods share one VTDNav cursor: toXPathElement and toNextSiblingElement
 * move it, and getAttributeValue reads the element it rests on, so callers must move the cursor
 * before reading.
 */
package dravedor.gdt.util;

import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import com.ximpleware.VTDException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

/**
 * VTD-XML工具
 */
public class VTDUtils {

	public static VTDNav parseXML(byte[] xml) {
		try {
			VTDGen vtdGen = new VTDGen();
			vtdGen.setDoc(xml);
			// false turns namespace awareness off, so prefixed names are matched as plain text.
			vtdGen.parse(false);
			return vtdGen.getNav();
		} catch (VTDException e) {
			throw new RuntimeException("解析XML错误", e);
		}
	}

	/**
	 * 当前元素的属性值，没有该属性时为null
	 */
	public static String getAttributeValue(VTDNav nav, String name) {
		try {
			int index = nav.getAttrVal(name);
			return index == -1 ? null : nav.toNormalizedString(index);
		} catch (NavException e) {
			throw new RuntimeException("读取XML属性错误", e);
		}
	}

	/**
	 * 移动到XPath选中的第一个元素
	 */
	public static boolean toXPathElement(VTDNav nav, String xpath) {
		try {
			AutoPilot autoPilot = new AutoPilot(nav);
			autoPilot.selectXPath(xpath);
			// evalXPath gives -1 when nothing matches; on a match it leaves the cursor on the
			// selected element.
			return autoPilot.evalXPath() != -1;
		} catch (VTDException e) {
			throw new RuntimeException("XPath错误：" + xpath, e);
		}
	}

	/**
	 * 移动到下一个同名兄弟元素
	 */
	public static boolean toNextSiblingElement(VTDNav nav, String name) {
		try {
			return nav.toElement(VTDNav.NEXT_SIBLING, name);
		} catch (NavException e) {
			throw new RuntimeException("读取XML错误", e);
		}
	}
}
