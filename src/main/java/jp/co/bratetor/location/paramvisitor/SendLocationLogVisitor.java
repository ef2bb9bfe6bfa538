/*
 * Uploads stored location log rows to a log server in the background once enough have piled up.
 * visit() goes on only when the parameter's send-log permission is "ON". It then counts the rows
 * kept for the parameter's SID. When that count reaches the parameter's holding count and no
 * upload thread is recorded on the parameter, it starts one. That thread checks the server URL and
 * operation and posts through LogHistoryServiceClient. It then deletes the id range the client
 * reported and clears the thread reference. An unauthorized reply stops positioning for the
 * parameter via BetterLocationManager and sends an error notice.
 */
package jp.co.bratetor.location.paramvisitor;

import android.content.Context;

import jp.co.bratetor.location.db.log.LocationResultHolderDao;
import jp.co.bratetor.location.http.client.RequestClientBase;
import jp.co.bratetor.location.http.request.history.LogHistoryServiceClient;
import jp.co.bratetor.location.notification.ApplicationNotificationManager;
import jp.co.bratetor.location.request.service.BetterLocationManager;
import jp.co.bratetor.location.request.service.LocationRequestService;
import jp.co.bratetor.location.request.service.LocationServiceExecuteParameter;
import jp.co.bratetor.location.utility.Debug;
import jp.co.bratetor.location.utility.StringUtility;

public class SendLocationLogVisitor extends LocationParamVisitor {
	
	private static final String TAG = "SendLocationLogVisitor";
	
	@Override
	public void visit(final LocationServiceExecuteParameter parameter) {
		//LogServerへのdebugログ sendするかどうかを確認
		String permisstionSendLog = parameter.getPermissionSendLog();
		// Any value other than "ON" returns at once, so nothing is counted, sent or deleted.
		if(!StringUtility.isEqualToString(permisstionSendLog, "ON")){
			//TODO: パーミッションOFFのときは何もしなくていい？
			//ログをDBに残さないなら、自動で消す設定とか？
			//DBに残すなら、UIで消す設定とか？
			return;
		}
		
		//debugログの溜まり具合を確認。
		Context context = LocationRequestService.getAppContext();
		// This one DAO instance is shared with the upload thread created below.
		final LocationResultHolderDao locationResultHolderDao = new LocationResultHolderDao(context);
		if(isLogCountGreaterThanThreshold(locationResultHolderDao, parameter)) {
			//debugログが基準に達した場合、スレッドを生成して、LogServerへ送信。
			if(parameter.getThreadForCommunicateServer() == null) {
				Thread sendLogToServerThread = new Thread(new Runnable() {
					@Override
					public void run() {
						//LogServer送信
						communicateLogServer(parameter, locationResultHolderDao);
						// Cleared once communicateLogServer returns, whatever the send result, so
						// the next visit over the threshold can start a new upload.
						parameter.setThreadForCommunicateServer(null);
					}
				});
				// The reference is stored before start(), so the thread's own clearing always
				// comes after it.
				parameter.setThreadForCommunicateServer(sendLogToServerThread);
				sendLogToServerThread.start();
			}
		}
	}
	
	/**
	 * 保持しているログの件数が保持件数の基準以上かどうか確認します。
	 * @return true: 基準以上 false: 基準未満
	 */
	private boolean isLogCountGreaterThanThreshold(LocationResultHolderDao locationResultHolderDao, LocationServiceExecuteParameter parameter) {
		long recordCount = 0;
		String tableName = "LocationResultHolder";
		recordCount = locationResultHolderDao.count(parameter.getSID(), tableName);
		// Reaching the threshold counts: with a holding count of 100, 99 rows gives false and 100
		// gives true. A holding count of 0 makes even an empty table qualify.
		if(recordCount >= parameter.getPositionInformationHoldingCount()) {
			return true;
		}
		return false;
	}
	
	/**
	 * LogServerと通信して、debugログを転送します。
	 * @param parameter
	 * @param locationResultHolderDao
	 */
	private void communicateLogServer(LocationServiceExecuteParameter parameter, LocationResultHolderDao locationResultHolderDao) {
		String logServerURL = parameter.getServerURL();
		if(logServerURL == null) {
			Debug.Log(TAG, "[sendLogToServer] Log server url is none. SID:" + parameter.getSID());
			return;
		}
		
		String operation = parameter.getOperation();
		// Logs are sent only while the parameter's operation is "START"; any other value cancels
		// the upload without deleting rows.
		if(!StringUtility.isEqualToString(operation, "START")) {
			Debug.Log(TAG, "[sendLogToServer] Operation is not START but [" + operation + "]. Cancel send log.");
			return;
		}
		
		//送信したLogのIDの開始終了を記録 [0]:Start [1]:End
		long[] sendLogIndex = new long[2];
		//LogServerと通信
		boolean didSendSuccess = sendLogToServer(logServerURL, parameter, locationResultHolderDao, sendLogIndex);
		if(didSendSuccess) {
			String tableName = "LocationResultHolder";
			// On success the rows that were sent are deleted; rows added since stay for the next upload.
			locationResultHolderDao.deleteWhereId(parameter.getSID(), sendLogIndex[0], sendLogIndex[1], tableName);
		} else {
			// On failure the rows are still deleted when the client reported an end id above 0;
			// with both entries left at 0 nothing is removed.
			if(sendLogIndex[1] > 0) {
				String tableName = "LocationResultHolder";
				locationResultHolderDao.deleteWhereId(parameter.getSID(), sendLogIndex[0], sendLogIndex[1], tableName);
			}
			Debug.Info(TAG, "[sendLogToServer] Send log faild... URL:" + logServerURL);
		}
	}
	
	private boolean sendLogToServer(String serverURL, LocationServiceExecuteParameter parameter, LocationResultHolderDao locationResultHolderDao, long[] sendIndex) {
		boolean didSuccess = false;
		if(serverURL == null) {
			Debug.Info(TAG, "[sendLogToServer] Server url is null.");
			return didSuccess;
		}
		Context context = LocationRequestService.getAppContext();
		LogHistoryServiceClient logHistoryServiceClient = new LogHistoryServiceClient(context, serverURL);
		// The result code picks the branch below; the id range is read straight after, whatever
		// the outcome, so the caller always gets the client's range.
		int result = logHistoryServiceClient.postForSendLog(parameter);
		sendIndex[0] = logHistoryServiceClient.getLogSendIndexStart();
		sendIndex[1] = logHistoryServiceClient.getLogSendIndexEnd();
		
		switch(result){
		case RequestClientBase.UPDARE_RESULT_CODE_SUCCESS:
			int returnCode = logHistoryServiceClient.getReturnCode();
			// A transport-level success still needs the server's return code to be success before
			// the rows count as sent.
			if( returnCode == RequestClientBase.RETURN_CODE_SUCCESS ){
				didSuccess = true;
			} else {
				Debug.Warn(TAG, "[sendLogToServer] ReturnCode response... ");
			}
			break;
		case RequestClientBase.UPDARE_RESULT_CODE_UNAUTHORIZED:
			// An unauthorized reply stops this parameter's positioning and notifies the app;
			// didSuccess stays false, so the caller takes the failure path.
			BetterLocationManager blManager = BetterLocationManager.getInstance();
			blManager.stop(parameter);
			ApplicationNotificationManager anManager = ApplicationNotificationManager.getInstance();
			anManager.sendErrorInfoIntent(parameter);
			break;
		default:
			// Every other result code is treated as a failed send.
			Debug.Warn(TAG, "[sendLogToServer] Receieve 5xx response... ");
			break;
		}
		return didSuccess;
	}
}
