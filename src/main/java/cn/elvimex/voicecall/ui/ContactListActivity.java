/*
 * Main voice-dialing screen. onCreate wires the list, voice button and engines, then loads the
 * address book on a worker thread, copying the area table first when it is missing; the result
 * comes back as MSG_CONTACTS_LOADED on the main-looper handler. A recognition result is matched on
 * MatchThread, and showMatches displays pendingContacts when message 15 arrives. shownContacts
 * feeds the adapter and holds either pages of contacts or the matches, with resultShown telling
 * which; every change to it is made on the main thread and followed by notifyDataSetChanged.
 */
package cn.elvimex.voicecall.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortaren.cloud.logic.TextMatcher;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import cn.elvimex.voicecall.R;
import cn.elvimex.voicecall.common.PhoneLocationUtil;
import cn.elvimex.voicecall.common.PhoneUtils;
import cn.elvimex.voicecall.log.AppLog;
import cn.elvimex.voicecall.model.ContactEntity;
import cn.elvimex.voicecall.net.DailyCountListener;
import cn.elvimex.voicecall.net.HandlerResultListener;
import cn.elvimex.voicecall.net.NetDispatcher;
import cn.elvimex.voicecall.net.UploadRecordListener;
import cn.elvimex.voicecall.view.CustomProgressDialog;
import cn.elvimex.voicecall.view.OnRefreshListener;
import cn.elvimex.voicecall.view.PullUpToRefreshListView;
import cn.elvimex.voicecall.view.RecordListener;
import cn.elvimex.voicecall.view.VoiceView;
import cn.elvimex.voicecall.voice.AppConfig;
import cn.elvimex.voicecall.voice.IatSettings;
import cn.elvimex.voicecall.voice.ReadTask;
import cn.elvimex.voicecall.voice.Refreshable;
import cn.elvimex.voicecall.voice.TextReadManager;
import cn.elvimex.voicecall.voice.TtsListener;
import cn.elvimex.voicecall.voice.VoiceInputCallback;
import cn.elvimex.voicecall.voice.VoiceManager;

/**
 * 主界面：联系人列表、语音识别结果和拨号
 */
