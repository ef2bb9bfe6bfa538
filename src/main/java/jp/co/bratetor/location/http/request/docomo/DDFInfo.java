/*
 * Parses the XML response string once, at construction. Each direct child of the root named
 * ResultInfo becomes the stored ResultInfo, with a later one replacing an earlier one. Each
 * Feature child becomes a FeatureInfo appended in document order. Parse failures are printed,
 * which can leave the ResultInfo null and the feature list empty or only partly filled.
 */
package jp.co.bratetor.location.http.request.docomo;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DDFをパースするクラス
 *
 *
 */
public class DDFInfo {
	private static final String TAG = "DDFInfo";
	/** DDF情報 */
	private String mDDF;

	/** リクエスト処理結果情報 */
	private ResultInfo mResultInfo;

	/** 施設情報 */
	private ArrayList<FeatureInfo> mFeatureInfo = new ArrayList<FeatureInfo>();

	/**
	 * コンストラクタ
	 * @param response_msg
	 */
	public DDFInfo(String response_msg) {
		// A null response makes StringReader throw NullPointerException inside parse(). That is
		// not among the caught exceptions, so the constructor throws.
		this.mDDF = response_msg;
		parse();
	}

	/**
	 * DDFXMLをパースする
	 */
	private void parse() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// DOCTYPE宣言・外部エンティティを無効化する
		try {
			// With DOCTYPE declarations disallowed, any input that carries a DTD fails with
			// SAXException and gives empty results. The catch lets parsers that lack this feature
			// go on.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// 未対応のパーサーではそのまま続行
		}
		factory.setExpandEntityReferences(false);
		 try {
		 	DocumentBuilder builder = factory.newDocumentBuilder();
		 	/* XMLファイルをパースする */
	        Document document = builder.parse(new InputSource(new StringReader(mDDF)));
	        Element root = document.getDocumentElement();
	        /* ルート要素の子ノードを取得する */
	        NodeList rootchildList = root.getChildNodes();
	        // Only direct children of the root are examined. Whitespace text nodes between
	        // elements are skipped because their node name matches neither branch.
	        for (int s=0; s<rootchildList.getLength(); s++){
	        	// 子ノード情報を保持
	        	Node childNode_index = rootchildList.item(s);

	        	// 第一階層のノード解析
	        	if (childNode_index.getNodeName().equals("ResultInfo")){ //ResultInfo
	        		mResultInfo = new ResultInfo(childNode_index);
	        	}else if(childNode_index.getNodeName().equals("Feature")) {	//Feature
	        		FeatureInfo featureInfo = new FeatureInfo(childNode_index);
	        		mFeatureInfo.add(featureInfo);
	        	}
	        }

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ResultInfo getmResultInfo() {
		return mResultInfo;
	}

	public ArrayList<FeatureInfo> getmFeatureInfo() {
		return mFeatureInfo;
	}
}
