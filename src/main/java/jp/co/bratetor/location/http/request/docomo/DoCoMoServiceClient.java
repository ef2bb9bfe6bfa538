/*
 * Sends one POST of the DoCoMoRequest XML to the location API and keeps the parsed answer. post()
 * builds the request with that class's values, executes it with the inherited client, reads the
 * whole body as UTF-8 and wraps it in a DDFInfo that getDdfInfo returns. Any failure is printed
 * and leaves ddfInfo as it was, which is null on the first call. Every call shuts down the
 * inherited client's connection manager at the end.
 */
package jp.co.bratetor.location.http.request.docomo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jp.co.bratetor.location.http.client.HTTPSServiceClient;
import jp.co.bratetor.location.utility.Debug;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/** <pre>
 * ドコモ経度緯度取得APIリクエストを行う為のクライアントクラス<br>
 * </pre>
 */
public class DoCoMoServiceClient extends HTTPSServiceClient {
	private static final String TAG = "DoCoMoServiceClient";

	/** ドコモ経度緯度取得APIリクエストURL (システムプロパティ docomo.server.url で変更可) */
	private static final String URL_DOCOMO_SERVER = System.getProperty("docomo.server.url", "https://api.spmode.ne.jp/nwLocation/GetLocation");

    private DDFInfo ddfInfo = null;

	/** 経度緯度取得リクエストを発行 */
	public void post() {
		String res_string = null;
		HttpPost post = new HttpPost(URL_DOCOMO_SERVER);
	    post.setHeader("Content-Type", "Application/xml; charset=UTF-8");

        DoCoMoRequest requestInfo = new DoCoMoRequest();

        try {
        	Header[] headerList = post.getAllHeaders();
        	// Only header names are logged, and at this point Content-Type is the only header.
        	for (Header header : headerList) {
        		Debug.Log(TAG, "POST Header Name : " + header.getName());
			}

        	Debug.Log(TAG, requestInfo.toXML());
	        StringEntity paramEntity = new StringEntity(requestInfo.toXML());
			post.setEntity(paramEntity);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		HttpEntity entity = null;
		try {
			HttpResponse response = client.execute(post);
			entity = response.getEntity();
			// 文字列として取り出す
			res_string = EntityUtils.toString(entity, "UTF-8");
			Debug.Log(TAG, "Code: " + response.getStatusLine());
			ddfInfo = new DDFInfo(res_string);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (entity != null) {
				try {
					// Releases the entity's stream. The body has already been fully read by
					// EntityUtils.toString.
					entity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			client.getConnectionManager().shutdown();
		}
	}

	public DDFInfo getDdfInfo() {
		return ddfInfo;
	}

	public void setDdfInfo(DDFInfo ddfInfo) {
		this.ddfInfo = ddfInfo;
	}


}
