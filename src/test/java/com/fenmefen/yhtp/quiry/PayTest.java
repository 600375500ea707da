/*
 * Exercises the pay-confirm screen against the test server's flow 100002 and patient 1's balance.
 * openPay builds the screen from an intent and waits for it to settle, and payWith ticks a method
 * and presses next. result follows the started intent to the result page, and status reads the
 * flow's state back from the server: 0 while unpaid, 1 once paid. The pay field always holds the
 * latest screen, so a test that reopens the screen reads only the new one.
 */
package com.fenmefen.yhtp.quiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.PatientInquiry;
import com.fenmefen.yhtp.bean.delay.DoctorWhenViewOut;
import com.fenmefen.yhtp.ui.my.PayResultActivity;
import com.fenmefen.yhtp.wxapi.WXPayEntryActivity;
import com.fenmefen.yhtp.ui.quiry.PayConfirmActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Confirming and paying a bill (balance, Alipay, WeChat), the result page and the inquiry it starts. */
public class PayTest extends QuiryTestBase {

	private PayConfirmActivity pay;

	/** The confirm screen for the flow, once its balance and its flow (or an error) are in. */
	private void openPay(Intent intent) {
		pay = Robolectric.buildActivity(PayConfirmActivity.class, intent).setup().get();
		// Settles when the balance is shown and either a toast or the flow id has appeared. Adding
		// the toast count to the text length lets an error toast alone satisfy the second
		// condition, so the wait also ends for a flow that cannot load.
		waitFor(() -> text(pay, R.id.accout_cash_num).length() > 0
				&& ShadowToast.shownToastCount() + text(pay, R.id.cash_bill_flow_id).length() > 0);
	}

	private void openPay(String flowId) {
		openPay(new Intent(RuntimeEnvironment.getApplication(), PayConfirmActivity.class).putExtra("flowId", flowId)
				.putExtra("doctorName", "李明"));
	}

	private void payWith(int method) {
		check(pay, method);
		pay.findViewById(R.id.next_btn).performClick();
	}

	/** The result page the confirm screen opened, shown. */
	private PayResultActivity result() {
		// Consumes the next started intent, so calling it twice needs two started activities.
		Intent intent = started(pay);
		assertEquals(PayResultActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PayResultActivity.class, intent).setup().get();
	}

	private Object status() {
		return server.getFlow("100002").get("patientFlowStatus");
	}

	@Test
	public void balancePaymentDeductsItAndShowsSuccess() {
		openPay("100002");
		assertEquals("100002", text(pay, R.id.cash_bill_flow_id));
		assertEquals("50.0", text(pay, R.id.cash_bill_pay_money));
		assertEquals("李明", text(pay, R.id.cash_bill_flow_get_user));
		assertEquals("100.0", text(pay, R.id.accout_cash_num));
		payWith(R.id.account_check);
		PayResultActivity done = result();
		assertEquals(pay.getString(R.string.pay_success), text(done, R.id.tv_pay_result));
		// Worked number: the balance of 100.0 minus the bill's 50.0 leaves 50.0 on the server.
		assertEquals(50.0, server.getBalance("1"), 0.001);
		assertEquals(1, status());
		done.findViewById(R.id.btn_pay_result).performClick();
		assertTrue(done.isFinishing());
	}

	@Test
	public void alipayAndWeChatStayUnpaidAndShowFailure() {
		openPay("100002");
		payWith(R.id.alipay_check);
		assertEquals(pay.getString(R.string.pay_result_wait), text(result(), R.id.tv_pay_result));
		assertEquals(0, status());

		openPay("100002");
		payWith(R.id.weichatpay_check);
		// WeChat goes through its entry activity first, which finishes straight away; only then
		// does the confirm screen open the result page.
		Intent answer = started(pay);
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
		assertEquals(pay.getString(R.string.pay_result_wait), text(result(), R.id.tv_pay_result));
		assertEquals(0, status());
		// Neither external method touches the balance, which stays at 100.0.
		assertEquals(100.0, server.getBalance("1"), 0.001);
	}

	@Test
	public void alipayOfAFlowThatDidNotLoadGoesToItsStandIn() {
		openPay("999");
		payWith(R.id.alipay_check);
		assertEquals(pay.getString(R.string.pay_result_wait), text(result(), R.id.tv_pay_result));
	}

	@Test
	public void paidFlowShowsThePaidState() {
		server.markFlowPaid("100002");
		openPay("100002");
		assertEquals(View.GONE, pay.findViewById(R.id.ll_pay).getVisibility());
		assertEquals("已支付", text(pay, R.id.next_btn));
		assertFalse(pay.findViewById(R.id.next_btn).isClickable());
	}

	@Test
	public void shortBalanceIsRefused() {
		server.setBalance("1", 10.0);
		openPay("100002");
		payWith(R.id.account_check);
		// The balance of 10.0 is below the bill's 50.0, so the refusal comes as an IosToast,
		// nothing is started, and the flow and balance are left as they were.
		assertEquals("余额不足，请先充值或使用其他支付方式", iosToast());
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertEquals(0, status());
		assertEquals(10.0, server.getBalance("1"), 0.001);
	}

	@Test
	public void paidAskOfADoctorStartsTheInquiryChat() {
		DoctorWhenViewOut doctor = new DoctorWhenViewOut(101, "李明", "img/avatar_101.png", 0, "广州市第一人民医院", "心内科", "",
				"", 50.0, 30.0, 126, 5.0, "1970-03-12", "主任医师");
		openPay(new Intent(RuntimeEnvironment.getApplication(), PayConfirmActivity.class)
				.putExtra("flowId", server.createBill("1", "101", 50.0)).putExtra("doctorName", "李明")
				.putExtra("where", "DoctorSimpleInfoActivity").putExtra("recordId", "1").putExtra("doctorWhenViewOut", doctor));
		payWith(R.id.account_check);
		PayResultActivity done = result();
		assertEquals("开始问询", text(done, R.id.btn_pay_result));
		done.findViewById(R.id.btn_pay_result).performClick();
		Intent chatIntent = started(done);
		assertEquals(Integer.valueOf(1), ((PatientInquiry) chatIntent.getSerializableExtra("inquiry")).getInquiryId());
		Activity chat = openChat(chatIntent);
		assertEquals("李明", text(chat, R.id.title));
		server.addDoctorMessage(1, "102", 1, "我也看了您的病历", null);
		deliver();
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The chat must grow to five entries, the last being the doctor's new text message at
		// adapter position 4.
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("我也看了您的病历", text(list.getAdapter().getView(4, null, list), R.id.tv_chatcontent));
	}
}
