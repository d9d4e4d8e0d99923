/*
 * Keeps a fixed registry of four user types, built once when the class loads, each named by
 * passing an R.string id to BUtils.getString and given drawable ids for its icons. Types are held
 * both in insertion order and by id, and addType returns the new type so its setters can be
 * chained.
 */
package com.garbenor.bfm;

import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.IDObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BFMTypeManager {
	
	private static BFMTypeManager instance = new BFMTypeManager();
	
	public static BFMTypeManager getInstance() {
		return instance;
	}
	
	private List<BFMType> mTypes = new ArrayList<BFMType>();
	private HashMap<String, BFMType> mMapIdToType = new HashMap<String, BFMType>();
	
	/**
	 * getTypes returns them in this order, with ids 2, 4, 1, 3, not sorted by id.
	 */
	private BFMTypeManager(){
		addType("2",BUtils.getString(R.string.type_women))
		.setIcon(R.drawable.tag_baifumei)
		.setBigIcon(R.drawable.chat_nvdiaosi)
		.setRecentChatIcon(R.drawable.gradeup_1);
		addType("4",BUtils.getString(R.string.type_richwomen))
		.setIsRank(true)
		.setIcon(R.drawable.tag_fupo)
		.setBigIcon(R.drawable.chat_fupo)
		.setRecentChatIcon(R.drawable.gradeup_2);
		addType("1",BUtils.getString(R.string.type_man))
		.setIcon(R.drawable.tag_gaofushuai)
		.setBigIcon(R.drawable.chat_nandiaosi)
		.setRecentChatIcon(R.drawable.gradeup_1);
		addType("3",BUtils.getString(R.string.type_rich))
		.setIsRank(true)
		.setIcon(R.drawable.tag_tuhao)
		.setBigIcon(R.drawable.chat_tuhao)
		.setRecentChatIcon(R.drawable.gradeup_3);
	}
	
	public BFMType addType(String id,String strName){
		BFMType type = new BFMType(id,strName);
		mTypes.add(type);
		// Adding an existing id replaces the map entry but leaves both types in the list.
		mMapIdToType.put(id, type);
		return type;
	}
	
	public List<BFMType> getTypes(){
		// The live list is returned, so changes by a caller alter the registry.
		return mTypes;
	}
	
	public BFMType getType(String id){
		// Returns null for an id that was never added.
		return mMapIdToType.get(id);
	}
	
	/**
	 * Setters return this for chaining; icon fields left unset stay 0 and isRank stays false.
	 */
	public static class BFMType extends IDObject{

		private static final long serialVersionUID = 1L;
		private int icon;
		private int bigIcon;
		private boolean isRank;
		private String name;
		private int recentChatIcon;
		
		public BFMType(String id, String strName) {
			super(id);
			name = strName;
		}
		
		public BFMType setIsRank(boolean bRank){
			this.isRank = bRank;
			return this;
		}

		public BFMType setIcon(int id){
			icon = id;
			return this;
		}
		
		public BFMType setBigIcon(int id){
			bigIcon = id;
			return this;
		}
		
		public BFMType setRecentChatIcon(int id){
			recentChatIcon = id;
			return this;
		}
		
		public String getName() {
			return name;
		}
		
		public boolean isRank() {
			return isRank;
		}
		
		public int getIcon(){
			return icon;
		}
		
		public int getBigIcon(){
			return bigIcon;
		}
		
		public int getRecentChatIcon() {
			return recentChatIcon;
		}
	}
}
