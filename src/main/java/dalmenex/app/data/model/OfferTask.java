/*
 * Models one task within an offer as a database row, with the same Cursor-in, ContentValues-out
 * mapping as the other records. It adds two helpers that interpret the integer type: getIconRes
 * picks a drawable, and isInstallType reports the install/open case. The install receiver tests
 * the same two type values inline, together with status 0, to find a pending task. Status 2 is the
 * value the GCM listener writes through TaskDao.
 */
package dalmenex.app.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import dalmenex.app.R;

public class OfferTask extends BaseRecord{

	private long offerId;
	private String name;
	private int type;
	private float amount;
	private int status;
	private String error;
	private String instruction;
	private String url;
	private int sessionTimeout;
	private String sessionStartTime;
	private int useTime;
	private int usedTime;
	/**
	 * Persisted in the _order column rather than in a column named order.
	 */
	private int order;

	public OfferTask(){

	}

	/**
	 * Reads the task columns after BaseRecord has consumed _id and the timestamps. Amount comes
	 * back as a float, so a value such as 2.5 keeps its fraction.
	 */
	public OfferTask(Cursor c){
		super(c);
		offerId = c.getLong(c.getColumnIndex("offer_id"));
		name = c.getString(c.getColumnIndex("name"));
		type = c.getInt(c.getColumnIndex("type"));
		amount = c.getFloat(c.getColumnIndex("amount"));
		status = c.getInt(c.getColumnIndex("status"));
		error = c.getString(c.getColumnIndex("error"));
		instruction = c.getString(c.getColumnIndex("instruction"));
		url = c.getString(c.getColumnIndex("url"));
		sessionTimeout = c.getInt(c.getColumnIndex("session_timeout"));
		sessionStartTime = c.getString(c.getColumnIndex("session_start_time"));
		useTime = c.getInt(c.getColumnIndex("use_time"));
		usedTime = c.getInt(c.getColumnIndex("used_time"));
		order = c.getInt(c.getColumnIndex("_order"));
	}

	@Override
	public ContentValues toContentValues(boolean putId) {
		ContentValues cv = super.toContentValues(putId);
		cv.put("offer_id", offerId);
		cv.put("name", name);
		cv.put("type", type);
		cv.put("amount", amount);
		cv.put("status", status);
		cv.put("error", error);
		cv.put("instruction", instruction);
		cv.put("url", url);
		cv.put("session_timeout", sessionTimeout);
		cv.put("session_start_time", sessionStartTime);
		cv.put("use_time", useTime);
		cv.put("used_time", usedTime);
		cv.put("_order", order);
		return cv;
	}

	/**
	 * Starts from the link icon and overrides it only for the listed types, so an unlisted type
	 * such as 3 or 5 keeps the link icon.
	 */
	public int getIconRes(){
		int iconRes = R.drawable.ic_link_white_48dp;

		// task types 1 and 2 are install/open, 4 is refer, 6 is use
		switch (type) {
			case 1:
			case 2:
				iconRes = R.drawable.ic_install_white_48dp;
				break;
			case 4:
				iconRes = R.drawable.ic_refer_white_48dp;
				break;
			case 6:
				iconRes = R.drawable.ic_timer_white_48dp;
				break;
			default:
				break;
		}

		return iconRes;
	}

	public long getOfferId() {
		return offerId;
	}

	public void setOfferId(long offerId) {
		this.offerId = offerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getError() {
		return error;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

    public String getUrl() {
        return url;
    }

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public int getUseTime() {
		return useTime;
	}

	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	public int getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(int usedTime) {
		this.usedTime = usedTime;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Same test as the first case of getIconRes: true for types 1 and 2, so type 6 gives false.
	 */
	public boolean isInstallType(){
		return type == 1 || type == 2;
	}
}
