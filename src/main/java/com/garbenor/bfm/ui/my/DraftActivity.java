/*
 * Lists locally saved entry drafts and lets the user edit, delete or publish each one; when the
 * "id" extra is present only drafts of that activity are shown. readDrafts loads drafts from XDB
 * in an AsyncTask, drops local photos whose files are gone, saves the pruned drafts back and fills
 * DraftAdapter, whose Edit, Delete and Publish buttons call back into onClick. Publishing is a
 * chain of events: each local photo is posted one at a time through HTTP_PostFile before
 * HTTP_ApplyActivity, or for video the video file, then the file at
 * BFMFilePaths.getVideoCaptureFilePath(), then the application. The flags, mApplyInfo and the two
 * photo lists carry state between the dialog callbacks and onEventRunEnd.
 */
package com.garbenor.bfm.ui.my;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.BFMFilePaths;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.competition.ApplyActivityRunner;
import com.garbenor.bfm.ui.competition.ApplyInfo;
import com.garbenor.bfm.ui.competition.JoinActivity;
import com.garbenor.bfm.ui.competition.JoinPhotoActivity;
import com.garbenor.bfm.ui.rank.RankViewPagerActivity;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class DraftActivity extends PullToRefreshActivity implements View.OnClickListener{
	
	protected DraftAdapter mDraftAdapter;
	protected TextView mNoResultTextView;
	protected View mNoResultView;
	private ApplyInfo mApplyInfo;
	
	/**
	 * mIsUploadPic and mIsVideo tell onEventRunEnd which step an HTTP_PostFile result belongs to;
	 * mIsUploading makes onBackPressed ask before leaving.
	 */
	private boolean mIsUploadPic;
	private List<String> mPhotosForUpload,mPhotosForApply;
	private String mVideoUrl,mVideoThumbUrl;
	private boolean mIsVideo,mIsUploading;
	
	private String mVideoPath;
	private String mActivityId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When set, mActivityId filters readDrafts and picks the activity-specific empty-state
		// text.
		if (getIntent().hasExtra("id")) {
			mActivityId = getIntent().getStringExtra("id");
		}
		super.onCreate(savedInstanceState);
		disableRefresh();
		
    	// Gives the HTTP_ApplyActivity events pushed while publishing a runner to execute them.
    	mEventManager.registerEventRunner(BFMEventCode.HTTP_ApplyActivity, new ApplyActivityRunner());
		setIsXProgressFocusable(true);
		
		// 添加占位图
		addNoResultCoverView();
		// A LOCAL_RefreshDraft event makes onEventRunEnd reload the list through readDrafts.
		addAndManageEventListener(BFMEventCode.LOCAL_RefreshDraft);
		
		readDrafts();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mTitleTextStringId = R.string.userdetail_draft;
		attribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter adapter = new SectionAdapter();
		adapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 5)));
		// mDraftAdapter is assigned here, after a 5dp blank spacer section; readDrafts and the
		// delete handler use this field.
		adapter.addSection(mDraftAdapter = new DraftAdapter().setOnClickListener(this));
		return adapter;
	}
	
	/**
	 * 添加空视图提示
	 */
	protected void addNoResultCoverView(){
		
		mNoResultView = SystemUtils.inflate(this, R.layout.view_no_result_draft);
		mNoResultTextView = (TextView) mNoResultView.findViewById(R.id.tvNoResult);
		
		// -1 is MATCH_PARENT, so the cover fills the content area below a 48dp top margin; it
		// starts INVISIBLE until setNoResultView decides.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
		lp.topMargin = SystemUtils.dipToPixel(this, 48);
		addContentView(mNoResultView, lp);
		
		mNoResultView.setVisibility(View.INVISIBLE);
	}
	
	private void checkPhotos(Draft draft){
		checkNullForUpload();
		checkNullForApply();
		mPhotosForUpload.clear();
		mPhotosForApply.clear();
		
		for (UserDetail.Photo p : draft.photos) {
			if(p.pic.startsWith("http")){
				mPhotosForApply.add(p.pic);
			}else{
				mPhotosForUpload.add(p.pic);
			}
		}
	}
	
	private void checkNullForUpload(){
		if (mPhotosForUpload == null) {
			mPhotosForUpload = new ArrayList<String>();
		}
	}
	
	private void checkNullForApply(){
		if(mPhotosForApply == null){
			mPhotosForApply = new ArrayList<String>();
		}
	}
	
	/**
	 * 读取草稿箱中的草稿（指定活动时只读取该活动的草稿）
	 */
	protected void readDrafts() {
		new AsyncTask<Void, Void, List<Draft>>() {
			protected List<Draft> doInBackground(Void... params) {
				
				List<Draft> all = XDB.getInstance().readAll(Draft.class,true);
				List<Draft> res = new ArrayList<Draft>();
				if (!TextUtils.isEmpty(mActivityId)) {
					for (Draft draft : all) {
						if (draft.activity_id.equals(mActivityId)) {
							res.add(draft);
						}
					}
				}else{
					// With no activity id every stored draft is shown.
					res = all;
				}
				return res;
			}

			protected void onPostExecute(List<Draft> result) {
				// On the main thread, local photo entries whose file no longer exists are removed
				// (URL entries are kept), and each draft is written back so the pruning persists.
				for(Draft draft : result){
					List<UserDetail.Photo> photosForDelete = new ArrayList<UserDetail.Photo>();
					for(UserDetail.Photo photo : draft.photos){
						if (!photo.pic.startsWith("http") && !FileHelper.isFileExists(photo.pic)) {
							photosForDelete.add(photo);
						}
					}
					draft.photos.removeAll(photosForDelete);
					XDB.getInstance().updateOrInsert(draft, true);
				}
				mDraftAdapter.replaceAll(result);
				
				setNoResultView(result);
			}

		}.execute();
	}
	
	private void setNoResultView(List<Draft> result){
		if(result.isEmpty()){
			mNoResultView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(mActivityId)) {
				mNoResultTextView.setText(R.string.draft_no_result_activity);
			}else{
				mNoResultTextView.setText(R.string.draft_no_result);
			}
		}else{
			mNoResultView.setVisibility(View.INVISIBLE);
		}
	}
	
	protected String getPics(List<String> pics){
		StringBuffer sb = new StringBuffer();
		for(String url : pics){
			if (url.startsWith("http")) {
				sb.append(url).append(",");
			}
		}
		String str = sb.toString();
		str = str.substring(0, str.length() - 1);
		return str;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Tapping a row opens the photo or video editor, the same as the Edit button.
		if (item instanceof Draft){
			Draft draft = (Draft) item;
			if (draft.is_photo) {
				JoinPhotoActivity.launch(this, draft,false);
			}else{
				JoinActivity.launch(this, draft);
			}
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// DraftAdapter.setTag puts the row's Draft on each of the three buttons, so the tag is the
		// draft to act on.
		final Draft draft = (Draft) v.getTag();
		
		if (id == R.id.tvEdit) {
			if (draft.is_photo) {
				JoinPhotoActivity.launch(this, draft,false);
			}else{
				JoinActivity.launch(this, draft);
			}
			
		}else if (id == R.id.tvDelete) {
			showYesNoDialog(R.string.draft_msg, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// The draft is removed from both the adapter and the database, then the
						// empty view is recomputed from the remaining items.
						mDraftAdapter.removeItem(draft);
						XDB.getInstance().delete(draft.getId(), Draft.class, true);
						
						setNoResultView(mDraftAdapter.getAllItem());
					}
				}
			});
			
		}else if (id == R.id.tvPublish) {
			if (draft.is_photo) {
				// A photo draft is published only when complete and when the title and manifesto
				// pass the sensitive-word check; the ApplyInfo is built now, and product_id is set
				// only when the draft has a production_id.
				if (checkDraftInfoForPhoto(draft)) {
					if (BUtils.nameIsNotSensitiveForJoin(BUtils.getNameSensitiveWords(), draft.title, true)
							&& BUtils.nameIsNotSensitiveForJoin(BUtils.getNameSensitiveWords(), draft.manifesto, false)) {
						mApplyInfo = new ApplyInfo();
						mApplyInfo.activity = draft.activity_id;
						mApplyInfo.name = draft.title;
						mApplyInfo.manifesto = draft.manifesto;
						if(!TextUtils.isEmpty(draft.production_id)){
							mApplyInfo.product_id = draft.production_id;
						}
						showYesNoDialog(R.string.photo_upload_sure, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									checkPhotos(draft);
									// Local photos are uploaded first, one at a time with type
									// "2", starting with the first; onEventRunEnd chains the rest.
									// If every photo is already a URL, the application is sent
									// directly.
									if (!mPhotosForUpload.isEmpty()) {
										mIsUploadPic = true;
										pushEvent(EventCode.HTTP_PostFile,"2", mPhotosForUpload.get(0));
										mIsUploading = true;
									}else{
										if (!mPhotosForApply.isEmpty()) {
											mApplyInfo.pic_arr = getPics(mPhotosForApply);
											pushEvent(BFMEventCode.HTTP_ApplyActivity, mApplyInfo);
										}
									}
									
								}
								
							}
							
						});
					}
				}else{
					// An incomplete draft only offers to open the editor.
					showYesNoDialog(R.string.draft_btn_go_edit, R.string.draft_dialog_message_unfinish, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							if(DialogInterface.BUTTON_POSITIVE == which){
								JoinPhotoActivity.launch(DraftActivity.this, draft,false);
							}
						}
					});
				}
				
			}else{
				if (checkDraftInfoForVideo(draft)) {
					if (BUtils.nameIsNotSensitiveForJoin(BUtils.getNameSensitiveWords(), draft.title, true)
							&& BUtils.nameIsNotSensitiveForJoin(BUtils.getNameSensitiveWords(), draft.manifesto, false)) {
						// The path and ApplyInfo are stored in fields because the confirm callback
						// and later upload results run after this method returns.
						mVideoPath = draft.videoPath;
						mApplyInfo = new ApplyInfo();
						mApplyInfo.activity = draft.activity_id;
						mApplyInfo.name = draft.title;
						mApplyInfo.manifesto = draft.manifesto;
						if(!TextUtils.isEmpty(draft.production_id)){
							mApplyInfo.product_id = draft.production_id;
						}
						
						showYesNoDialog(R.string.video_upload_sure, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									// mIsUploadPic false and mIsVideo true route the first
									// HTTP_PostFile result to the video branch; the video is
									// posted with type "3".
									mIsUploadPic = false;
									mIsVideo = true;
									pushEvent(EventCode.HTTP_PostFile,"3", mVideoPath);
									mIsUploading = true;
								}
								
							}
						});
					}
				}else{
					showYesNoDialog(R.string.draft_btn_go_edit, R.string.draft_dialog_message_unfinish, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							if(DialogInterface.BUTTON_POSITIVE == which){
								JoinActivity.launch(DraftActivity.this, draft);
							}
						}
					});
				}
			}
		}
		
	}
	
	public boolean checkDraftInfoForVideo(Draft draft){
		// A video draft is complete when activity id, title, manifesto and video path are all
		// non-empty.
		return !TextUtils.isEmpty(draft.activity_id)
				&& !TextUtils.isEmpty(draft.title)
				&& !TextUtils.isEmpty(draft.manifesto)
				&& !TextUtils.isEmpty(draft.videoPath);
	}
	
	public boolean checkDraftInfoForPhoto(Draft draft){
		// A photo draft is complete when activity id, title and manifesto are non-empty and it has
		// at least one photo.
		return !TextUtils.isEmpty(draft.activity_id)
				&& !TextUtils.isEmpty(draft.title)
				&& !TextUtils.isEmpty(draft.manifesto)
				&& !draft.photos.isEmpty();
	}
	
	@Override
	public void onBackPressed() {
		// While an upload chain is running, leaving needs confirmation; confirming finishes the
		// activity without waiting.
		if (mIsUploading) {
			showYesNoDialog(R.string.activity_join_msg_video_upload,new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						finish();
					}
				}
			});
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == BFMEventCode.HTTP_ApplyActivity) {
			if (event.isSuccess()) {
				// On success the dialog offers to open the rank pages for the applied activity and
				// closes this screen.
				final ApplyInfo applyInfo = event.findParam(ApplyInfo.class);
				showYesNoDialog(
						R.string.match_btn_rank_view,
						R.string.activity_join_toast_success,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									SystemUtils.launchIDActivity(DraftActivity.this, RankViewPagerActivity.class,
											applyInfo.activity);
									finish();
								}
							}
						});
			}else{
				mToastManager.show(event.getFailMessage());
			}
		}else if (code == BFMEventCode.HTTP_PostFile) {
			if(event.isSuccess()){
				// Photo chain: with uploads [a, b], a's returned path joins mPhotosForApply, a is
				// removed and b is posted; after b the list is empty, so pic_arr is built with
				// getPics and the application is pushed.
				if (mIsUploadPic) {
					String path = (String) event.getReturnParamAtIndex(0);
					mPhotosForApply.add(path);
					if (!mPhotosForUpload.isEmpty()) {
						mPhotosForUpload.remove(0);
						if(!mPhotosForUpload.isEmpty()){
							pushEvent(EventCode.HTTP_PostFile,"2", mPhotosForUpload.get(0));
						}else{
							if (!mPhotosForApply.isEmpty() && mApplyInfo != null) {
								mApplyInfo.pic_arr = getPics(mPhotosForApply);
								pushEvent(BFMEventCode.HTTP_ApplyActivity, mApplyInfo);
								mIsUploading = false;
							}
						}
					}
					
				}else {
					// The first result is the video URL, then the capture file is posted; clearing
					// mIsVideo sends the next result to the thumbnail branch, which fills
					// video_url and pic and applies.
					if (mIsVideo) {
						mVideoUrl = (String) event.getReturnParamAtIndex(0);
						pushEvent(EventCode.HTTP_PostFile,"2", BFMFilePaths.getVideoCaptureFilePath());
						mIsVideo = false;
					}else{
						mVideoThumbUrl = (String) event.getReturnParamAtIndex(0);
						if (mApplyInfo != null) {
							mApplyInfo.video_url = mVideoUrl;
							mApplyInfo.pic = mVideoThumbUrl;
							pushEvent(BFMEventCode.HTTP_ApplyActivity, mApplyInfo);
							mIsUploading = false;
						}else{
							mToastManager.show(R.string.activity_join_toast_video_upload);
						}
					}
				}
			}else{
				// A failed upload stops the chain and clears mIsUploading, so back no longer asks.
				mIsUploading = false;
			}
		}else if (code == BFMEventCode.LOCAL_RefreshDraft) {
			readDrafts();
		}
	}

}
