/*
 * Holds one entry of the hot ranking list, whose type tells whether it is a video or picture work,
 * an advertisement block or a player. The JsonAnnotation gives Advertisment as the element class
 * of list.
 */
package com.garbenor.bfm.ui.rank;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;

import java.util.ArrayList;
import java.util.List;

public class Rank extends IDObject{
    
	private static final long serialVersionUID = 1L;
	/**
	 * RankAdapter and RankActivity compare type against these values. Only TYPE_AD gets its own
	 * layout, a two-column span and its own height.
	 */
	public static final String TYPE_VIDEO = "1";
	public static final String TYPE_AD = "2";
	public static final String TYPE_USER = "3";
    public String thumb_pic;
    public String pic;
    public String name;//选手名字、视频标题
    /**
     * Kept as a string, but RankActivity parses it with Integer.valueOf and adds one on each vote,
     * so it must hold an integer.
     */
    public String synthetical;//视频点赞数
    public boolean is_vote;//是否点赞
    public String type;//类型 1：视频 2：广告 3：选手
    public String manifesto;//宣言
    public String video_url;//v播视屏
    public String pay_yun_num;//投票数
    public String sex;
    @JsonAnnotation(listItem = Advertisment.class)
	public List<Advertisment> list = new ArrayList<Advertisment>();//广告列表
	public String u_pic;//头像
	public boolean is_comm;
	public String user_id;
	public String is_vip;//是否是vip
	public String data_type;// 1：vp 2：图片类型
	public Rank(String id) {
		super(id);
	}

}
