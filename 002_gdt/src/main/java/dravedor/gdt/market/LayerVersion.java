/*
 * Shows a modal dialog that lists the market versions of one layer of a domain and writes the
 * chosen version back into a StringEditor. open() builds and centres the shell, and
 * createContent() logs in through MarketUtil.getCookie(). It then fetches the domain's version
 * list with that cookie and adds one table row per entry, keeping each entry's url as the row's
 * data. A double-click copies the row's version number and url into the editor and closes the
 * shell, which ends the event loop in open(). Only the layer names "obj" and "iny" are queried, so
 * any other name leaves the table empty.
 */
package dravedor.gdt.market;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import dravedor.gdt.ui.widgets.StringEditor;
import dravedor.gdt.util.SWTUtils;

import java.io.IOException;
import java.util.stream.Collectors;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class LayerVersion {
	private Shell shell;
	private Table table;
	/**
	 * Inserted unencoded into the query string, together with doMain.
	 */
	private String doMainId;
	private String doMain;

	private StringEditor layerVersionEditor;
	/**
	 * Chooses which array of the response content is read: "obj" gives objdata and "iny" gives
	 * inydata.
	 */
	private String layerName;
	
	/**
	 * Leaves every field null, so createContent() logs in and then returns at the layerName check
	 * with an empty table.
	 */
	public LayerVersion() {
	}
	
	public LayerVersion(StringEditor layerVersionEditor, String doMain, String doMainId, String layerName) {
		this.layerVersionEditor = layerVersionEditor;
		this.doMainId = doMainId;
		this.doMain = doMain;
		this.layerName = layerName;
	}

	/**
	 * Blocks the caller in a nested event loop until the shell is disposed, either by a
	 * double-click selection or by the close button.
	 */
	public void open() {
		Display display = Display.getCurrent();
		Shell parent = display.getActiveShell();
		shell = new Shell(parent, SWT.CLOSE | SWT.APPLICATION_MODAL);
		shell.setText("层版本");
		shell.setLayout(new FormLayout());
		shell.setSize(SWTUtils.zoom(630), SWTUtils.zoom(475));
		Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
		Rectangle rect = shell.getBounds();
		// Centres on the primary monitor: on a monitor at x 0 that is 1920 wide, a shell 630 wide
		// gets x = 0 + (1920 - 630) / 2 = 645.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		shell.setLocation(x, y);
		shell.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// Rows are filled before the shell opens, so any RuntimeException from the requests leaves
		// open() before the event loop starts.
		createContent();
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	private void createContent() {
		// 创建表格
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		FormData fd_table = new FormData();
		fd_table.left = new FormAttachment(0, 5);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.bottom = new FormAttachment(99, -5);
		table.setLayoutData(fd_table);
		// Each dialog creates its own Font, and the Dispose listener releases it when the table
		// goes away with the shell.
		Font font = new Font(Display.getCurrent(), "微软雅黑", 10, SWT.NONE);
		table.setFont(font);
		table.addListener(SWT.Dispose, event -> font.dispose());

		// 定义表头
		TableColumn column1 = new TableColumn(table, SWT.NONE);
		column1.setText("版本号");
		column1.setWidth(100);
		TableColumn column2 = new TableColumn(table, SWT.NONE);
		column2.setText("更新日期");
		column2.setWidth(200);
		TableColumn column3 = new TableColumn(table, SWT.NONE);
		column3.setText("版本介绍");
		column3.setWidth(440);
		
		// 获取cookie
		String cookie = MarketUtil.getCookie();
		
		// The cookie request above already ran, so an unknown layerName still costs a login round
		// trip before this early return.
		String dataKey = null;
		if ("obj".equals(layerName)) {
			dataKey = "objdata";
		} else if ("iny".equals(layerName)) {
			dataKey = "inydata";
		} else {
			return;
		}
		
		// 查询版本列表
		try (CloseableHttpClient httpclient = HttpClients.createDefault()){
			HttpGet httpGet = new HttpGet(String.format("%s/doMain/doMainVersions?doMain=%s&doMainId=%s&isTrial=false", MarketUtil.baseUrl, doMain, doMainId));
			httpGet.addHeader("Cookie", cookie); // 设置cookie校验
			try (CloseableHttpResponse listResponse = httpclient.execute(httpGet)) {
				// Only status 200 with errcode 0 fills the table; other statuses and errcodes
				// throw RuntimeException, which the IOException catch below does not wrap.
				if (listResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = listResponse.getEntity();
					String jsonString = EntityUtils.toString(entity,"utf-8");
					JSONObject responseResult = JSONObject.parseObject(jsonString);
					int code = responseResult.getIntValue("errcode");
					if(code == 0){
						// If content has no array under dataKey, the return below also skips
						// adding the double-click listener.
						JSONArray data = responseResult.getJSONObject("content").getJSONArray(dataKey);
						if(data != null) {
							for (int i = 0; i < data.size(); i++) {
								// Each element is parsed again from its string form to get a
								// JSONObject.
								JSONObject jsonObj = JSON.parseObject(data.getString(i));
								String version = jsonObj.getString("version");
								String date = jsonObj.getString("date");
								JSONArray versionLines = jsonObj.getJSONArray("versionLine");
								// Joins the content field of every versionLine with newlines, so
								// lines "a" and "b" become "a\nb" in the third column.
								String versionSummary = versionLines.stream().map(line->((JSONObject)line).getString("content")).collect(Collectors.joining("\n"));
								// 获取url
								String versionUrl = jsonObj.getString("url");
								TableItem item = new TableItem(table, SWT.NONE);
								item.setText(new String[]{version, date, versionSummary});
								// The url travels with the row and reaches the editor through
								// setData on selection.
								item.setData(versionUrl);
							}
						} else {
							return;
						}
					} else {
						throw new RuntimeException("查询版本列表时发生错误："+responseResult.getString("errmsg"));
					}
				} else {
					throw new RuntimeException("应用市场网络请求错误, http code="+listResponse.getStatusLine().getStatusCode());
				}
			}
		} catch(IOException e) {
			throw new RuntimeException("查询版本列表时发生错误", e);
		}

		table.addListener(SWT.MouseDoubleClick, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TableItem[] select = table.getSelection();
				// A double-click with no selected row does nothing.
				if (select.length <= 0)
					return;
				TableItem item = select[0];
				// Column 0 holds the version number.
				layerVersionEditor.setValue(item.getText(0));
				layerVersionEditor.setData(item.getData());
				shell.close();
			}
		});
	}
}
