/*
 * Drives content assist through GdtFixture.assist, which writes the HQL as the only field of a Dao
 * in the given package and asks Launcher for proposals at the bar. Package names take the form
 * solution.layers.layer, and the last test shows that this decides which tables are offered. The
 * assertions cover which tables, fields, DataType fields and aliases are proposed, and the span
 * each proposal replaces.
 */
package dravedor.gdt;

import static dravedor.gdt.GdtFixture.assist;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * HQL content assist, through the proposal computer that plugin.xml registers. Proposals read
 * "name @offset+length": the text that replaces length characters from offset.
 */
public class HQLAssistTest {

	/**
	 * Code of solution acme in layer app.
	 */
	private static final String APP = "acme.layers.app.service";

	/**
	 * Keeps only the proposal names, sorted, for assertions where order and offsets do not matter.
	 */
	private static List<String> sortedNames(String packageName, String hql) throws Exception {
		return assist(packageName, hql).stream().map(proposal -> proposal.substring(0, proposal.indexOf(' '))).sorted().collect(Collectors.toList());
	}

	@Test
	public void assistProposesTablesFieldsAndAliases() throws Exception {
		List<String> tables = assist(APP, "from o|");
		// Worked offset: the HQL literal starts at index 67 of the generated file, so the bar in
		// "from o|" is at 73, and obj_Unit replaces the one typed "o" at 72.
		assertEquals("obj_Unit @72+1", tables.get(0));
		// Matching is a case-insensitive substring test: acme_Order qualifies through its O, while
		// acme_Item and sys_Currency, which contain no o, do not.
		assertEquals(List.of("acme_Order", "acme_OrderLine", "obj_Unit"), sortedNames(APP, "from o|"));
		assertEquals(List.of("code @76+2"), assist(APP, "select o.co| from acme_Order o"));
		// With nothing typed, the fields come in document order with length 0, so the name is
		// inserted at the cursor; the DataType field addr is listed too.
		assertEquals(List.of("code @76+0", "amount @76+0", "addr @76+0"), assist(APP, "select o.| from acme_Order o"));
		// After a DataType field, that DataType's fields are offered: addr is acme.Address, with
		// city and street, and "st" keeps only street.
		assertEquals(List.of("street @81+2"), assist(APP, "select o.addr.st| from acme_Order o"));
		// After where, the FROM clause's aliases are offered in the order they are declared.
		assertEquals(List.of("o @118+0", "i @118+0"), assist(APP, "select o.code from acme_Order o, acme_Item i where |"));
		assertEquals(List.of("qty @90+1"), assist(APP, "insert into acme_Item (q|) select o.amount from acme_Order o"));
		// In insert into, the table name replaces the six typed characters acme_I.
		assertEquals(List.of("acme_Item @79+6"), assist(APP, "insert into acme_I| (qty) select o.amount from acme_Order o"));
		assertEquals(List.of("orderCode", "qty"), sortedNames(APP, "insert into acme_Item (|) select o.amount from acme_Order o"));
		assertEquals(List.of("orderCode", "qty"), sortedNames(APP, "insert into acme_Item (qty, |) select o.amount from acme_Order o"));
		List<String> allTables = List.of("acme_Item", "acme_Order", "acme_OrderLine", "obj_Unit", "sys_Currency");
		// An empty prefix returns every table that app code sees, alike after from, delete from
		// and update.
		assertEquals(allTables, sortedNames(APP, "from |"));
		assertEquals(allTables, sortedNames(APP, "delete from |"));
		assertEquals(allTables, sortedNames(APP, "update |"));
	}

	@Test
	public void assistReadsTheClauseUnderTheCursor() throws Exception {
		// Inside the subquery, the alias i resolves to the subquery's own table, acme_Item.
		assertEquals(List.of("orderCode", "qty"), sortedNames(APP, "select o.code from acme_Order o where o.code in (select i.| from acme_Item i)"));
		assertEquals(List.of("qty"), sortedNames(APP, "select o.code from acme_Order o where o.code in (select item.q| from acme_Item item)"));
		assertEquals(List.of("addr", "amount", "code"), sortedNames(APP, "update acme_Order o set o.| = 1"));
		assertEquals(List.of("addr", "amount", "code"), sortedNames(APP, "delete from acme_Order o where o.| = 1"));
		// Only the subquery's alias i is offered, not the outer o.
		assertEquals(List.of("i"), sortedNames(APP, "update acme_Order o set o.code = (select max(i.qty) from acme_Item i where |)"));
		assertEquals(List.of("orderCode", "qty"), sortedNames(APP, "update acme_Order o set o.code = (select i.| from acme_Item i)"));
		assertEquals(List.of("city", "street"), sortedNames(APP, "delete from acme_Order o where o.addr.|"));
		assertEquals(List.of("city", "street"), sortedNames(APP, "insert into acme_Item (qty) select o.addr.| from acme_Order o"));
	}

	@Test
	public void assistShowsWhatTheCodesLayerSees() throws Exception {
		assertEquals(List.of("acme_Item", "acme_Order", "acme_OrderLine"), sortedNames(APP, "from a|"));
		// Plugin code at plg also sees the plugin's acmeplus_Note, which app code did not.
		assertEquals(List.of("acme_Item", "acme_Order", "acme_OrderLine", "acmeplus_Note"), sortedNames("acmeplus.layers.plg.x", "from a|"));
		// At plg, acme_Order merges the solution's fields with the plugin's extra and home.
		assertEquals(List.of("addr", "amount", "code", "extra", "home"), sortedNames("acmeplus.layers.plg.x", "select o.| from acme_Order o"));
		assertEquals(List.of("city", "street"), sortedNames("acmeplus.layers.plg.x", "select o.home.| from acme_Order o"));
		assertEquals(List.of("hr_core_Staff"), sortedNames("hr.core.layers.app", "from hr|"));
		// Code in obj sees only obj's and sys's tables, the layers at and below it.
		assertEquals(List.of("obj_Unit", "sys_Currency"), sortedNames("obj.layers.obj.x", "from |"));
		// nothing outside Source mode or outside a layer package
		assertEquals(List.of(), assist("pkg.layers.app", "from p|"));
		assertEquals(List.of(), assist("iny.layers.iny.x", "from |"));
		assertEquals(List.of(), assist("acme.service", "from a|"));
	}
}
