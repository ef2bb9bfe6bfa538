/*
 * Base class for HTTP POST clients to a location service. A subclass sets mRequestURL, supplies
 * the body and the OAuth query string through setParamString, optionally enables OAuth through
 * setOAuthParam, and then calls request(). request() posts the form body, adds an OAuth 1.0
 * HMAC-SHA1 Authorization header when both keys were found, and passes the response to the
 * subclass's parse(). parse() can use checkStatusCode to turn the HTTP status into mResultCode.
 * The header reuses the nonce and timestamp made by the latest getOAuthParamList call, so that
 * call must come first; otherwise encodeString(null) throws and request() reports a connection
 * error.
 */
package jp.co.bratetor.location.http.client;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.co.bratetor.location.request.service.LocationServiceExecuteParameter;
import jp.co.bratetor.location.utility.Debug;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/** <pre>
 * ロケーションサービスにキャリアの位置情報取得リクエストを行う為のクライアント基底クラス
 * </pre>
 *
 */
public abstract class RequestClientBase {
	private static final String TAG = "RequestClientBase";

	/** ログ出力フラグ*/
    public static final boolean mWriteLog = false;

	/** 結果コード:正常終了*/
	public static final int UPDARE_RESULT_CODE_SUCCESS = 0;
	/** 結果コード:サーバーレスポンスデータ異常 */
	public static final int UPDARE_RESULT_CODE_SERVER_DATA_ERROR = 1;
	/** 結果コード:サーバーエラー */
	public static final int UPDARE_RESULT_CODE_SERVER_ERROR = 2;
	/** 結果コード:コネクションエラー */
	public static final int UPDARE_RESULT_CODE_CONNECTION_ERROR = 3;
	/** 結果コード:認証エラー(401) */
	public static final int UPDARE_RESULT_CODE_UNAUTHORIZED = 4;

	/** レスポンスキー:"response" */
	public static final String RESPONSE_KEY_RESPONSE = "response";
	/** レスポンスキー:"status" */
	public static final String RESPONSE_KEY_STATUS = "status";
	/** レスポンスキー:"returnCode" */
	public static final String RESPONSE_KEY_RETURN_CODE = "returnCode";
	/** レスポンスキー:"errorInfo" */
	public static final String RESPONSE_KEY_ERROR_INFO = "errorInfo";
	/** レスポンスキー:"errMsgId" */
	public static final String RESPONSE_KEY_ERR_MSG_ID = "errMsgId";
	/** レスポンスキー:"errMsg" */
	public static final String RESPONSE_KEY_ERR_MSG = "errMsg";

	/** リターンコード:正常 */
	public static final int RETURN_CODE_SUCCESS = 0;
	/** リターンコード:エラー */
	public static final int RETURN_CODE_ERROR = 1;
	/** リターンコード:ワーニング */
	public static final int RETURN_CODE_WARNING = 2;

	/** コンテキスト */
	protected Context mContext = null;
	/** HTTPリクエストパラメータ */
	protected String mRequestParamString = null;
	/** HTTPリクエストURL */
	protected String mRequestURL = null;
	/** リクエスト中フラグ */
	protected Boolean mIsRequest = false;
	/** 結果コード */
	protected int mResultCode = 0;
	/** ステータスコード*/
	protected int mStatusCode = 0;
	/** リターンコード */
	protected int mReturnCode = 0;
	/** レコードカウント */
	protected int mRecCount = 0;
	/** ヒットカウント */
	protected int mHitCount = 0;
	/** メッセージコード */
	protected String mMsgCode = null;
	/** メッセージ */
	protected String mMessage = null;
	/** OAuth用QUERYパラメータ */
	protected String mOAuthQueryString = null;
	/** OAuth用シークレットキー */
	protected String mSecretKey = null;
	/** OAuth用コンシューマキー */
	protected String mConsumerKey = null;
	/** OAuth用にパラメータが設定されたか？ */
	protected boolean mIsOAuth = false;
	/** OAuth用NONCE */
	protected String mNonce = null;
	/** OAutH用TimeStamp */
	protected String mOAuthTimeStamp = null;

	public RequestClientBase(Context context) {
		mContext = context;
	}

	/** リクエストパラメータ設定<br>
	 * @param param リクエストパラメータ
	 * @param oauth_param OAuth署名用のQUERYパラメータ
	 */
	public void setParamString(String param,String oauth_param) {
		mRequestParamString = param;
		mOAuthQueryString = oauth_param;
	}

	/** OAuth用のパラメータ設定<br>
	 * @param param リクエストパラメータ
	 */
	public void setOAuthParam(LocationServiceExecuteParameter param) {
		// The flag is cleared first, so a parameter object missing either value turns OAuth off
		// even after an earlier successful call. The earlier mSecretKey and mConsumerKey are kept,
		// though, so getOAuthParamList still returns a list.
		mIsOAuth = false;
		String secret_key = param.getSecretKey();
		String cid = param.getSID();

		if (secret_key == null || cid == null){
			return;
		}else {
			mSecretKey = secret_key;
			mConsumerKey = cid;
			mIsOAuth = true;
		}
	}

