/*
 * Provides a search bar that starts collapsed, showing only a tip, and expands on tap into an
 * editing state with a search icon, a cancel button, a clear button while text is present, and the
 * soft keyboard. Taps, edits and cancels go through onClick and afterTextChanged, which toggle the
 * child views and report to an optional SearchBoxViewListener. If the static canclone flag is set
 * before construction, the new instance builds a linked twin bar. Most state changes on either bar
 * are then copied to the other so the two stay in step.
 */
package com.garbenor.bfm.ui.friendcircle.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.bfm.R;

public class SimpleSearchBoxView extends LinearLayout implements View.OnClickListener,TextWatcher{

	private TextView searchTip;
	public EditText searchView;
	private ImageButton clean;
	private Button cancle;
	private ImageView searchImage;
	/**
	 * When false, a tap on the edit field skips expanding and only reaches the listener's
	 * onSearchViewClicked.
	 */
	private boolean canSearch;
	private SearchBoxViewListener listener;
	private InputMethodManager mInputMethodManager;
	/**
	 * Hint shown while expanded or after clearing; cancel blanks the visible hint but keeps this
	 * value for the next tap.
	 */
	private String hintString = "";
	/**
	 * Reused by handle on every touch rather than allocated per event.
	 */
	Rect rect = new Rect();
	/**
	 * Twin bar, linked both ways; null unless this instance created one or was created as one.
	 */
	private SimpleSearchBoxView cloneSimpleSearchBoxView;
	/**
	 * Static, so it is shared by all instances: the next instance constructed in any context
	 * consumes it and resets it.
	 */
	public static boolean canclone = false;
	
