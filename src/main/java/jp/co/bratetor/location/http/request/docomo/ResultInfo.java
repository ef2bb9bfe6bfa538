package jp.co.bratetor.location.http.request.docomo;

import jp.co.bratetor.location.utility.Debug;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 結果情報クラス<br>
 */
public class ResultInfo {
	/**
	 * Tag passed to Debug.Log for every value this class reads from the response.
	 */
	private static final String TAG = "ResultInfo";

	public static final String RESULT_OK_2000 = "2000";
	public static final String RESULT_OK_2001 = "2001";

	/** 総件数 **/
	private String mTotalCount;
	/** 結果コード **/
	private String mResultCode;
	/**
	 * Starts as an empty ErrorInfo, so getmError never returns null unless setmError is given
	 * null.
	 */
	private ErrorInfo mError = new ErrorInfo();
	private boolean isError = false;

    public boolean isError(){
        return isError;
    }
	/**
	 * Parsing runs in the constructor; a null node throws here, because parse calls getChildNodes
	 * on it at once.
	 */
	public ResultInfo(Node resultInfo_node) {
		parse(resultInfo_node);
	}
	
	/**
	 * 
	 * パースする<br>
	 * 
	 * @param resultInfo_node
	 *            結果情報ノード
	 */
	private boolean parse(Node resultInfo_node) {

		// Never set to false, so parse always returns true.
		boolean result = true;
		
		NodeList resultInfo_childNodeList = resultInfo_node.getChildNodes();
		// Only direct children are looked at; an unknown element is skipped, and a repeated one
		// overwrites the earlier value.
		for (int i = 0; i < resultInfo_childNodeList.getLength(); i++) {
			
			if (resultInfo_childNodeList.item(i).getNodeName().equals("TotalCount")) {
				// An empty element reads as an empty string.
				mTotalCount = resultInfo_childNodeList.item(i).getTextContent();
				Debug.Log(TAG, "TotalCount : " + mTotalCount);
				
			} else if (resultInfo_childNodeList.item(i).getNodeName().equals("ResultCode")) {
				mResultCode = resultInfo_childNodeList.item(i).getTextContent();
				Debug.Log(TAG, "ResultCode : " + mResultCode);
				
			} else if (resultInfo_childNodeList.item(i).getNodeName().equals("Error")) {

				NodeList error_childNodeList = resultInfo_childNodeList.item(i).getChildNodes();
				for (int cnt = 0; cnt < error_childNodeList.getLength(); cnt++) {
					if (error_childNodeList.item(cnt).getNodeName().equals("Message")) {
					    mError.setmMessage(error_childNodeList.item(cnt).getTextContent());
					}
				}
				// Any Error element marks the result as an error, even when it has no Message
				// child.
				isError = true;
				Debug.Log(TAG, "Error Message : " + mError.getmMessage());
			}
		}
		
		return result;
	}

	public String getmTotalCount() {
		return mTotalCount;
	}

	public void setmTotalCount(String mTotalCount) {
		this.mTotalCount = mTotalCount;
	}

	public String getmResultCode() {
		return mResultCode;
	}

	public void setmResultCode(String mResultCode) {
		this.mResultCode = mResultCode;
	}

	public ErrorInfo getmError() {
		return mError;
	}

	public void setmError(ErrorInfo mError) {
		this.mError = mError;
	}
}
