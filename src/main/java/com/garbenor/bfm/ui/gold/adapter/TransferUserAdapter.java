/*
 * Lists user id strings. Each row shows the avatar and name that VCardProvider sets for that id,
 * plus a label containing the id.
 */
package com.garbenor.bfm.ui.gold.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.im.VCardProvider;

import de.hdodenhof.circleimageview.CircleImageView;

public class TransferUserAdapter extends SetBaseAdapter<String> {

    private Context mContext;

    public TransferUserAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row layout is inflated only when convertView is null; otherwise the recycled view
            // is reused.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_transfer_recent_user, null);
        }
        CircleImageView ivAvatar = (CircleImageView) convertView
                .findViewById(R.id.ivAvatar);
        TextView tvName = (TextView) convertView
                .findViewById(R.id.tvName);
        TextView tvId = (TextView) convertView.findViewById(R.id.tvId);
        String user_id = mListObject.get(position);
        // Avatar and name are filled by VCardProvider from the id alone; the adapter holds no
        // other user data.
        VCardProvider.getInstance().setAvatar(ivAvatar, user_id);
        VCardProvider.getInstance().setName(tvName, user_id, true);
        tvId.setText(mContext.getString(R.string.gold_transfer_id_label, user_id));
        return convertView;
    }

}
