/*
 * Makes one XML-RPC call per call to call, with a fresh client set to the stored URL, and wraps
 * the outcome in an ApiResult instead of throwing.
 */
package app.core.net;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Calls a forum's XML-RPC endpoint.
 */
public class ApiClient {

	/**
	 * A call's outcome: its data on success, else the server's message (or the failed call's).
	 */
	public static class ApiResult<T> {
		public boolean success;
		public T data;
		public String errorMessage;
	}

	private final String url;

	public ApiClient(String url) {
		this.url = url;
	}

	@SuppressWarnings("unchecked")
	public <T> ApiResult<T> call(String method, Object... params) {
		ApiResult<T> result = new ApiResult<>();
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);
			// The cast is unchecked, so a reply of another type than T fails only where the caller
			// uses data.
			result.data = (T) client.execute(method, params);
			result.success = true;
		} catch (XmlRpcException | MalformedURLException e) {
			// Only these two exceptions become a failed result; the message may be null, which
			// callers replace with their own text.
			result.errorMessage = e.getMessage();
		}
		return result;
	}
}
