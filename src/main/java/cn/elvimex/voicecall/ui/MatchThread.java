package cn.elvimex.voicecall.ui;

import cn.elvimex.voicecall.log.AppLog;

import java.util.ArrayList;

final class MatchThread extends Thread {
	final ContactListActivity activity;
	ArrayList candidates;

	public MatchThread(ContactListActivity contactlistactivity,
			ArrayList arraylist) {
		activity = contactlistactivity;
		candidates = new ArrayList();
		candidates.addAll(arraylist);
		// Works on a copy without its first element. An empty list throws
		// IndexOutOfBoundsException here.
		candidates.remove(0);
	}

	@Override
	public final void run() {
		if (activity.pendingContacts != null) {

			activity.pendingContacts.clear();
		} else {
			activity.pendingContacts = new ArrayList();

		}
		ArrayList arraylist = new ArrayList();

		// pendingContacts was just emptied, so the limit passed is always 15.
		int i = 15 - activity.pendingContacts.size();
		AppLog.d(ContactListActivity.TAG,
				"crash:baidu:match_2:" + candidates.toString());
		arraylist = activity.searchContacts(candidates, i);
		activity.pendingContacts.addAll(arraylist);

		// Keeps only the first 15 if searchContacts returned more, e.g. 20 results keep entries 0
		// to 14.
		if (activity.pendingContacts.size() > 15) {
			arraylist.clear();
			int j = 0;
			while (j < 15) {
				arraylist.add(activity.pendingContacts.get(j));
				j++;
			}
			activity.pendingContacts.clear();
			activity.pendingContacts.addAll(arraylist);
		}

		// Message 15 is posted only once isLoaded is set.
		if (activity.isLoaded)
			activity.handler.obtainMessage(15).sendToTarget();
		super.run();
	}
}