public class ContactListActivity extends BaseNetActivity implements VoiceInputCallback, RecordListener,
        Refreshable, OnRefreshListener {

    public static final String TAG = ContactListActivity.class.getName();

    /** Rows added to the contact list per page. */
    static final int PAGE_SIZE = 10;

    /** Lowest match score TextMatcher may return. */
    static final float MATCH_THRESHOLD = 0.1f;

    /**
     * Bound to the main looper, so code on other threads that holds this handler can post UI work
     * here; unknown message codes are ignored.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2700:
                // dismissProgress also clears requestPending; a null obj is shown as the text
                // "null".
                dismissProgress();
                ToastHelper.show(ContactListActivity.this, String.valueOf(msg.obj));
                break;
            case 15:
                showMatches();
                break;
            case 16:
                onListenStart();
                break;
            case PhoneUtils.MSG_CONTACTS_LOADED:
                // obj is the list built by PhoneUtils.sendContactList.
                onContactsLoaded((ArrayList<ContactEntity>) msg.obj);
                break;
            // As sent by UpdateChecker, 18 carries the download link and 19 means already up to
            // date.
            case 18:
            case 19:
                // 进度框被取消后，更新检查的回复直接丢弃
                if (!requestPending)
                    break;
                // Clearing the flag here means a second reply for the same check is dropped.
                dismissProgress();
                if (msg.what == 18)
                    showUpdateDialog(String.valueOf(msg.obj));
                else
                    ToastHelper.show(ContactListActivity.this, getString(R.string.update_latest));
                break;
            }
        }
    };

    /**
     * Created in onCreate with the handler; stopVoice and the record callbacks drive it.
     */
    public VoiceManager voiceManager;

    public TextReadManager textReadManager;

    /** Read by VoiceManager when it picks the engine. */
    public boolean isOnline = false;

    /**
     * Must be set before message 15 is handled, because showMatches reads it directly.
     */
    ArrayList pendingContacts;

    /** Set once the address book is loaded. */
    boolean isLoaded = false;

    /** Set while recognition results are on screen instead of the contact list. */
    boolean resultShown = false;

    /**
     * Replaced as a whole by onContactsLoaded; its entries are shared with shownContacts, so
     * call-count updates show in both.
     */
    ArrayList<ContactEntity> contacts = new ArrayList<ContactEntity>();

    /**
     * Final because the adapter reads it; changed only by clear or addAll followed by
     * notifyDataSetChanged.
     */
    final ArrayList<ContactEntity> shownContacts = new ArrayList<ContactEntity>();

    VoiceView voiceView;

    TextView sentenceText;

    View retryButton;

    final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return shownContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return shownContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // A recycled row is reused, and only its texts and listener are replaced.
            if (row == null)
                row = LayoutInflater.from(ContactListActivity.this).inflate(R.layout.contact_item, parent, false);
            ContactEntity contact = shownContacts.get(position);
            // A one-contact group lets ContactGroup supply the area text for this number.
            ArrayList group = new ArrayList();
            group.add(contact);
            ((TextView) row.findViewById(R.id.item_name)).setText(contact.getName());
            ((TextView) row.findViewById(R.id.item_number)).setText(contact.getPhoneNum());
            ((TextView) row.findViewById(R.id.item_area)).setText(
                    new ContactGroup(contact.getPhoneNum(), group, ContactListActivity.this).getArea());
            // A fresh listener on each bind keeps a recycled row from calling the contact it
            // showed before.
            row.setOnClickListener(new CallClickListener(ContactListActivity.this, contact, ContactListActivity.this));
            return row;
        }
    };

    /**
     * Prompt speech events are only logged; nothing waits on them.
     */
    final TtsListener promptListener = new TtsListener() {
        @Override
        public void onError(String errorMsg) {
            AppLog.debug(TAG, "prompt error: " + errorMsg);
        }

        @Override
        public void onComplete() {
            AppLog.debug(TAG, "prompt complete");
        }

        @Override
        public void onStart() {
            AppLog.debug(TAG, "prompt start");
        }

        @Override
        public void onCancel() {
            AppLog.debug(TAG, "prompt cancel");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        sentenceText = (TextView) findViewById(R.id.sentence_text);
        retryButton = findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new RefreshClickListener(this));
        PullUpToRefreshListView listView = (PullUpToRefreshListView) findViewById(R.id.contact_list);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        voiceView = (VoiceView) findViewById(R.id.voice_view);
        voiceView.setOnRecordListener(this);
        voiceView.setVoiceObserver(this);

        // Both managers must exist before the speak call below and before any record callback,
        // since those use them directly.
        voiceManager = new VoiceManager(this, handler);
        textReadManager = new TextReadManager(this);

        // 首次启动先把归属地数据复制到files目录，复制完再读通讯录
        if (new File(getFilesDir(), PhoneLocationUtil.DATA_FILE).exists())
            new ContactLoadThread(this, this).start();
        else
            new AssetCopyThread(this, this, PhoneLocationUtil.DATA_FILE, getFilesDir().getPath()).start();

        // A stored startup count of 0, or none, means the shortcut question has not been answered
        // yet.
        if (getSharedPreferences("startup", Context.MODE_PRIVATE).getInt("count", 0) == 0)
            offerShortcut();
        sendDailyReport();
        // The greeting is formatted with AppConfig.ownerName and spoken through promptListener.
        speak(getString(R.string.prompt_greeting, AppConfig.ownerName));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, IatSettings.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_update) {
            // The dialog is shown and requestPending is set before sending, so the handler accepts
            // the 18 or 19 reply.
            CustomProgressDialog.create(this);
            CustomProgressDialog.setMessage(getString(R.string.update_checking));
            CustomProgressDialog.instance.show();
            requestPending = true;
            // The installed versionCode goes with the request; 0 is sent if the package lookup
            // fails.
            NetDispatcher.sendRequest(this, "action=checkupdate&version=" + getVersionCode(),
                    new HandlerResultListener(this, handler));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Clears the flag first, so late replies are dropped even when no dialog is showing.
     */
    private void dismissProgress() {
        requestPending = false;
        if (CustomProgressDialog.instance != null && CustomProgressDialog.instance.isShowing())
            CustomProgressDialog.instance.dismiss();
    }

    private void showUpdateDialog(final String link) {
        new AlertDialog.Builder(this).setTitle(R.string.update_found).setMessage(link)
                .setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The link shown as the dialog message is opened with ACTION_VIEW when the
                        // download button is pressed.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    private void offerShortcut() {
        // Both answers go through StartupCountListener, and the dialog is offered only while the
        // startup count is 0, so it is asked once.
        new AlertDialog.Builder(this).setTitle(R.string.shortcut_title).setMessage(R.string.shortcut_message)
                .setPositiveButton(R.string.shortcut_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ShortcutInstaller(ContactListActivity.this).run();
                        // 桌面已有同名快捷方式时安装器不记次数，这里同样记下，不再询问
                        new StartupCountListener(ContactListActivity.this).onClick(dialog, which);
                    }
                }).setNegativeButton(R.string.shortcut_no, new StartupCountListener(this)).show();
    }

    /** The daily report goes once a day, until the server has stored yesterday's date. */
    private void sendDailyReport() {
        // yday holds the date the server last stored; the request is skipped when it equals
        // yesterday, and sent when no yday is stored, with the stored initTime attached.
        SharedPreferences preferences = getSharedPreferences("voicecall", Context.MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday is now minus one day, formatted as yyyy-MM-dd, which has to match the format
        // in which yday is stored.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        if (!yesterday.equals(preferences.getString("yday", "")))
            NetDispatcher.sendRequest(this, "action=dailycount&date=" + yesterday + "&init="
                    + preferences.getString("initTime", ""), new DailyCountListener(this, handler));
    }

    private void speak(String text) {
        // Speech is queued through TextReadManager with promptListener, which only logs.
        textReadManager.scheduleRead(0, new ReadTask(text, promptListener));
    }

    /**
     * Starts a new load; the result arrives again as MSG_CONTACTS_LOADED and replaces contacts.
     */
    static void loadContacts(ContactListActivity activity) {
        new ContactLoadThread(activity, activity).start();
    }

    static void initMatcherNames(Context context) {
        // context must be this activity because it is cast; names are joined with commas, so
        // contacts A and B give "A,B", the same separator searchContacts splits the match result
        // on.
        StringBuilder names = new StringBuilder();
        for (ContactEntity contact : ((ContactListActivity) context).contacts) {
            if (names.length() > 0)
                names.append(',');
            names.append(contact.getName());
        }
        TextMatcher.getInstance().initContactList(names.toString());
    }

    static void exit(ContactListActivity activity) {
        activity.finish();
    }

    static void stopVoice(ContactListActivity activity) {
        activity.voiceManager.stopListening();
        activity.textReadManager.stopPlayText();
    }

    void onContactsLoaded(ArrayList<ContactEntity> loaded) {
        // Runs on the main thread, through the handler.
        contacts = loaded;
        isLoaded = true;
        // With no contacts, a dialog that cannot be cancelled offers only Exit, and syncing and
        // paging are skipped.
        if (contacts.isEmpty()) {
            new AlertDialog.Builder(this).setMessage(R.string.no_contacts).setCancelable(false)
                    .setPositiveButton(R.string.exit, new ContactListDialogListener(this)).show();
            return;
        }
        new ContactSyncThread(this).start();
        // Matches already on screen are left alone; the first page appears once the user goes back
        // to idle.
        if (!resultShown)
            showFirstPage();
    }

    private void showFirstPage() {
        shownContacts.clear();
        // With 23 contacts this shows rows 0 to 9; with 4 it shows all 4.
        shownContacts.addAll(contacts.subList(0, Math.min(PAGE_SIZE, contacts.size())));
        adapter.notifyDataSetChanged();
    }

    /**
     * Each candidate text is matched against the contact names; every contact with a matched name
     * is taken once, the most called first, at most limit.
     */
    ArrayList searchContacts(ArrayList candidates, int limit) {
        ArrayList<ContactEntity> found = new ArrayList<ContactEntity>();
        for (Object candidate : candidates) {
            // limit and MATCH_THRESHOLD go to the matcher for each candidate; a null or empty
            // result skips that candidate.
            String matched = TextMatcher.getInstance().getMatchResult((String) candidate, limit, MATCH_THRESHOLD);
            if (matched == null || matched.length() == 0)
                continue;
            for (String name : matched.split(",")) {
                for (ContactEntity contact : contacts) {
                    // contains compares identity, since ContactEntity keeps Object.equals, so two
                    // contacts with the same name are each added once.
                    if (contact.getName().equals(name) && !found.contains(contact))
                        found.add(contact);
                }
            }
        }
        Collections.sort(found, new Comparator<ContactEntity>() {
            @Override
            public int compare(ContactEntity a, ContactEntity b) {
                // Sorts by descending call count; Collections.sort is stable, so equal counts keep
                // match order. Counts 3, 0 and 5 with limit 2 end as 5 and 3.
                return b.getCallCount() - a.getCallCount();
            }
        });
        while (found.size() > limit)
            found.remove(found.size() - 1);
        return found;
    }

    private void showMatches() {
        // Setting resultShown stops paging in onRefresh and keeps a late contact load from
        // replacing the matches.
        resetVoiceView();
        resultShown = true;
        shownContacts.clear();
        shownContacts.addAll(pendingContacts);
        adapter.notifyDataSetChanged();
        retryButton.setVisibility(View.VISIBLE);
        // The spoken prompt reports either no match or the number of matches.
        if (pendingContacts.isEmpty())
            speak(getString(R.string.prompt_not_found));
        else
            speak(getString(R.string.prompt_found, pendingContacts.size()));
    }

    /** The call count is kept (it ranks later matches) and the call record is uploaded. */
    void saveCallRecord(String name, String countText) {
        // countText must be a decimal integer or parseInt throws; "4" stores 5.
        int count = Integer.parseInt(countText) + 1;
        // commit writes synchronously, so the new count is saved before the upload is sent.
        getSharedPreferences("callcount", Context.MODE_PRIVATE).edit().putInt(name, count).commit();
        // Every loaded contact with that name gets the count, matching how counts are keyed by
        // name.
        for (ContactEntity contact : contacts) {
            if (contact.getName().equals(name))
                contact.setCallCount(count);
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The name, new count and timestamp form the request passed to
        // NetDispatcher.sendUnlessMobile.
        NetDispatcher.sendUnlessMobile(this, "name=" + name + "&count=" + count + "&time=" + time,
                new UploadRecordListener(this, handler));
    }

    /** 0: back to the idle contact list; 1: listen again. */
    void handleStateChange(int state) {
        // Either state leaves result mode and hides the retry button.
        resultShown = false;
        retryButton.setVisibility(View.GONE);
        if (state == 1) {
            voiceView.setLock(true);
            // Locks the voice view in state 2 and starts recording at once, as if the button had
            // been pressed.
            voiceView.setState(2);
            voiceView.invalidate();
            onRecordStart();
        } else {
            resetVoiceView();
            voiceManager.resetState();
            sentenceText.setText(R.string.hint_idle);
            // Any other state resets the engine and the voice view and goes back to the first page
            // of contacts.
            showFirstPage();
        }
    }

    private void resetVoiceView() {
        voiceView.setLock(false);
        voiceView.setRecording(false);
        voiceView.setState(0);
        voiceView.invalidate();
    }

    @Override
    public void onRefresh(AbsListView listView) {
        // 滚到最后一行时追加下一页联系人
        if (resultShown || shownContacts.size() >= contacts.size()
                || listView.getLastVisiblePosition() < shownContacts.size() - 1)
            return;
        // Nothing is added while matches are shown, once all contacts are shown, or unless the
        // last shown row is visible. With 10 of 23 shown, end is 20; the next call gives 23, after
        // which the size check stops paging.
        int end = Math.min(shownContacts.size() + PAGE_SIZE, contacts.size());
        shownContacts.addAll(contacts.subList(shownContacts.size(), end));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        // A refresh request only stops any speech in progress.
        textReadManager.stopPlayText();
    }

    @Override
    public void setVoiceLevel(int level) {
        // The level is added to the view's minimum radius, so level 0 draws at the minimum radius.
        voiceView.animateRadius(voiceView.getMinRadius() + level);
    }

    @Override
    public void showError(String code, int engineType) {
        AppLog.debug(TAG, "recognition error " + code + ", engine " + engineType);
        // The code is only logged; the user sees the not_heard text.
        resetVoiceView();
        sentenceText.setText(R.string.not_heard);
    }

    @Override
    public void showResults(ArrayList<String> results, int engineType) {
        if (results.isEmpty()) {
            // An empty result list is handled as an error with code "empty".
            showError("empty", engineType);
            return;
        }
        sentenceText.setText(results.get(0));
        // The top result is placed first and appears again among all results; matching then runs
        // on MatchThread, off the main thread.
        ArrayList list = new ArrayList();
        list.add(results.get(0));
        list.addAll(results);
        new MatchThread(this, list).start();
    }

    @Override
    public void onListenStart() {
        sentenceText.setText(R.string.listening);
    }

    @Override
    public void onSpeechEnd() {
        sentenceText.setText(R.string.recognizing);
    }

    @Override
    public void onRecordStart() {
        // Marks the view as recording before the engine starts.
        voiceView.setRecording(true);
        voiceManager.startListening();
    }

    @Override
    public void onRecordEnd() {
        voiceManager.stopListening();
        voiceView.setRecording(false);
    }

    @Override
    public void onRecordingStateChanged(boolean cancelled) {
        // Only a cancel aborts recognition; otherwise nothing happens here.
        if (cancelled)
            voiceManager.cancel();
    }

    @Override
    public void onRecordingLocked(boolean locked) {
    }

    @Override
    public void onRecordingSent(boolean isSent) {
    }

    @Override
    public void onRecordPrepare() {
    }

    @Override
    public void onRecordStarted() {
    }
}
