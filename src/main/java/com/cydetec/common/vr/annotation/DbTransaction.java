/*
 * Runs a caller's block inside one SQLite transaction on the connection's database.
 */
package com.cydetec.common.vr.annotation;

import android.database.sqlite.SQLiteDatabase;

public class DbTransaction {

    private DbTransaction() {
    }

    public static void runInTransaction(DbConnection db, TransactionBody transactionBody) {
        // A null body opens no transaction.
        if (transactionBody != null) {
            SQLiteDatabase sqLiteDatabase = db.getDatabase();
            sqLiteDatabase.beginTransaction();
            try {
                transactionBody.run();
                // Skipped when run() throws, so endTransaction rolls back instead of committing.
                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
    }

    public interface TransactionBody {
        void run();
    }
}
