package jp.co.bratetor.location.http.request.history;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.bratetor.location.db.log.LocationResultHolder;
import jp.co.bratetor.location.db.log.LocationResultHolderDao;
import jp.co.bratetor.location.debug.log.ErrorLogUtil;
import jp.co.bratetor.location.http.client.RequestClientBase;
import jp.co.bratetor.location.request.service.LocationServiceExecuteParameter;
import jp.co.bratetor.location.utility.Debug;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 測位ログを送信する、WebサービスClient<br>
 */

public class LogHistoryServiceClient extends RequestClientBase {

    private static final String TAG = "LogHistoryServiceClient";

    /**
     * Used only when the constructor is given a null url.
     */
    protected String mLogSendDefaultURL = "https://test-mlp.example/mlp/v1_0/request/EntryMobilePosition.php";

    // 一回のログ送信で送信する測位ログ数
    private static final int SEND_LOG_LIMIT = 1000;

    // API リクエストパラメータ
    private static final String REQUEST_PARAM_KEY_CLIENTID = "clientid";
    private static final String REQUEST_PARAM_KEY_AUTHTYPE = "auth_type";
    private static final String REQUEST_PARAM_KEY_MID = "mid";
    private static final String REQUEST_PARAM_KEY_POSINFO = "posInfo";
    private static final String POSINFO_PARAM_KEY_GETPOSDT = "getposdt";
    private static final String POSINFO_PARAM_KEY_LAT = "lat";
    private static final String POSINFO_PARAM_KEY_LON = "lon";
    private static final String POSINFO_PARAM_KEY_ACR = "acr";
    private static final String POSINFO_PARAM_KEY_ALT = "alt";
    private static final String POSINFO_PARAM_KEY_ANYINFO = "anyInfo";

    // 取得した測位結果から抽出した精度の基準
    private static final int ACCURACY_LEVEL0 = 0;
    private static final int ACCURACY_LEVEL1 = 1;
    private static final int ACCURACY_LEVEL2 = 2;
    private static final int ACCURACY_LEVEL3 = 3;
    private static final int ACCURACY_300 = 300;
    private static final int ACCURACY_50 = 50;
    private static final int ACCURACY_0 = 0;

    // ログ送信処理で保持する現在インデックス
    private int mLogSendIndex;
    private long mLogSendIndexStart;
    private long mLogSendIndexEnd;

    public long getLogSendIndexStart() {
        return mLogSendIndexStart;
    }

    public long getLogSendIndexEnd() {
        return mLogSendIndexEnd;
    }
    
    public LogHistoryServiceClient(Context context, final String url) {
        super(context);

        mRequestURL = mLogSendDefaultURL;
        if (url != null) {
            mRequestURL = url;
        }

        // Both indexes stay 0 until postForSendLog sends a first batch.
        mLogSendIndexStart = 0;
        mLogSendIndexEnd = 0;
    }

    @Override
    public void parse(final HttpResponse response) {
        if (null != response) {
            checkStatusCode(response.getStatusLine().getStatusCode());
            // ログ書き込み、結果の抽出処理
            if (mResultCode == UPDARE_RESULT_CODE_SUCCESS) {
                // サービスの結果を抽出ｘｍｌ準備
                HttpEntity entity = response.getEntity();
                InputStream instream = null;
                try {
                    instream = entity.getContent();
                } catch (IllegalStateException e) {
                    mResultCode = UPDARE_RESULT_CODE_SERVER_DATA_ERROR;
                    e.printStackTrace();
                } catch (IOException e) {
                    mResultCode = UPDARE_RESULT_CODE_SERVER_DATA_ERROR;
                    e.printStackTrace();
                }

                // 結果の抽出
                if (instream != null) {
                    parseXML(instream);
                    try {
                        instream.close();
                    } catch (IOException e) {
                        mResultCode = UPDARE_RESULT_CODE_SERVER_DATA_ERROR;
                        e.printStackTrace();
                    }
                }

                // エラー時はログファイルへ出力
                outputLogFile(response);
            }
        } else {
            // A null response is reported as result code 3, without any parsing.
            mResultCode = UPDARE_RESULT_CODE_CONNECTION_ERROR;
        }
    }

    private void parseXML(final InputStream instream) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(instream, /* inputEncoding = */"UTF-8");

