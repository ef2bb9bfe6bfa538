/*
 * Builds the XML request body: a DDF root holding RequestInfo and RequestParam, with two API key
 * values and an OptionProperty block whose five elements are always empty. Only the two key
 * setters change the output, and every other setter has an empty body. toXML returns the same
 * string each time while the keys are unchanged.
 */
package jp.co.bratetor.location.http.request.docomo;

/** <pre>
 * ドコモ経度緯度取得APIリクエストのポスト用XMLオブジェクトクラス <br/>
 * </pre>
 */
public class DoCoMoRequest {

	private String mAPIKEY1_ID = "YOUR_API_KEY1_ID";
	private String mAPIKey2 = "YOUR_API_KEY2";


	/**
	 * オブジェクトをXMLに変換する
	 * @return XML形式のString
	 */
	public String toXML() {

		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		strBuffer.append("<DDF ver=\"1.0\">");
		strBuffer.append("<RequestInfo>");
		strBuffer.append("<RequestParam>");
		strBuffer.append("<APIKey>");
		strBuffer.append("<APIKey1_ID>");
		// Key values are inserted without XML escaping, so they must not contain "&" or "<" if the
		// document is to stay well-formed.
		strBuffer.append(mAPIKEY1_ID);
		strBuffer.append("</APIKey1_ID>");
		strBuffer.append("<APIKey2>");
		strBuffer.append(mAPIKey2);
		strBuffer.append("</APIKey2>");
		strBuffer.append("</APIKey>");
		// These option elements are written empty on every call, whatever was passed to their
		// setters.
		strBuffer.append("<OptionProperty>");
		strBuffer.append("<AreaCode></AreaCode>");
		strBuffer.append("<AreaName></AreaName>");
		strBuffer.append("<Adr></Adr>");
		strBuffer.append("<AdrCode></AdrCode>");
		strBuffer.append("<PostCode></PostCode>");
		strBuffer.append("</OptionProperty>");
		strBuffer.append("</RequestParam>");
		strBuffer.append("</RequestInfo>");
		strBuffer.append("</DDF>");

		String xml = strBuffer.toString();

		return xml;
	}

	public void setmVersion(String mVersion) {
	}

	public void setmAPIKEY1_ID(String mAPIKEY1_ID) {
		this.mAPIKEY1_ID = mAPIKEY1_ID;
	}

	public void setmAPIKey2(String mAPIKey2) {
		this.mAPIKey2 = mAPIKey2;
	}

	/**
	 * The body is empty, so the value passed is dropped. The same holds for setmVersion and the
	 * other option setters.
	 */
	public void setmAreaCode(String mAreaCode) {
	}

	public void setmAreaName(String mAreaName) {
	}

	public void setmAdr(String mAdr) {
	}

	public void setmAdrCode(String mAdrCode) {
	}

	public void setmPostCode(String mPostCode) {
	}
}
