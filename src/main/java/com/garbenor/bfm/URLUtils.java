/*
 * Holds the server's base address and the relative paths of its API endpoints as string constants,
 * with no state or methods. Callers read the fields directly. They are static final String
 * literals, so the compiler inlines them into each class that references them, and editing one
 * means recompiling those classes as well. Most paths have two segments, and the first segment
 * (/start, /user, /wish, /mall, /box, /friend, /money and so on) roughly groups them.
 */
package com.garbenor.bfm;

public class URLUtils {
	
	public static final String Prefix = "https://mob.app.example/bfmapi";

	/**
	 * These paths share the /start segment. UserBrief sits here in the source but points into
	 * /user.
	 */
	public static final String VerifyCode = "/start/verifycode";
	public static final String GetCode="/start/getcode";
	public static final String Login = "/start/login";
	public static final String CodeLogin="/start/codelogin";
	public static final String ThirdLogin = "/start/thirdparty";
	public static final String PwdBack = "/start/findpass";
	public static final String Reg = "/start/reg";
	public static final String LaunchImage = "/start/launchpic";
	public static final String UserBrief="/user/userbrief";
	
	/**
	 * Only add and delete are here; the listing path, GetAddressList, is declared further down as
	 * "/address/index".
	 */
	public static final String AddNewAddress = "/address/add";
	public static final String DeleteAddress = "/address/del";
	
	/**
	 * All /tel paths sit together; no other constant uses that segment.
	 */
	public static final String Pay 			   ="/tel/pay";
	public static final String PhoneCheck 	   ="/tel/check";
	public static final String RemainCallTime  ="/tel/remain";
	public static final String MakeCall 	   ="/tel/call";
	public static final String SendSMS 		   ="/tel/sms";
	
	/**
	 * The three recharge paths use different segments: one under /user and two under /money.
	 */
	public static final String BuyVipWithCard  ="/user/cardrecharge";//充值会员
	public static final String GoldBuyVIP      ="/money/bugvip";//充值vip
	public static final String GoldBuyYunbi    ="/money/buymoney";//充值金币
	public static final String ChangePwd="/user/updatepass";
	public static final String GetInOutList="/user/myparticulars";
	public static final String GetMarriageList="/user/marriage";
	public static final String GetHousingList="/user/housing";
	public static final String GetCarsList="/user/cars";
	public static final String GetCareerList="/user/career";
	public static final String GetBodyColorList="/user/complexion";
	public static final String GetBodyStatureList="/user/stature";
	public static final String ChangePersonalInfo="/user/updata";
	public static final String GetUser="/user/info";
	public static final String FeedBack = "/user/feedback";
	/**
	 * This holds the same value as GetPersonalInfo, so both names reach one endpoint and a change
	 * to either value splits them.
	 */
	public static final String GetUserDetail="/user/details";
	public static final String UserPush="/user/find";
	public static final String BindPhone="/user/bindphone";
	public static final String PushSetting="/user/setting";
	public static final String ClickAdvertisement="/user/clickad";
	public static final String GroupPush="/user/grouppush";
	public static final String Transfer="/user/transfer";
	
	public static final String FriendCircle="/friend/circle";
	/**
	 * Unlike the other values, this is a script path with a query string, not a two-segment route.
	 * Anything appended to it lands after the query string, not as a further path segment.
	 */
	public static final String FriendCircleAuth = "/index.php?a=_user_getuserlist";//朋友圈权限
	
	public static final String UserGiftList="/user/mygiftlist";
	public static final String UploadContact ="/user/upcontact";
	public static final String CheckHasRed="/activity/hasred";
	public static final String NoticeMoney ="/index/msgclick";
	public static final String GetSensitiveWords="/index/getsensitive";
	public static final String GetOldActivityList = "/activity/share";
	public static final String SearchMatch = "/activity/search";
	
	/**
	 * Most /activity paths are listed here, though CheckHasRed, GetOldActivityList, SearchMatch,
	 * CityList and the VideoHeart constants also point into /activity.
	 */
	public static final String ClickMatch = "/activity/click";
	public static final String ApplyActivity = "/activity/apply";
	public static final String GetActivityDetail = "/activity/index";
	public static final String GetActivityRank = "/activity/detail";
	public static final String CooperationApply = "/activity/cooperation";
	public static final String GetYearActivity = "/activity/yeardetail";
	public static final String LoveMore="/activity/lovemore";
	public static final String SendLove="/activity/sendlove";
	/**
	 * This holds the same value as VideoDetlove, "/activity/detlove".
	 */
	public static final String MatchDeatailHeart = "/activity/detlove";
	public static final String MatchRedPacket = "/activity/getred";
	
