package com.fenmefen.yhtp.quiry;

import static com.fenmefen.yhtp.quiry.PayTest.iosToast;
import static com.fenmefen.yhtp.quiry.PayTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.yhtp.AppTestBase;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.PatientFlow;
import com.fenmefen.yhtp.ui.MainActivity;
import com.fenmefen.yhtp.ui.my.BillDetailActivity;
import com.fenmefen.yhtp.ui.my.CashBillActivity;
import com.fenmefen.yhtp.ui.my.GetCashActivity;
import com.fenmefen.yhtp.ui.my.PayResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Balance and top-up (My → setting_lay5), the bill list with its filter, and a bill's detail. */
public class CashTest extends AppTestBase {

	private GetCashActivity openCash() {
		signInAsPatient1();
		GetCashActivity cash = Robolectric.buildActivity(GetCashActivity.class).setup().get();
		waitFor(() -> text(cash, R.id.account_blance).length() > 0);
		return cash;
	}

	private void topUp(GetCashActivity cash, String amount, int method) {
		((EditText) cash.findViewById(R.id.et_cash_num)).setText(amount);
		if (method != 0) {
			((CheckBox) cash.findViewById(method)).setChecked(true);
		}
		cash.findViewById(R.id.next_btn).performClick();
	}

	@Test
	public void myOpensTheBalanceFromTheServer() {
		signInAsPatient1();
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).setVersion("yhtp_V1.0.20261201");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_four).performClick();
		main.findViewById(R.id.setting_lay5).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(GetCashActivity.class.getName(), intent.getComponent().getClassName());
		server.setBalance("1", 88.5);
		GetCashActivity cash = Robolectric.buildActivity(GetCashActivity.class, intent).setup().get();
		waitFor(() -> text(cash, R.id.account_blance).length() > 0);
		assertEquals("88.5元", text(cash, R.id.account_blance));
	}

	@Test
	public void alipayTopUpStaysUnpaidAndWeChatIsRefused() {
		GetCashActivity cash = openCash();
		topUp(cash, "20", R.id.alipay_check);
		waitFor(() -> shadowOf(cash).peekNextStartedActivity() != null);
		Intent intent = shadowOf(cash).getNextStartedActivity();
		PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, intent).setup().get();
		assertEquals(cash.getString(R.string.pay_result_wait), text(result, R.id.tv_pay_result));
		Map<String, Object> flow = server.getFlows("1").get(0);
		assertEquals(3, flow.get("patientFlowType"));
		assertEquals(20.0, flow.get("patientFlowAmount"));
		assertEquals(0, flow.get("patientFlowStatus"));
		assertEquals(100.0, server.getBalance("1"), 0.001);

		topUp(cash, "20", R.id.weichatpay_check);
		assertEquals("您的微信版本过低或未安装微信客户端，请安装完成以后继续操作", iosToast());
		assertEquals(3, server.getFlows("1").size());
	}

	@Test
	public void emptyOrMalformedAmountAndNoMethodAreRefused() {
		GetCashActivity cash = openCash();
		for (String amount : new String[] { "", "0", ".5" }) {
			topUp(cash, amount, R.id.alipay_check);
			assertEquals(cash.getString(R.string.cash_num_hint), ShadowToast.getTextOfLatestToast());
		}
		((CheckBox) cash.findViewById(R.id.alipay_check)).setChecked(false);
		topUp(cash, "20", 0);
		assertEquals(cash.getString(R.string.cash_type_hint), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cash).getNextStartedActivity());
		assertEquals(2, server.getFlows("1").size());
	}

	private List<PatientFlow> page(CashBillActivity bills, int position) {
		Fragment page = bills.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPaper + ":" + position);
		ListView list = (ListView) page.getView().findViewById(R.id.pull_refresh_list);
		List<PatientFlow> flows = new ArrayList<PatientFlow>();
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			flows.add((PatientFlow) list.getAdapter().getItem(i));
		}
		return flows;
	}

	@Test
	public void billListPagesFilterAndDetail() {
		GetCashActivity cash = openCash();
		cash.findViewById(R.id.right_btn).performClick();
		Intent intent = shadowOf(cash).getNextStartedActivity();
		CashBillActivity bills = Robolectric.buildActivity(CashBillActivity.class, intent).setup().get();
		waitFor(() -> page(bills, 0).size() == 2 && page(bills, 1).size() == 1 && page(bills, 2).size() == 2);
		assertEquals("100002", page(bills, 1).get(0).getPatientFlowId());

		bills.findViewById(R.id.button3).performClick();
		assertEquals(View.VISIBLE, bills.findViewById(R.id.fiter_lay).getVisibility());
		bills.findViewById(R.id.button_push).performClick();
		waitFor(() -> page(bills, 2).size() == 1);
		assertEquals("100001", page(bills, 2).get(0).getPatientFlowId());
		assertEquals("充值", text(bills, R.id.button3));
		assertEquals(View.GONE, bills.findViewById(R.id.fiter_lay).getVisibility());

		Fragment first = bills.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPaper + ":0");
		ListView list = (ListView) first.getView().findViewById(R.id.pull_refresh_list);
		list.performItemClick(null, 1, 0);
		Intent detailIntent = shadowOf(bills).getNextStartedActivity();
		assertEquals(BillDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		BillDetailActivity detail = Robolectric.buildActivity(BillDetailActivity.class, detailIntent).setup().get();
		waitFor(() -> text(detail, R.id.flow_id).equals("100002"));
		assertEquals("50.0", text(detail, R.id.flow_money));
		assertEquals("李明", text(detail, R.id.flow_get_person));
		assertEquals("正在进行中", text(detail, R.id.flow_status));
	}
}
