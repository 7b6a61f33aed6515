/*
 * Describes the MyMessages table to SQLBase as seven columns, each paired with a TEXT type in
 * TABLE_MODIFY, and calls onCreate on the writable database at the end of construction.
 */
package com.ralnolia.bee.data;

import android.content.Context;

import com.ralnolia.bee.org.tools.SQLBase;

public class MessageDTO extends SQLBase {
	public static String ID = "id";

	public MessageDTO(Context context) {
		super(context);
		this.TABLE_NAME = "MyMessages";
		
		this.TABLE_KEY = new String[]{
				"id","type","category","title",
				"content","time","read"
		};
		
		this.TABLE_MODIFY = new String[]{
				" TEXT",
				" TEXT",
				" TEXT",
				" TEXT",
				" TEXT",
				" TEXT",
				" TEXT"
		};
		
		onCreate(getWritableDatabase());
	}
}
