/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.Cursor (the library is not used here: see
 * net.sqlcipher.database.SQLiteDatabase). It is the type SQLiteDatabase.rawQuery answers; it is an
 * android.database.Cursor, so the app can keep it in either type.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
