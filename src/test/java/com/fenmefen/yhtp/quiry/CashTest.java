/*
 * Drives patient 1's balance, top-up and bill screens against the stub server, building each
 * screen from the intent the previous one started. The shared cash field holds the balance screen
 * opened by openCash, which topUp then fills in and submits. Both top-up methods are expected to
 * leave the flow unpaid and the balance unchanged. The bill test reads the fragment pages of a
 * pager and checks their contents, the filter and one bill's detail.
 */
package com.fenmefen.yhtp.quiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.PatientFlow;
import com.fenmefen.yhtp.ui.MainActivity;
import com.fenmefen.yhtp.ui.my.BillDetailActivity;
import com.fenmefen.yhtp.ui.my.CashBillActivity;
import com.fenmefen.yhtp.ui.my.GetCashActivity;
import com.fenmefen.yhtp.ui.my.PayResultActivity;
import com.fenmefen.yhtp.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Balance and top-up (My → setting_lay5), the bill list with its filter, and a bill's detail. */
public class CashTest extends QuiryTestBase {

	private GetCashActivity cash;

	private void openCash(Intent intent) {
		cash = Robolectric.buildActivity(GetCashActivity.class, intent).setup().get();
		// The balance text fills in once the screen has its data, so topUp only runs after the
		// screen has loaded.
		waitFor(() -> text(cash, R.id.account_blance).length() > 0);
	}

	private void topUp(String amount, int method) {
		((EditText) cash.findViewById(R.id.et_cash_num)).setText(amount);
		// A method of 0 leaves the checkboxes as they are, which lets a test submit with no method
		// checked.
		if (method != 0) {
			check(cash, method);
		}
		cash.findViewById(R.id.next_btn).performClick();
	}

	@Test
	public void myOpensTheBalanceFromTheServer() {
		MainActivity main = openMain();
		main.findViewById(R.id.button_four).performClick();
		main.findViewById(R.id.setting_lay5).performClick();
		Intent intent = started(main);
		assertEquals(GetCashActivity.class.getName(), intent.getComponent().getClassName());
		// The balance is set at the server after the click but before the screen is built, so the
		// shown value must come from what the server returns when GetCashActivity starts.
		server.setBalance("1", 88.5);
		openCash(intent);
		assertEquals("88.5元", text(cash, R.id.account_blance));
	}

	@Test
	public void alipayAndWeChatTopUpsStayUnpaid() {
		openCash(null);
		topUp("20", R.id.alipay_check);
		Intent intent = started(cash);
		PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, intent).setup().get();
		// After an Alipay top-up, the result screen shows the waiting text.
		assertEquals(cash.getString(R.string.pay_result_wait), text(result, R.id.tv_pay_result));
		// The newest flow is first in the server's list. It records type 3, amount 20.0 and status
		// 0, and the balance stays at 100.0.
		Map<String, Object> flow = server.getFlows("1").get(0);
		assertEquals(3, flow.get("patientFlowType"));
		assertEquals(20.0, flow.get("patientFlowAmount"));
		assertEquals(0, flow.get("patientFlowStatus"));
		assertEquals(100.0, server.getBalance("1"), 0.001);

		topUp("20", R.id.weichatpay_check);
		Intent answer = started(cash);
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// The WeChat entry screen is built from its intent. The next started intent opens the
		// result screen, which must also show the waiting text.
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		result = Robolectric.buildActivity(PayResultActivity.class, started(cash)).setup().get();
		assertEquals(cash.getString(R.string.pay_result_wait), text(result, R.id.tv_pay_result));
		assertEquals(0, server.getFlows("1").get(0).get("patientFlowStatus"));
		assertEquals(100.0, server.getBalance("1"), 0.001);
	}

	@Test
	public void emptyOrMalformedAmountAndNoMethodAreRefused() {
		openCash(null);
		// Each of these amounts is refused with the same hint: empty, zero, a leading dot and a
		// bare dot.
		for (String amount : new String[] { "", "0", ".5", "." }) {
			topUp(amount, R.id.alipay_check);
			assertEquals(cash.getString(R.string.cash_num_hint), ShadowToast.getTextOfLatestToast());
		}
		((CheckBox) cash.findViewById(R.id.alipay_check)).setChecked(false);
		topUp("20", 0);
		assertEquals(cash.getString(R.string.cash_type_hint), ShadowToast.getTextOfLatestToast());
		// None of the refused attempts started a screen, and the server still holds the 2 flows it
		// began with.
		assertNull(shadowOf(cash).getNextStartedActivity());
		assertEquals(2, server.getFlows("1").size());
	}

	private ListView list(CashBillActivity bills, int page) {
		// FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so a
		// page's list can be found through the fragment manager.
		String tag = "android:switcher:" + R.id.viewPaper + ":" + page;
		return (ListView) bills.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.pull_refresh_list);
	}

	/** The ids of the bills a page shows (between its header and footer rows). */
	private List<String> ids(CashBillActivity bills, int page) {
		ListAdapter adapter = list(bills, page).getAdapter();
		List<String> ids = new ArrayList<String>();
		// Skipping the first and last adapter rows leaves only bills. For example, a count of 4
		// gives the ids at positions 1 and 2.
		for (int i = 1; i < adapter.getCount() - 1; i++) {
			ids.add(((PatientFlow) adapter.getItem(i)).getPatientFlowId());
		}
		return ids;
	}

	@Test
	public void billListPagesFilterAndDetail() {
		openCash(null);
		cash.findViewById(R.id.right_btn).performClick();
		CashBillActivity bills = Robolectric.buildActivity(CashBillActivity.class, started(cash)).setup().get();
		// Page 0 shows all flows with the newest id first; pages 1 and 2 start with one and two
		// flows.
		waitFor(() -> ids(bills, 0).size() == 2 && ids(bills, 1).size() == 1 && ids(bills, 2).size() == 2);
		assertEquals("[100002, 100001]", ids(bills, 0).toString());
		assertEquals("[100002]", ids(bills, 1).toString());

		bills.findViewById(R.id.button3).performClick();
		assertEquals(View.VISIBLE, bills.findViewById(R.id.fiter_lay).getVisibility());
		// Applying the filter narrows page 2 to flow 100001, restores the 充值 label and hides the
		// filter panel.
		bills.findViewById(R.id.button_push).performClick();
		waitFor(() -> ids(bills, 2).size() == 1);
		assertEquals("[100001]", ids(bills, 2).toString());
		assertEquals("充值", text(bills, R.id.button3));
		assertEquals(View.GONE, bills.findViewById(R.id.fiter_lay).getVisibility());

		// Position 1 is the first bill after the header, 100002, which the detail screen then
		// loads.
		list(bills, 0).performItemClick(null, 1, 0);
		Intent intent = started(bills);
		assertEquals(BillDetailActivity.class.getName(), intent.getComponent().getClassName());
		BillDetailActivity detail = Robolectric.buildActivity(BillDetailActivity.class, intent).setup().get();
		waitFor(() -> text(detail, R.id.flow_id).equals("100002"));
		assertEquals("50.0", text(detail, R.id.flow_money));
		assertEquals("李明", text(detail, R.id.flow_get_person));
		assertEquals("正在进行中", text(detail, R.id.flow_status));
	}
}
