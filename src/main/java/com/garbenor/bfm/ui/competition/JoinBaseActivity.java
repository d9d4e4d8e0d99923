/*
 * Base screen for entering an activity: it reads the activity id, name, production id and an
 * optional saved Draft from the launching intent, then builds a list whose top sections come from
 * the subclass and whose last section is a JoinAdapter holding the name and declaration fields and
 * the submit button. Submitting validates the text, asks the subclass for its own check, fills
 * mApplyInfo and hands control to the subclass's sureForUpload, which is expected to push
 * HTTP_ApplyActivity; that request's result is handled in onEventRunEnd here. The title's right
 * button saves the form as a Draft in XDB instead. The static launch methods pick JoinActivity for
 * video or JoinPhotoActivity for photos.
 */
package com.garbenor.bfm.ui.competition;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.my.Draft;
import com.garbenor.bfm.ui.rank.RankViewPagerActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.db.XDB;
import com.garbenor.im.XMessage;
import com.garbenor.utils.SystemUtils;

public abstract class JoinBaseActivity extends PullToRefreshActivity implements View.OnClickListener{
	
	protected String mActivityId;
	protected String mActivityName="";
	protected String mProductionId;
	protected JoinAdapter mJoinAdapter;
	protected Draft mDraft;
	/**
	 * Set by subclasses while media files are being uploaded; while true, Back asks for
	 * confirmation before leaving.
	 */
	protected boolean mIsUploading;
	/**
	 * Built on each valid submit and read later by the subclass when it sends the apply request.
	 */
	protected ApplyInfo mApplyInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Extras are read before super.onCreate so the fields are already set when the base class
		// builds the screen.
		if(getIntent().hasExtra("id")){
			mActivityId = getIntent().getStringExtra("id");
		}
		if(getIntent().hasExtra("name")){
			mActivityName = getIntent().getStringExtra("name");
		}
		if(getIntent().hasExtra("pid")){
			mProductionId = getIntent().getStringExtra("pid");
		}
		if(getIntent().hasExtra("draft")){
			mDraft = (Draft) getIntent().getSerializableExtra("draft");
		}
		
		super.onCreate(savedInstanceState);
		this.disableRefresh();
		
