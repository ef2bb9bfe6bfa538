/*
 * Holds the settings and running state for one run of the location service as a serializable bean.
 * The settings cover the operation, the provider kinds, the interval, the log server, the
 * component names to launch, and the battery and same-position thresholds. The running state
 * covers counters, the last notification time, the last location and a server thread. String
 * constants give the ON/OFF and START/STOP/GET_VERSION values and the key names for each setting.
 * validateParameter reads the values set through the setters and clamps or resets bad ones to
 * defaults held in LocationServiceExecuteParameterManager. A LocationParamVisitor can be applied
 * to the whole object through accept.
 */
package jp.co.bratetor.location.request.service;

import android.content.ComponentName;
import android.location.Location;

import java.io.Serializable;
import java.util.Date;

import jp.co.bratetor.location.paramvisitor.LocationParamVisitor;
import jp.co.bratetor.location.utility.Debug;

/**
 * Implements Serializable, so every non-transient field, the secret key included, is part of the
 * serialized form. LastLocation is transient, so it is skipped when written and is null after
 * default deserialization.
 */
public class LocationServiceExecuteParameter implements Serializable {

    /**
     * 自動採番のシリアライズID
     */
    private static final long serialVersionUID = 7668070396642768508L;
    /**
     * Tag passed to Debug.Log for each correction message that validateParameter writes.
     */
    private static final String TAG = "LocationServiceExecuteParameter";
    
    /**
     * パーミッション有効
     */
    public final static String PERMISSION_OK = "ON";
    /**
     * パーミッション無効
     */
    public final static String PERMISSION_NG = "OFF";
    
    /**
     * 端末起動時の自動リスタート有効
     */
    public final static String BOOT_RESTART_OK = "ON";
    /**
     * 端末起動時の自動リスタート無効
     */
    public final static String BOOT_RESTART_OFF = "OFF";
    /**
     * 有効状態；測位開始
     */
    public final static String OPERATION_START = "START";
    /**
     * 無効状態；測位停止
     */
    public final static String OPERATION_STOP = "STOP";
    /**
     * バージョン取得
     */
    public final static String OPERATION_GET_VERSION = "GET_VERSION";
    /**
     * 操作区分キー名
     */
    public final static String OPERATION_KEY = "Operation";
    /**
     * 端末個人ID キー名
     */
    public final static String SID_KEY = "SID";
    /**
     * 測位先指定キー名
     */
    public final static String PROVIDER_KEY = "Provider";
    /**
     * 測位実行間隔キー名
     */
    public final static String INTERVAL_KEY = "Interval";
    /**
     * 端末測位履歴使用設定キー名
     */
    public final static String LOCATION_HISTORY_KEY = "LocationHistory";
    /**
     * ログ送信先URLキー名
     */
    public final static String LOG_SERVER_URL_KEY = "LogServerURL";
    /**
     * アプリネイティブパラメータキー名
     */
    public final static String APPLICATION_PARAMETER_KEY = "ApplicationParameter";
    /**
     * パッケージ名 キー名
     */
    public final static String PACKAGE_NAME_KEY = "PackageName";
    /**
     * クラスネーム キー名
     */
    public final static String CLASS_NAME_KEY = "ClassName";
    /**
     * アプリネイティブ再開権限キー名
     */
    public final static String PERMISSION_LOCATION_RESTART_KEY = "PermissionLocationRestart";
    /**
     * デバイス識別子（UID）キー名
     */
    public final static String UID_KEY = "UID";
    /**
     * Settings更新フラグキー名
     */
    public final static String SETTING_UPD_FLG_KEY = "SettingUpdFlg";
    /**
     * シークレットキー キー名
     */
    public final static String SECRET_KEY = "Secret";
    /**
     * 同一地点判定半径(m)
     */
    public final static String SAME_POSITION_DETERMINING_DISTANCE_KEY = "SamePositionDeterminingDistance";

