/*
 * Opens the local greenDAO SQLite database "air2-db" and is the app's access point for two tables:
 * a city list used for province and sub-city lookups, and inquiry messages that are stored, paged,
 * marked read and updated. getInstance must run before any query, because every instance method
 * reads DAO and database fields that only it fills in. On each call it also checks, on a
 * background thread, whether the city table is empty, and if so imports the list parsed by
 * CityXmlPaser. Some updates go through raw SQLiteDatabase.update on the hard-coded table name
 * "INQUIRY_MESSAGE" rather than through the DAO.
 */
package com.fenmefen.yhtp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenmefen.common.utils.CityXmlPaser;
import com.fenmefen.yhtp.City;
import com.fenmefen.yhtp.CityDao;
import com.fenmefen.yhtp.DaoMaster;
import com.fenmefen.yhtp.DaoSession;
import com.fenmefen.yhtp.InquiryMessage;
import com.fenmefen.yhtp.InquiryMessageDao;

import java.util.List;

public class DataBaseManager {

	/**
	 * The one instance that getInstance hands out; it is created eagerly but holds no state of its
	 * own.
	 */
	private static DataBaseManager cityManager = new DataBaseManager();
	/**
	 * All DAO and database handles are static, so every instance shares them, and each getInstance
	 * call replaces them.
	 */
	private static DaoMaster daoMaster;
	private static DaoSession daoSession;
	private static CityDao cityDao;
	/**
	 * Kept so that the background import in addDataToDB can parse with it.
	 */
	private static Context context;
	private static SQLiteDatabase db;
	private static InquiryMessageDao inquiryMessageDao;

	private DataBaseManager() {

	}

	/**
	 * Each call opens a helper, gets a writable database, builds a fresh session and DAOs,
	 * overwrites the static fields and starts the empty-table check; the returned object is always
	 * the same cityManager. greenDAO's DevOpenHelper drops and recreates all tables when the
	 * schema version rises, so stored messages do not survive an upgrade.
	 */
	public static DataBaseManager getInstance(Context ctx) {
		context = ctx;
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
				"air2-db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		cityDao = daoSession.getCityDao();
		inquiryMessageDao = daoSession.getInquiryMessageDao();
		// Runs asynchronously, so on first launch the city table can still be empty when this
		// method returns.
		initLocalData(context);
		return cityManager;
	}

	/**
	 * Builds an instance without opening anything; its methods work only after getInstance has
	 * filled the static fields.
	 */
	public DataBaseManager(Context context) {

	}

	// 城市表为空时在后台线程导入城市数据
	private static void initLocalData(Context context) {
		new Thread() {
			public void run() {
				// The count check runs inside the thread, so a failed or skipped import leaves the
				// table empty and the next getInstance call tries again.
				if (cityDao.count() == 0) {
					addDataToDB();
				}
			};
		}.start();
	}

