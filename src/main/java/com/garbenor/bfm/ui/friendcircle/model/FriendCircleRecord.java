/*
 * One friend-circle post with its author, text, share data, photos, likes, comments and rewards.
 * The JSON constructor and setValuesByJSON fill scalar fields through JsonParseUtils.parse, then
 * rebuild each list from its own array key, so a refresh replaces the lists wholesale. The add and
 * delete methods edit a list and its matching counter together. notSent and isExpand hold view
 * state kept between redraws.
 */
package com.garbenor.bfm.ui.friendcircle.model;

import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;

import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.user.UserRemarkManager;
import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 朋友圈记录
 */
public class FriendCircleRecord extends IDObject{
	private static final long serialVersionUID = 1L;
	private String user_id;
	private String name;
	private String pic;		// pic 对应用户头像
	private String content;
	private boolean isExpand;
	/**
	 * Transient, so the unsent comment text is dropped when the record is serialized.
	 */
	private transient Editable notSent;	// 未发送出去的评论内容
	private String remind;
	private String city;
	private boolean is_praise;
	
	private String type;
	
	/**
	 * The counters come from the parsed data and are then shifted by one on each local add or
	 * delete. They are never recomputed from list sizes.
	 */
	private int praise_num = 0;
	private int comm_num = 0;	// 评论数量
	private int reward_num = 0;	// 赏逻辑数量
	private long time;
	private FCShareData data;
	
	private List<FriendCircleReward> rewards;	// 赏逻辑表
	private List<FriendCirclePhoto> photos;
	private List<FriendCirclePraise> praises;	// 点赞表
	private List<FriendCircleComment> comments;
	
	public FriendCircleRecord(String id) {
		super(id);
	}
	
	public FriendCircleRecord(JSONObject jsonObj) throws Exception{
		// The post id comes from share_id; optString leaves it null if the key is absent.
		super(jsonObj.optString("share_id",null));
		JsonParseUtils.parse(jsonObj, this);
		// Share data is read from the same object by FCUtils.parseShareData.
		this.data = FCUtils.parseShareData(jsonObj);
		this.photos = JsonParseUtils.parseArrays(jsonObj, "pic_list", FriendCirclePhoto.class);
		this.praises = JsonParseUtils.parseArrays(jsonObj, "praise_list", FriendCirclePraise.class);
		this.comments = JsonParseUtils.parseArrays(jsonObj, "comm_list", FriendCircleComment.class);
		this.rewards = JsonParseUtils.parseArrays(jsonObj, "reward_list", FriendCircleReward.class);
	}
	
	/**
	 * Same parsing as the JSON constructor but keeps the id given at creation, so an existing
	 * record can be refreshed in place.
	 */
	public void setValuesByJSON(JSONObject jsonObj) throws Exception{
		JsonParseUtils.parse(jsonObj, this);
		this.data = FCUtils.parseShareData(jsonObj);
		this.photos = JsonParseUtils.parseArrays(jsonObj, "pic_list", FriendCirclePhoto.class);
		this.praises = JsonParseUtils.parseArrays(jsonObj, "praise_list", FriendCirclePraise.class);
		this.comments = JsonParseUtils.parseArrays(jsonObj, "comm_list", FriendCircleComment.class);
		this.rewards = JsonParseUtils.parseArrays(jsonObj, "reward_list", FriendCircleReward.class);
	}

	public int getReward_num() {
		return reward_num;
	}

	public void setReward_num(int reward_num) {
		this.reward_num = reward_num;
	}

	public List<FriendCircleReward> getRewards() {
		return rewards;
	}

	public void setRewards(List<FriendCircleReward> rewards) {
		this.rewards = rewards;
	}

	public FCShareData getData() {
		return data;
	}

