/*
 * Shows the photos of one friend-circle post in a swipeable pager, with a title bar and a bottom
 * panel of praise, comment and reward counts that can be toggled. The share id and starting page
 * come from the launch intent. After creation the screen requests the post details, and when that
 * event succeeds it stores the record, builds the pager adapter and fills in the counts. Later
 * praise, comment and reward results for the same share id update the stored record in place and
 * refresh the counts, while a delete result for it closes the screen. A single tap outside the
 * title, caption and panel toggles the bars, and a long press on the current photo or the
 * title-right button opens a save/report menu.
 */
package com.garbenor.bfm.ui.friendcircle.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.bfm.BFMApplication;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.BFMExpressionCoding;
import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.friendcircle.SimpleOnGestureListenerImpl;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleComment;
import com.garbenor.bfm.ui.friendcircle.model.FriendCirclePhoto;
import com.garbenor.bfm.ui.friendcircle.model.FriendCirclePraise;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleRecord;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleReward;
import com.garbenor.bfm.ui.friendcircle.view.FCRewardDialog;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.XHttpException;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import uk.co.senab.photoview.PhotoView;

/**
 * 大图
 */
public class PicDetailActivity extends XBaseActivity 
							   implements View.OnClickListener, GestureDetector.OnDoubleTapListener, View.OnLongClickListener {

    /**
     * Keys for the intent extras that getParamsForActivity reads and getBundle writes; callers
     * should build the intent with getBundle(shareId, position).
     */
    public static final String KEY_ShareId = "share_id";
    public static final String KEY_InitPosition = "init_position";
    @ViewInject(id = R.id.vp)
    ViewPager vp;
    @ViewInject(id = R.id.tvRewardNum)
    TextView tvRewardNum;
    @ViewInject(id = R.id.tvContent)
    TextView tvContent;
    private PicDetailAdapter adapter;
    /**
     * Page to show once the pager is built; it is 0 when the extra is absent.
     */
    private int initPos;
    @ViewInject(id = R.id.ivPraise)
    ImageView ivPraise;
    @ViewInject(id = R.id.tvPraiseNum)
    TextView tvPraiseNum;
    @ViewInject(id = R.id.tvCommentNum)
    TextView tvCommentNum;
    @ViewInject(id = R.id.llPanel)
    LinearLayout llPanel;
    @ViewInject(click = "onClick", id = R.id.llNums)
    LinearLayout llNums;
    @ViewInject(click = "onClick", id = R.id.llReward)
    LinearLayout llReward;
    private String share_id;
    private GestureDetector gestureDetector;
    /**
     * Built once in onCreate and reused by both the title-right button and a long press on the
     * current photo.
     */
    private Dialog titleRightDialog;

    @ViewInject(click = "onClick", id = R.id.llComment)
    LinearLayout llComment;
    @ViewInject(click = "onClick", id = R.id.llPraise)
    LinearLayout llPraise;
    /**
     * Null until the detail event succeeds. The event handlers, the reward click and the menu
     * check it before use, but the update* methods and the pager adapter assume it is already set.
     */
    private FriendCircleRecord record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the ViewInject-annotated fields and their onClick handlers; those fields cannot be
        // used before this call.
        FinalActivity.initInjectedView(this);

        // Throws if the share id is missing, so the screen fails here instead of sending a request
        // with no id.
        getParamsForActivity();

        addImageButtonInTitleRight(R.drawable.top_more_black);
        titleRightDialog = createTitleRightDialog();

        initEventListener();

        // The detector only sees the touches that dispatchTouchEvent forwards to it, and its
        // double-tap listener is what delivers onSingleTapConfirmed to this activity.
        gestureDetector = new GestureDetector(this, new SimpleOnGestureListenerImpl());
        gestureDetector.setOnDoubleTapListener(this);

    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.mAddBackButton = true;
        ba.mTitleTextStringId = R.string.picdetail;
        ba.mActivityLayoutId = R.layout.activity_picdetail;
    }

    /**
     * Fires only once the detector has ruled out a double tap, so a double tap does not toggle the
     * bars.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        toggle();
        return true;
    }

    /**
     * Every PhotoView page has this listener. The comparison with the current page ignores long
     * presses from other pages the pager still holds, and returning false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v == adapter.findViewFromPos(vp.getCurrentItem())) {
            titleRightDialog.show();
        }
        return false;
    }

    /**
     * Returning false leaves double taps unhandled by this listener.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * While the title is visible, touches on the title, caption or panel skip the detector, so
     * tapping their buttons does not also toggle the bars. Every event still goes through normal
     * dispatch so the pager and photo views keep working, and when the title is hidden all touches
     * reach the detector.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;
        //title和content以及panel不放gestureDetector
        if (mRelativeLayoutTitle.getVisibility() == View.VISIBLE
                && (isTouchInView(mRelativeLayoutTitle, ev) || isTouchInView(tvContent, ev) || isTouchInView(llPanel, ev))) {
            ret = super.dispatchTouchEvent(ev);
        } else {
            gestureDetector.onTouchEvent(ev);
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }

    /**
     * 判断触摸点是否落在指定View内
     */
    private boolean isTouchInView(View view, MotionEvent ev) {
        // Compares raw screen coordinates with the view's visible rectangle moved to its on-screen
        // origin. Example: a view at screen position (0, 1700) with a visible size of 1080x220
        // gives the rect (0,1700)-(1080,1920), so a touch at raw (500, 1800) counts as inside.
        Rect rect = new Rect();
        int location[] = new int[2];
        view.getGlobalVisibleRect(rect);
        view.getLocationOnScreen(location);
        // offsetTo keeps the width and height but moves the top-left corner to the view's screen
        // position, so the rect is in the same coordinates as getRawX/getRawY.
        rect.offsetTo(location[0], location[1]);
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        return rect.contains(x, y);
    }

    /**
     * Hides the title and panel together. On show, the panel comes back only once the record has
     * loaded, because its counts are filled from that record.
     */
    private void toggle() {
        if (mRelativeLayoutTitle.getVisibility() == View.VISIBLE) {
            mRelativeLayoutTitle.setVisibility(View.GONE);
            llPanel.setVisibility(View.GONE);
        } else {
            mRelativeLayoutTitle.setVisibility(View.VISIBLE);
            if (record != null) {
                llPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    private void getParamsForActivity() {
        share_id = getIntent().getStringExtra(KEY_ShareId);
        initPos = getIntent().getIntExtra(KEY_InitPosition, 0);
        if (TextUtils.isEmpty(share_id)) {
            throw new IllegalArgumentException("share_id是必传参数，可以参考getBundle()");
        }
    }

    //点击右上角显示保存按钮
    @Override
    protected void onTitleRightButtonClicked(View view) {
        super.onTitleRightButtonClicked(view);
        titleRightDialog.show();
    }

    /**
     * Menu item positions 0, 1 and 2 are save, report and cancel. Cancel matches neither branch,
     * so the dialog just closes, and any choice made before the record loads does nothing.
     */
    private Dialog createTitleRightDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        MenuItemAdapter adapter = new MenuItemAdapter(this);
        adapter.addItem(new MenuItemAdapter.MenuItem(0, R.string.picdetail_download));
        adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.picdetail_complain));
        adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.cancel));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (record == null) {
                    return;
                }
                // Save looks up the current page's picture in the image loader's disk cache, gets
                // the bitmap for that file from the application's bitmap cache, and passes it to
                // FCUtils to store on the phone.
                if (which == 0) {
                    //保存图片
                    File file = BFMApplication.getImageLoader().getDiscCache().get(record.getPhotos().get(vp.getCurrentItem()).getPic());
                    Bitmap bm = BFMApplication.getBitmapFromCache(file.getAbsolutePath());
                    FCUtils.savePicToPhone(bm, PicDetailActivity.this);
                } else if (which == 1) {
                    //举报朋友圈
                    FCUtils.getInstance().inform(PicDetailActivity.this, record.getId());
                }
            }
        });
        return builder.create();
    }

    /**
     * Subscribes to the publish, delete, praise, comment, delete-comment and reward result codes
     * so that their results reach onEventRunEnd, including a comment sent from
     * PicDetailCommentActivity.
     */
    private void initEventListener() {
        addAndManageEventListener(BFMEventCode.HTTP_FC_PublishMood);
        addAndManageEventListener(BFMEventCode.HTTP_FC_DeleteMood);
        addAndManageEventListener(BFMEventCode.HTTP_FC_PraiseMood);
        addAndManageEventListener(BFMEventCode.HTTP_FC_Comment);
        addAndManageEventListener(BFMEventCode.HTTP_FC_DeleteComment);
        addAndManageEventListener(BFMEventCode.HTTP_FC_Reward);
    }

    /**
     * Praise sends the praise event, and its result state decides whether a praise is added or
     * removed. Comment opens the comment page, the counts row opens the full post, and reward
     * warns on the user's own post or otherwise opens the reward dialog. Reward does nothing
     * before the record loads.
     */
    @Override
    public void onClick(View v) {
        if (v == llPraise) {
            pushEvent(BFMEventCode.HTTP_FC_PraiseMood, share_id);
        } else if (v == llComment) {
            SystemUtils.launchActivity(this, PicDetailCommentActivity.class, PicDetailCommentActivity.getBundle(share_id)
            );
        } else if (v == llNums) {
            //打开详情页面
            SystemUtils.launchActivity(this, MoodDetailActivity.class, MoodDetailActivity.getBundle(share_id));
        } else if (v == llReward && record != null) {
            //如果是自己发的则给出提示
            if (record.getUser_id().equals(IMKernel.getLocalUser())) {
                mToastManager.show(R.string.fcreward_self_warning);
            } else {
                new FCRewardDialog(this, record).show();
            }
        }
    }

    /**
     * The detail request goes out after onCreate has bound the views and built the adapter-free
     * layout, so the success handler can fill them.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        pushEvent(BFMEventCode.HTTP_FC_MoodDetail, share_id);
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        int eventCode = event.getEventCode();
        if (event.isSuccess()) {
            if (eventCode == BFMEventCode.HTTP_FC_MoodDetail) {
                // Return parameter 1 holds the loaded record.
                record = (FriendCircleRecord) event.getReturnParamAtIndex(1);

                tvContent.setVisibility(View.VISIBLE);
                // Expression codes in the post text are turned into spans before the text is
                // shown.
                tvContent.setText(BFMExpressionCoding.getInstance().spanMessage(new SpannableStringBuilder(record.getContent())));

                vp.setVisibility(View.VISIBLE);
                // A new adapter is created on each successful detail load. Its page count equals
                // the photo count, and its getView reads the photos from record.
                adapter = new PicDetailAdapter();
                adapter.setPageCount(record.getPhotos().size());
                vp.setAdapter(adapter);
                // ViewPager clamps the item into the adapter's range, so an initPos past the last
                // photo shows the last one.
                vp.setCurrentItem(initPos);

                //showPraise
                llPanel.setVisibility(View.VISIBLE);

                updatePraiseNumDisplay();
                updateCommentNumDisplay();
                updateRewardNumDisplay();
                updatePraiseButton();
            } else if (eventCode == BFMEventCode.HTTP_FC_PraiseMood && record != null && share_id.equals(event.getParamAtIndex(0))) {
                FriendCirclePraise praise = new FriendCirclePraise();
                UserDetail user = (UserDetail) VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
                praise.setUser_id(user.getId());
                praise.setName(user.getName());

                //往首位新增
                String state = (String) event.getReturnParamAtIndex(0);
                if ("1".equals(state)) {
                    record.addPraiseAtFirst(praise);
                } else if ("2".equals(state)) {
                    record.deletePraise(praise);
                }
                //同步界面
                updatePraiseNumDisplay();
                updatePraiseButton();

            } else if (eventCode == BFMEventCode.HTTP_FC_Comment && record != null && share_id.equals(event.getParamAtIndex(0))) {
                // Return 0 is the new comment's id. Parameters 0, 1 and 2 are the share id, the id
                // of the comment being replied to, and the text. The local copy gets time 0.
                String id = (String) event.getReturnParamAtIndex(0);
                FriendCircleComment comment = new FriendCircleComment(id);
                UserDetail user = (UserDetail) VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
                comment.setUser_id(user.getId());
                comment.setName(user.getName());
                comment.setContent((String) event.getParamAtIndex(2));
                comment.setTime(0);

                String comm_id = (String) event.getParamAtIndex(1);
                // An empty reply id, as PicDetailCommentActivity sends, means a top-level comment.
                // If the replied-to comment is not in the record, the comment is added without a
                // reply target.
                if (!TextUtils.isEmpty(comm_id)) {
                    FriendCircleComment reply_user = record.getCommentById(comm_id);
                    if (reply_user != null) {
                        comment.setReply_user_id(reply_user.getUser_id());
                        comment.setReply_user_name(reply_user.getName());
                    }
                }
                record.addComment(comment);
                //同步界面
                updateCommentNumDisplay();

            } else if (eventCode == BFMEventCode.HTTP_FC_DeleteMood) {
                // This local variable shadows the field, which is why the comparison uses
                // this.share_id.
                String share_id = (String) event.getParamAtIndex(0);
                if (this.share_id.equals(share_id)) {
                    finish();
                }
            } else if (eventCode == BFMEventCode.HTTP_FC_Reward && record != null && share_id.equals(event.getParamAtIndex(0))) {
                // The local user is added at most once. If a reward from them is already listed,
                // the method returns without refreshing.
                for (FriendCircleReward reward : record.getRewards()) {
                    if (BUtils.getLocalUser().getId().equals(reward.getUser_id())) {
                        return;
                    }
                }
                FriendCircleReward reward = new FriendCircleReward();
                reward.setUser_id(BUtils.getLocalUser().getId());
                reward.setName(BUtils.getLocalUser().getName());

                record.addRewardAtFirst(reward);
                updateRewardNumDisplay();
            }
        } else {
            // Only HTTP failures show their message as a toast; other failures are silent.
            Exception e = event.getFailException();
            if (e != null && e instanceof XHttpException) {
                mToastManager.show(event.getFailMessage());
            }
        }
    }

    /**
     * The count is capped for display: "0" for a null or empty list, the size for 1 to 99, and
     * "99+" from 100 up, so 100 praises show "99+".
     */
    private void updatePraiseNumDisplay() {
        List<FriendCirclePraise> praise = record.getPraises();
        if (praise != null && praise.size() > 0) {
            if (praise.size() < 100) {
                tvPraiseNum.setText(String.valueOf(praise.size()));
            } else {
                tvPraiseNum.setText("99+");
            }
        } else {
            tvPraiseNum.setText("0");
        }
    }

    /**
     * Uses the same 0 / size / "99+" display rule as the praise count.
     */
    private void updateRewardNumDisplay() {
        List<FriendCircleReward> rewards = record.getRewards();
        if (rewards != null && rewards.size() > 0) {
            if (rewards.size() < 100) {
                tvRewardNum.setText(String.valueOf(rewards.size()));
            } else {
                tvRewardNum.setText("99+");
            }
        } else {
            tvRewardNum.setText("0");
        }
    }

    /**
     * Uses the same 0 / size / "99+" display rule as the praise count.
     */
    private void updateCommentNumDisplay() {
        List<FriendCircleComment> comments = record.getComments();
        if (comments != null && comments.size() > 0) {
            if (comments.size() < 100) {
                tvCommentNum.setText(String.valueOf(comments.size()));
            } else {
                tvCommentNum.setText("99+");
            }
        } else {
            tvCommentNum.setText("0");
        }
    }

    private void updatePraiseButton() {
        // Shows the red icon when the record's praised flag is set and the white one otherwise.
        if (record.isIs_praise()) {
            ivPraise.setImageResource(R.drawable.xunmi_icon_zan_red);
        } else {
            ivPraise.setImageResource(R.drawable.xunmi_icon_zan_white);
        }
    }

    /**
     * Each page is a PhotoView filled from record. It relies on record being set, which holds
     * because the adapter is only created in the detail success handler.
     */
    private class PicDetailAdapter extends CommonPagerAdapter {

        @Override
        protected View getView(View v, int nPos, ViewGroup parent) {
            // Creates a full-size PhotoView when there is no view to reuse and attaches the
            // activity's long-click handler, so the menu can open from the current page.
            if (v == null) {
                PhotoView pv = new PhotoView(PicDetailActivity.this);
                pv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                pv.setOnLongClickListener(PicDetailActivity.this);
                v = pv;
            }
            // Loads this page's picture URL, with default_pic as the placeholder.
            XApplication.setBitmap((ImageView) v, record.getPhotos().get(nPos).getPic(), R.drawable.default_pic);
            return v;
        }
    }

    /**
     * Builds the extras this screen requires. share_id must be non-empty or onCreate throws.
     */
    public static Bundle getBundle(String share_id, int initPos) {
        Bundle b = new Bundle();
        b.putString(KEY_ShareId, share_id);
        b.putInt(KEY_InitPosition, initPos);
        return b;
    }

}
