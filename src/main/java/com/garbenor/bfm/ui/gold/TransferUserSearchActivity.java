/*
 * Searches a merged pool of recent transfer recipients and IM contacts by id or name and opens the
 * transfer form for the tapped result. initData builds the pool, de-duplicated by id with recent
 * records taking precedence. If any contact card was not yet loaded, a flag makes the next text
 * edit rebuild the pool first. Each finished edit filters the pool and replaces the adapter's ids;
 * a tap loads the card and starts TransferDetailActivity in "gold_transfer" mode.
 */
package com.garbenor.bfm.ui.gold;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.adapter.TransferUserAdapter;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMContact;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TransferUserSearchActivity extends XBaseActivity implements AdapterView.OnItemClickListener {


    @ViewInject(click = "onClick", id = R.id.tvCancel)
    TextView mTextViewCancel;
    @ViewInject(id = R.id.etSearch)
    EditText mEditTextSearch;

    @ViewInject(id = R.id.lv)
    ListView mListView;
    TransferUserAdapter mTransferUserAdapter;

    /**
     * The search pool; initData only appends to it, so rebuilding must clear it first.
     */
    private List<User> mSearchList = new ArrayList<>();
    /**
     * True while at least one contact card was missing in the last initData pass, so the pool may
     * be incomplete.
     */
    private boolean mIsNeedUpdateList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FinalActivity.initInjectedView(this);
        initData();
        initView();
    }

    private void initData() {
        List<User> recentUsers = XDB.getInstance().readAll("RECENT_TRANSFER_USER", true);
        List<User> contactUsers = new ArrayList<User>();
        for (IMContact contact : IMKernel.getInstance().getAllContact()) {
            contactUsers.add((UserDetail) VCardProvider.getInstance().loadVCard(contact.getId(), true));
        }

        // Keyed by id so each user appears once. Recent records go in first and contacts are added
        // only for new ids, so if id "7" is in both, the stored recent record is kept.
        HashMap<String, User> map = new HashMap<String, User>();
        for (User user : recentUsers) {
            if (!map.containsKey(user.getId())) {
                map.put(user.getId(), user);
            }
        }
        // Reset before scanning contacts so it reflects only this pass.
        mIsNeedUpdateList = false;
        for (User user : contactUsers) {
            if (user != null) {
                if (!map.containsKey(user.getId())) {
                    map.put(user.getId(), user);
                }
            } else {
                mIsNeedUpdateList = true;//vcard数据未从服务器请求完全
            }

        }

        // Copies the merged users into the pool; HashMap iteration gives no defined order, so
        // result order is not stable.
        for (String key : map.keySet()) {
            mSearchList.add(map.get(key));
        }
    }

    private void initView() {
        mTransferUserAdapter = new TransferUserAdapter(this);
        mListView.setAdapter(mTransferUserAdapter);
        mListView.setOnItemClickListener(this);

        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Rebuilding here, before the edit is applied, means afterTextChanged for the same
                // edit searches the refreshed pool.
                if (mIsNeedUpdateList) {
                    updateSearchList();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyName = s.toString().trim();
                // Each edit replaces the whole result list with matches for the trimmed text.
                mTransferUserAdapter.replaceAll(doSearch(keyName));
            }
        });


    }

    private void updateSearchList() {
        // Cleared first because initData appends to mSearchList instead of replacing it.
        mSearchList.clear();
        initData();
    }

    /**
     * An empty query returns an empty list, so clearing the field clears the results. Otherwise it
     * is a case-sensitive substring match on id or name: "12" matches id "3120" or any name
     * containing "12".
     */
    private List<String> doSearch(String keyDate) {
        List<String> list = new ArrayList<String>();
        if (TextUtils.isEmpty(keyDate)) {
            return list;
        } else {
            for (User user : mSearchList) {
                if (user.getId().contains(keyDate) || user.getName().contains(keyDate)) {
                    list.add(user.getId());
                }
            }
            return list;
        }

    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mAddBackButton = true;
        baseAttribute.mTitleTextStringId = R.string.gold_transfer_title;
        baseAttribute.mActivityLayoutId = R.layout.activity_transfer_user_search;
    }

    public void onClick(View v) {
        int id = v.getId();

        if (R.id.tvCancel == id) {
            // Cancel behaves like the back key.
            onBackPressed();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String uid = (String) mTransferUserAdapter.getItem(position);
        // Loads the card by id at tap time, even when the pool held a stored recent record for
        // that id.
        User user = (UserDetail) VCardProvider.getInstance().loadVCard(uid, true);

        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        bundle.putString("type", "gold_transfer");
        SystemUtils.launchActivity(this, TransferDetailActivity.class, bundle);
    }
}
