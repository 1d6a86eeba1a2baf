/*
 * Holds the id and timestamp columns shared by every record. It reads them from a Cursor and
 * writes them to ContentValues, which subclasses then extend with their own columns.
 */
package dalmenex.app.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class BaseRecord implements Serializable{

	/**
	 * Stays -1 until it is read from a cursor or set. It has no access modifier, so code in the
	 * same package can reach it.
	 */
	long rowId = -1;
	private String createdAt,updatedAt;
	
	public BaseRecord(){}
	
	public BaseRecord(Cursor c){
		rowId = c.getLong(c.getColumnIndex("_id"));
		createdAt = c.getString(c.getColumnIndex("created_at"));
		updatedAt = c.getString(c.getColumnIndex("updated_at"));
	}
	
	public ContentValues toContentValues(boolean putId){
		ContentValues cv = new ContentValues();
		if(putId){
			cv.put("_id", rowId);
		}
		
		cv.put("created_at", createdAt);
		cv.put("updated_at", updatedAt);
		return cv;
	}

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}
	
	
}
