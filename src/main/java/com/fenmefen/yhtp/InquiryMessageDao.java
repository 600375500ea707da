/*
 * Maps InquiryMessage objects to the 16-column INQUIRY_MESSAGE table. bindValues writes an entity
 * into a prepared insert or update statement, readEntity builds or refills an entity from a cursor
 * row starting at a column offset, readKey reads only the key, and updateKeyAfterInsert copies the
 * new row id back. Every method relies on one order: Properties index i, CREATE column i, bind
 * slot i + 1 and cursor column offset + i, so adding or moving a field means changing all of them
 * together.
 */
package com.fenmefen.yhtp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table INQUIRY_MESSAGE, in the form greenDAO 1.3 DAOs take. The column order follows the
 * field order of InquiryMessage and its full constructor; Id is the local key, MessageId the
 * server's message id.
 */
public class InquiryMessageDao extends AbstractDao<InquiryMessage, Long> {

	public static final String TABLENAME = "INQUIRY_MESSAGE";

	/**
	 * Properties of entity InquiryMessage.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		/**
		 * MessageId is the only property typed as primitive int, so it has no null case and its
		 * column is NOT NULL.
		 */
		public final static Property MessageId = new Property(1, int.class, "messageId", false, "MESSAGE_ID");
		/**
		 * Wrapped Integer, String and Boolean properties may be null: bindValues leaves their slot
		 * unbound and readEntity turns a NULL column back into null.
		 */
		public final static Property InquiryMessageType = new Property(2, Integer.class, "inquiryMessageType", false, "INQUIRY_MESSAGE_TYPE");
		public final static Property InquiryId = new Property(3, Integer.class, "inquiryId", false, "INQUIRY_ID");
		public final static Property InquiryMessageContent = new Property(4, String.class, "inquiryMessageContent", false, "INQUIRY_MESSAGE_CONTENT");
		public final static Property Sender = new Property(5, Integer.class, "sender", false, "SENDER");
		public final static Property SenderType = new Property(6, Integer.class, "senderType", false, "SENDER_TYPE");
		public final static Property DateSended = new Property(7, String.class, "dateSended", false, "DATE_SENDED");
		public final static Property Other = new Property(8, String.class, "other", false, "OTHER");
		public final static Property SenderAvatar = new Property(9, String.class, "senderAvatar", false, "SENDER_AVATAR");
		public final static Property IsSend = new Property(10, Integer.class, "isSend", false, "IS_SEND");
		public final static Property UserId = new Property(11, String.class, "userId", false, "USER_ID");
		/**
		 * The Boolean properties are stored as INTEGER 1 or 0, since SQLite has no boolean type.
		 */
		public final static Property IsLocFile = new Property(12, Boolean.class, "isLocFile", false, "IS_LOC_FILE");
		public final static Property IsUnread = new Property(13, Boolean.class, "isUnread", false, "IS_UNREAD");
		public final static Property LocalMessageContent = new Property(14, String.class, "localMessageContent", false, "LOCAL_MESSAGE_CONTENT");
		/**
		 * IsDelete is an Integer, not a Boolean, so any stored int comes back as it is rather than
		 * as true or false.
		 */
		public final static Property IsDelete = new Property(15, Integer.class, "isDelete", false, "IS_DELETE");
	};


	public InquiryMessageDao(DaoConfig config) {
		super(config);
	}

	public InquiryMessageDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		db.execSQL("CREATE TABLE " + constraint + "'INQUIRY_MESSAGE' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'MESSAGE_ID' INTEGER NOT NULL ," + // 1: messageId
				"'INQUIRY_MESSAGE_TYPE' INTEGER," + // 2: inquiryMessageType
				"'INQUIRY_ID' INTEGER," + // 3: inquiryId
				"'INQUIRY_MESSAGE_CONTENT' TEXT," + // 4: inquiryMessageContent
				"'SENDER' INTEGER," + // 5: sender
				"'SENDER_TYPE' INTEGER," + // 6: senderType
				"'DATE_SENDED' TEXT," + // 7: dateSended
				"'OTHER' TEXT," + // 8: other
				"'SENDER_AVATAR' TEXT," + // 9: senderAvatar
				"'IS_SEND' INTEGER," + // 10: isSend
				"'USER_ID' TEXT," + // 11: userId
				"'IS_LOC_FILE' INTEGER," + // 12: isLocFile
				"'IS_UNREAD' INTEGER," + // 13: isUnread
				"'LOCAL_MESSAGE_CONTENT' TEXT," + // 14: localMessageContent
				"'IS_DELETE' INTEGER);"); // 15: isDelete
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// IF EXISTS lets dropAllTables run on a database where this table was never created.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'INQUIRY_MESSAGE'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, InquiryMessage entity) {
		// Cleared first so that a reused statement does not keep the previous message's values in
		// slots left unbound below for null fields.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// Bound only when set; for a new message the slot stays empty and SQLite assigns the
			// rowid.
			stmt.bindLong(1, id);
		}
		// Bound with no null check, unlike every other field, because the property is an int and
		// the column is NOT NULL.
		stmt.bindLong(2, entity.getMessageId());

		Integer inquiryMessageType = entity.getInquiryMessageType();
		if (inquiryMessageType != null) {
			// Integer values are widened to long for bindLong and stored as INTEGER.
			stmt.bindLong(3, inquiryMessageType);
		}

		Integer inquiryId = entity.getInquiryId();
		if (inquiryId != null) {
			stmt.bindLong(4, inquiryId);
		}

		String inquiryMessageContent = entity.getInquiryMessageContent();
		if (inquiryMessageContent != null) {
			stmt.bindString(5, inquiryMessageContent);
		}

		Integer sender = entity.getSender();
		if (sender != null) {
			stmt.bindLong(6, sender);
		}

		Integer senderType = entity.getSenderType();
		if (senderType != null) {
			stmt.bindLong(7, senderType);
		}

		String dateSended = entity.getDateSended();
		if (dateSended != null) {
			stmt.bindString(8, dateSended);
		}

		String other = entity.getOther();
		if (other != null) {
			stmt.bindString(9, other);
		}

		String senderAvatar = entity.getSenderAvatar();
		if (senderAvatar != null) {
			stmt.bindString(10, senderAvatar);
		}

		Integer isSend = entity.getIsSend();
		if (isSend != null) {
			stmt.bindLong(11, isSend);
		}

		String userId = entity.getUserId();
		if (userId != null) {
			stmt.bindString(12, userId);
		}

		Boolean isLocFile = entity.getIsLocFile();
		if (isLocFile != null) {
			// true is stored as 1 and false as 0; readEntity turns any nonzero value back into
			// true.
			stmt.bindLong(13, isLocFile ? 1l: 0l);
		}

		Boolean isUnread = entity.getIsUnread();
		if (isUnread != null) {
			stmt.bindLong(14, isUnread ? 1l: 0l);
		}

		String localMessageContent = entity.getLocalMessageContent();
		if (localMessageContent != null) {
			stmt.bindString(15, localMessageContent);
		}

		Integer isDelete = entity.getIsDelete();
		if (isDelete != null) {
			stmt.bindLong(16, isDelete);
		}
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Reads only the _id column at offset, giving null when the row has none.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public InquiryMessage readEntity(Cursor cursor, int offset) {
		// Arguments follow the column order exactly, so the constructor's parameter order must
		// match it. MESSAGE_ID is read without an isNull check because its column is NOT NULL.
		InquiryMessage entity = new InquiryMessage( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.getInt(offset + 1), // messageId
				cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // inquiryMessageType
				cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // inquiryId
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // inquiryMessageContent
				cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sender
				cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // senderType
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // dateSended
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // other
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // senderAvatar
				cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // isSend
				cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // userId
				cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isLocFile
				cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isUnread
				cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // localMessageContent
				cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15) // isDelete
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, InquiryMessage entity, int offset) {
		// Sets all 16 fields, writing null where a column is NULL, so a reused object ends up
		// matching the row exactly.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		// No isNull check here, matching the NOT NULL column.
		entity.setMessageId(cursor.getInt(offset + 1));
		entity.setInquiryMessageType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		entity.setInquiryId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
		entity.setInquiryMessageContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setSender(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
		entity.setSenderType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
		entity.setDateSended(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setOther(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setSenderAvatar(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setIsSend(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
		entity.setUserId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		// getShort() != 0 maps the stored 1 to true and 0 to false, undoing bindValues.
		entity.setIsLocFile(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
		entity.setIsUnread(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
		entity.setLocalMessageContent(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
		entity.setIsDelete(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(InquiryMessage entity, long rowId) {
		// Called with the rowid SQLite gave the inserted row; setting it lets the object be
		// updated or deleted by key.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(InquiryMessage entity) {
		// A null entity gives a null key instead of an exception.
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
