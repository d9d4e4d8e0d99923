/*
 * Lists the ids of all IM contacts as possible transfer recipients and opens the transfer form for
 * the tapped one. The list is filled on create and rebuilt on every resume, when an empty result
 * also reveals a no-result message. A tap loads the contact's card and passes it to
 * TransferDetailActivity in "gold_transfer" mode, so that screen skips its own user fetch.
 */
package com.garbenor.bfm.ui.gold;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.adapter.TransferUserAdapter;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.IMContact;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TransferFriendListActivity extends XBaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.lv)
    ListView mListView;
    @ViewInject(id = R.id.tv_no_result)
    TextView mTextViewNoResult;

    /**
     * Holds recipient id strings, not User objects; cards are looked up only when a row is tapped.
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
        // This first fill is replaced in onResume, which also runs on first start.
        mTransferUserAdapter.addAll(loadData());
        mListView.setAdapter(mTransferUserAdapter);
        mListView.setOnItemClickListener(this);

    }

    /**
     * Keeps the order in which getAllContact returns contacts.
     */
    private List<String> loadData() {
        List<String> listRecentUser = new ArrayList<String>();
        for (IMContact contact : IMKernel.getInstance().getAllContact()) {
            listRecentUser.add(contact.getId());
        }
        return listRecentUser;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTransferUserAdapter.replaceAll(loadData());
        // The no-result text is updated only here, so it reflects the list as reloaded on each
        // resume.
        if (mTransferUserAdapter.getCount() == 0) {
            mTextViewNoResult.setVisibility(View.VISIBLE);
        } else {
            mTextViewNoResult.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mTitleTextStringId = R.string.gold_transfer_title;
        baseAttribute.mAddBackButton = true;
        baseAttribute.mActivityLayoutId = R.layout.activity_transfer_friend_list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String uid  = (String) mTransferUserAdapter.getItem(position);
        // Loads the full card for the id at tap time, so the form gets current profile data rather
        // than the list entry.
        User user = (UserDetail) VCardProvider.getInstance().loadVCard(uid, true);

        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        // The "gold_transfer" type makes TransferDetailActivity use this User directly and
        // broadcast LOCAL_GoldLaunched after success.
        bundle.putString("type", "gold_transfer");
        SystemUtils.launchActivity(this, TransferDetailActivity.class, bundle);

    }
}