    /**
     * 同一地点判定カウント閾値
     */
    public final static String SAME_POSITION_DETERMINING_COUNT_KEY = "SamePositionDeterminingCountThreshold";
    /**
     * 測位間隔延長開始バッテリー残量
     */
    public final static String POSITIONING_INTERVAL_EXTENTION_BATTERY_THRESHOLD_KEY = "PositioningIntervalExtentionBatteryThreshold";
    /**
     * 測位停止バッテリー残量
     */
    public final static String POSITIONING_STOP_BATTERY_THRESHOLD_KEY = "PositioningStopBatteryThreshold";
    /**
     * バッテリー駆動時の測位間隔
     */
    public final static String INTERVAL_EXTENTION_IN_BATTERY_POWER_KEY = "IntervalExtntionInBatteryPower";
    /**
     * 位置情報保持数
     */
    public final static String POSITION_INFORMATION_HOLDING_COUNT_KEY = "PositionInformationHoldingCount";
    /**
     * デバッグモード
     */
    public final static String DEBUG_MODE = "Debug";
    /**
     * 動作(開始 or 停止)
     */
    private String Operation;
    /**
     * 端末個人ID
     */
    private String SID;
    /**
     * 測位先指定
     */
    private String[] ProviderKind;
    /**
     * 測位実行間隔
     */
    private int Interval;
    /**
     * パーミッション送信ログ許可
     */
    private String PermissionSendLog;
    /**
     * ログ送信先
     */
    private String ServerURL;
    /**
     * アプリネイティブパラメータ
     */
    private String ApplicationParameter;
    /**
     * アプリネイティブパッケージ名
     */
    private String PackageName;
    /**
     * アプリネイティブクラス名
     */
    private String ClassName;

    /**
     * パーミッションアプリネイティブリスタート
     */
    private String PermissionLocationRestart;
    /**
     * プッシュ通知メッセージを受け取った時刻
     */
    private Date PushMessageDate;
    /**
     * 設定ファイルのバージョン
     */
    private String SettingVer;
    /**
     * ログフォーマットバージョン
     */
    private String LogfmtVer;
    /**
     * デバイス識別子（UID）
     */
    private String UID;
    /**
     * クライアントシークレットキー
     */
    private String SecretKey;
    /**
     * アプリネイティブ再開クラス名
     */
    private String ClassNameToRestart;
    /**
     * パーミッションデフォルト位置情報構築
     */
    private String PermissionDefaultLocation;

    /**
     * 同一地点用クラス名
     */
    private String ClassNameToSameLocation;
    /**
     * 前回通知時刻
     */
    private Long LastNotificationTime;

    /**
     * 前回取得した位置情報
     */
    private transient Location LastLocation;

    /**
     * 位置情報取得総数
     */
    private long TotalCount;

    /**
     * サーバ送信スレッド
     */
    private Thread ThreadForCommunicateServer;
    /**
     * 同一地点判定半径(m)
     */
    private int SamePositionDeterminingDistance;

    /**
     * 同一地点判定回数
     */
    private int SamePositionDeterminingCountThreshold;
    /**
     * 測位拡張間隔バッテリー閾値
     */
    private int PositioningIntervalExtentionBatteryThreshold;
    /**
     * 測位停止バッテリー閾値
     */
    private int PositioningStopBatteryThreshold;
    /**
     * 間隔延長時の測位間隔
     */
    private int IntervalExtntionInBatteryPower;
    /**
     * 位置情報保持数
     */
    private int PositionInformationHoldingCount;

    /**
     * 同一地点判定回数カウンタ
     */
    private int SameLocationCount;

    /**
     * デバックモード
     */
    private boolean DEBUG;

    /** execute Visitor */
    public void accept(LocationParamVisitor visitor) {
        // Hands this whole object to the visitor, which can read or change any setting through the
        // public accessors. Callers apply a visitor through this method instead of passing the
        // fields one by one.
        visitor.visit(this);
    }

    public String getOperation() {
        // Returns the raw string as set; nothing here checks it against OPERATION_START,
        // OPERATION_STOP or OPERATION_GET_VERSION, and it is null until setOperation is called.
        return Operation;
    }

    public void setOperation(String operation) {
        Operation = operation;
    }

    public String getSID() {
        return SID;
    }

    public void setSID(String sid) {
        SID = sid;
    }

    public String[] getProviderKind() {
        // Returns the stored array itself, not a copy, so a caller that edits its elements changes
        // this object's provider list.
        return ProviderKind;
    }

    public void setProviderKind(String[] providerKind) {
        // Keeps the caller's array reference, so later edits the caller makes to that array show
        // up here too.
        ProviderKind = providerKind;
    }

