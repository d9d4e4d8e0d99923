/*
 * Checks how expression codes written in brackets turn into images and back. spanAllExpression
 * keeps the text as it is and puts an ImageSpan only over codes it knows. Each resource id from
 * getResIds maps to the code at the same index of the expression_coding array and back again.
 * Tapping a grid cell of the expression pager puts that code into a chat input. spanResId turns
 * each span back into the drawable id it was built from, so the tests can compare spans with
 * R.drawable ids.
 */
package com.garbenor.bfm.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;

import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.XChatEditView;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = XApplication.class)
public class BFMExpressionCodingTest {

	/**
	 * Robolectric's drawable shadow keeps the resource id the drawable was created from, which
	 * tells which image a span shows.
	 */
	private static int spanResId(ImageSpan span) {
		return Shadows.shadowOf(span.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void codesInTextAreDrawnAsTheirImages() {
		// "[smile]" starts at index 3 and is 7 characters long, so its span must cover 3 to 10.
		String text = "hi [smile] and [cry][nope]";
		SpannableStringBuilder ssb = BFMExpressionCoding.spanAllExpression(text);
		// the text keeps its codes; only the known ones get an image
		assertEquals(text, ssb.toString());
		ImageSpan[] spans = ssb.getSpans(0, ssb.length(), ImageSpan.class);
		// The assertions below expect spans[0] to be the [smile] span and spans[1] the [cry] span.
		assertEquals(2, spans.length);
		assertEquals(text.indexOf("[smile]"), ssb.getSpanStart(spans[0]));
		assertEquals(text.indexOf("[smile]") + 7, ssb.getSpanEnd(spans[0]));
		assertEquals(R.drawable.appgmi_expression_smile, spanResId(spans[0]));
		assertEquals(R.drawable.appgmi_expression_cry, spanResId(spans[1]));
	}

	@Test
	public void everyImageHasItsOwnCodeAndBack() {
		BFMExpressionCoding coding = BFMExpressionCoding.getInstance();
		String[] codes = XApplication.getApplication().getResources().getStringArray(R.array.expression_coding);
		int[] resIds = coding.getResIds();
		// The two arrays run in parallel: index i of each belongs to the same expression.
		assertEquals(codes.length, resIds.length);
		Set<String> seen = new HashSet<String>();
		for (int index = 0; index < resIds.length; ++index) {
			String code = coding.getCode(resIds[index]);
			assertEquals(codes[index], code);
			// HashSet.add returns false for an element it already holds, so a code shared by two
			// images fails here.
			assertTrue(seen.add(code));
			// A code on its own, spanned again, must give exactly one span with the id it came
			// from.
			SpannableStringBuilder ssb = coding.spanMessage(new SpannableStringBuilder(code));
			ImageSpan[] spans = ssb.getSpans(0, ssb.length(), ImageSpan.class);
			assertEquals(1, spans.length);
			assertEquals(resIds[index], spanResId(spans[0]));
		}
		// An image outside the expression list has no code, and getCode returns null for it.
		assertEquals(null, coding.getCode(R.drawable.emotion_del));
	}

	@Test
	public void pickedExpressionGoesIntoTheInputAsItsCode() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XChatEditView editView = new XChatEditView(activity);
		// createContentView returns the pager tied to editView, so a cell click writes into that
		// view's EditText.
		ViewPager vp = (ViewPager) new BFMEditViewExpressionProvider().createContentView(activity, editView);
		// instantiateItem builds page 0 directly, without the pager being laid out.
		GridView page = (GridView) vp.getAdapter().instantiateItem(vp, 0);
		EditText et = editView.getEditText();
		et.setText("a");
		// The caret sits after "a", so the code is expected to be appended: "a[smile]".
		et.setSelection(1);

		page.performItemClick(null, 0, 0);
		assertEquals("a[smile]", et.getText().toString());
		assertEquals(1, et.getText().getSpans(0, et.length(), ImageSpan.class).length);

		// the delete key is the last cell of the page and takes the expression away whole
		page.performItemClick(null, page.getAdapter().getCount() - 1, 0);
		// All seven characters of "[smile]" go in one press, leaving only "a".
		assertEquals("a", et.getText().toString());
	}
}
