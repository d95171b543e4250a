/*
 * Runs the HQL check through GdtFixture.check, which puts each expression into its own field of a
 * Dao and returns the markers that reconcile leaves, sorted by start offset with the positions
 * removed. Each expected entry pairs the marked source text with its message, so one assertion
 * covers many statements in file order; statements without a problem add nothing.
 */
package dravedor.gdt;

import static dravedor.gdt.GdtFixture.check;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/**
 * The HQL syntax check, through the compilation participant that plugin.xml registers.
 */
public class HQLCheckTest {

	/**
	 * Code of solution acme in layer app, as in HQLAssistTest.
	 */
	private static final String APP = "acme.layers.app.service";

	@Test
	public void checkMarksUnknownTablesAliasesAndFields() throws Exception {
		// 17 statements give 14 markers: the first statement is valid, "not an hql" gives none,
		// and the run-time one gives none. The concatenated sixth statement is checked as one HQL,
		// and nmae shows that a newline inside the literal does not stop the check.
		assertEquals(List.of(
				"[acme_Missing m] FROM错误：acme_Missing表不存在",
				"[x.code] SELECT错误：表别名x不存在",
				"[o.nope] SELECT错误：字段nope不存在",
				"[o.addr.zip] WHERE错误：字段zip不存在",
				"[o.foo] ORDER BY错误：字段foo不存在",
				"[acme_Order] UPDATE错误：acme_Order表不存在表别名",
				"[acme_Nope n] DELETE错误：acme_Nope表不存在",
				"[acme_Nope] INSERT错误：acme_Nope表不存在",
				"[insert into (qty) ] INSERT错误：没有表名",
				"[bogus] INSERT错误：bogus字段不存在",
				"[insert into acme_Item ] INSERT错误：没有字段",
				"[\"select from where\"] HQL语法错误",
				"[o] SELECT错误：字段o不存在",
				"[o.nmae] SELECT错误：字段nmae不存在"),
				check(APP,
						"\"select o.code, o.addr.city, count(o.amount) from acme_Order o, acme_Item i where o.amount > :a group by o.code order by o.code\"",
						"\"from acme_Missing m\"",
						"\"select x.code from acme_Order o\"",
						"\"select o.nope from acme_Order o\"",
						"\"select o.code from acme_Order o where o.addr.zip = 1\"",
						"\"select o.code \" + \"from acme_Order o order by o.foo\"",
						"\"update acme_Order set code = 1\"",
						"\"delete from acme_Nope n\"",
						"\"insert into acme_Nope (qty) select o.amount from acme_Order o\"",
						"\"insert into (qty) select o.amount from acme_Order o\"",
						"\"insert into acme_Item (qty, bogus) select o.amount, o.code from acme_Order o\"",
						"\"insert into acme_Item select o.amount from acme_Order o\"",
						"\"select from where\"",
						"\"not an hql\"",
						"\"select o from acme_Order o\"",
						"\"select o.nmae from acme_Order o\\nwhere o.amount = 1\"",
						// built at run time: no HQL to check
						"\"select o.code from acme_Order o where o.amount = \" + h0"));
	}

	@Test
	public void subQueriesInWhereAndSetAreChecked() throws Exception {
		// Subqueries under IN, EXISTS and SET are checked like whole statements, and their markers
		// come in source order.
		assertEquals(List.of("[i.nothing] SELECT错误：字段nothing不存在", "[acme_Gone g] FROM错误：acme_Gone表不存在", "[i.zzz] SELECT错误：字段zzz不存在"),
				check(APP, "\"select o.code from acme_Order o where o.code in (select i.nothing from acme_Item i) and exists (from acme_Gone g)\"",
						"\"update acme_Order o set o.code = (select i.zzz from acme_Item i) where o.amount = 1\""));
	}

	@Test
	public void layerRulesOfSolutionPluginAndExtensionTables() throws Exception {
		// the solution has an extension, so its tables are refused to code below ext
		assertEquals(List.of("[shop_Cart c] 不允许引用上层表"), check("shop.layers.app", "\"select c.total from shop_Cart c\""));
		// Code in the ext layer may use both the solution's table and the extension's shop_Promo.
		assertEquals(List.of(), check("shop.layers.ext.x", "\"select c.total, p.rate from shop_Cart c, shop_Promo p\""));
		// a plugin's tables belong to the plugin's own code only
		assertEquals(List.of("[shopplus_Tag t] 不允许跨应用进行表引用"), check("shop.layers.ext.x", "\"select t.label from shopplus_Tag t\""));
		// Plugin code may use its own table and the plugin's fields on acme_Order, yet fields of
		// the DataType field home are still checked.
		assertEquals(List.of("[o.home.zip] SELECT错误：字段zip不存在"), check("acmeplus.layers.plg.x",
				"\"select n.text, o.extra, o.home.city from acmeplus_Note n, acme_Order o\"", "\"select o.home.zip from acme_Order o\""));
		// a solution folder's name is the solution's name, dots included
		assertEquals(List.of("[s.nope] SELECT错误：字段nope不存在"), check("hr.core.layers.app", "\"select s.pay, s.nope from hr_core_Staff s\""));
		// system tables of lower layers are visible, other solutions' tables are not
		assertEquals(List.of("[shop_Cart c] FROM错误：shop_Cart表不存在"),
				check(APP, "\"select u.symbol, r.rate from obj_Unit u, sys_Currency r\"", "\"from shop_Cart c\""));
	}
}