	public static final String GetAddressList = "/address/index";
	public static final String SendGift 	   ="/user/givegift";//送礼物
	public static final String VideoSendGiftUser ="/production/giftlist";//查看送过礼物的人
	/**
	 * The /qz paths are split between this block and QzActivityList and QzJoin further down.
	 */
	public static final String DiscusionDetails  ="/qz/list";//圈子详情
	public static final String DiscusionMemberList ="/qz/member";
	public static final String DiscusionQuit     ="/qz/quit";
	public static final String UploadFile 		 = "/upfile/index";
	public static final String RetrieveRedpackets ="/user/getred";//领取红包
	public static final String SendRedpackets 	  ="/user/sendred";//发送红包

	/**
	 * SendGiftUserList sits in this block but points into /user, not /wish.
	 */
	public static final String AddOrChangeWish="/wish/add";
	public static final String GetWishDetail="/wish/det";
	public static final String GetAllWishComment="/wish/comm";
	public static final String SendGiftUserList="/user/giftuserlist";
	public static final String GetMyWishList="/wish/my";
	public static final String GetWishList="/wish/index";
	public static final String CollectAlipay="/wish/collectalipay";
	public static final String CollectUnionPay="/wish/collectyl";
	public static final String ReviveWish="/wish/resurgence";
	public static final String WishMoreHelper = "/wish/collectlist";
	public static final String WishPostComment = "/wish/postcomm";
	public static final String WishFinish = "/wish/finish";

	/**
	 * Mall actions are split between /goods and /mall, so the field name alone does not show which
	 * segment a path uses.
	 */
	public static final String GetMallGoodsDetail="/goods/detail";
	public static final String MallSendGift = "/goods/send";
	public static final String MallGoodsInvite = "/goods/invite";
	public static final String MallBuyByUnionPay ="/mall/paytn";
	public static final String MallGoodsDislike = "/goods/dislike";
	public static final String MallGoodsLike = "/goods/like";
	public static final String MallRejectGoods = "/goods/reject";
	public static final String MallReceiveGoods = "/goods/receive";
	
	/**
	 * The gift box paths use the /box segment. GetUserLimit and ConfirmSignFor sit beside them but
	 * use /user and /goods.
	 */
	public static final String GetGiftBoxIndex = "/box/index";
	public static final String GetGiftBoxGiftList = "/box/my";
	public static final String DeleteMyGift = "/box/mydel";
	public static final String GetUserLimit = "/user/limit";
	public static final String ConfirmSignFor = "/goods/complete";
	
	public static final String GetMallGiftIndex = "/mall/index";
	public static final String GetMallSearchKeyword= "/mall/keywords";
	public static final String GetSquareGoodsList = "/mall/square";
	/**
	 * Several constants end in "/comm" under different segments: here /production, and also /wish,
	 * /user and /activity. An endpoint is told apart only by the full path, not by its last
	 * segment.
	 */
	public static final String GetAllComment="/production/comm";
	public static final String GetZeroDetail = "/mall/zero";
	public static final String PayZero = "/mall/payzero";
	public static final String MallSearch = "/mall/search";

	public static final String GetGiftBoxWishlist = "/box/wish";
	public static final String GetReturnsList = "/box/returnlist";
	public static final String GetReturnsDetails="/box/returndetail";
	public static final String DeleteReturnsRecord="/box/returndel";
	public static final String GoodsReturnsApply = "/box/return";
	public static final String GiftEnsure = "/goods/ensure";
	
	public static final String GetGiftStateDetatil = "/box/detail";
	public static final String GetGiftList="/user/giftlist";
	public static final String MallAllGoods="/mall/goods";
	
	public static final String SellerAlipay = "/seller/alipay";
	public static final String SellerUnionpay = "/seller/tnpay";
	
	public static final String GetUserCommentList="/user/comm";
	public static final String GetCustomModule = "/mall/module";
	public static final String GetNoticeList = "/index/msg";
	
	public static final String YbPay = "/mall/ybpay";
	public static final String MallBuyByAlipay ="/mall/alipay";
	public static final String GetRevenueList = "/user/revenue";
	public static final String GetRebateDetail = "/user/getmyrebate";
	public static final String GetLotteryPrizeList = "/lotteryn/mylist";
	public static final String GetLotteryNum = "/lotteryn/start";
	public static final String GetLotteryDetail = "/lotteryn/getinfo";
	public static final String GetGiftClasses = "/mall/classes";
	public static final String AliPay="/alipay/index";//支付宝
	