	public void setData(FCShareData data) {
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getName() {
		// The remark is looked up per call, so a renamed contact shows at once; when there is no
		// remark, the stored name is used.
		String remark = UserRemarkManager.getInstance().getRemark(user_id);
		if(TextUtils.isEmpty(remark)){
			remark = name;
		}
		return remark;
	}
	public void setName(String name) {

		this.name = name;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Editable getNotSent() {
		return notSent;
	}

	public void setNotSent(Editable notSent) {
		this.notSent = notSent;
	}
	
	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public List<FriendCirclePhoto> getPhotos() {
		return photos;
	}
	public void setPhotos(List<FriendCirclePhoto> photos) {
		this.photos = photos;
	}
	public String getRemind() {
		return remind;
	}
	public void setRemind(String remind) {
		this.remind = remind;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}

	public boolean isIs_praise() {
		return is_praise;
	}

	public void setIs_praise(boolean is_praise) {
		this.is_praise = is_praise;
	}

	public List<FriendCirclePraise> getPraises() {
		return praises;
	}

	public void setPraises(List<FriendCirclePraise> praises) {
		this.praises = praises;
	}

	public int getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(int praise_num) {
		this.praise_num = praise_num;
	}

	public int getComm_num() {
		return comm_num;
	}

	public void setComm_num(int comm_num) {
		this.comm_num = comm_num;
	}

	public List<FriendCircleComment> getComments() {
		return comments;
	}

	public void setComments(List<FriendCircleComment> comments) {
		this.comments = comments;
	}
	
	/**
	 * The newest like goes to index 0 so it is listed first. It also marks the record as praised
	 * and adds one to praise_num. Null input is ignored, and the list is created on first use.
	 */
	public void addPraiseAtFirst(FriendCirclePraise praise){
		if(praise != null){
			if(praises == null){
				praises = new ArrayList<FriendCirclePraise>();
			}
			praises.add(0,praise);
			setIs_praise(true);
			setPraise_num(getPraise_num()+1);
		}
	}
	
	/**
	 * Same pattern for rewards: insert at the front and add one to reward_num. There is no flag
	 * matching is_praise here.
	 */
	public void addRewardAtFirst(FriendCircleReward reward){
		if(reward != null){
			if(rewards == null){
				rewards = new ArrayList<FriendCircleReward>();
			}
			rewards.add(0,reward);
			setReward_num(getReward_num()+1);
		}
	}
	
	/**
	 * Matches with FriendCirclePraise.equals, which compares user ids. Only the first match is
	 * removed, then is_praise is cleared and praise_num drops by one. If nothing matches, no state
	 * changes.
	 */
	public void deletePraise(FriendCirclePraise praise){
		if(praise != null && praises != null){
			for(int i = 0; i < praises.size(); i++){
				Log.i("praise[i]", praises.get(i).toString());
				Log.i("praise", praise.toString());
				if(praises.get(i).equals(praise)){
					praises.remove(i);
					setIs_praise(false);
					setPraise_num(getPraise_num()-1);
					break;
				}
			}
		}
	}
	
	/**
	 * Comments are appended at the end, unlike likes and rewards, which go to the front; comm_num
	 * rises by one.
	 */
	public void addComment(FriendCircleComment comment){
		if(comment != null){
			if(comments == null){
				comments = new ArrayList<FriendCircleComment>();
			}
			comments.add(comment);
			setComm_num(getComm_num()+1);
		}
	}
	
	/**
	 * Linear search by comment id. It returns null for an empty id, a null list or no match.
	 */
	public FriendCircleComment getCommentById(String id){
		FriendCircleComment comm= null;
		if(!TextUtils.isEmpty(id) && comments != null){
			for(int i = 0; i < comments.size(); i++){
				if(id.equals(comments.get(i).getId())){
					comm = comments.get(i);
					break;
				}
			}
		}
		return comm;
	}
	
	/**
	 * Removes only the first comment with this id and lowers comm_num; for example, 4 becomes 3.
	 * With no match, the count stays unchanged.
	 */
	public void deleteComment(String commId){
		if(!TextUtils.isEmpty(commId) && comments != null){
			for(int i = 0; i < comments.size(); i++){
				if(commId.equals(comments.get(i).getId())){
					comments.remove(i);
					setComm_num(getComm_num()-1);
					break;
				}
			}
		}
	}
}
