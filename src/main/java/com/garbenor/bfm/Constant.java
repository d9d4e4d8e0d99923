/*
 * Collects app-wide constants: default drawable ids, names, ids and account addresses of official
 * chat accounts, and the codes used for share, message, event, activity, friend, upload, user and
 * VIP types, plus preference keys, table names and id prefixes. The String and numeric fields are
 * compile-time constants, so javac copies their values into each class that uses them and changing
 * one needs those classes rebuilt. Many codes are numbers held as Strings, so they match only by
 * exact text.
 */
package com.garbenor.bfm;

public class Constant {
	
	/**
	 * Default_Pic, Default_Video and Default_UserPic hold drawable resource ids, not images.
	 */
	public static final int Default_Pic = R.drawable.default_pic;
	
	public static final int Default_Video = R.drawable.gen_defaultvideo_bg;
	
	/**
	 * Held as a float, so an int multiplied by it gives a float, for example 5 * 100.0f = 500.0f.
	 */
	public static final float EXCHANGE_RATE = 100.0f;
	
	public static final int Default_UserPic = R.drawable.avatar_user;


	public static final String Official_Server_Name = "秀之梦官方客服";
	
	public static final String Official_Server_Prefix = "man";
	
	/**
	 * The ID is the prefix plus "_1", and the account is the ID followed by the server domain;
	 * keep the three in step when one changes.
	 */
	public static final String Official_Server_ID = "man_1";
	
	public static final String Official_Server_Account = "man_1@im.example";
	
	public static final String Official_Admin_Prefix = "admin";
	
	public static final String Official_Mall_Name = "礼物商城";
	
	public static final String Official_Mall_Prefix = "mall";
	
	/**
	 * Here the mall ID is the same text as its prefix.
	 */
	public static final String Official_Mall_ID = "mall";
	
	public static final String Official_Mall_Account = "mall@im.example";
	
	public static final int WISH_MAX_GOODS_PIECE = 99;
	
	/**
	 * Both suffixes begin with "@" and differ only in the sub-domain.
	 */
	public static final String Group_Suffix = "@broadcast.im.example";
	public static final String Group_Agent_Suffix = "@qz.im.example";
	
	/**
	 * Share codes run "1" to "6" and then "9"; as Strings, "09" would not match "9".
	 */
	public static final String Share_Type_Lottery = "1";
	public static final String Share_Type_RedPacket = "2";
	public static final String Share_Type_Call = "3";
	public static final String Share_Type_Qrcode = "4";
	public static final String Share_Type_APP = "5";
	public static final String Share_Type_Heart = "6";
	public static final String Share_Type_Ad = "9";
	
	public static final String TYPE_Transfer = "transfer";
	public static final String TYPE_RedPacktes = "redpackets";
	public static final String TYPE_GoldTransfer = "gold_transfer";
	
	/**
	 * Message type codes take 128 to 147 and then 150 and 160; some are declared out of numeric
	 * order, such as 133 before 132, so check for clashes by value, not by position.
	 */
	public static final int XMessage_TYPE_Notice = 128;
	public static final int XMessage_TYPE_Gift = 129;
	public static final int XMessage_TYPE_Redpackets = 130;
	public static final int XMessage_TYPE_Transfer = 131;
	public static final int XMessage_TYPE_UserPush = 133;
	public static final int XMessage_TYPE_Comment = 132;
	public static final int XMessage_TYPE_WorkShare = 135;
	public static final int XMessage_TYPE_EventShare = 134;
	public static final int XMessage_TYPE_GroupAggregation = 136;
	public static final int XMessage_TYPE_FindFriend = 137;
	public static final int XMessage_TYPE_MallSendOrInviteRequest = 138;
	public static final int XMessage_TYPE_MallSIRPositive = 139;
	public static final int XMessage_TYPE_MallSIRNegative = 140;
	public static final int XMessage_TYPE_MallSIReceived = 141;
	public static final int XMessage_TYPE_MallDelivery = 142;
	public static final int XMessage_TYPE_MallRefund = 143;
	public static final int XMessage_TYPE_MallApplySeller = 144;
	public static final int XMessage_TYPE_NETCALL = 145;
	public static final int XMessage_TYPE_GroupRedpackets = 146;
	public static final int XMessage_TYPE_GroupRedResponse = 147;
	public static final int XMessage_TYPE_QuitDiscussionResponse = 150;
	public static final int XMessage_TYPE_ShareMessage = 160;
	
