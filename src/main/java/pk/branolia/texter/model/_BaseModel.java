/*
 * Holds the table name and context that each model subclass passes to it.
 */
package pk.branolia.texter.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class _BaseModel {

	private SQLiteDatabase _db;
	private Context _context;
	private String tableName;

	/**
	 * Package-private, so only classes in this package, such as the models calling super, can
	 * construct it.
	 */
	_BaseModel(String tableName, Context context) {
		_context = context;

		this.tableName = tableName;
	}



}
