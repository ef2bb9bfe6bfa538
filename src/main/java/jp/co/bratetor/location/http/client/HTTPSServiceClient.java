package jp.co.bratetor.location.http.client;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/** <pre>
 * http・httpsでPOSTを行うクライアントの基底クラス<br>
 * </pre>
 */
public class HTTPSServiceClient {

	/** HTTPクライアント(RequestClientBase#requestと同じ設定) */
	protected HttpClient client;

	public HTTPSServiceClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		// Both timeouts are in milliseconds: 60000 allows one minute to connect and one minute
		// without data while reading before a request fails.
		HttpConnectionParams.setConnectionTimeout(params, 60000);
		HttpConnectionParams.setSoTimeout(params, 60000);
		client = new DefaultHttpClient(params);
	}
}
