/*
 * Gives each named event a distinct int code by pre-incrementing the CODE_INC counter inherited
 * from EventCode, one step per constant in source order. The values are fixed when the class is
 * initialized and depend on what CODE_INC held before that, so they hold for one run, not as
 * stored numbers. The name prefixes sort the codes into HTTP_, LOCAL_, Notify_/NOTIFY_ and
 * ACTIVITY_ families, but those families are interleaved in one sequence rather than kept in
 * separate ranges.
 */
package com.garbenor.bfm;

import com.garbenor.core.EventCode;

/**
 * Extending EventCode lets each unqualified CODE_INC resolve to the inherited static counter. Java
 * initializes the superclass first, so EventCode has set CODE_INC before any increment here runs.
 * Class initialization runs once, in one thread, and every field reads and writes that one
 * counter, so the codes never collide with each other or with codes already taken from it.
 */
public class BFMEventCode extends EventCode{
	/**
	 * Static initializers run top to bottom. If CODE_INC holds n when this class initializes,
	 * HTTP_Reg gets n+1, HTTP_Login n+2 and HTTP_ThirdLogin n+3. Inserting a constant anywhere
	 * shifts every later code by one.
	 */
	public static final int HTTP_Reg					= ++CODE_INC;
	/**
	 * The initializer is not a constant expression, so these fields are not compile-time
	 * constants. They cannot be switch case labels and are not inlined into other classes, so
	 * callers read the live value and compare it with if/else or use it as a map key.
	 */
	public static final int HTTP_Login					= ++CODE_INC;
	public static final int HTTP_ThirdLogin				= ++CODE_INC;
	public static final int HTTP_GetCode				= ++CODE_INC;
	public static final int HTTP_VerifyCode				= ++CODE_INC;
	public static final int HTTP_PwdBack				= ++CODE_INC;
	public static final int HTTP_BindPhone				= ++CODE_INC;
	public static final int HTTP_Rank					= ++CODE_INC;
	public static final int HTTP_RankUser				= ++CODE_INC;
	public static final int HTTP_RankYear				= ++CODE_INC;
	public static final int HTTP_RankUserYear			= ++CODE_INC;
	public static final int HTTP_GetUser				= ++CODE_INC;
	public static final int HTTP_GetMyInfo				= ++CODE_INC;
	public static final int HTTP_GetUserDetail			= ++CODE_INC;
	public static final int HTTP_PersonalInfo			= ++CODE_INC;
	public static final int HTTP_AddPhoto				= ++CODE_INC;
	public static final int HTTP_ChangePersonalInfo		= ++CODE_INC;
	public static final int HTTP_DeletePhoto			= ++CODE_INC;
	public static final int HTTP_SearchUser				= ++CODE_INC;
	public static final int HTTP_UserGiftList			= ++CODE_INC;
	public static final int HTTP_GetRevenueList			= ++CODE_INC;
	public static final int HTTP_GetMarriageList		= ++CODE_INC;
	public static final int HTTP_GetCareerList			= ++CODE_INC;
	public static final int HTTP_GetHousingList			= ++CODE_INC;
	public static final int HTTP_GetCarsList			= ++CODE_INC;
	public static final int HTTP_GetBodyStatureList		= ++CODE_INC;
	public static final int HTTP_GetBodyColorList		= ++CODE_INC;
	public static final int HTTP_SendGiftUserList		= ++CODE_INC;
	public static final int HTTP_VoterList				= ++CODE_INC;
	public static final int HTTP_UserProductionList		= ++CODE_INC;
	public static final int HTTP_GetGiftList			= ++CODE_INC;
	public static final int HTTP_SendGift				= ++CODE_INC;
	public static final int HTTP_GetInOutList			= ++CODE_INC;
	public static final int HTTP_ChangePwd				= ++CODE_INC;
	
