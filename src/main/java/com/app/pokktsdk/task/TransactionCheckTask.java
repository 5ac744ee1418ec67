/*
 * Settles locally stored pending transactions with the server and reports the coins granted.
 * runTask reads each tbl_transaction row whose status column holds "0" and joins their ids into a
 * comma-separated list. It sends that list base64-encoded inside a JSON object by POST. For each
 * transaction the parser returns, it either marks the row "-1" or adds its coins and deletes the
 * row. The fields cursor, dbHelper and pendingIds carry state from the database read to the server
 * call. The listener gets success with the coin total, or failure when that total is zero.
 */
package com.app.pokktsdk.task;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.DatabaseManager;
import com.app.pokktsdk.util.HashUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TransactionCheckTask extends BackgroundTask<Void> {

    /**
     * Cursor over the pending rows; it is created only while still null and closed once the ids
     * are read.
     */
    private Cursor cursor = null;

    public TransactionCheckTask(Context context, TellalinConfig config, TaskCallback listener) {
        super(context, config, listener);
    }

    /**
     * Database handle opened lazily by checkPendingTransactions and closed there;
     * updateTransactionStatus uses its own instances instead.
     */
    private DatabaseManager dbHelper;

    /**
     * Comma-separated ids of the pending rows, such as "a1,a2", appended to for each row read.
     */
    private String pendingIds = "";

    private enum Operation {
        DELETE, UPDATE
    }

    /**
     * Opens a separate DatabaseManager per call and closes it in finally, so an error on one id is
     * only logged and does not stop the loop in checkServerTransactions. UPDATE writes "-1" to the
     * status column of the row with this id, which takes it out of the "0" filter used by the
     * pending query. DELETE removes the row.
     */
    private static void updateTransactionStatus(Context ctx, String t_id, Operation operation) {
        DatabaseManager dbHelper = null;
        try {
            Logger.e("updateTransactionTable");
            dbHelper = new DatabaseManager(ctx);
            dbHelper.open();
            if (operation == Operation.UPDATE) {
                dbHelper.update("tbl_transaction", new String[] { DatabaseManager.COLUMNS[0][6] },
                        new String[] { "-1" }, DatabaseManager.COLUMNS[0][1] + "=? ", new String[] { t_id });
            } else {
                dbHelper.delete("tbl_transaction", DatabaseManager.COLUMNS[0][1] + "=? ", new String[] { t_id });
            }

        } catch (Exception e) {
            Logger.printStackTrace(e);
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }

    }

    /**
     * Any exception is logged, and the coins summed up to that point still decide between success
     * and failure.
     */
    private TaskResult checkServerTransactions() {

        String response = "";
        int amount = 0;
        String coinAmount = "";
        String statusOnServer = "";

        try {
            JSONObject objChkTran = new JSONObject();
            objChkTran.put("t_ids", pendingIds);
            Logger.e("checkTransactionStatusOnServer request " + objChkTran.toString());
            String objChkTranAfterEncod = null;
            List<String[]> listTransaction = new ArrayList<String[]>();

            try {
                objChkTranAfterEncod = HashUtils.base64Encode(objChkTran.toString());
            } catch (Throwable tr) {
                Logger.printStackTrace("CheckTransactionOperationTask Encoding Failed ... retry ...", tr);
            }

            StringBuilder callCheckStatusUrl = new StringBuilder();
            HttpUtils.appendEncodedParam(callCheckStatusUrl, "fields=", objChkTranAfterEncod);

            String checkStatusUrl = "https://api.example/mobile/checkTransaction?";

            // If encoding failed, no request is made, the list stays empty and the result is
            // failure.
            if (objChkTranAfterEncod != null) {
                Logger.i("CheckTransactionOperationTask Request:" + checkStatusUrl + callCheckStatusUrl.toString());
                response = HttpUtils.httpRequest(checkStatusUrl, callCheckStatusUrl.toString(), RequestMethodType.POST, context);

                if (TellalinAdManager.isValidString(response)) {
                    listTransaction = ResponseParser.parseTransactionResponse(response, context, config);
                }
            }

            // Each parsed entry is read as {status, coins, id}; statuses other than "-1" and "1"
            // leave the row untouched.
            for (String[] curTran : listTransaction) {
                statusOnServer = curTran[0];
                coinAmount = curTran[1];
                final String t_id = curTran[2];
                if ("-1".equals(statusOnServer)) {
                    updateTransactionStatus(context, t_id, Operation.UPDATE);
                } else if ("1".equals(statusOnServer)) {
                    int coins;
                    try {
                        coins = Integer.parseInt(coinAmount);
                    } catch (NumberFormatException e) {
                        Logger.printStackTrace("CheckTransactionOperationTask Error while parsing coins ", e);
                        // An unparsable amount counts as zero, yet the row is still deleted below.
                        coins = 0;
                    }
                    amount = coins + amount;
                    Logger.e("CheckTransactionOperationTask " + coinAmount);

                    updateTransactionStatus(context, t_id, Operation.DELETE);
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        TaskResult taskResult;
        // Example: entries ("1","10","a1") and ("1","5","a2") give amount 15 and success with
        // "15"; a response with only "-1" entries gives 0 and failure.
        if (amount == 0) {
            taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[] { " put msg here" });
        } else {
            taskResult = new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[] { Integer.toString(amount) });
        }
        return taskResult;
    }

    private TaskResult checkPendingTransactions() {

        Logger.e("checkTransactionStatusOnDatabase called");

        if (dbHelper == null) {
            dbHelper = new DatabaseManager(context);
            dbHelper.open();
        }
        if (cursor == null) {
            Logger.e("when pending transaction cursor [c] is null");
            cursor = dbHelper.query("tbl_transaction", 0, DatabaseManager.COLUMNS[0][6] + "=?",
                    new String[] { "0" }, null, null, null);
        }

        TaskResult taskResult;
        if (cursor != null && cursor.getCount() != 0) {

            if (Logger.getShouldLog()) {
                DatabaseUtils.dumpCursor(cursor);
            }
            if (cursor.moveToFirst()) {
                do {
                    Logger.e("getting data from cursor");
                    String curId = cursor.getString(1);
                    // Each id is followed by a comma, so ids a1 and a2 build "a1,a2,"; the
                    // trailing comma is cut below.
                    pendingIds = pendingIds + curId + ",";
                    Logger.e("processing pending t_id " + curId);

                } while (cursor.moveToNext());
            }

            // Once the loop ends, moveToNext has run past the last row, so the database is closed
            // before the network call.
            if (cursor.isAfterLast()) {
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            // Drop the trailing comma from the id list
            if (TellalinAdManager.isValidString(pendingIds)) {
                int lastCommaIndex = pendingIds.lastIndexOf(",");
                if (lastCommaIndex != -1) {
                    pendingIds = pendingIds.substring(0, lastCommaIndex);
                }
            }

            taskResult = checkServerTransactions();

        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            // A null or empty cursor means there is nothing to settle, so no request is sent.
            taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[] { "No pending coins available" });
        }

        return taskResult;
    }

    @Override
    protected TaskResult runTask(Void... params) {
        return checkPendingTransactions();
    }

}
