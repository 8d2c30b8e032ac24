/*
 * Sends URL-encoded form POSTs with Apache HttpClient and remembers the cookies the server sets.
 * Callers set the URL and add parameters and cookies first; sendPost sends them and refills the
 * response cookies that getCookie reads. Parameters and cookies are never cleared, so later calls
 * resend everything added so far.
 */
package autotest.core.util;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP-клиент (Apache HttpClient 4): POST формы с параметрами и cookie, чтение cookie из ответа.
 */
public class RestClient {
	private String url = "";
	private final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	private final List<BasicClientCookie> cookies = new ArrayList<BasicClientCookie>();
	/**
	 * Names and values from the Set-Cookie headers of the last successful response.
	 */
	private final Map<String, String> responseCookies = new HashMap<String, String>();

	public RestClient() {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void addParameter(String name, String value) {
		parameters.add(new BasicNameValuePair(name, value));
	}

	public void addCookie(String name, String value, String path, String domain) {
		BasicClientCookie cookie = new BasicClientCookie(name, value);
		cookie.setPath(path);
		cookie.setDomain(domain);
		cookies.add(cookie);
	}

	/** POST формы на заданный адрес; возвращает тело ответа ("" при ошибке связи). */
	public String sendPost() {
		// Each call builds a new cookie store and client, so no cookies carry over between calls
		// except those in the cookies list.
		BasicCookieStore store = new BasicCookieStore();
		for (BasicClientCookie cookie : cookies) {
			// Без домена cookie отправляется на хост запроса.
			if (cookie.getDomain() == null || cookie.getDomain().isEmpty()) cookie.setDomain(URI.create(url).getHost());
			store.addCookie(cookie);
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(parameters, StandardCharsets.UTF_8));
		try (CloseableHttpClient client = HttpClients.custom().setDefaultCookieStore(store).build();
				CloseableHttpResponse response = client.execute(post)) {
			// Cleared only after a response arrives; when execute throws, the previous response's
			// cookies remain.
			responseCookies.clear();
			for (Header header : response.getHeaders("Set-Cookie")) {
				for (HeaderElement element : header.getElements()) {
					// Attributes such as Path are parameters of each element, so only the
					// name=value pair is stored; a repeated name keeps the last value.
					responseCookies.put(element.getName(), element.getValue());
				}
			}
			// The body is decoded as UTF-8 and a response without an entity gives ""; a connection
			// failure is logged to the current test's log and also gives "".
			return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			Assistant.logException(e);
			return "";
		}
	}

	/** Значение cookie, установленного сервером в последнем ответе, или null. */
	public String getCookie(String name) {
		return responseCookies.get(name);
	}
}
