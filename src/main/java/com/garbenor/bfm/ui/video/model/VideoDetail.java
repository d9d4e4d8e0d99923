/*
 * Holds the detail of one video entry: the media URLs, author and declaration, vote count and vote
 * state, the related activity, gift senders, voters, comments and ads. The constructor passes the
 * whole JSON object to JsonParseUtils.parse, which fills the public fields of this instance. The
 * nested GiftDetail is filled the same way. Unlike the other models here, it does not extend
 * IDObject, so it has no id of its own apart from user_id.
 */
package com.garbenor.bfm.ui.video.model;

import com.garbenor.bfm.ui.rank.Advertisment;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.JsonParseUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 视频憧憬未来模型
 */
public class VideoDetail{

	/** 头像  */
	public String pic;
	/** 视频地址  */
	public String video_url;
	/** 分享视频  */
	public String video_share;
	/** 个人宣言  */
	public String manifesto;
	
	public String user_id;
	/** 发表时间  */
	public String time;
	/** 憧憬未来得票  */
	public String vote_nub;
	/** 是否投票   1或0  */
	public String is_vote;
	// 活动
	@JsonAnnotation(listItem=Activities.class)
	public Activities activity;

	// 礼物发送者信息
	@JsonAnnotation(listItem=User.class)
	public  User userdata;
	/** 此人礼物数  */
	@JsonAnnotation(listItem=UserGift.class)
	public List<User> userlist;
	/** 此人获得的票数  */
	@JsonAnnotation(listItem=User.class)
	public List<User> uservotelist;
	/** 评论  */
	@JsonAnnotation(listItem=VideoComment.class)
	public List<VideoComment> comm;
	/** 分类名  */
	public String name;
	@JsonAnnotation(listItem=Advertisment.class)
	public List<Advertisment> ad;// []广告
	/** 缩略图  */
	public String pic_arr;	
	
	public String data_type; //获取到的数据是哪个的

	public VideoDetail(JSONObject obj){
		JsonParseUtils.parse(obj, this);
	}

	/**
	 * Leaves out name, pic_arr and data_type.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("VideoDetail{");
		sb.append("pic='").append(pic).append('\'');
		sb.append(", video_url='").append(video_url).append('\'');
		sb.append(", video_share='").append(video_share).append('\'');
		sb.append(", manifesto='").append(manifesto).append('\'');
		sb.append(", user_id='").append(user_id).append('\'');
		sb.append(", time='").append(time).append('\'');
		sb.append(", vote_nub='").append(vote_nub).append('\'');
		sb.append(", is_vote='").append(is_vote).append('\'');
		sb.append(", activity=").append(activity);
		sb.append(", userdata=").append(userdata);
		sb.append(", userlist=").append(userlist);
		sb.append(", uservotelist=").append(uservotelist);
		sb.append(", comm=").append(comm);
		sb.append(", ad=").append(ad);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Gift record whose JSON id key is store_id rather than id. Its constructor lets
	 * JsonParseUtils.parse fill the public fields.
	 */
	@JsonImplementation(idJsonKey = "store_id")
	public static class GiftDetail{

		public String id;
		/** 礼物图片  */
		public String pic;
		/** 名字  */
		public String name;
		/** 缩略图  */
		public String thumb_pic;
		/** 类型  */
		public String type;
		/** 时间  */
		public String time;
		/** 是否被赠送  */
		public String is_status;

		public GiftDetail(JSONObject jsonObject){
			JsonParseUtils.parse(jsonObject,this);
		}
	}
}
