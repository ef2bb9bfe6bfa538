package jp.co.bratetor.location.http.request.docomo;

/**
 * エラー情報クラス(ResultInfoのError要素)<br>
 */
public class ErrorInfo {
	/** エラーメッセージ **/
	private String mMessage;

	/**
	 * Message text of the Error element; null until setmMessage is called.
	 */
	public String getmMessage() {
		return mMessage;
	}

	public void setmMessage(String mMessage) {
		this.mMessage = mMessage;
	}
}