	/** リクエスト中を示すフラグ取得<br>
	 * @return リクエスト中フラグ
	 */
	public Boolean getRerquest() {
		return mIsRequest;
	}

	/** ステータスコード取得
	 * @return ステータスコード
	 */
	public int getStatusCode() {
		return mStatusCode;
	}

	/** リターンコード取得<br>
	 * @return リターンコード
	 */
	public int getReturnCode() {
		return mReturnCode;
	}

	/** レコードカウント取得<br>
	 * @return レコードカウント
	 */
	public int getRecCount() {
		return mRecCount;
	}

	/** ヒットカウント取得<br>
	 * @return ヒットカウント
	 */
	public int getHitCount() {
		return mHitCount;
	}

	/** メッセージコード取得<br>
	 * @return メッセージコード
	 */
	public String getMsgCode() {
		return mMsgCode;
	}

	/** メッセージ取得<br>
	 * @return メッセージ
	 */
	public String getMessage() {
		return mMessage;
	}

	/**
	 * ロケーション情報取得リクエストを発行<br>
	 * @return 処理結果を示すコード<br>
	 * 			<ul>
	 * 			<li>{@link #UPDARE_RESULT_CODE_SUCCESS}</li>
	 * 			<li>{@link #UPDARE_RESULT_CODE_SERVER_DATA_ERROR}</li>
	 * 			<li>{@link #UPDARE_RESULT_CODE_SERVER_ERROR}</li>
	 * 			<li>{@link #UPDARE_RESULT_CODE_CONNECTION_ERROR}</li>
	 * 			<li>{@link #UPDARE_RESULT_CODE_UNAUTHORIZED}</li>
	 * 			</ul>
	 */
	protected int request() {
		mIsRequest=true;
		// Starts as success, so parse() only has to set a code when something is wrong.
		// checkStatusCode overwrites it in every case.
		mResultCode = UPDARE_RESULT_CODE_SUCCESS;

		HttpPost post = new HttpPost(mRequestURL);
		// Postヘッダー情報を設定
		post.setHeader("Content-Type", "application/x-www-form-urlencoded");

		BasicHttpParams params = new BasicHttpParams();
	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(params, "UTF-8");
	    // 60000 ms applies both to opening the connection and to waiting for data on the socket.
	    HttpConnectionParams.setConnectionTimeout(params, 60000);
	    HttpConnectionParams.setSoTimeout(params, 60000);
	    // HTTPクライアントを作成する
		HttpClient client = new DefaultHttpClient(params);

		HttpResponse response = null;
		try {
			// A null body string makes the entity constructor throw, which the catch below reports
			// as a connection error.
			StringEntity paramEntity = new StringEntity( mRequestParamString );
			post.setEntity(paramEntity);
			// The header is added after the body is set and before the request runs. If OAuth is
			// enabled and the signature cannot be made, the request is not sent.
			addOAuthHeader(post);
			response = client.execute(post);

			// parse() runs inside the try block, so an exception thrown by a subclass parser is
			// also reported as UPDARE_RESULT_CODE_CONNECTION_ERROR.
			parse(response);
		} catch (Exception e) {
			Debug.Log(TAG, "request() Exception : " + e.getMessage());
			mResultCode = RequestClientBase.UPDARE_RESULT_CODE_CONNECTION_ERROR;
			e.printStackTrace();
		} finally {
			// 正常切断
			client.getConnectionManager().shutdown();
		}
		// This is reached after any Exception, because the catch above swallows it. The returned
		// code is whatever parse() or the catch left in mResultCode.
		mIsRequest=false;
		return mResultCode;
	}

	/**
	 * レスポンスを解析する<br>
	 * サブクラスで個別に実装
	 * @param response HTTPレスポンス
	 */
	public abstract void parse(HttpResponse response);

	/***
	 * OBJECTの値をStringに変換する。
	 * @param obj OBJECT
	 * @return String
	 */
	protected String convertObjectToString( Object obj )
	{
		// Only String and Integer are converted. Any other type, such as Long or Double, and null
		// all give null.
		String retString = null;

		if ( obj instanceof String ) {
			retString = (String)obj;
		}
		else if ( obj instanceof Integer ) {
			retString = String.valueOf(obj);
		}
		return retString;
	}