            int event = parser.getEventType();
            // isItem is set only by a "record" element; every other start tag counts as a
            // sub-item.
            Boolean isItem = false;
            Boolean isSubItem = false;
            String name = "";

            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if ("record".equals(name)) {
                        isItem = true;
                    } else {
                        isSubItem = true;
                    }
                    break;
                case XmlPullParser.TEXT:
                    if ("errMsgId".equals(name)) {
                        mMsgCode = parser.getText();
                        Debug.Log(TAG, "サーバー戻り値：メッセージコード = " + parser.getText());
                    } else if ("errMsg".equals(name)) {
                        mMessage = parser.getText();
                        Debug.Log(TAG, "サーバー戻り値：メッセージ = " + parser.getText());
                    } else if ("returnCode".equals(name)) {
                        // Integer.valueOf throws NumberFormatException on non-numeric text, and
                        // that exception is not caught here.
                        mReturnCode = Integer.valueOf(parser.getText());
                        Debug.Log(TAG, "サーバー戻り値：リターンコード = " + parser.getText());
                    }
                    // Cleared so that text after a closing tag is not taken as the value of the
                    // last opened element.
                    name = "";
                    break;
                case XmlPullParser.END_TAG:
                    if (isItem && !isSubItem) {
                        isItem = false;
                    } else {
                        isSubItem = false;
                    }
                    break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            mResultCode = UPDARE_RESULT_CODE_SERVER_DATA_ERROR;
            e.printStackTrace();
        } catch (IOException e) {
            mResultCode = UPDARE_RESULT_CODE_SERVER_DATA_ERROR;
            e.printStackTrace();
        }
    }

    /**
     * 測位ログを送信する.
     * 
     * @param resultParam
     *            実行パラメータ
     * @return 結果コード
     */
    public int postForSendLog(LocationServiceExecuteParameter resultParam) {
        int result = 0;
        // Each call starts again from the first stored log of the SID.
        mLogSendIndex = 0;

        // ＯＡＵＴＨ情報をセットする
        super.setOAuthParam(resultParam);
        // 測位ログを取得する
        List<LocationResultHolder> locationResultHolderList = new ArrayList<LocationResultHolder>();
        LocationResultHolderDao locationResultHolderDao = new LocationResultHolderDao(mContext);
        locationResultHolderList = locationResultHolderDao.loadWhereSid(resultParam.getSID(), "LocationResultHolder");
        int logMaxCount = locationResultHolderList.size();
        // The list must not be empty; with no stored logs, get(0) throws.
        mLogSendIndexStart = locationResultHolderList.get(mLogSendIndex).getRowid();
        // getPosInfoList moves mLogSendIndex to the first row not yet sent; the loop stops once
        // every row has been sent.
        while (logMaxCount > mLogSendIndex) {
            // Sends at most SEND_LOG_LIMIT logs per request, e.g. 2500 logs go out as 1000, 1000
            // and 500.
            ArrayList<String> posInfo = getPosInfoList(locationResultHolderList, resultParam.getApplicationParameter(),
                    logMaxCount);
            String bodyString = createParam(resultParam, posInfo, false);
            // The query string differs from the body only in also holding the OAuth parameters.
            String queryString = createParam(resultParam, posInfo, true);
            setParamString(bodyString, queryString);
            result = super.request();
            // The first failed batch stops the loop, so mLogSendIndexEnd stays at the last batch
            // that was sent.
            if (result != UPDARE_RESULT_CODE_SUCCESS) {
                break;
            }
            // The last row of the batch that was sent; the next batch starts after it.
            mLogSendIndexEnd = locationResultHolderList.get(mLogSendIndex - 1).getRowid();
        }
        return result;
    }

    private String createParam(LocationServiceExecuteParameter resultParam, ArrayList<String> posInfo, boolean isOAuthParam) {
        if (resultParam == null) {
            return "";
        }

        ArrayList<String> requestParam = new ArrayList<String>();
        Object obj = null;

        obj = resultParam.getSID();
        String sid = convertObjectToString(obj);
        if (sid != null && sid.length() > 0) {
            requestParam.add(REQUEST_PARAM_KEY_CLIENTID + "=" + encodeString(sid));
        }

        if (this.mIsOAuth) {
            requestParam.add(REQUEST_PARAM_KEY_AUTHTYPE + "=" + encodeString("oauth"));
        }

        obj = resultParam.getUID();
        String mid = convertObjectToString(obj);
        if (mid != null && mid.length() > 0) {
            requestParam.add(REQUEST_PARAM_KEY_MID + "=" + encodeString(mid));
        }

        if (posInfo != null && posInfo.size() > 0) {
            requestParam.addAll(posInfo);
        }

        if (isOAuthParam) {
            ArrayList<String> oAuthParam = getOAuthParamList();
            if (oAuthParam != null) {
                requestParam.addAll(oAuthParam);
            }
        }

        // Keys are sorted so the order stays the same between body and query; note that
        // "posInfo[10]" sorts before "posInfo[2]".
        Collections.sort(requestParam);

        StringBuilder paramString = new StringBuilder();
        for (int i = 0; i < requestParam.size(); i++) {
            String paramStr = requestParam.get(i);
            paramString.append(paramStr);
            paramString.append("&");
        }
        // Removes the trailing "&"; if no parameter was added, this throws on the empty builder.
        paramString.deleteCharAt(paramString.length() - 1);

        return paramString.toString();
    }

    public ArrayList<String> getPosInfoList(List<LocationResultHolder> locationResultHolderList, String appParam,
            int logMaxCount) {
        ArrayList<String> logParamList = new ArrayList<String>();
        int rowIndex = 0;
        // Starts at the first row that the last batch did not send.
        for (int i = mLogSendIndex; i < logMaxCount; i++) {
            if (rowIndex >= SEND_LOG_LIMIT) {
                break;
            }

            LocationResultHolder locationResultHolder = locationResultHolderList.get(i);

            // 取得時刻
            String posdt = locationResultHolder.getPositioningDate()
                    + locationResultHolder.getPositioningTime();
            // The row index i is global, not relative to the batch, e.g. the second batch starts
            // near posInfo[999].
            logParamList.add(encodeString(REQUEST_PARAM_KEY_POSINFO
                    + "[" + i + "][" + POSINFO_PARAM_KEY_GETPOSDT
                    + "]") + "=" + encodeString(posdt));

            // 緯度
            logParamList.add(encodeString(REQUEST_PARAM_KEY_POSINFO
                    + "[" + i + "][" + POSINFO_PARAM_KEY_LAT
                    + "]") + "=" + encodeString(locationResultHolder.getLatitude().toString()));

            // 経度
            logParamList.add(encodeString(REQUEST_PARAM_KEY_POSINFO
                    + "[" + i + "][" + POSINFO_PARAM_KEY_LON
                    + "]") + "=" + encodeString(locationResultHolder.getLongtitude().toString()));

            // 推定誤差
            String accuracyLevel = Integer.toString(getAccuracyLevel(locationResultHolder.getAccuracy()));
            logParamList.add(encodeString(REQUEST_PARAM_KEY_POSINFO
                    + "[" + i + "][" + POSINFO_PARAM_KEY_ACR
                    + "]") + "=" + encodeString(accuracyLevel));

            // alt
            logParamList.add(encodeString(REQUEST_PARAM_KEY_POSINFO
                    + "[" + i + "][" + POSINFO_PARAM_KEY_ALT
                    + "]") + "=" + encodeString(locationResultHolder.getAltitude().toString()));

            // 任意情報
            String anyInfo = "";
            // The same application value is sent as anyInfo on every row; null becomes an empty
            // value.
            if (appParam != null && appParam.length() > 0) {
                anyInfo = appParam;
            }
            logParamList.add(encodeString(REQUEST_PARAM_KEY_POSINFO
                    + "[" + i + "][" + POSINFO_PARAM_KEY_ANYINFO
                    + "]") + "=" + encodeString(anyInfo));
            rowIndex++;
            // After the batch the index points at the first row not yet sent.
            mLogSendIndex = i + 1;
        }
        return logParamList;
    }

    /**
     * Maps metres to a level: 300 or more gives 1, 50 to 299 gives 2, 1 to 49 gives 3, and 0 or a
     * negative value gives 0.
     */
    private int getAccuracyLevel(int accuracy) {
        int accuracyLevel = ACCURACY_LEVEL0;

        if (accuracy >= ACCURACY_300) {
            accuracyLevel = ACCURACY_LEVEL1;
        } else if (accuracy < ACCURACY_300 && accuracy >= ACCURACY_50) {
            accuracyLevel = ACCURACY_LEVEL2;
        } else if (accuracy < ACCURACY_50 && accuracy > ACCURACY_0) {
            accuracyLevel = ACCURACY_LEVEL3;
        }

        return accuracyLevel;
    }

    private void outputLogFile(final HttpResponse response) {
        HttpEntity entity = response.getEntity();
        String res_string = null;

        try {
            // The entity was already read by parseXML, so this may fail or give nothing; the
            // exception is only printed.
            res_string = EntityUtils.toString(entity, "UTF-8");
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only 4xx statuses are written to the error log, together with the request parameters and
        // the response text.
        if (mStatusCode < HttpStatus.SC_INTERNAL_SERVER_ERROR && mStatusCode >= HttpStatus.SC_BAD_REQUEST) {
            ErrorLogUtil errorLogUtil = new ErrorLogUtil(LogHistoryServiceClient.class.getSimpleName());
            errorLogUtil.result("Request Message" + " : " + "\r\n" + mRequestParamString + "\r\n"
                    + "Receive Message" + " : " + "\r\n" + res_string);
        }
    }
}