		setTheme(R.style.ActionSheetStyleIOS7);
		addTextButtonInTitleRight(R.string.activity_join_draft);
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_ApplyActivity, new ApplyActivityRunner());
		setIsXProgressFocusable(true);
		
		// setView dereferences mJoinAdapter, so this relies on onCreateAdapter having run inside
		// super.onCreate.
		if(mDraft != null){
			setView(mDraft);
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		
		// Subclass sections are added first, so the JoinAdapter with the text fields and submit
		// button always sits at the bottom of the list.
		this.onAddSection(sa);
		
		sa.addSection(mJoinAdapter = new JoinAdapter(this));
		
		mJoinAdapter.mTextViewSubmit.setOnClickListener(this);
		return sa;
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.activity_join;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		showYesNoDialog(R.string.draft_dialog_message, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button saves; any other button just closes the dialog.
				if(which == DialogInterface.BUTTON_POSITIVE){
					if(checkInfoForAddDraft()){
						Draft draft ;
						// Reusing the draft that opened the screen keeps its id, so saving again
						// updates that record through updateOrInsert rather than adding a second
						// one.
						if(mDraft != null){
							draft = mDraft;
						}else{
							draft = new Draft(XMessage.buildMessageId());
						}
						draft.activity_id = mActivityId;
						draft.activity_name = mActivityName;
						draft.title = mJoinAdapter.mEditTextName.getText().toString().trim();
						draft.manifesto = mJoinAdapter.mEditTextDeclaration.getText().toString().trim();
						if(!TextUtils.isEmpty(mProductionId)){
							draft.production_id = mProductionId;
						}
						// The subclass attaches its media before the timestamp is set and the
						// draft is written.
						addDraftSub(draft);
						
						draft.time = BUtils.getCurrentDraftDate();
						
						XDB.getInstance().updateOrInsert(draft, true);
						pushEventNoProgress(BFMEventCode.LOCAL_RefreshDraft);
						
						mToastManager.show(R.string.draft_toast_success);
						finish();
					}else{
						// Reached when checkInfoForAddDraft finds nothing worth saving; the screen
						// stays open.
						mToastManager.show(R.string.draft_no_data);
					}
				}
			}
		});
	}
	
	/**
	 * Draft values replace the intent values only when non-empty, so an empty draft field keeps
	 * whatever came from the intent.
	 */
	private void setView(Draft draft) {
		if(!TextUtils.isEmpty(draft.activity_id)){
			mActivityId = draft.activity_id;
		}
		if(!TextUtils.isEmpty(draft.activity_name)){
			mActivityName = draft.activity_name;
		}
		if(!TextUtils.isEmpty(draft.production_id)){
			mProductionId = draft.production_id;
		}
		// The subclass restores its own content before the two text fields are filled.
		setViewSub(draft);
		if(!TextUtils.isEmpty(draft.title)){
			mJoinAdapter.mEditTextName.setText(draft.title);
			// Puts the cursor after the restored title.
			mJoinAdapter.mEditTextName.setSelection(draft.title.length());
		}
		if(!TextUtils.isEmpty(draft.manifesto)){
			mJoinAdapter.mEditTextDeclaration.setText(draft.manifesto);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BFMEventCode.HTTP_ApplyActivity){
			if(event.isSuccess()){
				// Sends LOCAL_JoinSuccess with the activity id before showing the result dialog.
				pushEvent(BFMEventCode.LOCAL_JoinSuccess , mActivityId);
				showYesNoDialog(R.string.match_btn_rank_view, R.string.ok, R.string.activity_join_toast_success, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and
						// BUTTON_NEGATIVE; positive opens the ranking for this activity, negative
						// just closes.
						if(which == -1){
							SystemUtils.launchIDAndNameActivity(JoinBaseActivity.this, RankViewPagerActivity.class, mActivityId, mActivityName);
							dialog.dismiss();
						}else if(which == -2){
							dialog.dismiss();
						}
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Every way the dialog is dismissed finishes this screen, including after
						// the ranking screen has been launched.
						finish();
					}
				});
				mJoinAdapter.checkShare(mActivityId, mActivityName);
			}else{
				mToastManager.show(event.getFailMessage());
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if(mIsUploading){
			showYesNoDialog(R.string.activity_join_msg_video_upload, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// -1 is the positive button; confirming leaves even though an upload is in
					// progress, any other choice stays.
					if(which == -1){
						finish();
					}
				}
			});
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_submit){
			String name = mJoinAdapter.mEditTextName.getText().toString().trim();
			String manifesto = mJoinAdapter.mEditTextDeclaration.getText().toString().trim();
			
			// checkInfo runs first and short-circuits, so the subclass check and its toasts only
			// happen once name and manifesto pass.
			if(checkInfo(name, manifesto) && checkInfoSub()){
				mApplyInfo = new ApplyInfo();
				mApplyInfo.activity = mActivityId;
				mApplyInfo.name = name;
				mApplyInfo.manifesto = manifesto;
				sureForUpload();
			}
		}
	}
	
	/**
	 * Returns true only when the name is non-empty and passes the sensitive-word check with flag
	 * true, and the manifesto is non-empty and passes it with flag false; only the two empty cases
	 * show a toast here.
	 */
	protected boolean checkInfo(String name , String manifesto){
		boolean check = false;
		if(TextUtils.isEmpty(name)){
			mToastManager.show(R.string.activity_join_toast_name);
		}else if(BUtils.nameIsNotSensitiveForJoin(BUtils.getNameSensitiveWords(), name,true)){
			if(TextUtils.isEmpty(manifesto)){
				mToastManager.show(R.string.activity_join_toast_manifesto);
			}else if(BUtils.nameIsNotSensitiveForJoin(BUtils.getNameSensitiveWords(), manifesto,false)){
				check = true;
			}
		}
		
		return check;
	}
	
	/**
	 * Hook for subclasses to add requirements to submitting; the base adds none.
	 */
	protected boolean checkInfoSub(){
		return true;
	}
	
	private boolean checkInfoForAddDraft() {
		String name = mJoinAdapter.mEditTextName.getText().toString().trim();
		String manifesto = mJoinAdapter.mEditTextDeclaration.getText().toString().trim();
		// With the base hook returning false this is always true; when a subclass returns true, a
		// draft needs a non-empty name or manifesto, e.g. the photo screen with no photos and both
		// fields blank gives false.
		return !checkInfoForAddDraftSub() || !TextUtils.isEmpty(name) || !TextUtils.isEmpty(manifesto);
	}
	
	/**
	 * Subclasses return true when they have no content of their own, making the text fields decide
	 * whether a draft may be saved.
	 */
	protected boolean checkInfoForAddDraftSub(){
		return false;
	}
	
	protected abstract void onAddSection(SectionAdapter sa);
	
	protected abstract void addDraftSub(Draft draft);
	
	protected abstract void setViewSub(Draft draft);
	
	/**
	 * 判断是否有文件上传
	 * 
	 */
	protected abstract void sureForUpload();
	
	public static void launch(Context context,Draft draft){
		// A draft opened without a type goes to the video screen.
		launch(context, draft, true);
	}
	
	/**
	 * @param categoryId
	 * @param categoryName
	 * @param productionId 如果是报名某作品下的活动，不为空
	 */
	public static void launch(Context context , String categoryId,String categoryName,String productionId){
		launch(context, categoryId, categoryName, productionId, true);
	}
	
	/**
	 * bVideo true opens JoinActivity, false opens JoinPhotoActivity; the draft is passed as a
	 * Serializable extra.
	 */
	public static void launch(Context context,Draft draft,boolean bVideo){
		final Intent intent ;
		if(bVideo){
			intent = new Intent(context,JoinActivity.class);
		}else{
			intent = new Intent(context,JoinPhotoActivity.class);
		}
		intent.putExtra("draft", draft);
		context.startActivity(intent);
	}
	
	/**
	 * @param context
	 * @param categoryId
	 * @param categoryName
	 * @param productionId 如果是报名某作品下的活动，不为空
	 * @param bVideo 图片/视频报名
	 */
	public static void launch(Context context , String categoryId,String categoryName,String productionId,boolean bVideo){
		final Intent intent ;
		if(bVideo){
			intent = new Intent(context,JoinActivity.class);
		}else{
			intent = new Intent(context,JoinPhotoActivity.class);
		}
		intent.putExtra("id", categoryId);
		intent.putExtra("name", categoryName);
		// The "pid" extra is put even when productionId is null, so hasExtra is true in onCreate
		// and mProductionId is read as null.
		intent.putExtra("pid", productionId);
		context.startActivity(intent);
	}
}
