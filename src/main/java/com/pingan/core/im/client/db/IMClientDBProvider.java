/*
 * Exposes the IM SDK's SQLite tables through Android's content-provider interface. Each URI is
 * mapped to a table name and the call is forwarded to a database from IMClientDBHelper. onCreate
 * must run first: it fetches the helper and registers the paths in the shared static UriMatcher
 * that matchUri consults. An unmatched URI makes query and insert return null, and delete and
 * update return 0, without touching the database.
 */
package com.pingan.core.im.client.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

/**
 * Content Provider for IM SDK
 * 
 */
@Instrumented
public class IMClientDBProvider extends ContentProvider {

	/**
	 * Codes returned by uriMatcher: NO_MATCH is the default for an unregistered URI, and the other
	 * three select a table in matchUri.
	 */
	private static final int NO_MATCH = -1;
	private static final int CONVERSATION = 0;
	private static final int CONFIG = 1;
	private static final int PACKET = 2;
	
	private static final UriMatcher uriMatcher = new UriMatcher(NO_MATCH);
	
	private IMClientDBHelper imClientDBHelper;
	
	/** {@inheritDoc} */
	@Override
	public boolean onCreate() {
		imClientDBHelper = IMClientDBHelper.getHelper(getContext());

		uriMatcher.addURI(imClientDBHelper.getAuthority(), "t_conversation", CONVERSATION);
		uriMatcher.addURI(imClientDBHelper.getAuthority(), "t_config", CONFIG);
		uriMatcher.addURI(imClientDBHelper.getAuthority(), IMClientPacketDao.TABLE_NAME, PACKET);

		return true;
	}

	/** {@inheritDoc} */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String tableName = matchUri(uri);
		Cursor cursor = null;
		if(!TextUtils.isEmpty(tableName)){
			SQLiteDatabase db = imClientDBHelper.getReadableDatabase();
			// A query runs only when selectionArgs is present and its first value is non-empty;
			// otherwise the cursor stays null and null is returned, as for an unknown URI.
			if(selectionArgs!=null && !TextUtils.isEmpty(selectionArgs[0])){
				 cursor = db instanceof SQLiteDatabase ? 
						SQLiteInstrumentation.query(db,
					tableName, projection, selection, selectionArgs, null, null, sortOrder)
					 : db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
			}
		}
		return cursor;
	}

	/** {@inheritDoc} */
	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String tableName = matchUri(uri);
		if(TextUtils.isEmpty(tableName)){
			return null;
		}
		
		SQLiteDatabase db = imClientDBHelper.getReadableDatabase();
		
		long rowid = db instanceof SQLiteDatabase ?
				SQLiteInstrumentation.insert(db,
		tableName, null, values) : db.insert(tableName, null, values);
		// A failed insert (-1) yields null; otherwise the row id is appended to the URI.
		if(rowid < 0){
			return null;
		}
		return ContentUris.withAppendedId(uri, rowid);
	}

	/** {@inheritDoc} */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int res = 0;
		String tableName = matchUri(uri);
		if(TextUtils.isEmpty(tableName)){
			return res;
		}
		SQLiteDatabase db = imClientDBHelper.getReadableDatabase();
		res = db instanceof SQLiteDatabase ?
				SQLiteInstrumentation.delete(db, tableName,
						selection, selectionArgs)
				: db.delete(tableName, selection, selectionArgs);
		return res;
	}

	/** {@inheritDoc} */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int res = 0;
		String tableName = matchUri(uri);
		if(TextUtils.isEmpty(tableName)){
			return res;
		}
		SQLiteDatabase db = imClientDBHelper.getReadableDatabase();
		res = db instanceof SQLiteDatabase ?
				SQLiteInstrumentation.update(db, tableName, values, selection,
		selectionArgs) : db.update(tableName, values, selection, selectionArgs);
		return res;
	}

	/** {@inheritDoc} */
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {		
		SQLiteDatabase sqLiteDatabase = imClientDBHelper.getWritableDatabase();
		// There is one result slot per operation, filled in order, and the array is handed to each
		// operation so later ones can read earlier results as back references.
		ContentProviderResult[] results = new ContentProviderResult[operations.size()];
		// One throwing operation skips setTransactionSuccessful, so endTransaction rolls back the
		// work done inside this transaction.
		sqLiteDatabase.beginTransaction();
		try {
			int i = 0;
			for (ContentProviderOperation operation : operations) {
				// The left-hand index is read before i++ runs, so the first operation is applied
				// with index 0 and its result lands in results[0].
				results[i] = operation.apply(this, results, i++);
			}
			sqLiteDatabase.setTransactionSuccessful();
		} finally {
			sqLiteDatabase.endTransaction();
		}
		return results;
	}

	/**
	 * Returns null for any URI not registered in onCreate, which every caller treats as a no-op.
	 */
	private String matchUri(Uri uri){
		String tableName = null;
		switch (uriMatcher.match(uri)) {
		case CONVERSATION:
			tableName = "t_conversation";
			break;
		case CONFIG:
			tableName = "t_config";
			break;
		case PACKET:
			tableName = IMClientPacketDao.TABLE_NAME;
			break;
		}
		return tableName;
	}
}
