package com.quatevia.callidspeaker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Android's part: a contacts or calendar provider that holds the rows a test gives, by the query's
 * path and, after a "?", the values of its selection.
 */
public class FakeProvider extends ContentProvider {

	public final Map<String, Object[][]> rows = new HashMap<>();

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Columns come from the caller's projection, so each test row lists its values in that
		// order.
		MatrixCursor cursor = new MatrixCursor(projection);
		// With no selection args the key is the path alone. Otherwise the args are joined by
		// commas after a "?", giving "/calendar_alerts?1234".
		String key = selectionArgs == null ? uri.getPath() : uri.getPath() + "?" + String.join(",", selectionArgs);
		// An unknown key gives an empty cursor, never null.
		for (Object[] row : rows.getOrDefault(key, new Object[0][])) {
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
