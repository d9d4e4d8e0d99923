/*
 * Inflates the join form, attaches an EditTextNumPrompt with a limit of 30 to its declaration
 * field and counter, and checks that the counter shows the typed length over 30, both at once and
 * after the text changes.
 */
package com.garbenor.bfm.view.edit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.bfm.R;

@RunWith(RobolectricTestRunner.class)
public class EditTextNumPromptTest {

	@Test
	public void joinFormCounterFollowsTheDeclaration() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View form = View.inflate(activity, R.layout.adapter_join, null);
		EditText declaration = (EditText) form.findViewById(R.id.et_join_declaration);
		TextView num = (TextView) form.findViewById(R.id.tv_num);

		// The instance is not kept; the constructor alone sets "0/30" and ties the counter to the
		// field.
		new EditTextNumPrompt(declaration, num, 30);
		assertEquals("0/30", num.getText().toString());
		declaration.setText("hello");
		assertEquals("5/30", num.getText().toString());
	}
}
