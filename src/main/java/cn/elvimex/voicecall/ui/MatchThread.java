/*
 * Searches contacts on a background thread and keeps at most 15 hits in the activity's shared
 * pendingContacts. If the activity has finished loading, it then posts message 15 to the handler.
 */
package cn.elvimex.voicecall.ui;

import cn.elvimex.voicecall.log.AppLog;

import java.util.ArrayList;

final class MatchThread extends Thread {
	final ContactListActivity activity;
	ArrayList candidates;

	public MatchThread(ContactListActivity activity,
			ArrayList results) {
		this.activity = activity;
		candidates = new ArrayList();
		candidates.addAll(results);
		// Drops the first result, so results must hold at least one item or remove(0) throws
		// IndexOutOfBoundsException.
		candidates.remove(0);
	}

	@Override
	public final void run() {
		if (activity.pendingContacts != null) {

			activity.pendingContacts.clear();
		} else {
			activity.pendingContacts = new ArrayList();

		}
		ArrayList matches;

		// pendingContacts was just emptied, so the limit here is always 15.
		int limit = 15 - activity.pendingContacts.size();
		AppLog.d(ContactListActivity.TAG,
				"crash:baidu:match_2:" + candidates.toString());
		matches = activity.searchContacts(candidates, limit);
		activity.pendingContacts.addAll(matches);

		// Keeps only the first 15 if the search returned more: 20 hits are trimmed to 15.
		if (activity.pendingContacts.size() > 15) {
			matches.clear();
			int j = 0;
			while (j < 15) {
				matches.add(activity.pendingContacts.get(j));
				j++;
			}
			activity.pendingContacts.clear();
			activity.pendingContacts.addAll(matches);
		}

		if (activity.isLoaded)
			activity.handler.obtainMessage(15).sendToTarget();
		super.run();
	}
}
