/*
 * Drives a drill-down picker in which each level is a list stacked inside mViewContent, with the
 * root level at index 0 of mLevelInfos. Clicking a group item pushes the load event with that
 * group's id. When the event ends, onExecuteEventRunEnd hands the rows to handleDeptChilds, which
 * fills the next level or adds a new one. The root level (empty id) sits in a pull-to-refresh
 * plugin that also pages more rows in. Selection lives in mMapChooseIds and is toggled, expanded
 * or collapsed by the choose methods, which then redraw the last two lists. setAdapterCreator and
 * setLoadEventCode must be called before setActivity, because setActivity builds the first level
 * and requests its data.
 */
package com.garbenor.extention.multilevel;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.PullToRefreshPlugin;
import com.garbenor.common.SimpleFrameLayoutContentStatusViewProvider;
import com.garbenor.common.XPullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.extention.R;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MultiLevelActivityPlugin<Item extends MultiItemProtocol<Item>> extends ActivityPlugin<XBaseActivity> 
		implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener,EventManager.OnEventListener{
	
	/**
	 * Views and adapter of one level: mWrapView is the FrameLayout added to mViewContent, holding
	 * mContentView and the right-aligned mViewShadow, which starts hidden.
	 */
	public static class LevelInfo{
		public View mContentView;
		public SetBaseAdapter mAdapter;
		public ListView mListView;
		public View mWrapView;
		public View mViewShadow;
	}
	
	/**
	 * Adapters that implement this are told after each level change whether they now show the last
	 * level (true) or the one just before it (false).
	 */
	public interface MultiAdapterProtocol{
		public void onLevelCountChanged(boolean bLast);
	}
	
	protected ViewGroup mViewContent;
	/**
	 * Index i+1 holds the children of the group selected in level i.
	 */
	protected List<LevelInfo> mLevelInfos = new ArrayList<MultiLevelActivityPlugin.LevelInfo>();
	
	private Class<Item> mItemClass;
	private MultiLevelAdapterCreator<Item> mMultiLevelAdapterCreator;
	
	private MultiLevelActivityPlugin<Item>.FirstLevelPullToRefreshPlugin mFirstLevelPullToRefreshPlugin;
	private OnSingleSelectListener<Item> mSingleSelectListener;
	
	/**
	 * A value of zero or below makes pushExcuteCodeEvent do nothing.
	 */
	private int mLoadEventCode;
	/**
	 * mRightWidth is always derived from this in setLeftWidth.
	 */
	private int mLeftWidth;
	private int mRightWidth;
	
	/**
	 * While true, group clicks start no load and back presses are consumed without removing a
	 * level.
	 */
	private boolean mIsAnimating;
	private boolean mIsMultiSelect;
	
	/**
	 * Items map to themselves, so membership depends on Item's equals and hashCode.
	 */
	private HashMap<Item, Item> mMapChooseIds = new HashMap<Item, Item>();
	private ParentChooseProvider<Item> mParentChooseProvider;
	private UIProvider mUIProvider = new UIProvider();
	
	private SetBaseAdapter<Item> mChooseAdapter;
	
	/**
	 * Id of the last clicked group; non-root results for any other id are dropped in
	 * handleDeptChilds, and back press clears it.
	 */
	private String mClickDepartId;
	
	public MultiLevelActivityPlugin(Class<Item> cls){
		mItemClass = cls;
	}
	
	/**
	 * 设置选择模式
	 * @param bMultiSelect 是否多选
	 * @return
	 */
	public MultiLevelActivityPlugin setIsMultiSelect(boolean bMultiSelect){
		mIsMultiSelect = bMultiSelect;
		return this;
	}
	
	/**
	 * 设置等级UI提供者
	 */
	public MultiLevelActivityPlugin setUIProvider(UIProvider provider){
		mUIProvider = provider;
		return this;
	}
	
	/**
	 * 包含部门更新时更新对应父部门选择状态
	 */
	public MultiLevelActivityPlugin setParentChooseProvider(ParentChooseProvider<Item> provider){
		mParentChooseProvider = provider;
		return this;
	}
	
	/**
	 * 设置单选回调
	 * @param listener
	 */
	public MultiLevelActivityPlugin setSingleSelectListener(OnSingleSelectListener<Item> listener){
		mSingleSelectListener = listener;
		return this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes a pause that onScrollStateChanged may have left if the screen closed mid-scroll.
		XApplication.resumeImageLoader();
	}
	
	@Override
	public void setActivity(XBaseActivity activity) {
		super.setActivity(activity);
		// If the layout has no such view, addLevel builds nothing and no status view provider is
		// set.
		mViewContent = (ViewGroup) activity.findViewById(R.id.viewContent);

		// The 80dip default applies only when setLeftWidth was not called earlier.
		if(mLeftWidth <= 0){
			this.setLeftWidth(SystemUtils.dipToPixel(activity, 80));
		}
		if(mViewContent != null){
			activity.getBaseScreen().setContentStatusViewProvider(
					new SimpleFrameLayoutContentStatusViewProvider((FrameLayout) mViewContent));
		}
		// 默认第一次添加一个空数据的Level
		addLevel(null, new ArrayList<Item>());
		// A null id marks the root, so this requests the first level's rows and, through the
		// plugin created just above, registers the request as its refresh event.
		pushExcuteCodeEvent(null);
	}
	
	/**
	 * 设置左边宽度
	 * (默认左宽为80dip)
	 */
	public MultiLevelActivityPlugin setLeftWidth(int width){
		mLeftWidth = width;
		// Example: on a 1080 px wide screen with a left width of 240 px, the right width becomes
		// 840 px.
		mRightWidth = XApplication.getScreenWidth() - mLeftWidth;
		return this;
	}

	/**
	 * 设置加载数据的eventcode
	 */
	public MultiLevelActivityPlugin setLoadEventCode(int eventCode){
		mLoadEventCode = eventCode;
		return this;
	}
	
	/**
	 * 设置adapter生成器
	 */
	public MultiLevelActivityPlugin setAdapterCreator(MultiLevelAdapterCreator<Item> mac){
		mMultiLevelAdapterCreator = mac;
		return this;
	}
	

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object data = parent.getItemAtPosition(position);
		// Rows whose object is not of the item class are ignored.
		if(data != null && mItemClass.isAssignableFrom(data.getClass())){
			Item item = (Item) data;
			// The tag is the SetBaseAdapter that addLevel set on each ListView.
			onItemClicked((SetBaseAdapter<Item>)parent.getTag(), item);
		}
	}

	/**
	 * @param baseUserAdapter 对应的LevelInfo的Adapter
	 * @param item 对应的Item
	 */
	protected void onItemClicked(SetBaseAdapter<Item> baseUserAdapter,Item item){
		// Groups load their children, unless an animation is running; leaves toggle in
		// multi-select, or become the only choice in single-select.
		if(item.isGroup()){
			if(!mIsAnimating){
				mClickDepartId = item.getId();
				pushExcuteCodeEvent(item.getId());
			}
		}else{
			if(isMultiSelect()){
				toggleChooseItem(item);
			}else{
				// Clearing first keeps single-select at no more than one chosen item.
				mMapChooseIds.clear();
				putChooseItem(item);
				onHandleSingleSelect(item);
			}
		}
	}
	
	public boolean isMultiSelect(){
		return mIsMultiSelect;
	}
	
	/**
	 * 是否部门可选(默认不可选)
	 * @return
	 */
	public boolean isDeptSelect(){
		// Returns false here; an override returning true lets groups be chosen and switches
		// isChooseItem, addChooseItem and removeChooseItem to their department rules.
		return false;
	}
	
	public int getExcuteEventCode(){
		return mLoadEventCode;
	}
	
	protected void onHandleSingleSelect(Item item){
		if(mSingleSelectListener != null){
			mSingleSelectListener.onSingleItemSelect(item);
		}
	}

	protected int getLeftWidth(){
		return mLeftWidth;
	}
	
	protected int getRightWidth(){
		return mRightWidth;
	}
	
	protected final void pushExcuteCodeEvent(String departId){
		int eventCode = getExcuteEventCode();
		if(eventCode > 0){
			// The department id is event parameter 0, followed by the map from buildHttpValues;
			// SimpleMultiLevelHttpRunner reads them in that order.
			Event e = mActivity.pushEvent(eventCode,departId,buildHttpValues());
			e.addEventListener(this);
			// For a root request, pending load-more is cancelled and this event becomes the
			// plugin's only refresh event.
			if(isRootLevel(departId) && mFirstLevelPullToRefreshPlugin != null){
				mFirstLevelPullToRefreshPlugin.cancelLoadMore();
				mFirstLevelPullToRefreshPlugin.clearRefreshEvents();
				mFirstLevelPullToRefreshPlugin.addRefreshEvent(e);
			}
		}
	}
	
	/**
	 * Override to add query values; SimpleMultiLevelHttpRunner turns this map into request
	 * parameters.
	 */
	public HashMap<String,String> buildHttpValues(){
		return new HashMap<String, String>();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		int eventCode = event.getEventCode();
		if(eventCode == getExcuteEventCode()){
			onExecuteEventRunEnd(event);
		}
	}
	
	protected void onExecuteEventRunEnd(Event event){
		// Parameter 0 is null or empty for the root. Failed events change nothing.
		String departId = (String) event.getParamAtIndex(0);
		if(event.isSuccess()){
			List<Item> users = event.findReturnParam(List.class);
			// A pagination parameter marks a load-more request, as sent by onStartLoadMore.
			boolean bLoadMore = event.findParam(XHttpPagination.class) != null;
			handleDeptChilds(bLoadMore,departId,users);
		}
	}
	
	
	protected <T extends Item> void handleDeptChilds(boolean bLoadMore,String departId, Collection<T> users){
		// For the root, a non-empty result fills level 0 and an empty one shows the no-result
		// view, leaving the rows already shown in place.
		if(isRootLevel(departId)){
			LevelInfo li = null;
			if(mLevelInfos.size() > 0){
				li = mLevelInfos.get(0);
			}
			
			if(mFirstLevelPullToRefreshPlugin != null){
				mFirstLevelPullToRefreshPlugin.onFirstLoadSuccess();
			}
			
			if(users.size() > 0){
				if(li == null){
					addLevel(departId, users);
				}else{
					// Load-more appends rows; any other root result replaces them.
					if(bLoadMore){
						li.mAdapter.addAll(users);
					}else{
						updateAdapter(departId, li.mAdapter, users);
					}
				}
				
				hideNoResultView();
				
			}else{
				showNoResultView();
			}
		}else{
			// Responses for a group other than the last clicked one are ignored.
			if(departId.equals(mClickDepartId)){
				LevelInfo li = null;
				int pos = 0;
				// pos ends as the index of the level holding the group. Example: a group in level
				// 0 puts its children in level 1, which is created if absent and otherwise
				// refilled.
				for(LevelInfo temp : mLevelInfos){
					Item parent = (Item) findItemGroup(temp.mAdapter,departId);
					if(parent != null){
						li = temp;
						break;
					}
					pos ++;
				}
				if(li != null){
					LevelInfo lForUpdate = getLevel(pos + 1);
					if(lForUpdate == null){
						addLevel(departId, users);
					}else{
						updateAdapter(departId, lForUpdate.mAdapter, users);
					}
					Item bu = (Item) findItemGroup(li.mAdapter, departId);
					// Marks the clicked group as selected in its own level, then calls the hook.
					li.mAdapter.setSelectItem(bu);
					onDepartSelected(bu);
				}
			}
		}
	}
	
	protected void onDepartSelected(Item item){};
	
	@Override
	public boolean onBackPressed() {
		return handleBackPressed();
	}
	
	public void setIsAnimating(boolean bAnimating){
		mIsAnimating = bAnimating;
	}
	
	public boolean handleBackPressed() {
		if(!mIsAnimating){
			if(mLevelInfos.size() > 1){
				// If mUIProvider.removeLastLevel returns false, the level is removed here
				// directly.
				if(!mUIProvider.removeLastLevel(this)){
					removeLastLevel();
				}
				mClickDepartId = null;
			}else
				return false;
			
			return true;
		}
		return true;
	}
	
	/**
	 * The last level's adapter is told it is last, and the one before it that it is not.
	 */
	protected void onLevelCountChanged(){
		int count = mLevelInfos.size();
		if(count > 0){
			LevelInfo li = getLastLevel();
			if(li.mAdapter instanceof MultiAdapterProtocol){
				((MultiAdapterProtocol)li.mAdapter).onLevelCountChanged(true);
			}
			if(count > 1){
				LevelInfo liLeft = getLevel(count - 2);
				if(liLeft.mAdapter instanceof MultiAdapterProtocol){
					((MultiAdapterProtocol)liLeft.mAdapter).onLevelCountChanged(false);
				}
			}
		}
	}
	
	protected boolean isChooseItem(Item item){
		boolean bCheck;
		// Example in department mode: an item counts as chosen when it, its parent or any further
		// ancestor is in the map, checked recursively upward.
		if(isDeptSelect()){
			// 部门可选时, 只要自身或者父级被选中了就行
			bCheck = mMapChooseIds.containsKey(item);
			if(!bCheck){
				Item parent = item.getParent();
				if(parent == null){
					bCheck = false;
				}else{
					bCheck = isChooseItem(parent);
				}
			}
		}else{
			// 部门不可选时, 只要自己被选中就行
			if(mParentChooseProvider == null){
				bCheck = mMapChooseIds.containsKey(item);
			}else{
				// With a parent provider, a group counts as chosen if it is in the map or if the
				// provider matches it against any chosen item.
				if(item.isGroup()){
					// 如果是组, 自身未被选中才判断是否已选部门的父级
					if(!mMapChooseIds.containsKey(item)){
						bCheck = false;
						for(Item choose : mMapChooseIds.keySet()){
							if(mParentChooseProvider.isParentChoose(item, choose)){
								bCheck = true;
								break;
							}
						}
					}else{
						bCheck = true;
					}
				}else{
					bCheck = mMapChooseIds.containsKey(item);
				}
			}
		}
		return bCheck;
	}
	
	/**
	 * Unlike onItemClicked, single-select here only notifies the listener and leaves the map
	 * unchanged; groups toggle only in department mode.
	 */
	public void handleChoose(Item item){
		if(item.isGroup()){
			if(isDeptSelect()){
				toggleChooseItem(item);
			}else{
				if(!mIsAnimating){
					mClickDepartId = item.getId();
					pushExcuteCodeEvent(item.getId());
				}
			}
		}else{
			if(isMultiSelect()){
				toggleChooseItem(item);
			}else{
				onHandleSingleSelect(item);
			}
		}
	}
	
	/**
	 * 移除除第一级外所有级别
	 */
	public void removeAllLevelExludeFirst(){
		// The first level stays and only has its rows cleared; every later level's wrapper leaves
		// the view and the list.
		Iterator<LevelInfo> it = mLevelInfos.iterator();
		if(it.hasNext()){
			LevelInfo li = it.next();
			li.mAdapter.clear();
		}
		while(it.hasNext()){
			LevelInfo li = it.next();
			mViewContent.removeView(li.mWrapView);
			it.remove();
		}
		fixLastLevelAfterRemove();
	}
	
	/**
	 * A "no item" is exclusive. Choosing it clears all other choices, and choosing anything else
	 * while it is the sole choice clears it first.
	 */
	protected void toggleChooseItem(Item item){
		if(isChooseItem(item)){
			removeChooseItem(item);
		}else{
			if(isNoItem(item)){
				addNoItem(item);
			}else{
				if(hasNoItem()){
					removeAllChoose();
					addChooseItem(item);
				}else{
					addChooseItem(item);
				}
			}
		}
	}
	
	/**
	 * 是否为无Item,可重写,限制只能单选某个item
	 */
	protected boolean isNoItem(Item item){
		return false;
	}
	
	protected boolean hasNoItem(){
		// True only when exactly one item is chosen and that item is a "no item".
		if(mMapChooseIds.size() == 1){
			for(Item i : mMapChooseIds.values()){
				if(isNoItem(i)){
					return true;
				}
			}
		}
		return false;
	}
	
	protected void addChooseItem(Item item){
		// This does nothing if the item already counts as chosen, including through a chosen
		// parent in department mode.
		if(!isChooseItem(item)){
			putChooseItem(item);
			if(mChooseAdapter != null){
				mChooseAdapter.addItem(item);
			}
			if(isDeptSelect()){
				// 选中部门, 子部门和子人员有的被选中了就将其移除
				Item parent = item.getParent();
				if(parent != null){
					// The level containing the item also holds its siblings.
					LevelInfo liParent = findLevel(item);
					if(liParent != null && isAllChoose(liParent)){
						// 父部门包含的都被选中了, 移除
						addChooseItem(parent);
						for(Item child : (List<Item>) liParent.mAdapter.getAllItem()){
							mMapChooseIds.remove(child);
						}
						if(mChooseAdapter != null){
							mChooseAdapter.removeAllItem(liParent.mAdapter.getAllItem());
						}
					}
				}
				
				// Matches are collected before removal, since removing from the map while
				// iterating its values would throw ConcurrentModificationException.
				List<Item> listRemove = new ArrayList<Item>();
				for(Item bu : mMapChooseIds.values()){
					if(isChild(item, bu)){
						listRemove.add(bu);
					}
				}
				for(Item bu : listRemove){
					mMapChooseIds.remove(bu);
				}
				if(mChooseAdapter != null){
					mChooseAdapter.removeAllItem(listRemove);
				}
			}

			invalidateListViews();
			updateOKBtn();
		}
	}
	
	/**
	 * 当前列表里面的项是否都已选中
	 * @return
	 */
	public boolean isAllChoose(LevelInfo liLeft){
		// A null level gives false; a level with no rows gives true.
		boolean bAll = false;
		if(liLeft != null){
			bAll = true;
			for(Item child : (List<Item>) liLeft.mAdapter.getAllItem()){
				if(!isChooseItem(child)){
					bAll = false;
					break;
				}
			}
		}
		return bAll;
	}
	
	public boolean isChild(Item parent,Item child){
		// Starts at child's parent, so an item is not its own child. The walk stops at parent's
		// own parent or at the root. Example: for the chain C, B, A, R with parent A, B is checked
		// and then A matches, giving true.
		Item temp = child.getParent();
		while(temp != null && !temp.equals(parent.getParent())){
			if(temp.equals(parent)){
				return true;
			}
			temp = temp.getParent();
		}
		return false;
	}
	
	public void putChooseItem(Item bu){
		// Writes only the map; no redraw, choose-adapter update or OK button refresh happens here.
		mMapChooseIds.put(bu, bu);
	}
	
	/**
	 * 添加无
	 * @param item
	 */
	protected void addNoItem(Item item){
		removeAllChoose();
		addChooseItem(item);
	}
	
	protected void removeChooseItem(Item item){
		// Example in department mode: if parent P covers A, B and C and B is removed, P is removed
		// recursively, A, B and C are chosen one by one, and then B is dropped, leaving A and C.
		if(isDeptSelect()){
			Item parent = item.getParent();
			if(parent != null && isChooseItem(parent)){
				removeChooseItem(parent);
				LevelInfo liLeft = findLevel(item);
				if(liLeft != null){
					for(Item child : (List<Item>) liLeft.mAdapter.getAllItem()){
						putChooseItem(child);
					}
					if(mChooseAdapter != null){
						mChooseAdapter.addAll(liLeft.mAdapter.getAllItem());
					}
				}
			}
		}
		
		mMapChooseIds.remove(item);
		invalidateListViews();
		
		if(mChooseAdapter != null){
			if(isDeptSelect()){
				// The choose adapter removes by object in department mode and by id otherwise.
				mChooseAdapter.removeItem(item);
			}else{
				mChooseAdapter.removeItemById(item.getId());
			}
		}
		updateOKBtn();
	}
	
	protected void removeAllChoose(){
		// Unlike clearChooseItems, this also redraws the lists and refreshes the OK button.
		mMapChooseIds.clear();
		invalidateListViews();
		updateOKBtn();
	}
	
	protected void updateOKBtn(){};
	
	public void clearChooseItems(){
		mMapChooseIds.clear();
	}
	
	public int getChooseItemCount(){
		return mMapChooseIds.size();
	}
	
	public Collection<Item> getChooseItems(){
		// This is the map's live values view, so later selection changes show through it.
		return mMapChooseIds.values();
	}
	
	
	public void disableRefresh(){
		if(mFirstLevelPullToRefreshPlugin != null){
			mFirstLevelPullToRefreshPlugin.disableRefresh();
		}
	}
	
	public boolean isRootLevel(String departId){
		// Both null and "" count as the root.
		return TextUtils.isEmpty(departId);
	}

	public void setNoResultTextId(int resId){
		setNoResultText(mActivity.getString(resId));
	}
	
	public void setNoResultText(String noResultText){
		mActivity.getBaseScreen().setNoResultText(noResultText);
	}
	
	public void showNoResultView(){
		mActivity.getBaseScreen().showNoResultView();
	}
	
	public void hideNoResultView(){
		mActivity.getBaseScreen().hideNoResultView();
	}
	
	public LevelInfo findLevel(Item item){
		// Groups and leaves are matched separately by id, and the first matching level from the
		// root wins.
		if(item.isGroup()){
			return findContainDepartIdLevel(item.getId());
		}else{
			return findContainUserIdLevel(item.getId());
		}
	}
	
	public LevelInfo findContainDepartIdLevel(String id){
		Iterator<LevelInfo> it = mLevelInfos.iterator();
		while(it.hasNext()){
			LevelInfo li = it.next();
			Item bu = (Item) findItemGroup(li.mAdapter,id);
			if(bu != null){
				return li;
			}
		}
		return null;
	}
	
	public LevelInfo findContainUserIdLevel(String id){
		Iterator<LevelInfo> it = mLevelInfos.iterator();
		while(it.hasNext()){
			LevelInfo li = it.next();
			Item bu = (Item) findItem(li.mAdapter,id);
			if(bu != null){
				return li;
			}
		}
		return null;
	}
	
	public Item findItem(SetBaseAdapter<Item> adapter,String id){
		// Leaves only; a group sharing the id is skipped.
		for(Item u : adapter.getAllItem()){
			if(u.isGroup()){
				continue;
			}
			if(u.getId().equals(id)){
				return u;
			}
		}
		return null;
	}
	

	public Item findItemGroup(SetBaseAdapter<Item> adapter,String id){
		// Groups only; the counterpart of findItem.
		for(Item u : adapter.getAllItem()){
			if(!u.isGroup()){
				continue;
			}
			if(u.getId().equals(id)){
				return u;
			}
		}
		return null;
	}
	
	protected final <T extends Item> void addLevel(String departId,Collection<T> users){
		// Without mViewContent no level is built, and the creator is only used inside this check.
		if(mViewContent != null){
			LevelInfo li = new LevelInfo();
				
			SetBaseAdapter<Item> baseUserAdapter = mMultiLevelAdapterCreator.onCreateSetAdapter(departId);
			updateAdapter(departId, baseUserAdapter, users);
			onInitBaseUserAdapter(baseUserAdapter);
			
			ListView lv;
			// The root list lives in a pull-to-refresh plugin that is registered with the
			// activity, whose refresh view becomes the level content; other levels get a plain
			// ListView.
			if(isRootLevel(departId)){
				mFirstLevelPullToRefreshPlugin = new FirstLevelPullToRefreshPlugin();
				mFirstLevelPullToRefreshPlugin.setContentStatusViewProvider(mActivity.getBaseScreen().getContentStatusViewProvider());
				mFirstLevelPullToRefreshPlugin.setIsCreateRefresh(false);
				mFirstLevelPullToRefreshPlugin.setIsHideViewFirstLoad(true);
				mFirstLevelPullToRefreshPlugin.setIsScrollToFirstItemWhenClickTitle(false);
				mFirstLevelPullToRefreshPlugin.setAdapterEmptyChecker(new PullToRefreshPlugin.SimpleAdapterEmptyChecker(baseUserAdapter));
				mFirstLevelPullToRefreshPlugin.setAdapterCreator(new PullToRefreshPlugin.SimpleAdapterCreator(mActivity,
						onCreateListAdapter(departId,baseUserAdapter)));
				mActivity.registerPlugin(mFirstLevelPullToRefreshPlugin);
				lv = mFirstLevelPullToRefreshPlugin.getListView();
				li.mContentView = mFirstLevelPullToRefreshPlugin.getRefreshView();
				
			}else{
				lv = new ListView(mActivity);
				li.mContentView = lv;
				lv.setAdapter(onCreateListAdapter(departId,baseUserAdapter));
			}
			mUIProvider.initLevelListView(this, departId, lv);
			lv.setOnItemClickListener(this);
			lv.setOnScrollListener(this);

			mUIProvider.setLevelBackground(this, li.mContentView);
			
			li.mListView = lv;
			li.mAdapter = baseUserAdapter;
			// onItemClick reads this tag to find the level's SetBaseAdapter.
			lv.setTag(baseUserAdapter);
			addLevel(li);
		}
	}
	
	protected void onInitFirstLevelPullToRefreshPlugin(){
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Image loading pauses while the list moves and resumes when it is idle.
		if(scrollState != SCROLL_STATE_IDLE){
			XApplication.pauseImageLoader();
		}else{
			XApplication.resumeImageLoader();
		}
	}
	
	protected void onInitBaseUserAdapter(SetBaseAdapter<Item> baseUserAdapter){
		
	}
	
	protected BaseAdapter onCreateListAdapter(String departId,SetBaseAdapter<Item> adapter){
		BaseAdapter baseAdapter = mMultiLevelAdapterCreator.onCreateListAdapter(departId, adapter);
		// A null result from the creator makes the SetBaseAdapter serve the list directly.
		return baseAdapter != null ? baseAdapter : adapter;
	}
	
	protected <T extends Item> void updateAdapter(String departId,SetBaseAdapter<Item> baseUserAdapter,Collection<T> users){
		baseUserAdapter.replaceAll(users);
	}
	
	protected void addLevel(LevelInfo li){
		// Adapters are notified of the new count before the wrapper view is built.
		mLevelInfos.add(li);
		onLevelCountChanged();
		FrameLayout rl = new FrameLayout(mActivity);
		ImageView imageView = new ImageView(mActivity);
		mUIProvider.setLevelShadow(this, imageView);
		rl.addView(li.mContentView, generateMatchLayoutParams());
		rl.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,Gravity.RIGHT));
		
		li.mWrapView = rl;
		li.mViewShadow = imageView;
		li.mViewShadow.setVisibility(View.GONE);
		
		// Every wrapper fills mViewContent; mUIProvider.addLevel then receives it for any further
		// layout.
		mViewContent.addView(rl,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mUIProvider.addLevel(this, rl);
	}
	
	protected LevelInfo getLastLevel(){
		return mLevelInfos.size() > 0 ? mLevelInfos.get(mLevelInfos.size() - 1) : null;
	}
	
	protected LevelInfo getLevel(int pos){
		// Out-of-range indexes give null, so callers may pass size minus 2 with fewer than two
		// levels.
		return pos >= 0 && mLevelInfos.size() > pos ? mLevelInfos.get(pos) : null;
	}
	
	public int getLevelIndex(SetBaseAdapter<Item> baseUserAdapter){
		int index = 0;
		for(LevelInfo li : mLevelInfos){
			// Adapters are compared by identity; -1 means no level uses this adapter.
			if(li.mAdapter == baseUserAdapter){
				return index;
			}
			index ++;
		}
		return -1;
	}
	
	public List<LevelInfo> getLevelInfos(){
		return mLevelInfos;
	}
	
	protected boolean isLastLevel(SetBaseAdapter<Item> baseUserAdapter){
		int index = getLevelIndex(baseUserAdapter);
		return index == mLevelInfos.size() - 1;
	}
	
	public void removeLastLevel(){
		removeLastLevel(false);
	}
	
	public void removeLastLevel(boolean bPostRemove) {
		if(mLevelInfos.size() > 0){
			// The list entry goes at once, so fixLastLevelAfterRemove already sees the new last
			// level even when the view is removed later through post.
			final LevelInfo li = mLevelInfos.remove(mLevelInfos.size() - 1);
			if(bPostRemove){
				mViewContent.post(new Runnable() {
					
					@Override
					public void run() {
						mViewContent.removeView(li.mWrapView);
					}
				});
			}else{
				mViewContent.removeView(li.mWrapView);
			}
			
			fixLastLevelAfterRemove();
		}
	}
	
	protected void fixLastLevelAfterRemove(){
		LevelInfo li = getLastLevel();
		if(li != null){
			// The cast holds for wrappers built in addLevel, which use FrameLayout.LayoutParams.
			setViewMarginRight(li.mWrapView, 0);
			if(li.mViewShadow != null){
				li.mViewShadow.setVisibility(View.GONE);
			}
			// Clears the group highlight, since the level that showed its children is gone.
			li.mAdapter.setSelectItem(null);
			
			onLevelCountChanged();
		}
	}
	
	public void setViewMarginRight(View v,int margin){
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		lp.rightMargin = margin;
		v.setLayoutParams(lp);
	}
	
	public void invalidateListViews(){
		// Only the last two levels are redrawn.
		LevelInfo levelCurrent = getLevel(mLevelInfos.size() - 1);
		if(levelCurrent != null){
			levelCurrent.mListView.invalidateViews();
		}
		levelCurrent = getLevel(mLevelInfos.size() - 2);
		if(levelCurrent != null){
			levelCurrent.mListView.invalidateViews();
		}
	}
	
	
	protected FrameLayout.LayoutParams generateMatchLayoutParams(){
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * Inner class, so pull-down calls the outer pushExcuteCodeEvent for the root. Load-more sends
	 * the same event code with pagination, which handleDeptChilds then appends.
	 */
	private class FirstLevelPullToRefreshPlugin extends XPullToRefreshPlugin<XBaseActivity> 
			implements PullToRefreshPlugin.PullToRefreshListener{
		
		public FirstLevelPullToRefreshPlugin(){
			mAddFooter = false;
		}
		
		@Override
		protected ListView onCreateListView() {
			// Inflates the pull-to-refresh list and registers this plugin for both its refresh and
			// pull callbacks.
			mRefreshView = (PullToRefreshListView) SystemUtils.inflate(mActivity, com.garbenor.bfm.R.layout.pulltorefresh);
			mRefreshView.setOnRefreshListener(this);
			mRefreshView.setScrollingWhileRefreshingEnabled(true);
			setPullToRefreshListener(this);
			return mRefreshView.getRefreshableView();
		}

		@Override
		public void onPullDownToRefresh() {
			pushExcuteCodeEvent(null);
		}

		@Override
		public void onPullUpToRefresh() {}
		
		@Override
		public void onStartLoadMore(XEndlessAdapter adapter) {
			pushEventLoad(getExcuteEventCode(), null, buildHttpValues(), getXHttpPagination());
		}
	}
	
	/**
	 * 简单的多级情况下获取数据的Runner
	 */
	public static class SimpleMultiLevelHttpRunner extends SimpleGetListRunner{

		/**
		 * Request key under which the department id is sent; setDepartIdHttpKey changes it.
		 */
		private String mDepartIdHttpKey = "dept_id";
		
		public SimpleMultiLevelHttpRunner(String url, Class<?> cls) {
			super(url, cls);
		}
		
		public SimpleMultiLevelHttpRunner setDepartIdHttpKey(String key){
			mDepartIdHttpKey = key;
			return this;
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			// Parameter 0 is the department id and the HashMap is the one from buildHttpValues, as
			// pushed by pushExcuteCodeEvent.
			String departId = (String) event.getParamAtIndex(0);
			RequestParams params = new RequestParams(event.findParam(HashMap.class));
			params.add(mDepartIdHttpKey,departId);
			request(params, event);
		}

	}
	
}
