/*
 * Builds a vertical chat input bar from three stacked children: the inflated edit view, an
 * expression panel (a content FrameLayout above a tab strip) and a plugin ViewPager. Clicks on the
 * edit view's buttons, the expression tabs and the plugin grids all arrive in this object's
 * onClick and onItemClick, which find the source by comparing view identity. The state shared by
 * these paths is mVoiceMode and the visibility of the two panels. At most one panel is shown at a
 * time, and showing one also hides the soft keyboard. Text edits go to the registered
 * SendBtnShowHandlers, and sends go to the OnEditListener.
 */
package com.garbenor.im.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.message.voice.VoiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The input bar of a chat screen: the edit view (onCreateEditView, with the ids etTalk, btnSend,
 * btnAdd, btnSwitch, btnExpression, btnPressTalk, viewInput, each optional but etTalk) and below
 * it two pull-up panels: the expression panel (a tab per class of
 * IMGlobalSetting.editViewExpProviders) and the more-panel (pages of the send plugins). Text,
 * voice and plugin clicks go to the OnEditListener (the chat screen).
 */
public class XChatEditView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener{

	public interface OnEditListener{
		/**
		 * Only called by sendText, and only when the text holds a non-whitespace character; the
		 * text arrives untrimmed.
		 */
		public void onSendText(CharSequence text);

		/** A recorded voice message: its file and length in seconds. */
		public void onSendVoice(String filePath,int seconds);

		/**
		 * Called after the pull-up panels are hidden, if the plugin asks for that through
		 * isHideEditPullUpView.
		 */
		public void onSendPlugin(SendPlugin plugin);
	}

	/** Shows the send button or the add button as the text changes. */
	public interface SendBtnShowHandler{
		public void onTextChanged(boolean hasText);
	}

	/**
	 * Either view may be null, and that view is then left alone. The two are shown exclusively:
	 * with text the send button is VISIBLE and the add button GONE, and without text the reverse.
	 */
	public static class SimpleSendBtnShowHandler implements SendBtnShowHandler{
		private final View mSendBtn;
		private final View mAddBtn;

		public SimpleSendBtnShowHandler(View sendBtn,View addBtn){
			mSendBtn = sendBtn;
			mAddBtn = addBtn;
		}

		@Override
		public void onTextChanged(boolean hasText) {
			if(mSendBtn != null){
				mSendBtn.setVisibility(hasText ? View.VISIBLE : View.GONE);
			}
			if(mAddBtn != null){
				mAddBtn.setVisibility(hasText ? View.GONE : View.VISIBLE);
			}
		}
	}

	protected EditText		mEditText;
	protected View			mBtnSend;
	protected View			mBtnAdd;
	protected View			mBtnExpression;
	protected ImageView		mBtnSwitch;
	protected View			mBtnPressTalk;
	protected View			mViewInput;

	/**
	 * The expression LinearLayout that init builds; it starts GONE.
	 */
	protected View			mViewExpressionSet;
	/**
	 * The same object as mViewPagerMore, held as a View so the pull-up methods can treat both
	 * panels alike.
	 */
	protected View			mViewMoreSet;
	/**
	 * Only records the last showInputMethod or hideInputMethod call, not whether a keyboard is
	 * really on screen.
	 */
	protected boolean		mInputMethodVisible;
	/**
	 * Read only by switchToVoiceInput; switchToTextInput shows the expression button again
	 * whatever this holds.
	 */
	protected boolean		mIsHideExpressionBtnWhenSwitchVoice;
	/**
	 * Tab view to provider. onClick looks up any clicked view it does not recognise here.
	 */
	protected Map<View, EditViewExpressionProvider> mMapTabToExpressionTab = new HashMap<View, EditViewExpressionProvider>();

	private FrameLayout		mLayoutExpressionContent;
	private LinearLayout	mLayoutExpressionTabs;
	/**
	 * Content views are made lazily, one per provider, the first time its tab is chosen, and then
	 * reused.
	 */
	private final Map<EditViewExpressionProvider, View> mMapExpressionTabToContent = new HashMap<EditViewExpressionProvider, View>();
	private ViewPager		mViewPagerMore;
	/**
	 * Plugins in the order they were added; each pager adapter receives its own copy.
	 */
	private final List<SendPlugin> mSendPlugins = new ArrayList<SendPlugin>();
	private final List<SendBtnShowHandler> mSendBtnShowHandlers = new ArrayList<SendBtnShowHandler>();
	private OnEditListener	mOnEditListener;
	private boolean			mVoiceMode;
	/**
	 * One recorder serves every press; getFilePath is read after stop, so it refers to the last
	 * recording.
	 */
	private final VoiceRecorder mVoiceRecorder = new VoiceRecorder();

