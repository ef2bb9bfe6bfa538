/*
 * Appends UTF-8 text lines to a log file in a fixed directory on external storage, one file per
 * client name and day. The constructor checks that storage is mounted, creates the directory when
 * absent and fixes the file name from the client name and the current date. Each result() call
 * then opens that file in append mode, writes one line and closes it. If storage was not mounted
 * at construction, mLogFile stays null and result() does nothing.
 */
package jp.co.bratetor.location.debug.log;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.bratetor.location.utility.Debug;

/**
 * エラーログ出力用クラス
 *
 */
public class ErrorLogUtil {
    /** ログタグ */
    private static final String TAG = "ErrorLogUtil";

    /** ログ出力先ディレクトリル */
    private static final String LOG_DIR_PATH = "jp.co.bratetor.location.setting";

    /** 外部ストレージのパス */
    private static final String difPath = Environment.getExternalStorageDirectory() + "/" + LOG_DIR_PATH + "/";

    /** ログ出力ファイル */
    private File mLogFile;

    /**
     * ログ出力するファイルを作成している。
     * @param cleintName クライアント名(ファイル名に表示される)
     */
    @SuppressLint("SimpleDateFormat")
    public ErrorLogUtil(String cleintName) {

        // With no mounted storage the constructor returns early and mLogFile stays null, so a
        // later result() call writes nothing.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Debug.Log(TAG, "No mounted SD Card.");
            return;
        }

        // ///////////////////////////////////
        // Verify log output directory
        // ///////////////////////////////////
        File dir = new File(Environment.getExternalStorageDirectory(), LOG_DIR_PATH);
        // Only the last directory level is created. When mkdir fails, construction still goes on
        // and mLogFile is set, so later writes end in FileNotFoundException, which result() logs.
        if (!dir.exists()) {
            if (dir.mkdir()) {
                Debug.Log(TAG, "Create directory [" + difPath + "]");
            } else {
                Debug.Error(TAG, "Create directory faild.[" + difPath + "]");
            }
        }

        // Text in single quotes is literal in a SimpleDateFormat pattern. A client name "GPS"
        // gives "GPS_" followed by eight digits of year, month and day, then ".txt". The name is
        // fixed here, so one instance keeps writing the same day's file even after the date
        // changes.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'" + cleintName + "'_yyyyMMdd'.txt'");
        String fileName = simpleDateFormat.format(new Date(System.currentTimeMillis()));


        mLogFile = new File(getLogFileDirectoryPath() , fileName);

        Debug.Log(TAG, "Result Log File Name : " + mLogFile.getAbsolutePath());
    }

    /**
     * 結果データのログを書き込む
     * @param str_result ログの文字列
     */
    public void result(String str_result) {
        if (mLogFile == null) {
            return;
        }

        try {
            // The second argument true opens the file in append mode, so each call adds to the end
            // instead of replacing the file.
            FileOutputStream fos = new FileOutputStream(mLogFile, true);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            PrintWriter pw = new PrintWriter(osw);

            // Each entry ends with CR LF, so one call writes exactly one line.
            pw.append(str_result + "\r\n");

            pw.close();
            osw.close();
            fos.close();
        } catch (FileNotFoundException e) {
            Debug.Error(TAG, "Catch file not found exeption.");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns log file storage directory absolute path.
     * @return Log file storage directory absolute path.
     */
    private String getLogFileDirectoryPath() {
        return difPath;
    }
}
