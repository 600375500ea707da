/*
 * Holds one inquiry message as a plain data object with a getter and a setter per field.
 * DaoSession registers this class with InquiryMessageDao, so it is the type that DAO works with.
 * Every field except messageId is a reference type, so each of those may be null, and the getters
 * return whatever was last stored.
 */
package com.fenmefen.yhtp;

import java.io.Serializable;

public class InquiryMessage implements Serializable{//允许序列化，可以在activity intent之间传递
    

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the class stays
     * compatible. Changing it makes earlier serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = -5108231437646182369L;
    
	/**
	 * id is a boxed Long, so it can be null, as on an object built with the empty constructor
	 * before setId is called.
	 */
	private Long id;
    /**
     * messageId is a primitive int, so it can never be null and is 0 until it is set.
     */
    private int messageId;
    private Integer inquiryMessageType;
    private Integer inquiryId;
    private String inquiryMessageContent;
    private Integer sender;
    private Integer senderType;
    private String dateSended;
    private String other;
    private String senderAvatar;
    private Integer isSend;
    private String userId;
    /**
     * These Boolean flags may be null, and unboxing getIsLocFile() or getIsUnread() into a boolean
     * then throws NullPointerException.
     */
    private Boolean isLocFile;
    private Boolean isUnread;
    private String localMessageContent;
    private Integer isDelete;

    /**
     * Leaves every reference field null and messageId at 0; values then come from the setters.
     */
    public InquiryMessage() {
    }

    /**
     * Parameters follow the field order. Many neighbours share a type, such as sender and
     * senderType, which are both Integer. Swapping two of them still compiles but stores each
     * value in the other's field.
     */
    public InquiryMessage(Long id, int messageId, Integer inquiryMessageType, Integer inquiryId, String inquiryMessageContent, Integer sender, Integer senderType, String dateSended, String other, String senderAvatar, Integer isSend, String userId, Boolean isLocFile, Boolean isUnread, String localMessageContent, Integer isDelete) {
        this.id = id;
        this.messageId = messageId;
        this.inquiryMessageType = inquiryMessageType;
        this.inquiryId = inquiryId;
        this.inquiryMessageContent = inquiryMessageContent;
        this.sender = sender;
        this.senderType = senderType;
        this.dateSended = dateSended;
        this.other = other;
        this.senderAvatar = senderAvatar;
        this.isSend = isSend;
        this.userId = userId;
        this.isLocFile = isLocFile;
        this.isUnread = isUnread;
        this.localMessageContent = localMessageContent;
        this.isDelete = isDelete;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public Integer getInquiryMessageType() {
        return inquiryMessageType;
    }

    public void setInquiryMessageType(Integer inquiryMessageType) {
        this.inquiryMessageType = inquiryMessageType;
    }

    public Integer getInquiryId() {
        return inquiryId;
    }

    public void setInquiryId(Integer inquiryId) {
        this.inquiryId = inquiryId;
    }

    public String getInquiryMessageContent() {
        return inquiryMessageContent;
    }

    public void setInquiryMessageContent(String inquiryMessageContent) {
        this.inquiryMessageContent = inquiryMessageContent;
    }

    public Integer getSender() {
        return sender;
    }

    public void setSender(Integer sender) {
        this.sender = sender;
    }

    public Integer getSenderType() {
        return senderType;
    }

    public void setSenderType(Integer senderType) {
        this.senderType = senderType;
    }

    public String getDateSended() {
        return dateSended;
    }

    public void setDateSended(String dateSended) {
        this.dateSended = dateSended;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public Integer getIsSend() {
        return isSend;
    }

    public void setIsSend(Integer isSend) {
        this.isSend = isSend;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Boolean getIsLocFile() {
        return isLocFile;
    }

    public void setIsLocFile(Boolean isLocFile) {
        this.isLocFile = isLocFile;
    }

    public Boolean getIsUnread() {
        return isUnread;
    }

    public void setIsUnread(Boolean isUnread) {
        this.isUnread = isUnread;
    }

    public String getLocalMessageContent() {
        return localMessageContent;
    }

    public void setLocalMessageContent(String localMessageContent) {
        this.localMessageContent = localMessageContent;
    }

    /**
     * isDelete is a nullable Integer, so callers should compare it with equals or check for null
     * before unboxing it.
     */
    public Integer getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Integer isDelete) {
        this.isDelete = isDelete;
    }

}
