/*
 * Drives the usage, About and feedback screens through their views and checks what each one shows
 * or starts. The usage test walks the three pages of one outer pager in order: guide, questions,
 * then contact. The About test follows its rows to the feedback screen and to the agreement. The
 * feedback test checks the length rule through toasts and through the stub server's list of
 * received feedback, which stays empty until a valid send.
 */
package com.fenmefen.yhtp.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.ui.ProtocolActivity;
import com.fenmefen.yhtp.ui.my.AboutActivity;
import com.fenmefen.yhtp.ui.my.FeedBackActivity;
import com.fenmefen.yhtp.ui.my.UsageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Usage help (guide, FAQ, contact us), About and feedback. */
public class HelpAndAboutTest extends MyTestBase {

	@Test
	public void usageShowsTheGuideTheFaqAndContactUs() {
		UsageActivity usage = open(UsageActivity.class);
		ViewPager guide = (ViewPager) usage.findViewById(R.id.pager);
		// The guide pager holds 11 pages, and the test waits until an image view under it has a
		// drawable before it moves on.
		assertEquals(11, guide.getAdapter().getCount());
		waitFor(() -> ((ImageView) guide.findViewById(R.id.image)).getDrawable() != null);

		// button2 moves the outer pager, viewPaper, a different id from the guide's pager, to
		// index 1, the questions page.
		usage.findViewById(R.id.button2).performClick();
		assertEquals(1, ((ViewPager) usage.findViewById(R.id.viewPaper)).getCurrentItem());
		View answer1 = usage.findViewById(R.id.answer_1);
		View answer2 = usage.findViewById(R.id.answer_2);
		// Only the first answer starts expanded. Tapping title1 collapses it and tapping title2
		// expands the second, so each answer toggles on its own.
		assertEquals(View.VISIBLE, answer1.getVisibility());
		assertEquals(View.GONE, answer2.getVisibility());
		usage.findViewById(R.id.question_title1).performClick();
		usage.findViewById(R.id.question_title2).performClick();
		assertEquals(View.GONE, answer1.getVisibility());
		assertEquals(View.VISIBLE, answer2.getVisibility());

		usage.findViewById(R.id.button3).performClick();
		assertEquals(2, ((ViewPager) usage.findViewById(R.id.viewPaper)).getCurrentItem());
		// The contact page is read through the static fragment bf3, whose view must hold a
		// TextView with exactly the company name.
		assertNotNull(findText(UsageActivity.bf3.getView(), usage.getString(R.string.company_name)));
	}

	@Test
	public void aboutShowsNameAndVersionAndOpensFeedbackAndTheAgreement() {
		AboutActivity about = open(AboutActivity.class);
		assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.app_name)).getText().toString());
		assertEquals("V1.0.20261201", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
		about.findViewById(R.id.feedback_lay).performClick();
		// openNext drops any other started screens until it finds FeedBackActivity, then builds
		// that screen from its intent.
		FeedBackActivity feedback = openNext(FeedBackActivity.class);
		assertEquals(about.getString(R.string.feedback_title), ((TextView) feedback.findViewById(R.id.title)).getText().toString());
		// The agreement intent must carry the int extra protocalstatus as 1003; 0 is the default
		// the assertion would see if the extra were absent.
		about.findViewById(R.id.protocal).performClick();
		Intent protocol = shadowOf(about).getNextStartedActivity();
		assertEquals(ProtocolActivity.class.getName(), protocol.getComponent().getClassName());
		assertEquals(1003, protocol.getIntExtra("protocalstatus", 0));
	}

	@Test
	public void feedbackCountsAndSendsOneTo200Characters() {
		FeedBackActivity feedback = open(FeedBackActivity.class);
		EditText content = (EditText) feedback.findViewById(R.id.content);
		TextView counter = (TextView) feedback.findViewById(R.id.text_num);
		View send = feedback.findViewById(R.id.right_btn);

		// Three cases run in order: empty text is refused with the null hint, 201 characters are
		// refused with the length hint, and 200 characters are sent.
		send.performClick();
		assertEquals(feedback.getString(R.string.app_feedback_hint_null), ShadowToast.getTextOfLatestToast());
		content.setText(String.join("", Collections.nCopies(201, "好")));
		// The counter shows the typed length over the limit of 200 even past the limit, so 201
		// copies show 201/200.
		assertEquals("您已输入201/200", counter.getText().toString());
		send.performClick();
		assertEquals(feedback.getString(R.string.app_feedback_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.getFeedbacks().size());

		String text = String.join("", Collections.nCopies(200, "好"));
		content.setText(text);
		send.performClick();
		// A successful send finishes the screen. Only then are the toast and the server's list
		// checked, and the list must hold the 200-character text exactly once.
		waitFor(feedback::isFinishing);
		assertEquals(feedback.getString(R.string.setting_feedback_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(text), server.getFeedbacks());
	}
}
