/*
 * Maps one database row of an app offer to an object and back. The Cursor constructor reads each
 * column by name after BaseRecord has read the id and timestamps. toContentValues writes the same
 * columns, under the same names, on top of the base values. Because the class is Serializable
 * through BaseRecord, an instance can travel in an Intent extra, as the install receiver does when
 * it opens the offer screen.
 */
package dalmenex.app.data.model;

import android.content.ContentValues;
import android.database.Cursor;

public class AppInfo extends BaseRecord {
	private String name, thumbnail, cover, instruction, packageName;
	private int sortOrder;
	/**
	 * Stored as an integer column: toContentValues writes 1 or 0, and the Cursor constructor
	 * treats any nonzero value as true, so a stored 2 reads back as true.
	 */
	private boolean isHot;
	private String hotText;

	public AppInfo() {
	}

	/**
	 * Every named column must be in the cursor's projection, because each value is looked up with
	 * getColumnIndex by its exact column name.
	 */
	public AppInfo(Cursor c) {
		super(c);

		name = c.getString(c.getColumnIndex("name"));
		thumbnail = c.getString(c.getColumnIndex("thumbnail"));
		cover = c.getString(c.getColumnIndex("cover"));
		instruction = c.getString(c.getColumnIndex("instruction"));
		packageName = c.getString(c.getColumnIndex("package_name"));
		sortOrder = c.getInt(c.getColumnIndex("sort_order"));
		isHot = c.getInt(c.getColumnIndex("is_hot")) != 0;
		hotText = c.getString(c.getColumnIndex("hot_text"));
	}

	@Override
	public ContentValues toContentValues(boolean putId) {
		ContentValues cv = super.toContentValues(putId);
		cv.put("name", name);
		cv.put("thumbnail", thumbnail);
		cv.put("cover", cover);
		cv.put("instruction", instruction);
		cv.put("package_name", packageName);
		cv.put("sort_order", sortOrder);
		cv.put("is_hot", isHot ? 1 : 0);
		cv.put("hot_text", hotText);

		return cv;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public boolean isHot() {
		return isHot;
	}

	public void setHot(boolean isHot) {
		this.isHot = isHot;
	}

	public String getHotText() {
		return hotText;
	}

	public void setHotText(String hotText) {
		this.hotText = hotText;
	}
}
