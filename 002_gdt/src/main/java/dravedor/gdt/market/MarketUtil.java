/*
 * Static helpers for calling the application market over HTTP. Credentials come from the
 * "g3.market" preference, a JSON string with username and password. getCookie() posts them to the
 * login endpoint and returns the first Set-Cookie value, which loadDomainInfo() and the version
 * dialogs send back as the Cookie header. Each request opens and closes its own HttpClient, and
 * each shown caller logs in again before its query.
 */
package dravedor.gdt.market;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.eclipse.jdt.internal.ui.JavaPlugin;

public class MarketUtil {
	/**
	 * Read once at class load from the system property g3.market.url, falling back to the built-in
	 * default; every request URL is built from it.
	 */
	public static String baseUrl = System.getProperty("g3.market.url", "http://market.example:55008/web");
	
	/**
	 * Filled at class load, then re-read from the preference store on every call to
	 * getUserAccount() or getPassword(), so edited preferences take effect without a restart.
	 */
	public static String marketData = JavaPlugin.getDefault().getPreferenceStore().getString("g3.market");
	
	/**
	 * Returns the content array when errcode is 0 and null for status 200 with a non-zero errcode;
	 * because the catch takes Exception, a non-200 status or a failed login is wrapped again as a
	 * query error.
	 */
	public static JSONArray loadDomainInfo() {
		try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
			// 获取应用市场中的层类型
			HttpGet httpGet = new HttpGet(String.format("%s/doMain/my/doMain", baseUrl));
			httpGet.addHeader("Cookie", getCookie()); // 设置cookie校验
			try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
				if(response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String jsonStr = EntityUtils.toString(entity, "utf-8");
					JSONObject jsonObj = JSONObject.parseObject(jsonStr);
					int code = jsonObj.getIntValue("errcode");
					if(code == 0) {
						return jsonObj.getJSONArray("content");
					}
				} else {
					throw new RuntimeException("应用市场网络请求错误, http code="+response.getStatusLine().getStatusCode());
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("查询层类型时发生错误", e);
		}
		return null;
	}
	
	/**
	 * Returns "" when the preference is blank, and null when the JSON has no username key.
	 */
	public static String getUserAccount() {
		// 获取用户名
		String userAccount = "";
		// 从首选项中重新读取市场数据
		marketData = JavaPlugin.getDefault().getPreferenceStore().getString("g3.market");
		if(StringUtils.isNotBlank(marketData)) {
			JSONObject jsonObj =  JSONObject.parseObject(marketData);
			userAccount = jsonObj.getString("username");
		}
		return userAccount;
	}
	
	/**
	 * Follows the same steps as getUserAccount(), reading the password key instead.
	 */
	public static String getPassword() {
		// 获取密码
		String password = "";
		// 从首选项中重新读取市场数据
		marketData = JavaPlugin.getDefault().getPreferenceStore().getString("g3.market");
		if(StringUtils.isNotBlank(marketData)) {
			JSONObject jsonObj =  JSONObject.parseObject(marketData);
			password = jsonObj.getString("password");
		}
		return password;
	}
	
	/**
	 * Both getters re-read the preference, and the whole Set-Cookie value is returned unchanged
	 * for use as a Cookie header.
	 */
	public static String getCookie() {
		String userAccount = getUserAccount();
		String password = getPassword();
		
		String cookie = null;
		try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
			HttpPost httpPost = new HttpPost(baseUrl+"/account/login");
			// Only the connect timeout is set, at 5000 ms; reading the response has no limit here.
			RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(5000).build();
			httpPost.setConfig(requestConfig);
			try {
				List<NameValuePair> nvps = new ArrayList <NameValuePair>();
		        nvps.add(new BasicNameValuePair("userAccount", userAccount));
		        nvps.add(new BasicNameValuePair("password", password));
				// Java requires every JVM to support UTF-8, so the catch below is not reached in
				// practice.
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				// ignore
			}

			try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
				if(response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String jsonStr = EntityUtils.toString(entity, "utf-8");
					JSONObject jsonObj = JSONObject.parseObject(jsonStr);
					int code = jsonObj.getIntValue("errcode");
					// errcode 0 means the login was accepted; otherwise the server's errmsg
					// becomes the exception message.
					if(code == 0) {
						Header cookieHeader = response.getFirstHeader("Set-Cookie");
						cookie = cookieHeader.getValue();
					} else {
						String content = jsonObj.getString("errmsg");
						throw new RuntimeException("账号校验错误："+content);
					}
				} else {
					throw new RuntimeException("应用市场网络请求错误, http code="+response.getStatusLine().getStatusCode());
				}
			}  catch (IOException e) {
				throw new RuntimeException("应用市场登录校验错误", e);
			}
		} catch (IOException e) {
			throw new RuntimeException("应用市场登录校验错误", e);
		}
		return cookie;
	}
}
