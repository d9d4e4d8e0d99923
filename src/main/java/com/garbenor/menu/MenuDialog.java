/*
 * Shows a list of Menu items in a full-width dialog anchored to the bottom of the screen, with a
 * Cancel button. BaseDialog's constructor calls onSetContentView, which inflates the layout and
 * creates the adapter, so the add, remove and replace methods work right after construction.
 * Tapping a row dismisses the dialog and hands the Menu to the OnMenuClickListener. Cancel only
 * dismisses.
 */
package com.garbenor.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

import java.util.Collection;

public class MenuDialog  extends BaseDialog implements AdapterView.OnItemClickListener{

    ListView mListView;
    /**
     * Set inside onSetContentView while the super constructor runs. The field has no initializer,
     * so it keeps that value after MenuDialog's own field setup.
     */
    MenuAdapter mMenuAdapter;
    
    OnMenuClickListener mListener;
    
    public MenuDialog(Context context) {
        super(context);
    }
    
    public MenuDialog(Context context,Intent intent) {
        super(context,intent);
    }
    
    public MenuDialog setOnMenuClickListener(OnMenuClickListener l){
    	mListener = l;
    	return this;
    }
    
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_menu);
        mListView = (ListView)findViewById(R.id.lv);
        // onCreateAdapter is a hook, so subclasses can supply their own MenuAdapter.
        mListView.setAdapter(mMenuAdapter = onCreateAdapter());
        mListView.setOnItemClickListener(this);
        mListView.setSelector(R.drawable.selector_menu);
        // A cache color hint of zero is transparent, so rows don't draw a solid background while
        // scrolling.
        mListView.setCacheColorHint(0);
        mListView.setDivider(getContext().getResources().getDrawable(R.drawable.shape_horizontal_line));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialog_bottom_anim);
        window.setGravity(Gravity.BOTTOM);  
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the dialog takes the full screen width and
        // its height fits the menu.
        window.setLayout(-1, -2);
    }
    
    @Override
    protected View onCreateBtnOK(){
    	// There is no OK view, so BaseDialog attaches a listener only to Cancel.
    	return null;
    }

    @Override
    protected View onCreateBtnCancel(){
    	return findViewById(R.id.btnCancel);
    }
    
    @Override
    protected void onBtnCancleClicked(View v) {
    	super.onBtnCancleClicked(v);
    	dismiss();
    }
    
    protected MenuAdapter onCreateAdapter(){
    	return new MenuAdapter();
    }
    
    public MenuDialog addMenu(Menu menu){
    	mMenuAdapter.addItem(menu);
    	return this;
    }
    
    public void removeMenu(Menu menu){
    	mMenuAdapter.removeItem(menu);
    }
    
    public MenuDialog replaceAll(Collection<Menu> les){
    	mMenuAdapter.replaceAll(les);
    	return this;
    }
    
    public void setSelectedMenu(int id){
    	mMenuAdapter.setSelectedMenu(id);
    }

    
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// The dialog is dismissed before the listener runs, and the item is still read from the
		// list afterwards.
		dismiss();
		Object obj = l.getItemAtPosition(position);
		if(obj != null && obj instanceof Menu){
			Menu menu = (Menu) obj;
			if(mListener != null){
				mListener.onMenuClicked(MenuDialog.this, menu);
			}
		}
	}
	

    protected static class MenuAdapter extends SetBaseAdapter<Menu>{
    	
    	int mSelectMenuId;
    	
    	public void setSelectedMenu(int selectId){
    		mSelectMenuId = selectId;
    		notifyDataSetChanged();
    	}
    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 // A recycled row is reused, and only a null convertView inflates a new one.
			 if (convertView == null) {
				 convertView = SystemUtils.inflate(parent.getContext(), R.layout.common_dialog_menu_item);
	        }
	        SimpleViewHolder holder = SimpleViewHolder.get(convertView);
	        // An exception while filling a row is printed and the row is still returned, so one
	        // bad Menu does not break the list.
	        try {
	        	onUpdateUI(convertView, holder, position);    	
	        } catch (Exception e) {  
	           e.printStackTrace();
	        }
			return convertView;
		}    	
		
		protected void onUpdateUI(View convertView,SimpleViewHolder holder, int position){
			Menu menu = (Menu) getItem(position);
			Context context = convertView.getContext();
			TextView tv = (TextView) holder.findView(R.id.tvText);
			tv.setText(menu.getText());
			int res = menu.getTextAppearance(); 
			// A text appearance of 0 means the Menu set none, so the default menu style applies.
			if(res == 0){
				res = R.style.dialog_menu_default;
			} 
			tv.setTextAppearance(context,res);
		}

    }
}