    public int getInterval() {
        // validateParameter is the only place that raises this value to the minimum, so before it
        // runs a fresh object reads 0.
        return Interval;
    }

    public void setInterval(int interval) {
        Interval = interval;
    }

    public String getServerURL() {
        return ServerURL;
    }

    public void setServerURL(String serverURL) {
        // Stored as given; the URL's form is not checked anywhere in this class.
        ServerURL = serverURL;
    }

    public long getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(long totalCount) {
        TotalCount = totalCount;
    }

    public void addTotalCount(long time) {
        // Adds the argument to the running total as it is, so a negative argument lowers the
        // total.
        TotalCount += time;
    }

    /**
     * デバック判定
     * 
     * @return DEBUG
     */
    public boolean getDebug() {
        // A primitive boolean, so it reads false until setDebug(true) is called.
        return this.DEBUG;
    }

    /**
     * デバックモードの設定
     * 
     * @param value
     *            デバックモード
     */
    public void setDebug(boolean value) {
        this.DEBUG = value;
    }

    public String getPackageName() {
        return PackageName;
    }

    public void setPackageName(String packageName) {
        PackageName = packageName;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String className) {
        ClassName = className;
    }

    public ComponentName getComponentName() {
        // Builds a new ComponentName on every call from PackageName and ClassName.
        // getComponentNameToRestart and getComponentNameToSameLocation pair the same PackageName
        // with a different class, so all three always target one package.
        ComponentName componentName = new ComponentName(PackageName, ClassName);
        return componentName;
    }

    public String getApplicationParameter() {
        return ApplicationParameter;
    }

    public void setApplicationParameter(String applicationParameter) {
        ApplicationParameter = applicationParameter;
    }

    public Date getPushMessageDate() {
        return PushMessageDate;
    }

    public void setPushMessageDate(Date pushMessageDate) {
        // Keeps the caller's Date reference; Date is mutable, so later changes the caller makes to
        // it are seen here.
        PushMessageDate = pushMessageDate;
    }

    public String getPermissionSendLog() {
        return PermissionSendLog;
    }

    public void setPermissionSendLog(String permissionSendLog) {
        PermissionSendLog = permissionSendLog;
    }

    public String getPermissionLocationRestart() {
        return PermissionLocationRestart;
    }

    public void setPermissionLocationRestart(String permissionLocationRestart) {
        PermissionLocationRestart = permissionLocationRestart;
    }

    public String getClassNameToRestart() {
        return ClassNameToRestart;
    }

    public void setClassNameToRestart(String classNameToRestart) {
        ClassNameToRestart = classNameToRestart;
    }

    public ComponentName getComponentNameToRestart() {
        // Pairs the shared PackageName with ClassNameToRestart. A restart component therefore
        // always lives in the same package as the main one.
        ComponentName componentNameToRestart = new ComponentName(PackageName, ClassNameToRestart);
        return componentNameToRestart;
    }

    public String getPermissionDefaultLocation() {
        return PermissionDefaultLocation;
    }

    public void setPermissionDefaultLocation(String permissionDefaultLocation) {
        PermissionDefaultLocation = permissionDefaultLocation;
    }

    public Thread getThreadForCommunicateServer() {
        // The thread is only stored and returned; nothing in this class starts, interrupts or
        // joins it.
        return ThreadForCommunicateServer;
    }

    public void setThreadForCommunicateServer(Thread threadForCommunicateServer) {
        ThreadForCommunicateServer = threadForCommunicateServer;
    }

    public String getSettingVer() {
        return SettingVer;
    }

    public void setSettingVer(String settingVer) {
        SettingVer = settingVer;
    }

    public String getLogfmtVer() {
        return LogfmtVer;
    }

    public void setLogfmtVer(String logfmtVer) {
        LogfmtVer = logfmtVer;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String uid) {
        UID = uid;
    }

    public String getSecretKey() {
        return SecretKey;
    }

    public void setSecretKey(String secretKey) {
        // Held as a plain String and not transient, so it is written out whenever this object is
        // serialized.
        SecretKey = secretKey;
    }

    public String getClassNameToSameLocation() {
        return ClassNameToSameLocation;
    }

    public void setClassNameToSameLocation(String classNameUniqueness) {
        ClassNameToSameLocation = classNameUniqueness;
    }

