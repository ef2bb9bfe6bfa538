/*
 * Fills a GeometryInfo and an OptionPropertyInfo from one Feature DOM node, at construction. It
 * walks the direct children. Under Geometry it copies the text of Lat, Lon and Time. Under
 * OptionProperty it copies AreaName, AreaCode, Adr, AdrCode and PostCode. Other element names are
 * ignored. A missing element leaves its field unset, and a repeated one keeps the last value read.
 */
package jp.co.bratetor.location.http.request.docomo;

import jp.co.bratetor.location.utility.Debug;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 施設情報
 *
 */
public class FeatureInfo {
	private static final String TAG = "FeatureInfo";
	/** 位置情報 */
	private GeometryInfo mGeometry = new GeometryInfo();

	/** その他詳細情報 */
	private OptionPropertyInfo mOptionProperty = new OptionPropertyInfo();

	/**
	 * コンストラクタ
	 * @param feature_node ノード情報
	 */
	public FeatureInfo(Node feature_node) {
		parse(feature_node);
	}

	/**
	 * The result is always false, and the constructor ignores it.
	 */
	private boolean parse(Node feature_node) {
		boolean result = false;
		NodeList node_list = feature_node.getChildNodes();
		// A Feature with two Geometry or OptionProperty children is handled as well: values from
		// the later child overwrite the earlier ones.
		for (int i = 0; i < node_list.getLength(); i++) {
			// 位置情報系
			if (node_list.item(i).getNodeName().equals("Geometry")) {
				NodeList geometry_childnode = node_list.item(i).getChildNodes();
				for (int cnt = 0; cnt < geometry_childnode.getLength(); cnt++) {

					// 緯度
					if (geometry_childnode.item(cnt).getNodeName().equals("Lat")) {
						// An empty element such as <Adr/> reads as an empty string, here and below.
						mGeometry.setmLatitude(geometry_childnode.item(cnt).getTextContent());
						Debug.Log(TAG, "Geometry Lat : " + mGeometry.getmLatitude());
					// 経度
					}else if(geometry_childnode.item(cnt).getNodeName().equals("Lon")){
						mGeometry.setmLongitude(geometry_childnode.item(cnt).getTextContent());
						Debug.Log(TAG, "Geometry Lon : " + mGeometry.getmLongitude());
					// 測位日時
					}else if(geometry_childnode.item(cnt).getNodeName().equals("Time")){
						mGeometry.setTime(geometry_childnode.item(cnt).getTextContent());
						Debug.Log(TAG, "Geomery Time : " + mGeometry.getTime());
					}
				}
			// その他情報
			}else if(node_list.item(i).getNodeName().equals("OptionProperty")){
				NodeList optionProperty_childnode = node_list.item(i).getChildNodes();
				for (int cnt = 0; cnt < optionProperty_childnode.getLength(); cnt++) {
					// 地域名
					if (optionProperty_childnode.item(cnt).getNodeName().equals("AreaName")) {
						// getTextContent joins the text of all descendants without trimming, so
						// surrounding whitespace in the element is kept in the stored value.
						mOptionProperty.setmAreaName(optionProperty_childnode.item(cnt).getTextContent());
						Debug.Log(TAG, "OptionProperty AreaName : " + mOptionProperty.getmAreaName());
					// 地域ｺｰﾄﾞ
					}else if(optionProperty_childnode.item(cnt).getNodeName().equals("AreaCode")){
						mOptionProperty.setmAreaCode(optionProperty_childnode.item(cnt).getTextContent());
						Debug.Log(TAG, "OptionProperty AreaCode : " + mOptionProperty.getmAreaCode());
					// 住所
					}else if(optionProperty_childnode.item(cnt).getNodeName().equals("Adr")){
						mOptionProperty.setmAdr(optionProperty_childnode.item(cnt).getTextContent());
						Debug.Log(TAG, "OptionProperty Adr : " + mOptionProperty.getmAdr());
					// 住所ｺｰﾄﾞ(JIS X 0402)
					}else if(optionProperty_childnode.item(cnt).getNodeName().equals("AdrCode")){
						mOptionProperty.setmAdrCode(optionProperty_childnode.item(cnt).getTextContent());
						Debug.Log(TAG, "OptionProperty AdrCode : " + mOptionProperty.getmAdrCode());
					// 郵便ｺｰﾄﾞ
					}else if(optionProperty_childnode.item(cnt).getNodeName().equals("PostCode")){
						mOptionProperty.setmPostCode(optionProperty_childnode.item(cnt).getTextContent());
						Debug.Log(TAG, "OptionProperty PostCode : " + mOptionProperty.getmPostCode());
					}
				}
			}
		}

		return result;
	}

	public GeometryInfo getmGeometry() {
		return mGeometry;
	}

	public OptionPropertyInfo getmOptionProperty() {
		return mOptionProperty;
	}
}
