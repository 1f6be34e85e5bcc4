/*
 * Holds one per-date record as a mutable bean. Unlike the UUID-keyed beans, it gets no key at
 * construction: id is null until setDate or setId runs. setDate copies the date into id, so the
 * key follows the date.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

import com.chinamobile.ots.engine.auto.db.annotation.PrimaryKeyID;
import com.chinamobile.ots.engine.auto.db.annotation.TableName;

/**
 * t_stayinfo表（每日各网络驻留时长(毫秒)，按日期一行）的一行，主键取日期
 */
@TableName(name = "t_stayinfo")
public class TStayInfo {

	/**
	 * This key starts null, and PrimaryKeyID forbids a null key. So setDate or setId must run
	 * before the bean is used as a row.
	 */
	@PrimaryKeyID
	private String id;
	private String date;
	private long stay2G;
	private long stay3G;
	private long stayLTE;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Overwriting id here undoes any earlier setId. For example, setDate(d) leaves getId()
	 * returning d, so a different key has to be set with setId after setDate.
	 */
	public void setDate(String date) {
		this.date = date;
		this.id = date;
	}

	public long getStay2G() {
		return stay2G;
	}

	public void setStay2G(long stay2G) {
		this.stay2G = stay2G;
	}

	public long getStay3G() {
		return stay3G;
	}

	public void setStay3G(long stay3G) {
		this.stay3G = stay3G;
	}

	public long getStayLTE() {
		return stayLTE;
	}

	public void setStayLTE(long stayLTE) {
		this.stayLTE = stayLTE;
	}
}