    public ComponentName getComponentNameToSameLocation() {
        // Same construction as the other component getters, but with ClassNameToSameLocation as
        // the class name.
        ComponentName componentName = new ComponentName(PackageName, ClassNameToSameLocation);
        return componentName;
    }

    public Long getLastNotificationTime() {
        // A boxed Long, so null can mean that no notification time has been recorded yet, separate
        // from an explicit 0.
        return LastNotificationTime;
    }

    public void setLastNotificationTime(Long lastNotificationTime) {
        LastNotificationTime = lastNotificationTime;
    }

    public Location getLastLocation() {
        // Because the field is transient, a copy restored from serialized form returns null here
        // until setLastLocation is called again.
        return LastLocation;
    }

    public void setLastLocation(Location lastLocation) {
        LastLocation = lastLocation;
    }

    /**
     * 同一地点判定距離の設定
     * 
     * @param determiningDistence
     *            判定地点距離
     */
    public void setSamePositionDeterminingDistance(int determiningDistence) {

        this.SamePositionDeterminingDistance = determiningDistence;
    }

    /**
     * 設定された同一地点判定距離の取得
     * 
     * @return 同一地点判定距離
     */
    public int getSamePositionDeterminingDistance() {

        // validateParameter replaces any value at or below 0 with the manager's
        // SAME_POSITION_DETERMINING_DISTANCE, so after validation this is at least 1.
        return this.SamePositionDeterminingDistance;
    }

    /**
     * 同一地点判定回数
     * 
     * @param determiningCount
     *            判定数
     */
    public void setSamePositionDeterminingCountThreshold(int determiningCount) {

        this.SamePositionDeterminingCountThreshold = determiningCount;
    }

    /**
     * 設定された同一地点判定回数の取得
     * 
     * @return 同一地点判定回数
     */
    public int getSamePositionDeterminingCountThreshold() {

        // After validation this can be 0 or more; only negative values are replaced with the
        // default.
        return this.SamePositionDeterminingCountThreshold;
    }

    /**
     * バッテリー残量による間隔延長機能
     * 
     * @param threshold
     *            閾値
     */
    public void setPositioningIntervalExtentionBatteryThreshold(int threshold) {

        this.PositioningIntervalExtentionBatteryThreshold = threshold;
    }

    /**
     * 設定された測位間隔延長バッテリー閾値を取得します。
     * 
     * @return 測位間隔延長バッテリー閾値
     */
    public int getPositioningIntervalExtentionBatteryThreshold() {

        // After validation this lies within 0..100 and is strictly above the stop threshold,
        // unless the pair had to be reset to the defaults.
        return PositioningIntervalExtentionBatteryThreshold;
    }

    /**
     * バッテリー残量による測位停止機能
     * 
     * @param threshold
     *            閾値
     */
    public void setPositioningStopBatteryThreshold(int threshold) {

        this.PositioningStopBatteryThreshold = threshold;
    }

    /**
     * 設定された測位停止バッテリー閾値を取得します。
     * 
     * @return 測位停止バッテリー閾値
     */
    public int getPositioningStopBatteryThreshold() {

        // Kept in 0..100 by validateParameter. It is also reset together with the extension
        // threshold when it is not below that threshold.
        return this.PositioningStopBatteryThreshold;
    }

    /**
     * 間隔延長時の測位間隔機能
     * 
     * @param interval
     *            測位間隔
     */
    public void setIntervalExtntionInBatteryPower(int interval) {

        this.IntervalExtntionInBatteryPower = interval;
    }

    /**
     * 設定された間隔延長時の測位間隔を取得します。
     * 
     * @return 間隔延長時の測位間隔。
     */
    public int getIntervalExtntionInBatteryPower() {

        // Unlike the other battery values, validateParameter never checks this one, so it keeps
        // whatever was set, 0 included.
        return this.IntervalExtntionInBatteryPower;
    }

    /**
     * 位置情報保持機能
     * 
     * @param count
     *            保持数
     */
    public void setPositionInformationHoldingCount(int count) {

        this.PositionInformationHoldingCount = count;
    }

    /**
     * 設定された位置情報保持数を取得します。
     * 
     * @return 位置情報保持数
     */
    public int getPositionInformationHoldingCount() {

        // Also left untouched by validateParameter; a new object reads 0 until it is set.
        return this.PositionInformationHoldingCount;
    }