	public XChatEditView(Context context){
		super(context);
		init();
	}

	public XChatEditView(Context context,AttributeSet attrs){
		super(context, attrs);
		init();
	}

	/**
	 * The edit view is added first so it sits above both panels. The panels are added GONE and
	 * only pull-up methods reveal them.
	 */
	private void init(){
		setOrientation(VERTICAL);
		View edit = onCreateEditView();
		addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mEditText = (EditText)edit.findViewById(R.id.etTalk);
		mBtnSend = edit.findViewById(R.id.btnSend);
		mBtnAdd = edit.findViewById(R.id.btnAdd);
		mBtnExpression = edit.findViewById(R.id.btnExpression);
		mBtnSwitch = (ImageView)edit.findViewById(R.id.btnSwitch);
		mBtnPressTalk = edit.findViewById(R.id.btnPressTalk);
		mViewInput = edit.findViewById(R.id.viewInput);
		// The edit text listens for clicks too, so tapping it while a panel is open routes through
		// showInputMethod, which closes the panels.
		for(View v : new View[]{mBtnSend, mBtnAdd, mBtnExpression, mBtnSwitch, mEditText}){
			if(v != null){
				v.setOnClickListener(this);
			}
		}
		if(mBtnPressTalk != null){
			mBtnPressTalk.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return onPressTalkTouch(event);
				}
			});
		}
		// Every edit, including the clearing in sendText, tells the handlers whether any text is
		// left.
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				notifySendBtnShow();
			}
		});

		Context context = getContext();
		LinearLayout expression = new LinearLayout(context);
		expression.setOrientation(VERTICAL);
		mLayoutExpressionContent = new FrameLayout(context);
		expression.addView(mLayoutExpressionContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mLayoutExpressionTabs = new LinearLayout(context);
		expression.addView(mLayoutExpressionTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mViewExpressionSet = expression;
		mViewExpressionSet.setVisibility(View.GONE);
		addView(mViewExpressionSet, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		EditViewExpressionProvider first = null;
		// Each provider class is built by reflection through its no-argument constructor. A class
		// that throws is printed and skipped, so the tab strip can have fewer tabs than classes.
		// The first provider that succeeds becomes the selected tab.
		for(Class<?> c : IMGlobalSetting.editViewExpProviders){
			try{
				EditViewExpressionProvider p = (EditViewExpressionProvider)c.newInstance();
				View tab = p.createTabView(context);
				// A tab click falls through to the last branch of onClick.
				tab.setOnClickListener(this);
				mLayoutExpressionTabs.addView(tab);
				mMapTabToExpressionTab.put(tab, p);
				if(first == null){
					first = p;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(first != null){
			setExpressionCurrentTabInternal(first);
		}

		mViewPagerMore = new ViewPager(context);
		mViewPagerMore.setId(R.id.imui_vpMore);
		mViewMoreSet = mViewPagerMore;
		mViewMoreSet.setVisibility(View.GONE);
		// 200 density-independent pixels tall; at a density of 2.0 that is 400 px.
		addView(mViewMoreSet, new LayoutParams(LayoutParams.MATCH_PARENT,
				(int)(200 * getResources().getDisplayMetrics().density)));
		notifySendBtnShow();
	}

	/** The edit view on top of the panels. */
	protected View onCreateEditView(){
		// Inflated without a parent, so the root's own layout params are dropped and init supplies
		// MATCH_PARENT by WRAP_CONTENT.
		return LayoutInflater.from(getContext()).inflate(R.layout.imui_chatedit, null);
	}

	public EditText getEditText(){
		return mEditText;
	}

	public void setOnEditListener(OnEditListener listener){
		mOnEditListener = listener;
	}

	public void registerSendBtnShowHandler(SendBtnShowHandler handler){
		mSendBtnShowHandlers.add(handler);
		// The new handler is called at once with the current state, so the buttons match the text
		// before the first edit.
		handler.onTextChanged(mEditText.length() > 0);
	}

	private void notifySendBtnShow(){
		boolean hasText = mEditText.length() > 0;
		for(SendBtnShowHandler h : mSendBtnShowHandlers){
			h.onTextChanged(hasText);
		}
	}

	public void addSendPlugin(SendPlugin plugin){
		mSendPlugins.add(plugin);
		// The whole adapter is replaced on every add. Adding while the more-panel is open rebuilds
		// its pages.
		mViewPagerMore.setAdapter(onCreateMorePagerAdapter(new ArrayList<SendPlugin>(mSendPlugins)));
	}

	protected MorePagerAdapter onCreateMorePagerAdapter(List<SendPlugin> plugins){
		return new MorePagerAdapter(plugins, this);
	}

	/** Hands the text to the listener and empties the input. */
	public void sendText(String text){
		// Null, empty and whitespace-only input is ignored and the field is not cleared. For
		// example, "  " trims to "" and returns here.
		if(TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())){
			return;
		}
		if(mOnEditListener != null){
			mOnEditListener.onSendText(text);
		}
		// Clearing fires afterTextChanged, so the handlers switch back to the add button.
		mEditText.setText(null);
	}

	@Override
	public void onClick(View v) {
		if(v == mBtnSend){
			sendText(mEditText.getText().toString());
		}else if(v == mBtnAdd){
			if(isPullUpViewVisible(mViewMoreSet)){
				hidePullUpView(mViewMoreSet, true);
			}else{
				// showPullUpview leaves voice mode by itself for the more-panel.
				showPullUpview(mViewMoreSet);
			}
		}else if(v == mBtnExpression){
			if(isPullUpViewVisible(mViewExpressionSet)){
				hidePullUpView(mViewExpressionSet, true);
			}else{
				// Voice mode is left first, without the keyboard, so the text field and the
				// expression button are back when the panel opens.
				switchToTextInput(false);
				showPullUpview(mViewExpressionSet);
			}
		}else if(v == mBtnSwitch){
			onClickSwitchBtn(v);
		}else if(v == mEditText){
			showInputMethod();
		}else{
			setExpressionCurrentTabInternal(mMapTabToExpressionTab.get(v));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition yields the page's SendPlugin through the grid adapter's getItem; other
		// item types are ignored.
		Object item = parent.getItemAtPosition(position);
		if(item instanceof SendPlugin){
			SendPlugin sp = (SendPlugin)item;
			if(sp.isHideEditPullUpView()){
				hideAllPullUpView(true);
			}
			if(mOnEditListener != null){
				mOnEditListener.onSendPlugin(sp);
			}
		}
	}

	/** Shows the page of the expression tab (null: nothing changes). */
	protected void setExpressionCurrentTabInternal(EditViewExpressionProvider tab){
		if(tab == null){
			return;
		}
		View content = mMapExpressionTabToContent.get(tab);
		if(content == null){
			// The new content goes into the shared FrameLayout, and the loop below shows only it.
			content = tab.createContentView(getContext(), this);
			mMapExpressionTabToContent.put(tab, content);
			mLayoutExpressionContent.addView(content);
		}
		for(View v : mMapExpressionTabToContent.values()){
			v.setVisibility(v == content ? View.VISIBLE : View.GONE);
		}
		for(Map.Entry<View, EditViewExpressionProvider> e : mMapTabToExpressionTab.entrySet()){
			// Only the chosen tab is marked selected, so a selector drawable can highlight it.
			e.getKey().setSelected(e.getValue() == tab);
		}
	}

	/** Toggles between the voice button and the text input. */
	public void onClickSwitchBtn(View v){
		if(mVoiceMode){
			switchToTextInput(true);
		}else{
			switchToVoiceInput();
		}
	}

	protected void switchToVoiceInput(){
		mVoiceMode = true;
		// Passes false because mVoiceMode is already true, and true would call switchToTextInput
		// and undo the switch.
		hideAllPullUpView(false);
		hideInputMethod();
		if(mViewInput != null){
			mViewInput.setVisibility(View.GONE);
		}
		if(mBtnPressTalk != null){
			mBtnPressTalk.setVisibility(View.VISIBLE);
		}
		if(mBtnSwitch != null){
			mBtnSwitch.setSelected(true);
		}
		if(mIsHideExpressionBtnWhenSwitchVoice && mBtnExpression != null){
			mBtnExpression.setVisibility(View.GONE);
		}
	}

	/**
	 * Leaves the pull-up panels as they are. With showInputMethod true, showInputMethod then
	 * closes them.
	 */
	public void switchToTextInput(boolean showInputMethod){
		mVoiceMode = false;
		if(mViewInput != null){
			mViewInput.setVisibility(View.VISIBLE);
		}
		if(mBtnPressTalk != null){
			mBtnPressTalk.setVisibility(View.GONE);
		}
		if(mBtnSwitch != null){
			mBtnSwitch.setSelected(false);
		}
		if(mBtnExpression != null){
			mBtnExpression.setVisibility(View.VISIBLE);
		}
		if(showInputMethod){
			showInputMethod();
		}
	}

	private boolean onPressTalkTouch(MotionEvent event){
		switch(event.getAction()){
		// The recording goes to <cache>/im/<new message id>.amr. Returning true keeps the
		// following events of this gesture on the button.
		case MotionEvent.ACTION_DOWN:
			mBtnPressTalk.setPressed(true);
			File dir = new File(getContext().getCacheDir(), "im");
			mVoiceRecorder.start(new File(dir, XMessage.buildMessageId() + ".amr").getAbsolutePath());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBtnPressTalk.setPressed(false);
			long ms = mVoiceRecorder.stop();
			// getY is relative to the button, so a release dragged above its top edge is negative
			// and cancels the send, as ACTION_CANCEL does.
			boolean inside = event.getAction() == MotionEvent.ACTION_UP && event.getY() >= 0;
			// Recordings under 1000 ms are not sent. Seconds are truncated, so 2999 ms sends 2.
			if(ms >= 1000 && inside && mOnEditListener != null){
				mOnEditListener.onSendVoice(mVoiceRecorder.getFilePath(), (int)(ms / 1000));
			}
			return true;
		}
		return false;
	}

	public void showInputMethod(){
		// Passes false so the current input mode stays as it is.
		hideAllPullUpView(false);
		mEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null){
			imm.showSoftInput(mEditText, 0);
		}
		// Set whether or not the input method manager was found.
		mInputMethodVisible = true;
	}

	public void hideInputMethod(){
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null){
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
		mInputMethodVisible = false;
	}

	/** Shows one pull-up panel in place of the other one and of the input method. */
	public void showPullUpview(View v){
		if(v == null){
			return;
		}
		hideInputMethod();
		for(View p : new View[]{mViewExpressionSet, mViewMoreSet}){
			if(p != v && p != null){
				p.setVisibility(View.GONE);
			}
		}
		// Only the more-panel leaves voice mode here; the expression button does that itself in
		// onClick.
		if(v == mViewMoreSet && mVoiceMode){
			switchToTextInput(false);
		}
		v.setVisibility(View.VISIBLE);
	}

	/** Hides the panel; with showInput the text input stays the active input. */
	public void hidePullUpView(View v,boolean showInput){
		if(v != null){
			v.setVisibility(View.GONE);
		}
		// With showInput false, voice mode stays as it is; switchToVoiceInput depends on that.
		if(showInput && mVoiceMode){
			switchToTextInput(false);
		}
	}

	public boolean isPullUpViewVisible(View v){
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	public void hideAllPullUpView(boolean showInput){
		hidePullUpView(mViewExpressionSet, showInput);
		hidePullUpView(mViewMoreSet, showInput);
	}

	/**
	 * The pages of the more-panel: grids of getOnePageItemCount() send plugins; a click goes to
	 * the item click listener with the SendPlugin as item.
	 */
	public static class MorePagerAdapter extends PagerAdapter{

		protected List<SendPlugin>					mPlugins;
		protected AdapterView.OnItemClickListener	mItemClickListener;

		public MorePagerAdapter(List<SendPlugin> plugins,AdapterView.OnItemClickListener itemClickListener){
			mPlugins = plugins;
			mItemClickListener = itemClickListener;
		}

		/**
		 * Eight per page, which with the grid's four columns makes two rows.
		 */
		public int getOnePageItemCount(){
			return 8;
		}

		public GridView onCreateGridView(Context context){
			GridView gv = new GridView(context);
			gv.setNumColumns(4);
			return gv;
		}

		@Override
		public int getCount() {
			int n = getOnePageItemCount();
			// Rounds up: 9 plugins with n = 8 give (9 + 7) / 8 = 2 pages, and 0 plugins give 0
			// pages.
			return (mPlugins.size() + n - 1) / n;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int n = getOnePageItemCount();
			// A view into mPlugins: for 9 plugins, page 1 covers indices 8 up to 9, one item.
			// addSendPlugin passes a copy, so the list does not change under these views.
			final List<SendPlugin> page = mPlugins.subList(position * n, Math.min(mPlugins.size(), (position + 1) * n));
			GridView gv = onCreateGridView(container.getContext());
			gv.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return page.size();
				}

				@Override
				public Object getItem(int position) {
					return page.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// A recycled row is reused only when it is a TextView.
					TextView tv = convertView instanceof TextView ? (TextView)convertView : new TextView(parent.getContext());
					SendPlugin sp = page.get(position);
					tv.setGravity(Gravity.CENTER);
					tv.setText(sp.getName());
					// Draws the plugin icon above its name.
					tv.setCompoundDrawablesWithIntrinsicBounds(0, sp.getIconResId(), 0, 0);
					return tv;
				}
			});
			// Every page reports clicks to the same listener, which is the XChatEditView passed to
			// the constructor by onCreateMorePagerAdapter.
			gv.setOnItemClickListener(mItemClickListener);
			container.addView(gv);
			return gv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// instantiateItem returns the grid itself as the page key, so the key can be removed
			// as a View and isViewFromObject is a plain identity test.
			container.removeView((View)object);
		}
	}
}
