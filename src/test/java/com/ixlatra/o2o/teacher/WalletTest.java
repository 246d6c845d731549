/*
 * Tests the wallet opened from the home screen: balance and paged log, reloading after rotation
 * and after a withdrawal, and the withdrawal screen's checks. walletController logs in, launches
 * and taps my_wallet, building MyWalletActivity from the recorded intent, and openRefund goes on
 * to PersonalRefundActivity. Seed data gives an income of 2680 and a twelve-row log shown ten rows
 * a page. Tests edit the backend's state JSON (income, accountLog) to set up cases and read it
 * back to see whether a withdrawal reached the backend. Results travel back by hand through
 * receiveResult, from result screen to refund screen to wallet.
 */
package com.ixlatra.o2o.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixlatra.o2o.teacher.mywallet.MyWalletActivity;
import com.ixlatra.o2o.teacher.mywallet.RefundResultActivity;
import com.ixlatra.o2o.teacher.personalcenter.PersonalRefundActivity;
import com.ixlatra.o2o_teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The wallet from the home screen, and taking money out of it. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends BackendTest
{
    @Test
    public void walletShowsBalanceAndLogPageByPage() throws Exception
    {
        Activity wallet = openWallet();
        ListView list = (ListView) wallet.findViewById(R.id.accout_list);
        TextView sum = (TextView) wallet.findViewById(R.id.mony_sum);
        // Ten rows is the first page; the sum and the list arrive separately, so both are awaited.
        TestSupport.waitUntil(() -> rows(list) == 10 && "2680".equals(sum.getText().toString()));
        // day(-1, 21, 10) gives yesterday at 21:10 as "yyyy-MM-dd  HH:mm", with two spaces, as the
        // row draws it.
        assertEquals(texts("张小明", day(-1, 21, 10), "+300"), row(list, 0));
        assertEquals(texts("提现", day(-3, 10, 5), "-500"), row(list, 2));
        assertEquals(texts("申诉退款  赵磊", day(-5, 11, 30), "-150"), row(list, 4));

        // With no header, position 10, just after the ten rows, is the load-more footer.
        View footer = list.getAdapter().getView(10, null, list);
        TextView footerText = (TextView) footer.findViewById(com.ixlatra.o2o.common.R.id.refresh_list_footer_text);
        assertEquals("加载更多...", footerText.getText().toString());
        // The footer click fetches the next page, which brings the last two rows, ending at index
        // 11.
        footer.performClick();
        TestSupport.waitUntil(() -> rows(list) == 12);
        assertEquals(texts("申诉退款  王芳", day(-18, 10, 40), "-160"), row(list, 11));
        // The footer's text changes once the backend has no more rows.
        assertEquals("没有更多记录了", footerText.getText().toString());
    }

    @Test
    public void walletAfterRotationShowsItsDataLoadsMoreAndReloadsAfterWithdraw() throws Exception
    {
        // The controller is kept so the activity can be recreated as on rotation.
        ActivityController<MyWalletActivity> controller = walletController();
        TestSupport.waitUntil(() -> rows((ListView) controller.get().findViewById(R.id.accout_list)) == 10);
        // Recreation makes a new activity instance, which must fetch and show the data again.
        Activity wallet = controller.recreate().get();
        ListView list = (ListView) wallet.findViewById(R.id.accout_list);
        TextView sum = (TextView) wallet.findViewById(R.id.mony_sum);
        TestSupport.waitUntil(() -> rows(list) == 10 && "2680".equals(sum.getText().toString()));

        // Loading more must still work, so the page position is rebuilt after recreation.
        list.getAdapter().getView(10, null, list).performClick();
        TestSupport.waitUntil(() -> rows(list) == 12);
        assertEquals(texts("申诉退款  王芳", day(-18, 10, 40), "-160"), row(list, 11));

        // Lowering the backend's income makes a reload visible as 2180.
        backend.getState().getJSONObject("account").put("income", 2180);
        rightButton(wallet).performClick();
        Intent toRefund = shadowOf(wallet).getNextStartedActivityForResult().intent;
        // A cancelled result still makes the wallet reload when RETFROMPAGE names REFUNDPAGE.
        shadowOf(wallet).receiveResult(toRefund, Activity.RESULT_CANCELED, new Intent().putExtra(MyWalletActivity.RETFROMPAGE, MyWalletActivity.REFUNDPAGE));
        TestSupport.waitUntil(() -> "2180".equals(sum.getText().toString()));
    }

    @Test
    public void backFromAPageOnTheBackStackKeepsTheWithdrawButton() throws Exception
    {
        ActionBarActivity wallet = (ActionBarActivity) openWallet();
        // A fragment pushed on the back stack, which nav_back then pops; the withdraw button must
        // survive that and still open the refund screen.
        wallet.getSupportFragmentManager().beginTransaction().add(R.id.container, new Fragment()).addToBackStack(null).commit();
        wallet.getSupportFragmentManager().executePendingTransactions();
        wallet.getSupportActionBar().getCustomView().findViewById(com.ixlatra.o2o.common.R.id.nav_back).performClick();
        assertTrue(rightButton(wallet).isShown());
        openRefund(wallet);
    }

    @Test
    public void refundResultKeepsTheAmountAfterRotation() throws Exception
    {
        Intent intent = new Intent().putExtra(MyWalletActivity.FIELD_KEY_REFUND_AMOUNT, 500);
        // setup().recreate() checks that the FIELD_KEY_REFUND_AMOUNT extra survives recreation.
        Activity result = Robolectric.buildActivity(RefundResultActivity.class, intent).setup().recreate().get();
        assertEquals("￥500", ((TextView) result.findViewById(com.ixlatra.o2o.common.R.id.refund_sum_text)).getText().toString());
    }

    @Test
    public void walletWithoutLogRowsSaysNoRecords() throws Exception
    {
        // An empty log on the backend must show the hint and no rows.
        backend.getState().getJSONArray("accountLog").clear();
        Activity wallet = openWallet();
        TextView hint = (TextView) wallet.findViewById(R.id.no_item_hint);
        TestSupport.waitUntil(() -> hint.isShown() && "暂无记录！".equals(hint.getText().toString()));
        assertEquals(0, rows((ListView) wallet.findViewById(R.id.accout_list)));
    }

    @Test
    public void withdrawTakesTheAmountOffAndTheWalletReloads() throws Exception
    {
        Activity wallet = openWallet();
        TextView sum = (TextView) wallet.findViewById(R.id.mony_sum);
        TestSupport.waitUntil(() -> "2680".equals(sum.getText().toString()));
        Activity refund = openRefund(wallet);
        ListView appeals = (ListView) refund.findViewById(R.id.list_id);
        List<String> shown = new ArrayList<String>();
        // Starts after the header views; items are either appeal rows with a student name or
        // section headings read from text_id.
        for (int i = appeals.getHeaderViewsCount(); i < appeals.getAdapter().getCount(); i++)
        {
            View item = appeals.getAdapter().getView(i, null, appeals);
            TextView text = (TextView) item.findViewById(R.id.student_name_text);
            shown.add((text != null ? text : (TextView) item.findViewById(R.id.text_id)).getText().toString());
        }
        assertTrue(shown.toString(), shown.contains("申诉期内") && shown.contains("张小明")
                && shown.contains("正在申诉中") && shown.contains("赵磊"));

        ((EditText) refund.findViewById(R.id.price)).setText("500");
        refund.findViewById(R.id.refund).performClick();
        // The result screen starts only after the backend replied to the withdrawal.
        TestSupport.waitUntil(() -> shadowOf(refund).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toResult = shadowOf(refund).getNextStartedActivityForResult();
        // 2680 minus 500 leaves 2180 on the backend.
        assertEquals(2180, backend.getState().getJSONObject("account").getIntValue("income"));
        Activity result = Robolectric.buildActivity(RefundResultActivity.class, toResult.intent).setup().get();
        assertEquals("￥500", ((TextView) result.findViewById(com.ixlatra.o2o.common.R.id.refund_sum_text)).getText().toString());

        // The done button finishes the result screen, whose result then finishes the refund
        // screen, whose result reaches the wallet.
        result.findViewById(com.ixlatra.o2o.common.R.id.finish_refund_btn).performClick();
        assertTrue(result.isFinishing());
        shadowOf(refund).receiveResult(toResult.intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertTrue(refund.isFinishing());
        shadowOf(wallet).receiveResult(refund.getIntent(), shadowOf(refund).getResultCode(), shadowOf(refund).getResultIntent());
        ListView list = (ListView) wallet.findViewById(R.id.accout_list);
        // The wallet reloads: new sum and the first page again, with the withdrawal on top.
        TestSupport.waitUntil(() -> "2180".equals(sum.getText().toString()) && rows(list) == 10);
        List<String> newest = row(list, 0);
        assertEquals("提现", newest.get(0));
        assertEquals("-500", newest.get(2));
    }

    @Test
    public void emptyAmountIsRefused() throws Exception
    {
        assertRefused("", "请输入提现金额");
    }

    @Test
    public void amountThatIsNotAWholePositiveNumberIsRefused() throws Exception
    {
        assertRefused("0", "请输入正确的提现金额");
    }

    @Test
    public void amountAboveTheIncomeIsRefused() throws Exception
    {
        // 2681 is one more than the income of 2680.
        assertRefused("2681", "超过当前可提现金额");
    }

    @Test
    public void secondWithdrawalWithinItsTimeLimitIsRefused() throws Exception
    {
        // Adds a log row named as the wallet's withdrawal rows, dated one hour ago, so a new
        // withdrawal falls inside the time limit.
        backend.getState().getJSONArray("accountLog").add(new JSONObject().fluentPut("id", 13).fluentPut("tradingType", "3")
                .fluentPut("transPrice", 100).fluentPut("name", "提现").fluentPut("createdDate", System.currentTimeMillis() - 60 * 60 * 1000L));
        Activity refund = openRefund(openWallet());
        ((EditText) refund.findViewById(R.id.price)).setText("100");
        refund.findViewById(R.id.refund).performClick();
        String limit = refund.getString(R.string.refund_time_limit);
        // Awaited, since this refusal may follow a request instead of a local check.
        TestSupport.waitUntil(() -> limit.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(refund).getNextStartedActivityForResult());
        assertEquals(2680, backend.getState().getJSONObject("account").getIntValue("income"));
    }

    /** Types the amount, taps refund: the message shows, and no reply ever adds another toast. */
    private void assertRefused(String amount, String message) throws Exception
    {
        Activity refund = openRefund(openWallet());
        // Counted first, so only toasts from this tap are compared.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) refund.findViewById(R.id.price)).setText(amount);
        refund.findViewById(R.id.refund).performClick();
        // The message appears synchronously on the click, before the looper has run.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // About 50 passes of half a second in all, so any late reply would have time to add a
        // toast.
        for (int i = 0; i < 50; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one toast, the local refusal.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(shadowOf(refund).getNextStartedActivityForResult());
        assertEquals(2680, backend.getState().getJSONObject("account").getIntValue("income"));
    }

    private Activity openWallet() throws Exception
    {
        // Discards the controller when the test never recreates the activity.
        return walletController().get();
    }

    /** Logs in, launches the app and taps my_wallet on the home screen. */
    private ActivityController<MyWalletActivity> walletController() throws Exception
    {
        TestSupport.logIn();
        Activity main = TestSupport.launch();
        main.findViewById(R.id.my_wallet).performClick();
        // my_wallet opens the wallet for a result.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MyWalletActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MyWalletActivity.class, intent).setup();
    }

    private static View rightButton(Activity wallet)
    {
        // The withdraw button lives in the action bar's custom view.
        return ((ActionBarActivity) wallet).getSupportActionBar().getCustomView().findViewById(com.ixlatra.o2o.common.R.id.right_button);
    }

    /** Taps the wallet's right-hand action-bar button and waits for the income to load. */
    private Activity openRefund(Activity wallet) throws Exception
    {
        rightButton(wallet).performClick();
        ShadowActivity.IntentForResult forRefund = shadowOf(wallet).getNextStartedActivityForResult();
        assertEquals(PersonalRefundActivity.class.getName(), forRefund.intent.getComponent().getClassName());
        Activity refund = Robolectric.buildActivity(PersonalRefundActivity.class, forRefund.intent).setup().get();
        EditText price = (EditText) refund.findViewById(R.id.price);
        // Waits for the hint that shows the income of 2680, so callers must leave the seed income
        // unchanged.
        TestSupport.waitUntil(() -> "当前可提现金额2680元".equals(String.valueOf(price.getHint())));
        return refund;
    }

    private static int rows(ListView list)
    {
        ListAdapter adapter = list.getAdapter();
        // No adapter before the first load counts as no rows; ten rows plus one footer give a
        // count of 11 and return 10.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Payer, date and amount of a log row, as the list's adapter draws it. */
    private static List<String> row(ListView list, int index)
    {
        // Uses the index as an adapter position, so it is right only while the list has no header.
        View row = list.getAdapter().getView(index, null, list);
        return texts(((TextView) row.findViewById(R.id.payer_name)).getText().toString(),
                ((TextView) row.findViewById(R.id.bill_date)).getText().toString(),
                ((TextView) row.findViewById(R.id.sum_count)).getText().toString());
    }

    private static List<String> texts(String... texts)
    {
        List<String> list = new ArrayList<String>();
        for (String text : texts)
            list.add(text);
        return list;
    }

    private static String day(int dayOffset, int hour, int minute)
    {
        // Today moved by the offset with hour and minute set; seconds stay but are not formatted.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, dayOffset);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        return new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.US).format(at.getTime());
    }
}