    /**
     * 同一地点回数の取得
     * 
     * @return 同一地点回数
     */
    public int getSameLocationCount() {

        // Starts at 0 for a new object. It grows only through increaseSameLocationCount and is
        // changed directly through setSameLocationCount.
        return this.SameLocationCount;
    }

    /**
     * 同一地点回数の登録
     * 
     * @param count
     *            同一地点回数
     */
    public void setSameLocationCount(int count) {

        this.SameLocationCount = count;
    }

    /**
     * 同一地点回数の加算
     */
    public void increaseSameLocationCount() {

        // Adds one per call with no upper bound; a caller resets it by calling
        // setSameLocationCount(0).
        this.SameLocationCount++;
    }

    /**
     * Parameterのバリデートチェック
     */
    public void validateParameter() {
        // Each check below writes its correction back through the setter and logs the field name,
        // and none of them throws. Here an interval below MIN_INTERVAL_BETWEEN_LOCATION_UPDATES is
        // raised to that minimum; for example, the 0 of an unfilled object becomes the minimum,
        // while values at or above it are kept.
        if (this.getInterval() < LocationServiceExecuteParameterManager.MIN_INTERVAL_BETWEEN_LOCATION_UPDATES) {
            Debug.Log(TAG, "[validateParameter] Interval");
            this.setInterval(LocationServiceExecuteParameterManager.MIN_INTERVAL_BETWEEN_LOCATION_UPDATES);
        }

        // Only negative thresholds are reset, so 0 passes here, unlike the distance check below,
        // which also rejects 0.
        if (this.getSamePositionDeterminingCountThreshold() < 0) {
            Debug.Log(TAG, "[validateParameter] SamePositionDeterminingCountThreshold");
            this.setSamePositionDeterminingCountThreshold(LocationServiceExecuteParameterManager.SAME_POSITION_DETERMINING_COUNT);
        }
        
        // Rejects a zero radius as well as negative ones; for example, 0 m is replaced with
        // SAME_POSITION_DETERMINING_DISTANCE.
        if (this.getSamePositionDeterminingDistance() <= 0) {
            Debug.Log(TAG, "[validateParameter] SamePositionDeterminingDistance");
            this.setSamePositionDeterminingDistance(LocationServiceExecuteParameterManager.SAME_POSITION_DETERMINING_DISTANCE);
        }

        // Validate position interval extension threshold.
        if (this.getPositioningIntervalExtentionBatteryThreshold() < 0
                || this.getPositioningIntervalExtentionBatteryThreshold() > 100) {
            // Battery thresholds are percentages accepted within 0..100 inclusive. A value of 101
            // or -1 is replaced with the manager's default, while 0 and 100 are kept.
            Debug.Log(TAG, "[validateParameter] PositioningIntervalExtentionBatteryThreshold");
            this.setPositioningIntervalExtentionBatteryThreshold(LocationServiceExecuteParameterManager.POSITIONING_INTERVAL_EXTENTION_BATTERY_THRESHOLD);
        }

        // Validate positioning stop threshold
        if (this.getPositioningStopBatteryThreshold() < 0
                || this.getPositioningStopBatteryThreshold() > 100) {
            // Same 0..100 range rule for the stop threshold. It runs before the comparison below,
            // so that comparison only sees in-range or default values.
            Debug.Log(TAG, "[validateParameter] PositioningStopBatteryThreshold");
            this.setPositioningStopBatteryThreshold(LocationServiceExecuteParameterManager.POSITIONING_STOP_BATTERY_THRESHOLD);
        }

        // Compare each battery threshold
        if (this.getPositioningIntervalExtentionBatteryThreshold() <= this
                .getPositioningStopBatteryThreshold()) {
            // The extension threshold must be strictly above the stop threshold, and if it is not,
            // both revert to their defaults rather than one being moved. For example, extension 20
            // with stop 30 fails, and so do the equal values 15 and 15; extension 30 with stop 20
            // is kept.
            this.setPositioningIntervalExtentionBatteryThreshold(LocationServiceExecuteParameterManager.POSITIONING_INTERVAL_EXTENTION_BATTERY_THRESHOLD);
            Debug.Log(TAG, "[validateParameter] Both battery level threshold");
            this.setPositioningStopBatteryThreshold(LocationServiceExecuteParameterManager.POSITIONING_STOP_BATTERY_THRESHOLD);
        }
    }
}