	public SimpleSearchBoxView(Context context) {
		super(context);
		init(context,"");
	}
	public SimpleSearchBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);  
        init(context, "");
    }
	public SimpleSearchBoxView(Context context,String hint) {
		super(context);
		init(context,hint);
	}
	/**
	 * Meant to be fed touch events from outside; getRawX and getRawY are screen coordinates,
	 * matching the global visible rect, so a touch anywhere outside the edit field drops focus and
	 * the keyboard.
	 */
	public void handle(MotionEvent event){
		searchView.getGlobalVisibleRect(rect);
		if (!rect.contains((int) event.getRawX(), (int) event.getRawY())){
            // 隐藏输入法
        	hideINputMethod();
        }
	}
	public void setSearchTip(String text){
		searchTip.setText(text);
		if(cloneSimpleSearchBoxView!=null)
			cloneSimpleSearchBoxView.searchTip.setText(text);
	}
	public void setButtonStr(String text){
		cancle.setText(text);
		if(cloneSimpleSearchBoxView!=null)
			cloneSimpleSearchBoxView.cancle.setText(text);
	}
	public void setButtonBg(int resbg){
		cancle.setBackgroundResource(resbg);
		if(cloneSimpleSearchBoxView!=null)
			cloneSimpleSearchBoxView.cancle.setBackgroundResource(resbg);
	}
	public String getEditString(){
		return searchView.getEditableText().toString();
	}
	/**
	 * Only arms the flag; the twin is made by the next constructor call, so call this before
	 * creating the bar that needs one.
	 */
	public static void setCanClone(){
		canclone = true;
	}
	private void createCloneSimpleSearchBoxView() {
		if(canclone){
			// The flag is cleared before the twin is constructed; otherwise the twin's own init
			// would see it set and create another twin, recursing without end.
			canclone = false;
			cloneSimpleSearchBoxView = new SimpleSearchBoxView(getContext(),hintString);
			// At this point this instance already points at the twin, so the twin's link back
			// stops after one step.
			if(cloneSimpleSearchBoxView.cloneSimpleSearchBoxView==null)
				cloneSimpleSearchBoxView.setCloneSimpleSearchBoxView(this);
		}
		
	}
	public SimpleSearchBoxView getCloneSimpleSearchBoxView(){
		return cloneSimpleSearchBoxView;
	}
	/**
	 * Links both ways. For unlinked bars A and B, A.set(B) sets A to B, then calls B.set(A), which
	 * sets B to A and stops because A's link is now non-null.
	 */
	private void setCloneSimpleSearchBoxView(SimpleSearchBoxView cloneSimpleSearchBoxView){
		this.cloneSimpleSearchBoxView = cloneSimpleSearchBoxView;
		if(cloneSimpleSearchBoxView.cloneSimpleSearchBoxView==null)
			cloneSimpleSearchBoxView.setCloneSimpleSearchBoxView(this);
	}
	public void setHintContent(String text){
		hintString = text;
	}
	/**
	 * Like the String overload, this only stores the hint; it appears on the next tap or clear.
	 */
	public void setHintContent(int textid){
		hintString = getResources().getString(textid);
	}
	private void init(Context context,String hint) {
		
		mInputMethodManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = LayoutInflater.from(context).inflate(R.layout.searchboxview, this);
		searchView = (EditText) view.findViewById(R.id.searchedittextoption);
		clean = (ImageButton) view.findViewById(R.id.searchimagebuttonoption);
		cancle = (Button) view.findViewById(R.id.searchbuttonoption);
		searchImage = (ImageView) view.findViewById(R.id.searchlefticon);
		searchTip  = (TextView) view.findViewById(R.id.searchmiddleicon);
		
		clean.setOnClickListener(this);
		cancle.setOnClickListener(this);
		// The field starts unfocusable so a tap arrives as a click in onClick, which expands the
		// bar before showInputMethod makes the field focusable.
		searchView.setFocusable(false);
		searchView.setOnClickListener(this);
		searchView.addTextChangedListener(this);
		this.searchView.setHint(hint);
		this.hintString = hint;
		setCanSearch(true);
		
		// Runs last so that any twin is built after this instance's views and hint are set up.
		createCloneSimpleSearchBoxView();
	}
	
	public void setListener(SearchBoxViewListener listener) {
		this.listener = listener;
	}

	public void setCanSearch(boolean canSearch) {
		this.canSearch = canSearch;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(s.toString())) {
			clean.setVisibility(View.GONE);
		} else {
			clean.setVisibility(View.VISIBLE);
		}
		// Requiring focus means text set while the field is unfocused, such as text copied in from
		// the twin, is not reported.
		if (listener != null && this.searchView.hasFocus()) {
			listener.onSearchKeyChanged(this, s.toString());
		}
		// hasFocus here is the layout's own, true when any child holds focus. The twin receives
		// the text unfocused, so its own afterTextChanged neither reports it nor copies it back.
		if(cloneSimpleSearchBoxView!=null&&hasFocus()){
			cloneSimpleSearchBoxView.searchView.setText(s.toString());
		}
	}

	/**
	 * Takes the same path as a user tap on the field, including the canSearch check and the
	 * listener callback.
	 */
	public void startFocusSearch(){
		onClick(searchView);
		searchView.setSelected(true);
	}
	
	/**
	 * Same steps as a tap on the cancel button in onClick.
	 */
	public void cancelSearch(){
		cancle.setVisibility(View.GONE);
		clean.setVisibility(View.GONE);
		this.searchImage.setVisibility(View.GONE);
		this.searchTip.setVisibility(View.VISIBLE);
		// Focus is dropped before the text is cleared below, so the clearing is not reported
		// through onSearchKeyChanged.
		if (this.searchView.hasFocus()){
			hideINputMethod();
		}
		if (listener != null) {
			listener.onCanceled(this);
		}
		this.searchView.getEditableText().clear();
		this.searchView.setText("");
		this.searchView.setHint("");
		if(cloneSimpleSearchBoxView!=null){
			cloneSimpleSearchBoxView.cancle.setVisibility(View.GONE);
			cloneSimpleSearchBoxView.clean.setVisibility(View.GONE);
			cloneSimpleSearchBoxView.searchImage.setVisibility(View.GONE);
			cloneSimpleSearchBoxView.searchTip.setVisibility(View.VISIBLE);
			cloneSimpleSearchBoxView.searchView.clearFocus();
			// The twin is made unfocusable again so its next tap also goes through onClick.
			cloneSimpleSearchBoxView.searchView.setFocusable(false);
			cloneSimpleSearchBoxView.searchView.setHint("");
			cloneSimpleSearchBoxView.searchView.setText("");
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == cancle) {
			cancle.setVisibility(View.GONE);
			clean.setVisibility(View.GONE);
			this.searchImage.setVisibility(View.GONE);
			this.searchTip.setVisibility(View.VISIBLE);
			if (this.searchView.hasFocus()){
				hideINputMethod();
			}
			if (listener != null) {
				listener.onCanceled(this);
			}
			this.searchView.getEditableText().clear();
			this.searchView.setText("");
			this.searchView.setHint("");
			if(cloneSimpleSearchBoxView!=null){
				cloneSimpleSearchBoxView.cancle.setVisibility(View.GONE);
				cloneSimpleSearchBoxView.clean.setVisibility(View.GONE);
				cloneSimpleSearchBoxView.searchImage.setVisibility(View.GONE);
				cloneSimpleSearchBoxView.searchTip.setVisibility(View.VISIBLE);
				cloneSimpleSearchBoxView.searchView.clearFocus();
				cloneSimpleSearchBoxView.searchView.setFocusable(false);
				cloneSimpleSearchBoxView.searchView.setHint("");
				cloneSimpleSearchBoxView.searchView.setText("");
			}
		} else if (v == clean) {
			// The listener is called directly below with an empty key, because afterTextChanged
			// only reports while the field has focus.
			searchView.getEditableText().clear();
			if (listener != null) {
				listener.onSearchKeyChanged(this, "");
			}
			clean.setVisibility(View.GONE);
			searchView.setHint(hintString);
			if(cloneSimpleSearchBoxView!=null){
				cloneSimpleSearchBoxView.clean.setVisibility(View.GONE);
				cloneSimpleSearchBoxView.searchView.getEditableText().clear();
				cloneSimpleSearchBoxView.searchView.setHint(hintString);
			}
		} else if (v == searchView) {
			if (canSearch) {
				cancle.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(searchView.getText().toString())) {
					clean.setVisibility(View.GONE);
				}else {
					clean.setVisibility(View.VISIBLE);	
				}
				this.searchImage.setVisibility(View.VISIBLE);
				this.searchTip.setVisibility(View.GONE);
				showInputMethod();
				searchView.setHint(hintString);
				if(cloneSimpleSearchBoxView!=null){
					cloneSimpleSearchBoxView.cancle.setVisibility(View.VISIBLE);
					cloneSimpleSearchBoxView.clean.setVisibility(View.GONE);
					cloneSimpleSearchBoxView.searchImage.setVisibility(View.VISIBLE);
					cloneSimpleSearchBoxView.searchTip.setVisibility(View.GONE);
					cloneSimpleSearchBoxView.searchView.setHint(cloneSimpleSearchBoxView.hintString);
				}
			}
			// Reached whether or not canSearch let the bar expand.
			if (listener != null) {
				listener.onSearchViewClicked(this);
			}
		}
	}
	

	private void showInputMethod() {
		if (searchView != null) {
			// Touch-mode focusability is set before requestFocus because init left the field
			// unfocusable.
			searchView.setFocusableInTouchMode(true);
			searchView.requestFocus();
			mInputMethodManager.showSoftInput(searchView, 0);
			cancle.setVisibility(View.VISIBLE);
		}
	}

	private void hideINputMethod() {
		if (searchView != null) {
			// Removing touch focusability makes the next tap a click again, which re-runs the
			// expand path in onClick.
			searchView.setFocusableInTouchMode(false);
			searchView.clearFocus();
			if (mInputMethodManager.isActive()) 
			{
			    mInputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(),0);
			}
		}
	}
	

	public interface SearchBoxViewListener {
		public void onSearchViewClicked(SimpleSearchBoxView searchBox);

		public void onCanceled(SimpleSearchBoxView searchBox);

		public void onSearchKeyChanged(SimpleSearchBoxView searchBox,String key);

	}
}
