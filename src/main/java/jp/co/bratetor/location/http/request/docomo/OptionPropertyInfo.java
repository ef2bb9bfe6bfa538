package jp.co.bratetor.location.http.request.docomo;

/**
 * オプション属性情報<br>
 */
public class OptionPropertyInfo {
	/** エリアコード **/
	private String mAreaCode;
	/** エリア名 **/
	private String mAreaName;
	/** 住所 **/
	private String mAdr;
	/** 住所コード **/
	private String mAdrCode;
	/** 郵便番号 **/
	private String mPostCode;

	/**
	 * エリアコード.
	 * 
	 * @return エリアコード
	 */
	public String getmAreaCode() {
		return mAreaCode;
	}

	/**
	 * エリアコード.
	 * 
	 * @param mAreaCode
	 *            エリアコード
	 */
	public void setmAreaCode(String mAreaCode) {
		this.mAreaCode = mAreaCode;
	}

	/**
	 * エリア名.
	 * 
	 * @return エリア名
	 */
	public String getmAreaName() {
		return mAreaName;
	}

	/**
	 * エリア名.
	 * 
	 * @param mAreaName
	 *            エリア名
	 */
	public void setmAreaName(String mAreaName) {
		this.mAreaName = mAreaName;
	}

	/**
	 * 住所.
	 * 
	 * @return 住所
	 */
	public String getmAdr() {
		return mAdr;
	}

	/**
	 * 住所.
	 * 
	 * @param mAdr
	 *            住所
	 */
	public void setmAdr(String mAdr) {
		this.mAdr = mAdr;
	}

	/**
	 * 住所コード.
	 * 
	 * @return 住所コード
	 */
	public String getmAdrCode() {
		return mAdrCode;
	}

	/**
	 * 住所コード.
	 * 
	 * @param mAdrCode
	 *            住所コード
	 */
	public void setmAdrCode(String mAdrCode) {
		this.mAdrCode = mAdrCode;
	}

	/**
	 * 郵便番号.
	 * 
	 * @return 郵便番号
	 */
	public String getmPostCode() {
		return mPostCode;
	}

	/**
	 * 郵便番号.
	 * 
	 * @param mPostCode
	 *            郵便番号
	 */
	public void setmPostCode(String mPostCode) {
		this.mPostCode = mPostCode;
	}
}
