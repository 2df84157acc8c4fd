package cn.elvimex.voicecall.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import cn.elvimex.voicecall.R;
import cn.elvimex.voicecall.common.FileWriter;
import cn.elvimex.voicecall.common.PhoneLocationUtil;
import cn.elvimex.voicecall.model.ContactEntity;
import standin.ContactsProviderStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("voicecall.mic");
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    ContactListActivity start(String... contacts) throws InterruptedException {
        if (contacts.length == 0)
            ContactsProviderStandIn.install();
        else
            ContactsProviderStandIn.install(contacts);
        ContactListActivity activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        waitFor(() -> activity.isLoaded);
        return activity;
    }

    static ListView list(ContactListActivity activity) {
        return (ListView) activity.findViewById(R.id.contact_list);
    }

    static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.item_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.item_number)).getText() + " "
                + ((TextView) row.findViewById(R.id.item_area)).getText();
    }

    // 无网络：本地引擎从麦克风替身听到这句话
    void say(ContactListActivity activity, String sentence) throws Exception {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        File mic = temp.newFile();
        Files.write(mic.toPath(), sentence.getBytes(StandardCharsets.UTF_8));
        System.setProperty("voicecall.mic", mic.getPath());
        View button = activity.findViewById(R.id.voice_view);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void contactListShowsAreasAndPagesAtLastRow() throws Exception {
        ContactListActivity activity = start();
        ListView list = list(activity);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("张三 13800138000 北京", row(list, 0));
        assertEquals("王五 01062345678 北京", row(list, 2));
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.onRefresh(list);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("张三丰 13055556666 湖北武汉", row(list, 11));
    }

    @Test
    public void emptyAddressBookOffersOnlyClosing() throws Exception {
        ContactsProviderStandIn.install(new String[0]);
        ContactListActivity activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        waitFor(() -> activity.isLoaded);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_contacts), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void voiceDialingListsMatchesAndCallingReturnsToIdle() throws Exception {
        ContactListActivity activity = start();
        TextView sentence = (TextView) activity.findViewById(R.id.sentence_text);
        say(activity, "打电话给张三。");
        waitFor(() -> activity.resultShown);
        assertEquals("打电话给张三", sentence.getText().toString());
        ListView list = list(activity);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("张三 13800138000 北京", row(list, 0));

        list.getAdapter().getView(0, null, list).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getDataString());
        assertEquals(1, activity.getSharedPreferences("callcount", 0).getInt("张三", 0));
        assertEquals(activity.getString(R.string.calling),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText());
        assertFalse(activity.resultShown);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.hint_idle), sentence.getText().toString());
    }

    @Test
    public void sentenceNamingNobodyIsToldAndRetryListensAgain() throws Exception {
        ContactListActivity activity = start();
        say(activity, "打电话给老刘");
        waitFor(() -> activity.resultShown);
        assertEquals(0, list(activity).getAdapter().getCount());
        View retry = activity.findViewById(R.id.retry_button);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertFalse(activity.resultShown);
        assertEquals(View.GONE, retry.getVisibility());
        // 重新聆听：麦克风里的话再次被识别，结果再次显示
        waitFor(() -> activity.resultShown);
    }

    @Test
    public void searchRanksByCallsWithoutRepeatsWithinLimit() throws Exception {
        ContactListActivity activity = start("张三", "13800138000", "张三", "13900000000", "张三丰", "13055556666");
        waitFor(() -> !activity.searchContacts(new ArrayList(Arrays.asList("张三")), 5).isEmpty());
        activity.saveCallRecord("张三丰", "4");
        ArrayList found = activity.searchContacts(new ArrayList(Arrays.asList("张三", "给张三")), 5);
        assertEquals(3, found.size());
        assertEquals("张三丰", ((ContactEntity) found.get(0)).getName());
        assertEquals(2, activity.searchContacts(new ArrayList(Arrays.asList("张三")), 2).size());
    }

    @Test
    public void matchThreadKeepsAtMostFifteen() throws Exception {
        String[] contacts = new String[40];
        for (int i = 0; i < 20; i++) {
            contacts[2 * i] = "张" + (char) ('甲' + i);
            contacts[2 * i + 1] = "1380000" + (1000 + i);
        }
        ContactListActivity activity = start(contacts);
        waitFor(() -> !activity.searchContacts(new ArrayList(Arrays.asList("张")), 1).isEmpty());
        activity.showResults(new ArrayList<String>(Arrays.asList("张")), 0);
        waitFor(() -> activity.resultShown);
        assertEquals(15, list(activity).getAdapter().getCount());
    }

    @Test
    public void unknownNumbersHaveUnknownArea() throws Exception {
        ContactListActivity activity = start();
        assertEquals("浙江杭州", PhoneLocationUtil.getLocation(activity, "+8613722223333"));
        assertEquals(PhoneLocationUtil.UNKNOWN, PhoneLocationUtil.getLocation(activity, "17700001111"));
        assertEquals(PhoneLocationUtil.UNKNOWN, PhoneLocationUtil.getLocation(activity, "12345"));
    }

    @Test
    public void fileWriterAppendsChunkPrefixes() throws Exception {
        File dir = temp.newFolder();
        FileWriter.writeBytes("abcdef".getBytes(), dir.getPath(), "data", 4);
        FileWriter.writeBytes("xyz".getBytes(), dir.getPath(), "data", 2);
        assertEquals("abcdxy", new String(Files.readAllBytes(new File(dir, "data").toPath())));
    }
}
