/*
 * Supplies the look and the slide animations of the stacked list levels of a
 * MultiLevelActivityPlugin. The shadow and background hooks do nothing, and the list setup only
 * strips selector, divider and cache tint, so a subclass can override each step. addLevel slides a
 * new level in from the right while the previous level's wrap view shifts and narrows.
 * removeLastLevel plays the reverse and only then asks the plugin to drop the level. Both flag the
 * plugin as animating while they run, and the end or cancel listener clears the flag.
 */
package com.garbenor.extention.multilevel;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.XApplication;

public class UIProvider {
	
	public void setLevelShadow(MultiLevelActivityPlugin plugin,ImageView imageViewShadow){
		
	}
	
	public void setLevelBackground(MultiLevelActivityPlugin plugin,View viewContent){
		
	}
	
	public void initLevelListView(MultiLevelActivityPlugin plugin,String groupId,ListView listView){
		listView.setSelector(new ColorDrawable(0));  
		listView.setDivider(null);
		listView.setCacheColorHint(0);
	}
	
	public void addLevel(final MultiLevelActivityPlugin plugin,final View levelView){
		// With a single level there is nothing to slide against, so the first level appears
		// without animation.
		if(plugin.getLevelInfos().size() > 1){
			final MultiLevelActivityPlugin.LevelInfo liLast = plugin.getLevel(plugin.getLevelInfos().size() - 2);
			liLast.mViewShadow.setVisibility(View.VISIBLE);
			// With exactly two levels the previous one only shifts its right margin; deeper
			// previous levels also shrink in width.
			final boolean bFirstLevel = plugin.getLevelInfos().size() == 2;
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) levelView.getLayoutParams();
			lp.width = XApplication.getScreenWidth() - plugin.getLeftWidth();
			lp.gravity = Gravity.RIGHT;
			levelView.setLayoutParams(lp);
			// The new view starts translated by its full width and slides to 0 in 200 ms, so it
			// enters from the right edge.
			ValueAnimator animator = ValueAnimator.ofInt(lp.width, 0).setDuration(200);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (Integer) animation.getAnimatedValue();
					ViewHelper.setTranslationX(levelView, value);
					if(bFirstLevel){
						ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) liLast.mWrapView.getLayoutParams();
						lp.rightMargin = plugin.getRightWidth() - value;
						liLast.mWrapView.setLayoutParams(lp);
					}else{
						ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) liLast.mWrapView.getLayoutParams();
						int rightWidth = plugin.getRightWidth();
						// Width goes from rightWidth at value = rightWidth down to leftWidth at
						// value 0; e.g. leftWidth 100, rightWidth 300 and value 150 give 100 + 200
						// * 150 / 300 = 200.
						lp.width = plugin.getLeftWidth() + (rightWidth - plugin.getLeftWidth()) * value / rightWidth;
						lp.rightMargin = plugin.getRightWidth() - value;
						liLast.mWrapView.setLayoutParams(lp);
					}
				}
			});
			animator.addListener(new Animator.AnimatorListener(){

				@Override
				public void onAnimationStart(Animator arg0) {
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					plugin.setIsAnimating(false);
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
					plugin.setIsAnimating(false);
				}
				
			});
			animator.start();
			plugin.setIsAnimating(true);
		}
	}
	
	/**
	 * Needs at least two levels, since it reads the one before last. It always returns true, and
	 * the level leaves the plugin only when the animation ends or is cancelled.
	 */
	public boolean removeLastLevel(final MultiLevelActivityPlugin plugin){
		final MultiLevelActivityPlugin.LevelInfo liRight = plugin.getLastLevel();
		final MultiLevelActivityPlugin.LevelInfo liLeft = plugin.getLevel(plugin.getLevelInfos().size() - 2);
		final boolean bFirstLevel = plugin.getLevelInfos().size() == 2;
		// The slide distance equals the level width set in addLevel, so the view ends fully off
		// screen.
		int right = XApplication.getScreenWidth() - plugin.getLeftWidth();
		ValueAnimator animator = ValueAnimator.ofInt(0, right).setDuration(200);
		final int rightWidth = right;
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				// A failed translation is swallowed so that the left level's margin and width
				// still update on every frame.
				try{
					ViewHelper.setTranslationX(liRight.mWrapView, value);
				}catch (Exception e) {
				}
				if(bFirstLevel){
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) liLeft.mWrapView.getLayoutParams();
					lp.rightMargin = plugin.getRightWidth() - value;
					liLeft.mWrapView.setLayoutParams(lp);
				}else{
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) liLeft.mWrapView.getLayoutParams();
					// rightWidth here is the slide distance, not plugin.getRightWidth(). With it
					// at 300 and leftWidth 100, value 0 gives 300 - 200 * 300 / 300 = 100 and
					// value 300 gives 300, so the left level widens back.
					lp.width = rightWidth + (plugin.getLeftWidth() - rightWidth) * (rightWidth - value) / rightWidth;
					lp.rightMargin = plugin.getRightWidth() - value;
					liLeft.mWrapView.setLayoutParams(lp);
				}
			}
		});
		animator.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				plugin.setIsAnimating(false);
				// Cancel also removes the level, so a removal that has started always finishes.
				plugin.removeLastLevel(true);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
				plugin.setIsAnimating(false);
				plugin.removeLastLevel(true);
			}
		});
		animator.start();
		plugin.setIsAnimating(true);
		return true;
	}
}
