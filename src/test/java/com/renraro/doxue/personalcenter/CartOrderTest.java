/*
 * Exercises the cart and order path. BuiedCar lists the rows of the cart table written by
 * addToCart, and checked rows sum into a total. EditBuiedCar deletes rows, CommitOrderForm posts
 * the order and opens DoAlipay, and CodePrice returns a coupon that changes the total. BuiedCar
 * keeps its rows and check states in static lists, so setUp empties them before each test and
 * inserts a user row with uid 7. Each screen is built from the intent the previous one started,
 * and results are handed back with receiveResult, because activities built separately in
 * Robolectric do not pass results to each other.
 */
package com.renraro.doxue.personalcenter;

import static com.renraro.version.doxue.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.standin.AlipayStandIn;
import com.example.doxue.R;
import com.renraro.doxue.sql.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {

	@Before
	public void setUp() {
		stubserver.ApiServer.start();
		stubserver.ApiServer.reset();
		// Without these clears, rows from an earlier test could remain in the static lists and
		// show up in the next cart.
		BuiedCar.buiedCarUtils.clear();
		BuiedCar.childCheckBox.clear();
		ContentValues user = new ContentValues();
		user.put("uid", "7");
		// The user row carries only a uid, and the payment test reads that uid back.
		new DBHelper(RuntimeEnvironment.getApplication()).insert(user);
	}

	private static void addToCart(String title, String price, String vid) {
		ContentValues row = new ContentValues();
		row.put("imgurl", "");
		row.put("title", title);
		row.put("price", price);
		row.put("vid", vid);
		// Writes straight to the cart table, the table the cart screen reads its rows from.
		new DBHelper(RuntimeEnvironment.getApplication()).insert_BuiedTable(row);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void tapRow(Activity a, int listId, int position) {
		// Idling the main looper first lets the list lay out its rows, so the click reaches an
		// adapter row.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((ListView) a.findViewById(listId)).performItemClick(position);
	}

	private CommitOrderForm orderForm() {
		return orderForm("49.00");
	}

	/** The cart with rows 12 (price12) and 14 (99.00) both checked, and the order form it opens. */
	private CommitOrderForm orderForm(String price12) {
		// price12 lets a test give course 12 a cart price different from the server's.
		addToCart("考研英语写作突破", price12, "12");
		addToCart("英语词汇速记", "99.00", "14");
		BuiedCar cart = Robolectric.buildActivity(BuiedCar.class).setup().get();
		tapRow(cart, R.id.buied_course_listview, 0);
		tapRow(cart, R.id.buied_course_listview, 1);
		// The pay button carries the checked rows on to CommitOrderForm.
		cart.findViewById(R.id.do_pay_relative).performClick();
		Intent next = shadowOf(cart).getNextStartedActivity();
		return Robolectric.buildActivity(CommitOrderForm.class, next).setup().get();
	}

	@Test
	public void cartSumsCheckedRowsAndNeedsOneChecked() {
		addToCart("考研英语写作突破", "49.00", "12");
		addToCart("英语词汇速记", "99.00", "14");
		BuiedCar cart = Robolectric.buildActivity(BuiedCar.class).setup().get();
		// The title shows the row count, two.
		assertEquals("(2)", text(cart, R.id.title_02));
		cart.findViewById(R.id.do_pay_relative).performClick();
		// Paying with nothing checked is refused with a toast.
		assertEquals("未选择订单！", ShadowToast.getTextOfLatestToast());
		tapRow(cart, R.id.buied_course_listview, 1);
		// With only row 1 checked, the total is its 99.00.
		assertEquals("￥99.00", text(cart, R.id.comment_price));
		tapRow(cart, R.id.buied_course_listview, 0);
		// With both rows checked, the total is 49.00 + 99.00 = 148.00.
		assertEquals("￥148.00", text(cart, R.id.comment_price));
		cart.findViewById(R.id.do_pay_relative).performClick();
		assertEquals(CommitOrderForm.class.getName(),
				shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editDeletesCheckedCourseAndPackage() {
		addToCart("考研英语写作突破", "49.00", "12");
		// vid "15,16" is a package row, one row holding several course ids.
		addToCart("管理类联考大礼包", "159.00", "15,16");
		addToCart("英语词汇速记", "99.00", "14");
		BuiedCar cart = Robolectric.buildActivity(BuiedCar.class).setup().get();
		cart.findViewById(R.id.menu_right_edit).performClick();
		Intent editIntent = shadowOf(cart).getNextStartedActivity();
		EditBuiedCar edit = Robolectric.buildActivity(EditBuiedCar.class, editIntent).setup().get();
		// Rows 0 and 1, course 12 and the package, are checked for deletion.
		tapRow(edit, R.id.buied_course_delete_listview, 0);
		tapRow(edit, R.id.buied_course_delete_listview, 1);
		// do_delete and goBack are called directly with a null View.
		edit.do_delete(null);
		assertEquals(1, ((ListView) edit.findViewById(R.id.buied_course_delete_listview)).getCount());
		edit.goBack(null);
		// goBack sets result code 20, which is then handed to the cart.
		assertEquals(20, shadowOf(edit).getResultCode());
		shadowOf(cart).receiveResult(editIntent, 20, shadowOf(edit).getResultIntent());
		// Idling runs the cart's handling of the result before its static list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, BuiedCar.buiedCarUtils.size());
		// getData04 holds the vid, so the one row left is course 14.
		assertEquals("14", BuiedCar.buiedCarUtils.get(0).getData04());
	}

	@Test
	public void orderFormPostsOrderAndOpensPayment() throws Exception {
		final CommitOrderForm form = orderForm();
		assertEquals("￥148.00", text(form, R.id.price_all));
		// The form lists the two checked rows for a total of 148.00.
		assertEquals(2, ((ListView) form.findViewById(R.id.buied_commit_listview)).getCount());
		form.findViewById(R.id.commit_form).performClick();
		waitFor(() -> "订单已生成".equals(ShadowToast.getTextOfLatestToast()));
		Intent pay = shadowOf(form).getNextStartedActivity();
		assertEquals(DoAlipay.class.getName(), pay.getComponent().getClassName());
		// The payment screen gets the price without the currency sign, along with the rechargeid
		// of the order the server created.
		assertEquals("148.00", pay.getStringExtra("price"));
		stubserver.ApiServer.markOrderPaid(pay.getStringExtra("rechargeid")); // throws unless the order exists
	}

	/** The cart kept 39.00 for course 12, now 49.00: the order with ZHE80 costs 0.8 of the server's 148.00. */
	@Test
	public void orderWithACouponPaysTheServersPrice() throws Exception {
		// With the cart's 39.00 the result would be (39.00 + 99.00) × 0.8 = 110.40; the expected
		// 118.40 is 148.00 × 0.8, the total at the server's prices.
		CommitOrderForm form = orderForm("39.00");
		useCoupon(form, "ZHE80");
		form.findViewById(R.id.commit_form).performClick();
		waitFor(() -> "订单已生成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("118.40", shadowOf(form).getNextStartedActivity().getStringExtra("price"));
	}

	@Test
	public void cartRecreatedShowsEachRowOnce() {
		addToCart("考研英语写作突破", "49.00", "12");
		addToCart("英语词汇速记", "99.00", "14");
		// recreate runs onCreate again while the static lists are still filled; each of the two
		// rows must still appear once, not twice.
		BuiedCar cart = Robolectric.buildActivity(BuiedCar.class).setup().recreate().get();
		assertEquals("(2)", text(cart, R.id.title_02));
		assertEquals(2, ((ListView) cart.findViewById(R.id.buied_course_listview)).getCount());
	}

	@Test
	public void couponCodeEmptyOrUnknownIsRefused() throws Exception {
		CodePrice code = Robolectric.buildActivity(CodePrice.class).setup().get();
		// An empty code is refused locally, so no wait is needed.
		code.findViewById(R.id.be_sure_code).performClick();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) code.findViewById(R.id.comment_text02)).setText("NOPE");
		code.findViewById(R.id.be_sure_code).performClick();
		// The server refuses an unknown code, and CodePrice stays open.
		waitFor(() -> "优惠码无效".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!code.isFinishing());
	}

	/** Percent coupon ZHE80 (pay 0.8 of 148.00), then fixed coupon JIAN10 (10 off). */
	@Test
	public void percentAndFixedCouponsChangeTotal() throws Exception {
		CommitOrderForm form = orderForm();
		useCoupon(form, "ZHE80");
		// ZHE80 takes 148.00 × 0.2 = 29.60 off, leaving 118.40.
		assertEquals("-￥29.60", text(form, R.id.code_price_text));
		assertEquals("￥118.40", text(form, R.id.comment_price_all));
		useCoupon(form, "JIAN10");
		assertEquals("抵扣券", text(form, R.id.code_used));
		// JIAN10 replaces ZHE80 rather than stacking on it: 148.00 − 10.00 = 138.00, not 118.40 −
		// 10.00 = 108.40.
		assertEquals("-￥10.00", text(form, R.id.code_price_text));
		assertEquals("￥138.00", text(form, R.id.comment_price_all));
	}

	private static void useCoupon(CommitOrderForm form, String coupon) throws Exception {
		form.findViewById(R.id.code_price).performClick();
		Intent intent = shadowOf(form).getNextStartedActivity();
		final CodePrice code = Robolectric.buildActivity(CodePrice.class, intent).setup().get();
		((EditText) code.findViewById(R.id.comment_text02)).setText(coupon);
		code.findViewById(R.id.be_sure_code).performClick();
		// Waiting for CodePrice to finish means its result code and intent are set before they are
		// read.
		waitFor(() -> code.isFinishing());
		// The result is passed to the form by hand, as if CodePrice had returned to it.
		shadowOf(form).receiveResult(intent, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
	}

	@Test
	public void paymentKeepsOrderForWeChatAndSaysUnpaidUntilPaid() {
		Intent intent = new Intent().putExtra("rechargeid", "100077").putExtra("price", "148.00");
		DoAlipay pay = Robolectric.buildActivity(DoAlipay.class, intent).setup().get();
		SharedPreferences prefs = pay.getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		// DoAlipay saves the rechargeid and the uid in the DOUXUE preferences; the uid 7 comes
		// from the user row added in setUp, since this test writes no uid to the preferences.
		assertEquals("100077", prefs.getString("rechargeid", ""));
		assertEquals("7", prefs.getString("uid", ""));
		assertEquals("￥148.00", text(pay, R.id.personal_pay_data));
		pay.findViewById(R.id.appay_btn).performClick();
		// Before the order is marked paid, pressing the pay button leaves the tip on unpaid.
		assertEquals("未支付", text(pay, R.id.tip));
		// AlipayStandIn.setPaid marks order 100077 as paid, after which the same button shows
		// success.
		AlipayStandIn.setPaid("100077");
		pay.findViewById(R.id.appay_btn).performClick();
		assertEquals("支付成功", text(pay, R.id.tip));
	}

	@Test
	public void otherFlowsPaymentTakesItsUidFromPrefs() {
		RuntimeEnvironment.getApplication().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE).edit().putString("uid", "8").commit();
		Intent intent = new Intent().putExtra("rechargeid", "100078").putExtra("price", "49.00");
		Activity pay = Robolectric.buildActivity(com.renraro.version.doxue.activity.DoAlipay.class, intent).setup().get();
		// The DoAlipay class in the other package keeps the uid 8 already in the preferences
		// instead of the 7 from the user row.
		assertEquals("8", pay.getSharedPreferences("DOUXUE", Context.MODE_PRIVATE).getString("uid", ""));
	}

	/** A reused row shows no late image and no check of the course it showed before. */
	@Test
	public void reusedCartRowsShowTheirOwnCourse() {
		// The first row is checked and the second is not, so a reused row that kept the first
		// row's check would be noticed.
		java.util.List<java.util.Map<String, Boolean>> checks = java.util.Arrays.asList(
				java.util.Collections.singletonMap("C_CB", true), java.util.Collections.singletonMap("C_CB", false));
		String url = "http://m.courses.example/static/i19.png", editUrl = "http://m.courses.example/static/i23.png",
				formUrl = "http://m.courses.example/static/w13.png"; // fetched by no screen
		BuiedCar cart = Robolectric.buildActivity(BuiedCar.class).setup().get();
		android.view.View row = com.renraro.doxue.asynk.AsyncImageLoaderTest.reusedRowAfterALateImage(
				new com.renraro.doxue.adapter.BuiedCarAdapter(cart, rowsWithImage(url), checks), R.id.imageView02, url);
		android.widget.CheckBox box = (android.widget.CheckBox) row.findViewById(R.id.multiple_checkbox);
		// After reuse, the row carries the second row's state: unchecked and with no background.
		assertTrue(!box.isChecked() && box.getBackground() == null);
		// The same check runs for the edit screen's adapter and the order form's adapter, each
		// with its own URL.
		com.renraro.doxue.asynk.AsyncImageLoaderTest.reusedRowAfterALateImage(new com.renraro.doxue.adapter.EditBuiedCarAdapter(
				Robolectric.buildActivity(EditBuiedCar.class).setup().get(), rowsWithImage(editUrl), checks), R.id.imageView02, editUrl);
		com.renraro.doxue.asynk.AsyncImageLoaderTest.reusedRowAfterALateImage(
				new com.renraro.doxue.adapter.BuiedCarCommitAdapter(cart, rowsWithImage(formUrl)), R.id.imageView02, formUrl);
	}

	private static java.util.List<com.renraro.cuplmba.utils.BuiedCarUtils> rowsWithImage(String url) {
		// Only the first row has an image URL and the second has an empty one, so any late image
		// can only belong to the first row.
		return java.util.Arrays.asList(new com.renraro.cuplmba.utils.BuiedCarUtils(url, "a", "49.00", "12"),
				new com.renraro.cuplmba.utils.BuiedCarUtils("", "b", "99.00", "14"));
	}
}