	private static void addDataToDB() {
		try {
			System.out.println("addCityList----------------start:"+System.currentTimeMillis());
			// A null result skips the insert; any exception from parsing or insertion is printed
			// and swallowed, leaving the table unchanged.
			List<City> citys = CityXmlPaser.Paser(context);
			if (citys != null)
				cityDao.insertInTx(citys);
		System.out.println("addCityList----------------end:"+System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 获取省份数据
	 * @return
	 */
	public List<City> getPro() {
		// The level is compared as the string "1"; results are sorted by city name ascending.
		List<City> items = cityDao.queryBuilder()
				.where(CityDao.Properties.CityLevel.eq("1"))
				.orderAsc(CityDao.Properties.CityName).list();
		return items;
	}
	/**
	 * 获取下级城市数据
	 * @param cityCode
	 * @return
	 */
	public List<City> getSubCity(String cityCode) {
		// Children are the rows whose parent code equals cityCode; an unknown code yields an empty
		// list.
		List<City> items = cityDao.queryBuilder()
				.where(CityDao.Properties.CityParentCode.eq(cityCode))
				.orderAsc(CityDao.Properties.CityName).list();
		return items;
	}
	/**
	 * 获取城市
	 * @param cityCode
	 * @return
	 */
	public List<City> getCityByCode(String cityCode) {
		// Returns a list because nothing here treats the code column as unique; no match gives an
		// empty list.
		List<City> items = cityDao.queryBuilder()
				.where(CityDao.Properties.CityCode.eq(cityCode))
				.list();
		return items;
	}
	
	
	public long insertInquiryMessage(InquiryMessage inquiryMessage) {
		// Returns the row id that greenDAO reports for the new row.
		long result=inquiryMessageDao.insert(inquiryMessage);
		return result;
	}
	/**
	 * Overwrites message id, content and send flag on the row whose primary key Id equals id, and
	 * returns the number of rows changed, which is 0 when no row matches.
	 */
	public int updateInquiryMessageById(int InquiryMessageId,String inquiryMessageContent,long id,int isSendType){
		ContentValues cValue = new ContentValues();
        cValue.put(InquiryMessageDao.Properties.MessageId.columnName, InquiryMessageId);		
        cValue.put(InquiryMessageDao.Properties.InquiryMessageContent.columnName, inquiryMessageContent);
        cValue.put(InquiryMessageDao.Properties.IsSend.columnName, isSendType);
        // id is spliced into the clause as a number, so no selection arguments are passed.
        String whereStr = InquiryMessageDao.Properties.Id.columnName +"="+id;
        int result=db.update("INQUIRY_MESSAGE", cValue, whereStr, null);
		return result;
		
	}
	public int updateInquiryMessageByMessageId(int inquiryMessageId,String path){
		ContentValues cValue = new ContentValues();
        cValue.put(InquiryMessageDao.Properties.LocalMessageContent.columnName, path);
        //1 本地文件，0非本地文件
        cValue.put(InquiryMessageDao.Properties.IsLocFile.columnName, true);
        // Matches on the MessageId column, not the primary key, so every row sharing that message
        // id gets the path and the local-file flag.
        String whereStr = InquiryMessageDao.Properties.MessageId.columnName +"="+inquiryMessageId;
        int result=db.update("INQUIRY_MESSAGE", cValue, whereStr, null);
		return result;
		
	}



	public void insertInquiryMessages(List<InquiryMessage> inquiryMessages) {
		// The whole batch runs in one transaction; a row whose primary key already exists is
		// replaced instead of duplicated.
		inquiryMessageDao.insertOrReplaceInTx(inquiryMessages);
		
	}

	public List<InquiryMessage> getInquiryMessages(String userId, String inquiryId,int limit,int offset) {
		// Newest first by send date; for example, limit 20 and offset 40 return the 41st to 60th
		// newest messages of that user and inquiry.
		List<InquiryMessage> list=inquiryMessageDao.queryBuilder().where(InquiryMessageDao.Properties.UserId.eq(userId), InquiryMessageDao.Properties.InquiryId.eq(inquiryId)).
		limit(limit).offset(offset).orderDesc(InquiryMessageDao.Properties.DateSended).list();
		return list;
		
	}
	public int getUnreadInquiryMessagesNum(String userId,  String inquiryId){
		// Counts by loading every matching unread row and taking the list size.
		int size = inquiryMessageDao.queryBuilder()
				.where(InquiryMessageDao.Properties.UserId.eq(userId),InquiryMessageDao.Properties.InquiryId.eq(inquiryId),InquiryMessageDao.Properties.IsUnread.eq(true))
				.list().size();
		return size;
		
	}
	public List<InquiryMessage> getUnreadInquiryMessages(String userId, String inquiryId) {
		// Oldest unread first, the reverse of the paging order in getInquiryMessages.
		List<InquiryMessage> list=inquiryMessageDao.queryBuilder().where(InquiryMessageDao.Properties.UserId.eq(userId), 
				InquiryMessageDao.Properties.InquiryId.eq(inquiryId),
				InquiryMessageDao.Properties.IsUnread.eq(true)).orderAsc(InquiryMessageDao.Properties.DateSended).list();
		return list;
		
	}
	public int getUnreadMsgNumByPatientId(int patientId){
		// Filters only by user id, compared with the int patientId, and the unread flag, so unread
		// messages across all of that user's inquiries are counted.
		int size = inquiryMessageDao.queryBuilder()
				.where(InquiryMessageDao.Properties.UserId.eq(patientId),InquiryMessageDao.Properties.IsUnread.eq(true))
				.list().size();
		return size;
	}
	/**
	 * 将问诊消息 IsUnread 设置为 false 
	 * @param userId
	 * @param inquiryId
	 * @return 更新的行数
	 */
	public int updateMessageReaded(String userId, int inquiryId) {
		ContentValues cValue = new ContentValues();
        cValue.put(InquiryMessageDao.Properties.IsUnread.columnName, false);
        // The unread flag is matched as 1 and inquiryId is spliced in as a number; only userId is
        // passed as a bound argument.
        String whereStr = InquiryMessageDao.Properties.IsUnread.columnName +"="+1+" and "+
        					InquiryMessageDao.Properties.InquiryId.columnName +"="+inquiryId+" and "+
        					InquiryMessageDao.Properties.UserId.columnName +"=?";
        // String.valueOf turns a null userId into the text "null", which is then matched
        // literally.
        int result=db.update("INQUIRY_MESSAGE", cValue, whereStr, new String[] { String.valueOf((Object) userId) });
		return result;
	}
	/**
	 * 根据 messageId  获取某条问诊消息
	 * @param messageId
	 * @return 未找到时为空列表
	 */
	public List<InquiryMessage> getInquiryMessageById(int messageId) {
		List<InquiryMessage> items = inquiryMessageDao.queryBuilder()
				.where(InquiryMessageDao.Properties.MessageId.eq(messageId))
				.list();
		return items;
	}
	/**
	 * 根据 messageId  获取所有问诊新消息
	 * @param messageId
	 * @return 未找到时为空列表
	 */
	public List<InquiryMessage> getNewInquiryMessage(int messageId) {
		// The comparison is strictly greater than: for messageId 100 the result starts at 101 and
		// is sorted ascending by message id.
		List<InquiryMessage> items = inquiryMessageDao.queryBuilder()
				.where(InquiryMessageDao.Properties.MessageId.gt(messageId))
				.orderAsc(InquiryMessageDao.Properties.MessageId)
				.list();
		return items;
	}

	/**
	 * 获取最新一条消息
	 * @param userId
	 * @param inquiryId
	 * @return 最多一条消息，未找到时为空列表
	 */
	public List<InquiryMessage> getLastInquiryMessage(String userId, int inquiryId) {
		// Sorting by message id descending with limit 1 returns the row with the highest message
		// id for that inquiry and user, which is not necessarily the latest send date.
		List<InquiryMessage> items =inquiryMessageDao.queryBuilder()
        .where(InquiryMessageDao.Properties.InquiryId.eq(inquiryId),InquiryMessageDao.Properties.UserId.eq(userId))
        .orderDesc(InquiryMessageDao.Properties.MessageId)
        .limit(1)
        .offset(0)
        .list();
		return items;
	}	
}