	/**
	 * Blank lines only group the declarations visually. The counter runs on without a gap, so
	 * HTTP_FeedBack is n+35, one above HTTP_ChangePwd at n+34.
	 */
	public static final int HTTP_FeedBack				= ++CODE_INC;
	public static final int HTTP_GetLatestActivity		= ++CODE_INC;
	public static final int HTTP_GetYearActivity		= ++CODE_INC;
	public static final int HTTP_GetOldActivityList		= ++CODE_INC;
	public static final int HTTP_GetActivityRank		= ++CODE_INC;
	public static final int HTTP_GetActivityDetail		= ++CODE_INC;
	public static final int HTTP_ApplyActivity			= ++CODE_INC;
	
	
	/**
	 * Two blank lines reserve no values either: HTTP_ApplyActivity is n+41 and HTTP_GoldIndex is
	 * n+42.
	 */
	public static final int HTTP_GoldIndex				= ++CODE_INC;
	public static final int HTTP_GoldBuy				= ++CODE_INC;
	public static final int HTTP_GoldExchangeList		= ++CODE_INC;
	public static final int HTTP_GoldExchange			= ++CODE_INC;
	public static final int HTTP_GoldExchangeRecord		= ++CODE_INC;
	public static final int HTTP_GoldCash				= ++CODE_INC;
	public static final int HTTP_GoldCashDetail			= ++CODE_INC;
	public static final int HTTP_GoldCashRecord			= ++CODE_INC;
	public static final int HTTP_GoldVIPCenter			= ++CODE_INC;
	public static final int HTTP_GoldBuyVIP				= ++CODE_INC;
	public static final int HTTP_GoldBuyYunbi			= ++CODE_INC;
	public static final int HTTP_GetUnionPayTN			= ++CODE_INC;
	
	public static final int HTTP_VideoIndex				= ++CODE_INC;
	public static final int HTTP_VideoVote				= ++CODE_INC;
	public static final int HTTP_Report					= ++CODE_INC;
	public static final int HTTP_GetNoticeList			= ++CODE_INC;
	
	public static final int HTTP_GetSensitiveWords		= ++CODE_INC;
	public static final int HTTP_GetLotteries			= ++CODE_INC;
	public static final int HTTP_GetLuckyItem			= ++CODE_INC;
	public static final int HTTP_GetCallRecordList		= ++CODE_INC;
	public static final int HTTP_GetContactList			= ++CODE_INC;
	public static final int HTTP_GetCallManageInfo		= ++CODE_INC;
	
	public static final int HTTP_RankHot				= ++CODE_INC;
	public static final int HTTP_RankChannel			= ++CODE_INC;
	public static final int HTTP_RankCity				= ++CODE_INC;
	public static final int HTTP_HotCity				= ++CODE_INC;
	
	public static final int HTTP_SearchProduction		= ++CODE_INC;
	public static final int HTTP_SearchMatch			= ++CODE_INC;
	public static final int HTTP_ClickMatch				= ++CODE_INC;
	public static final int HTTP_ClickAdvertisement		= ++CODE_INC;
	
	public static final int HTTP_MakeCall				= ++CODE_INC;
	public static final int HTTP_Pay					= ++CODE_INC;
	public static final int HTTP_RemainCallTime			= ++CODE_INC;
	public static final int HTTP_RemainCallTimeM		= ++CODE_INC;
	public static final int HTTP_RemainCallTimeL		= ++CODE_INC;
	
	public static final int HTTP_UserProduction			= ++CODE_INC;
	public static final int HTTP_UserPhoto				= ++CODE_INC;
	public static final int HTTP_CooperationApply		= ++CODE_INC;
	
	public static final int HTTP_MatchDeatailHeart		= ++CODE_INC;
	public static final int HTTP_SendLove				= ++CODE_INC;
	public static final int HTTP_LoveMore				= ++CODE_INC;
	public static final int HTTP_CityList				= ++CODE_INC;
	public static final int HTTP_GetUserLimit			= ++CODE_INC;
	public static final int HTTP_SendSMS				= ++CODE_INC;
	