	/**
	 * 文字列をURLエンコードする
	 * @param url エンコード対象の文字列
	 * @return URLエンコードした文字列
	 */
	public String encodeString(String url) {
		String encodeUrl = null;
		try {
			// A null argument makes URLEncoder throw NullPointerException, and that is not caught
			// here.
			// OAuth percent-encoding (RFC 3986): a space is %20, "*" is %2A and "~" stays as it is.
			encodeUrl=URLEncoder.encode(url, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodeUrl;
	}

	/**
	 * OAuth認証用のQueryパラメータ取得
	 * @return パラメータのリスト(キー未設定時はnull)
	 */
	public ArrayList<String> getOAuthParamList() {
		// Returns null until both keys have been set by setOAuthParam.
		if (mSecretKey == null || mConsumerKey == null) {
			return null;
		}

		ArrayList<String> paramList = new ArrayList<String>();

		paramList.add("oauth_consumer_key=" +encodeString(mConsumerKey));
		// A new random nonce is made on every call and kept for addOAuthHeader, so the header and
		// the query list share the same value.
		mNonce = UUID.randomUUID().toString();
		paramList.add("oauth_nonce="+encodeString(mNonce));
		paramList.add("oauth_signature_method="+encodeString("HMAC-SHA1"));
		// タイムスタンプをセット(Utc 現在時刻のミリ秒まで取得して、下から3桁をカット)
		mOAuthTimeStamp = String.valueOf(System.currentTimeMillis()).substring(0,10);
		paramList.add("oauth_timestamp="+encodeString(mOAuthTimeStamp));
		paramList.add("oauth_version="+encodeString("1.0"));
		return paramList;
	}

	/**
	 * リクエストオブジェクトにOAuth認証情報を付与する
	 * @param request HTTPPostリクエスト
	 * @throws InvalidKeyException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 */
	private void addOAuthHeader(HttpPost request) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException {
		// Without both keys the request goes out with no Authorization header.
		if (!mIsOAuth) {
			return;
		}

		// ヘッダを作成
		StringBuilder builder = new StringBuilder();
		builder.append("OAuth ");
		// 自身のconsumerKey
		builder.append("oauth_consumer_key=\"" +encodeString(mConsumerKey) + "\",");
		// 署名方法
		builder.append("oauth_signature_method=\""+encodeString("HMAC-SHA1") + "\",");
		// 署名作成
		builder.append("oauth_signature=\""+createOAuthSignature() + "\",");
		builder.append("oauth_timestamp=\""+encodeString(mOAuthTimeStamp) + "\",");
		builder.append("oauth_nonce=\""+encodeString(mNonce) + "\",");
		builder.append("oauth_version=\"1.0\"");

		Debug.Log(TAG, "addOAuthHeader = [" + builder.toString() + "]");
		request.addHeader("Authorization", builder.toString());
	}

	/**
	 * OAuthの署名作成
	 * @return URLエンコードした署名
	 * @throws InvalidKeyException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 */
	private String createOAuthSignature() throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
		String method = "POST";

		String queryParam = mOAuthQueryString;
		// This builds the signature base string from the method, the URL and the query string,
		// each percent-encoded and joined by "&". Slashes and colons in the URL therefore appear
		// as %2F and %3A.
		String signature = encodeString(method) + "&"
						 + encodeString(mRequestURL) + "&"
						 + encodeString(queryParam);

		Debug.Log(TAG, "OAuthSignature = [" + signature + "]");

		// getBytes() uses the platform default charset.
		byte[] byteDigest = createDigestHmacSHA1( signature.getBytes() );
		byte[] byteEncodeBase64 = base64encode(byteDigest);
		String encodeBase64 = encodeString( new String( byteEncodeBase64 ) );

		Debug.Log(TAG, "OAuthSignature URLEncod = [" + encodeBase64 + "]");

		return encodeBase64;
	}

	private byte[] createDigestHmacSHA1(byte[] srcBytes) throws NoSuchAlgorithmException, InvalidKeyException {

		// The HMAC key is the consumer secret followed by "&" and an empty token secret, as OAuth
		// 1.0 defines for requests without a token.
		byte[] keybase = new String(mSecretKey + "&").getBytes();
		SecretKeySpec seckey = new SecretKeySpec(keybase, "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(seckey);
		byte[] retBytes = mac.doFinal(srcBytes);

		return retBytes;
	}

	private static byte[] base64encode(byte[] byteS){
		// NO_WRAP leaves out the line breaks that Base64 would otherwise insert into long output,
		// so the signature stays on one header line.
		byte[] byteEncode64 = Base64.encode(byteS, Base64.NO_WRAP);
		return byteEncode64;
	}


	/** ステータスコードからResultCodeに変換し、mResultCodeに設定する
	 * @param statusCode ステータスコード
	 * ステータスコード
			200～299  成功
			401 認証無し エラー
			その他 エラー
	 * */
	protected void checkStatusCode(int statusCode){
		mStatusCode = statusCode;
		Debug.Log( TAG, "SendLog Result Code : " + mStatusCode  );

		mResultCode = UPDARE_RESULT_CODE_SUCCESS;

		// Any status outside 200 to 299 is an error. For example, 204 is success, 401 is
		// unauthorized, and 302 or 500 is a server error.
		if(statusCode<200 || statusCode>=300){
			if(statusCode==401){
				// 認証エラー
				mResultCode = UPDARE_RESULT_CODE_UNAUTHORIZED;
			}else{
				// その他のエラー
				mResultCode = UPDARE_RESULT_CODE_SERVER_ERROR;
			}
		}
	}
}