	/**
	 * The event type codes below are Strings and separate from the int message types above,
	 * although their names pair up, as with Transfer "7" and 131.
	 */
	public static final String Message_Kind_Notice = "notice";
	public static final String Message_EventType_Official = "1";
	public static final String Message_EventType_LevelUp = "2";
	public static final String Message_EventType_Gift = "3";
	public static final String Message_EventType_GiftMan = "4";
	public static final String Message_EventType_LevelDown = "5";
	public static final String Message_EventType_Transfer = "7";
	public static final String Message_EventType_Redpacktes = "8";
	public static final String Message_EventType_Comment = "9";
	public static final String Message_EventType_EventShare = "12";
	public static final String Message_EventType_UserPush = "11";
	public static final String Message_EventType_WorkShare = "13";
	public static final String Message_EventType_FindFriend = "16";
	public static final String Message_EventType_MallSendOrInviteRequest = "21";
	public static final String Message_EventType_MallSIRPositive = "22";
	public static final String Message_EventType_MallSIRNegative = "23";
	public static final String Message_EventType_MallSIReceived = "24";
	public static final String Message_EventType_MallDelivery = "25";
	public static final String Message_EventType_MallRefund = "26";
	public static final String Message_EventType_MallApplySeller = "27";
	public static final String Message_EventType_NewShare = "17";
	
	/**
	 * Activity type codes run from 50 to 57 without gaps.
	 */
	public static final int ActivityType_BFMType = 50;
	public static final int ActivityType_Notice = 51;
	public static final int ActivityType_Comment = 52;
	public static final int ActivityType_UserPush = 53;
	public static final int ActivityType_EventShare = 54;
	public static final int ActivityType_WorkShare = 55;
	public static final int ActivityType_GroupAggregation = 56;
	public static final int ActivityType_FindFriend = 57;
	
	public static final String BFMTypeRecentChatIdPrefix = "typelevel_";
	
	public static final String DATA_TYPE_PIC = "2";
	public static final String DATA_TYPE_VIDEO = "1";
	
	/**
	 * Values "1" and "2" describe requests from me to another user, "3" and "4" requests from
	 * another user to me.
	 */
	public static final String FRIEND_OTHER_TO_ME_WAIT = "3";
	public static final String FRIEND_OTHER_TO_ME_PASS = "4";
	public static final String FRIEND_ME_TO_OTHER_WAIT = "1";
	public static final String FRIEND_ME_TO_OTHER_PASS = "2";
	
	public static final String UploadType_Voice = "3";
	public static final String UploadType_Image = "2";
	public static final String UploadType_Video = "4";
	
	
	public static final String LOCAL_TABLE_CONTACT_CACHE = "LOCAL_TABLE_CONTACT_CACHE";
	public static final String LOCAL_TABLE_RECENT_TRANSFER_USER = "RECENT_TRANSFER_USER";
	
	/**
	 * Held as the String "-1", so it matches only text ids, not a number.
	 */
	public static final String Default_Advertisement_Id = "-1";
	
	public static final int MENUID_SAVE_PHOTO = 4;
	public static final int MENUID_AT_USER = 5;
	
	public static final int VIP_RENEW_ALERT_DAY = 5;
	
	public static final String SEND_VIP_PREFIX = "亲，秀之梦赠送了您";
	
	public static final String SP_HI = "SP_HI";
	
	public static final String SP_HI_TIMES = "SP_HI_TIMES";
	
	public static final String SP_USER = "SP_USER";
	
	/**
	 * Each id prefix ends with an underscore, so the prefix can be told apart from an id appended
	 * after it.
	 */
	public static final String ID_Notice = "notice_";
	public static final String ID_User_Push = "userpush_";
	public static final String ID_Comment = "comment_";
	public static final String ID_Work_Share = "workshare_";
	public static final String ID_Event_Share = "eventshare_";
	public static final String ID_Group_Aggregation = "group_";
	public static final String ID_Find_Friend = "friend_";
	
	public static final String USER_TYPE_NORMAL = "0";
	public static final String USER_TYPE_VIP = "1";
	
	public static final String FillInfo_Need = "1";
	public static final String FillInfo_Need_Not = "0";
	
	/**
	 * VIP type codes run "3" to "6"; they are separate from the type ids 1 to 4 registered in
	 * BFMTypeManager.
	 */
	public static final String VIP_TYPE_TH = "3";
	public static final String VIP_TYPE_FP = "4";
	public static final String VIP_TYPE_GFS = "5";
	public static final String VIP_TYPE_BFM = "6";
	
	public static final String Official_Seller_Name = "";
	public static final String Official_Seller_ID = "seller";
	public static final String Official_Seller_Prefix = "sel_";
	public static final String Official_Seller_Account = "";
}