	/**
	 * The LOCAL_ names start here but draw from the same counter, so LOCAL_ReadJSON is n+86, one
	 * above HTTP_SendSMS at n+85. Only the name separates the families.
	 */
	public static final int LOCAL_ReadJSON				= ++CODE_INC;
	public static final int LOCAL_GetSimpleCityName		= ++CODE_INC;
	public static final int LOCAL_MainActivityLaunched	= ++CODE_INC;
	public static final int LOCAL_NeedRefreshRank		= ++CODE_INC;
	public static final int LOCAL_NeedRefreshVideoDetail= ++CODE_INC;
	public static final int LOCAL_TixianFinish			= ++CODE_INC;
	public static final int LOCAL_LocationSuccess		= ++CODE_INC;
	public static final int LOCAL_VerifyRecordChanged	= ++CODE_INC;
	public static final int LOCAL_VoteSuccess			= ++CODE_INC;
	public static final int LOCAL_JoinSuccess			= ++CODE_INC;
	/**
	 * The modifier order final static differs from the surrounding lines but means the same in
	 * Java. LOCAL_Notify still takes the next value, n+96.
	 */
	public final static int LOCAL_Notify				= ++CODE_INC;
	
	public static final int LOCAL_RefreshDraft			= ++CODE_INC;
	public static final int LOCAL_RefreshCallRecord		= ++CODE_INC;
	public static final int LOCAL_CallContactLaunched	= ++CODE_INC;
	public static final int LOCAL_FilterCallRecord		= ++CODE_INC;
	public static final int LOCAL_UpdateCallRecord		= ++CODE_INC;
	public static final int LOCAL_UpdateCallRecordInternal = ++CODE_INC;
	public static final int LOCAL_UserRemarkChanged		= ++CODE_INC;
	
	
	/**
	 * The Notify_ codes follow LOCAL_UserRemarkChanged (n+103) as n+104 and n+105. They get no
	 * block or offset of their own.
	 */
	public static final int Notify_BFMTypeRecentChatUpdate	= ++CODE_INC;
	public static final int Notify_BFMTypeRecentChatDelete	= ++CODE_INC;
	
	/**
	 * The HTTP_ codes resume here at n+106, after the LOCAL_ and Notify_ blocks, so the HTTP_
	 * family is not one contiguous range. A test such as code <= HTTP_SendSMS would leave this
	 * code out, so telling an event's kind apart means matching individual codes.
	 */
	public static final int HTTP_UploadVideoMessageFile	= ++CODE_INC;
	public static final int HTTP_PostVideoFile			= ++CODE_INC;
	public static final int HTTP_Transfer				= ++CODE_INC;
	
	/**
	 * A single LOCAL_ code between HTTP_ groups, n+109, shows again that value order does not
	 * follow the prefix.
	 */
	public static final int LOCAL_GoldLaunched			= ++CODE_INC;
	
	public static final int HTTP_VideoDetlove			= ++CODE_INC;
	public static final int HTTP_VideoPostComment		= ++CODE_INC;
	public static final int HTTP_GetAllComment			= ++CODE_INC;
	
	public static final int HTTP_SendRedPackets			= ++CODE_INC;
	public static final int HTTP_RetrieveRedPacktes		= ++CODE_INC;
	public static final int HTTP_ReceiveMatchRedPacket	= ++CODE_INC;
	public static final int HTTP_CheckHasRed			= ++CODE_INC;
	
	public static final int HTTP_GetUserCommentList		= ++CODE_INC;
	public static final int HTTP_GetSenderMore			= ++CODE_INC;
	
	public static final int HTTP_GetPhoneCheck			= ++CODE_INC;
	public static final int HTTP_Marquee				= ++CODE_INC;
	public static final int HTTP_GetFansRebate			= ++CODE_INC;
	public static final int HTTP_GetRebateDetail		= ++CODE_INC;
	public static final int HTTP_GetLotteryPrizeList	= ++CODE_INC;
	public static final int HTTP_UserPushCheck			= ++CODE_INC;
	public static final int HTTP_UserPush				= ++CODE_INC;
	public static final int HTTP_GroupPush				= ++CODE_INC;
	/**
	 * These two use the final static order like LOCAL_Notify and continue the sequence at n+127
	 * and n+128, after HTTP_GroupPush.
	 */
	public final static int LOCAL_EventShareChanged		= ++CODE_INC;
	public final static int LOCAL_WorkShareChanged		= ++CODE_INC;
	
	public static final int LOCAL_AlertMatchDialog		= ++CODE_INC;
	
	public static final int HTTP_AdvancedSearch			= ++CODE_INC;
	
