/*
 * Entry screen for transfers: lists recent recipients and links to search, the friend list and
 * TransferActivity. The recent list comes from the "RECENT_TRANSFER_USER" table that
 * TransferDetailActivity writes after each successful gold transfer. It is reduced to ids,
 * reversed, and reloaded on every resume so a just-finished transfer shows up when the user
 * returns. Tapping a row reloads that user's card and opens the transfer form in "gold_transfer"
 * mode.
 */
package com.garbenor.bfm.ui.gold;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.adapter.TransferUserAdapter;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.db.XDB;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TransferRecentActivity extends XBaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(click = "onClick", id = R.id.ll_search)
    LinearLayout mLinearLayoutSearch;
    @ViewInject(click = "onClick", id = R.id.ll_to_user)
    LinearLayout mLinearLayoutToUser;
    @ViewInject(click = "onClick", id = R.id.ll_to_friend)
    LinearLayout mLinearLayoutToFriend;
    @ViewInject(id = R.id.lv)
    ListView mListView;

    /**
     * Holds only user ids; the stored User records are not kept after loadData.
     */
    TransferUserAdapter mTransferUserAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FinalActivity.initInjectedView(this);
        initView();
    }

    private void initView() {
        mTransferUserAdapter = new TransferUserAdapter(this);
        mTransferUserAdapter.addAll(loadData());
        mListView.setAdapter(mTransferUserAdapter);
        mListView.setOnItemClickListener(this);


    }

    private List<String> loadData() {
        List<String> listRecentUser = new ArrayList<>();
        // Reads every User stored under the key TransferDetailActivity writes on success.
        List<User> listTransferUser = XDB.getInstance().readAll("RECENT_TRANSFER_USER", true);
        for (User user : listTransferUser) {
            listRecentUser.add(user.getId());
        }
        // Reverses the stored order so the last stored entry shows first: [a, b, c] becomes [c, b,
        // a].
        Collections.reverse(listRecentUser);

        return listRecentUser;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, so a recipient added by a transfer started from here appears
        // without restarting the screen.
        mTransferUserAdapter.replaceAll(loadData());

    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mTitleTextStringId = R.string.gold_label_transfer;
        baseAttribute.mAddBackButton = true;
        baseAttribute.mActivityLayoutId = R.layout.activity_transfer_recent;
    }

    /**
     * Bound to all three layouts through the click attribute of their ViewInject annotations.
     */
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.ll_search == id) {//搜索
            SystemUtils.launchActivity(this, TransferUserSearchActivity.class);
        } else if (R.id.ll_to_friend == id) {//向好友转账
            SystemUtils.launchActivity(this, TransferFriendListActivity.class);
        } else if (R.id.ll_to_user == id) {//向用户转账
            SystemUtils.launchActivity(this, TransferActivity.class);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String uid = (String) mTransferUserAdapter.getItem(position);
        // The card is reloaded from the card provider by id instead of reusing the stored User
        // record.
        User user = (UserDetail) VCardProvider.getInstance().loadVCard(uid, true);

        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        bundle.putString("type", "gold_transfer");
        SystemUtils.launchActivity(this, TransferDetailActivity.class, bundle);

    }

}