	/**
	 * This holds the same value as GetUserDetail, "/user/details".
	 */
	public static final String GetPersonalInfo = "/user/details";
	public static final String AddPhoto 	    = "/user/addphoto";
	public static final String GetProductionList="/user/myproduction";
	public static final String SearchProduction = "/production/search";
	public static final String DeletePhoto 		= "/user/delphoto";
	public static final String SearchUser ="/user/searchall";
	public static final String UserPhoto ="/user/photo";
	public static final String UserProduction ="/user/production";
	
	public static final String QzActivityList = "/qz/activitylist";
	public static final String QzJoin = "/qz/join";
	public static final String FavList 			="/user/collectlist";
	public static final String FavDel			   ="/user/collectdel";
	   public static final String AdvancedSearch ="/user/search";
	public static final String AddFav ="/user/collect";
	public static final String ApplyForSeller="/box/seller";
	
	public static final String AddRemark="/user/remark";
	public static final String GetRemarkList="/user/remarklist";
	public static final String VideoIndex="/production/det";
	public static final String VideoPostComment="/production/postcomm";
	public static final String VoterList = "/production/votelist";
	/**
	 * The Video prefix does not mean a /video segment: this path, and VideoHeartComment and
	 * VideoHeartCommentMore, live under /activity.
	 */
	public static final String VideoDetlove = "/activity/detlove";
	public static final String VideoVote = "/production/vote";
	/**
	 * RankUser and Rank use /index, while RankCity, RankChannel and RankHot use /rank.
	 */
	public static final String RankUser="/index/user";
	public static final String RankCity = "/rank/local";
	public static final String CityList="/activity/citylist";
	public static final String RankChannel = "/rank/channel";
	public static final String RankHot = "/rank/hot";//热榜
	public static final String VideoHeartComment = "/activity/postcomm";
	public static final String VideoHeartCommentMore = "/activity/comm";
	public static final String Rank="/index/index";
	
	public static final String RankYearUser="/index/yearrankuser";
	public static final String RankYear="/index/yearrank";
	/**
	 * This is the only path under /video, and GetFansNum is the only one under /interface.
	 */
	public static final String Report="/video/inform";
	public static final String GetFansNum = "/interface/fans";
	public static final String GetFansRebate = "/user/getrebatebylevel";
	
	/**
	 * Each FC_ constant points into /friend, as do FriendCircle and homepage.
	 */
	public static final String FC_PublishMood = "/friend/addshare";
	public static final String FC_DeleteMood  = "/friend/delshare";
	public static final String FC_MoodDetail  = "/friend/detail";
	public static final String FC_PraiseMood  = "/friend/addlike";
	public static final String FC_MessageList = "/friend/msglist";
	public static final String FC_Comment     = "/friend/addcomm";
	public static final String FC_DeleteComment ="/friend/deletecomm";
	public static final String FC_ClearMsg      ="/friend/msgdelete";
	public static final String FC_Reward      ="/friend/reward";
	public static final String homepage ="/friend/home";
	
	/**
	 * The group red packet paths use /red, apart from RetrieveRedpackets and SendRedpackets under
	 * /user.
	 */
	public static final String GroupRedpacketsDetail ="/red/detail";//获取群红包信息
	public static final String SendGroupRedpackets = "/red/send";
	public static final String ReceiveGroupRedpackets ="/red/receive";
	
	public static final String WebPay = "/money/pagerecharge";
	public static final String CheckVersion ="/index/updata";
	
	/**
	 * This is the only value ending in a slash, so it is built to take a further segment appended
	 * directly after it.
	 */
	public static final String Marquee = "/marquee/";
	
	//金币兑换
	public static final String GoldIndex = "/money/index";
	/**
	 * These paths, together with GoldIndex above, share the /money segment with GoldBuyVIP,
	 * GoldBuyYunbi and WebPay.
	 */
	public static final String GoldExchangeList= "/money/conversion";
	public static final String GoldExchange= "/money/exchange";
	public static final String GoldExchangeRecord="/money/record";
	public static final String GoldCashDetail="/money/extractshow";
	public static final String GoldCash="/money/extract";
	public static final String GoldCashRecord="/money/extractrecord";
	public static final String GoldVIPCenter="/money/vip";
	public static final String GoldBuy="/money/buy";
	public static final String UnionPay ="/money/bank";
	
	
}