	public static final int HTTP_GetRemarkList			= ++CODE_INC;
	public static final int HTTP_AddRemark				= ++CODE_INC;
	
	public static final int HTTP_FindFriend				= ++CODE_INC;
	public static final int HTTP_UploadContact			= ++CODE_INC;
	
	public static final int HTTP_WebPay					= ++CODE_INC;
	public static final int HTTP_PushSetting			= ++CODE_INC;
	
	public static final int LOCAL_ContactSearch1		= ++CODE_INC;	//本地搜索1
	public static final int LOCAL_CreateLetterIndex		= ++CODE_INC;	//创建字母索引表
	
	public static final int HTTP_NoticeMoney			= ++CODE_INC;
	
	public static final int HTTP_GetWishList			= ++CODE_INC;
	public static final int HTTP_GetWishDetail			= ++CODE_INC;
	
	public static final int HTTP_GetFriendCircle		= ++CODE_INC;
	public static final int HTTP_FC_PublishMood			= ++CODE_INC;
	public static final int HTTP_FC_DeleteMood			= ++CODE_INC;
	public static final int HTTP_FC_PraiseMood			= ++CODE_INC;
	public static final int HTTP_FC_Comment				= ++CODE_INC;
	public static final int HTTP_FC_DeleteComment		= ++CODE_INC;
	public static final int HTTP_FC_MoodDetail			= ++CODE_INC;
	public static final int HTTP_FC_MsgList				= ++CODE_INC;
	public static final int HTTP_FC_ClearMsg			= ++CODE_INC;
	public static final int HTTP_CollectionList			= ++CODE_INC;
	public static final int HTTP_Homepage				= ++CODE_INC;
	public static final int HTTP_FC_Reward				= ++CODE_INC;
	
	/**
	 * NOTIFY_ here and Notify_ above differ only in the case of the prefix. Both are plain counter
	 * values with nothing in the type to tell them apart.
	 */
	public static final int NOTIFY_FriendCircleUnreadMessageChanged	= ++CODE_INC;
	
	/**
	 * The ACTIVITY_ prefix likewise has no effect on the value, which is n+155.
	 */
	public static final int ACTIVITY_FinishHomePage					= ++CODE_INC;
	
	public static final int HTTP_WishPostComment		= ++CODE_INC;
	public static final int HTTP_GetAllWishComment		= ++CODE_INC;
	
	public static final int HTTP_ReviveWish				= ++CODE_INC;
	public static final int HTTP_WishMoreHelper			= ++CODE_INC;
	public static final int HTTP_AddOrChangeWish		= ++CODE_INC;
	public static final int HTTP_CollectAlipay			= ++CODE_INC;
	public static final int HTTP_CollectUnionPay		= ++CODE_INC;
	public static final int HTTP_GetMyWishList			= ++CODE_INC;
	
	public static final int HTTP_SquareGoodsList		= ++CODE_INC;
	
	public static final int LOCAL_FriendCircleNewShare	= ++CODE_INC;
	public static final int LOCAL_FriendCircleNewNotice	= ++CODE_INC;
	public static final int LOCAL_FriendCircleResetNotice	= ++CODE_INC;
	
