/*
 * Checks that FinalActivity.initInjectedView fills each ViewInject field of a plain object with
 * the view of that id found under the given root. It also checks that the named click method is
 * wired to that view.
 */
package net.tsz.afinal;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.bfm.R;

import net.tsz.afinal.annotation.view.ViewInject;

@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {

	/**
	 * A plain holder, not an activity, receives the views. mClicked has no annotation and is set
	 * only by onClick.
	 */
	public static class Holder {
		@ViewInject(id = R.id.et_join_name)
		EditText mName;
		@ViewInject(id = R.id.tv_num, click = "onClick")
		TextView mNum;
		View mClicked;

		public void onClick(View v) {
			mClicked = v;
		}
	}

	@Test
	public void fieldsGetTheirViewsAndTheClickMethodIsCalled() {
		// The activity only supplies a context for building the views.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		EditText name = new EditText(activity);
		name.setId(R.id.et_join_name);
		TextView num = new TextView(activity);
		num.setId(R.id.tv_num);
		root.addView(name);
		root.addView(num);

		Holder holder = new Holder();
		FinalActivity.initInjectedView(holder, root);
		assertSame(name, holder.mName);
		assertSame(num, holder.mNum);

		num.performClick();
		assertSame(num, holder.mClicked);
	}
}
