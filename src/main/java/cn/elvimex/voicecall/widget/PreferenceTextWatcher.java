package cn.elvimex.voicecall.widget;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.text.TextWatcher;

import cn.elvimex.voicecall.R;
import cn.elvimex.voicecall.ui.ToastHelper;

/**
 * 检查输入的VAD时长：不是0到10000之间的整数毫秒时提示，合法的值显示为摘要
 */
public final class PreferenceTextWatcher implements TextWatcher {

	static final int MIN_MILLIS = 0;
	static final int MAX_MILLIS = 10000;

	private Context context;
	private EditTextPreference preference;

	public PreferenceTextWatcher(Context context, EditTextPreference preference) {
		this.context = context;
		this.preference = preference;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString().trim();
		// An emptied field is still being typed in: nothing to tell yet.
		if (text.length() == 0) {
			return;
		}
		int millis = -1;
		if (text.matches("[0-9]{1,9}")) {
			millis = Integer.parseInt(text);
		}
		if (millis < MIN_MILLIS || millis > MAX_MILLIS) {
			ToastHelper.show(context, context.getString(R.string.iat_vad_invalid, MIN_MILLIS, MAX_MILLIS));
		} else {
			preference.setSummary(String.valueOf(millis));
		}
	}
}