	public static final int HTTP_ApplyForSeller			= ++CODE_INC;
	public static final int HTTP_GetMallGiftIndex		= ++CODE_INC;
	public static final int HTTP_GetMallGoodsDetail		= ++CODE_INC;
	public static final int HTTP_GetGiftBoxIndex		= ++CODE_INC;
	public static final int HTTP_GetZeroDetail			= ++CODE_INC;
	public static final int HTTP_GetGiftClasses			= ++CODE_INC;
	/**
	 * There is no family prefix here, yet the field is numbered like its neighbours: n+174, one
	 * above HTTP_GetGiftClasses. Code that routes events by the first word of the constant name
	 * would not find it under HTTP_.
	 */
	public static final int GetGiftBoxGiftList			= ++CODE_INC;
	public static final int HTTP_GetGiftStateDetatil	= ++CODE_INC;
	public static final int HTTP_GetGiftBoxWishlist		= ++CODE_INC;
	public static final int HTTP_GetCustomModule		= ++CODE_INC;
	public static final int HTTP_WishFinish				= ++CODE_INC;
	public static final int HTTP_GoodsReturnsApply		= ++CODE_INC;
	public static final int HTTP_MallGoodsLike			= ++CODE_INC;
	public static final int HTTP_MallGoodsDislike		= ++CODE_INC;
	public static final int HTTP_MallAllGoods			= ++CODE_INC;
	public static final int HTTP_GetMallSearchKeyword	= ++CODE_INC;
	public static final int HTTP_MallSearch				= ++CODE_INC;
	public static final int HTTP_GetAddressList			= ++CODE_INC;
	public static final int HTTP_AddNewAddress			= ++CODE_INC;
	public static final int HTTP_DeleteAddress			= ++CODE_INC;
	public static final int HTTP_MallBuyByAlipay		= ++CODE_INC;
	public static final int HTTP_MallBuyByUnionPay		= ++CODE_INC;
	public static final int HTTP_MallSendGift			= ++CODE_INC;
	public static final int HTTP_MallGoodsInvite		= ++CODE_INC;
	public static final int HTTP_MallRejectGoods		= ++CODE_INC;
	public static final int HTTP_MallReceiveGoods		= ++CODE_INC;
	public static final int HTTP_DeleteMyGift			= ++CODE_INC;
	public static final int HTTP_ConfirmSignFor			= ++CODE_INC;
	public static final int HTTP_PayZero				= ++CODE_INC;
	
	public static final int HTTP_GetFansNum				= ++CODE_INC;
	
	public static final int HTTP_YbPay					= ++CODE_INC;
	public static final int HTTP_GetReturnsList			= ++CODE_INC;
	public static final int HTTP_GetReturnsDetails		= ++CODE_INC;
	public static final int HTTP_DeleteReturnsRecord	= ++CODE_INC;
	
	public static final int LOCAL_ApplyForSellerSuccess			= ++CODE_INC;
	
	public static final int HTTP_GiftEnsure				= ++CODE_INC;
	public static final int HTTP_VideoHeartComment		= ++CODE_INC;
	public static final int HTTP_VideoHeartCommentMore	= ++CODE_INC;
	
	public static final int HTTP_SendGroupRedpackets		= ++CODE_INC;
	public static final int HTTP_ReceiveGroupRedpackets		= ++CODE_INC;
	public static final int HTTP_GroupRedpacketsDetail 		= ++CODE_INC;
	

	public static final int HTTP_SellerAlipay				= ++CODE_INC;
	public static final int HTTP_SellerUnionpay				= ++CODE_INC;
	
	public static final int HTTP_GoldIndex_RedPacket		= ++CODE_INC;
	
	public static final int HTTP_DiscusionMemberList		= ++CODE_INC;
	public static final int HTTP_DiscusionDetails			= ++CODE_INC;
	
	public static final int HTTP_DiscusionQuit				= ++CODE_INC;
	public static final int HTTP_DeleteMemberFromQz			= ++CODE_INC;
	
	public static final int HTTP_QzActivityList				= ++CODE_INC;
	public static final int HTTP_QzJoin						= ++CODE_INC;
	
	public static final int HTTP_AddFav						= ++CODE_INC;
	public static final int HTTP_FavList					= ++CODE_INC;
	public static final int HTTP_FavDel						= ++CODE_INC;
	
	public static final int HTTP_BuyVipWithCard				= ++CODE_INC;
	
	/**
	 * ShareToFriend also lacks a prefix and takes n+222, directly before HTTP_LaunchImage at
	 * n+223.
	 */
	public static final int ShareToFriend					= ++CODE_INC;
	public static final int HTTP_LaunchImage				= ++CODE_INC;
	public static final int HTTP_CodeLogin					= ++CODE_INC;
	public static final int HTTP_LoginGetCode				= ++CODE_INC;
	public static final int HTTP_LoginVerifyCode			= ++CODE_INC;
	
	/**
	 * HTTP_SetCity is the last increment, at n+227, so 227 codes are declared. Appending new
	 * constants after it keeps every earlier code's offset. After this line CODE_INC equals
	 * HTTP_SetCity, so any class that increments the counter after this one initializes continues
	 * from there.
	 */
	public static final int HTTP_SetCity					= ++CODE_INC;
}
