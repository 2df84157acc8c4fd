/*
 * Shows a settings screen built from an XML resource and stored in its own named preferences file.
 * Text watchers are attached to the edit fields keyed iat_vadbos_preference and
 * iat_vadeos_preference.
 */
package cn.elvimex.voicecall.voice;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import cn.elvimex.voicecall.R;
import cn.elvimex.voicecall.widget.PreferenceTextWatcher;

/**
 * Settings类
 */
public class IatSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener  {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The window feature is requested before this call because window features must be set
		// before any content is added.
		super.onCreate(savedInstanceState);
		
		// The file name must be set before the XML is loaded, or the preferences read and write
		// the default file instead.
		getPreferenceManager().setSharedPreferencesName("com.iflytek.setting");
		addPreferencesFromResource(R.xml.iat_setting);
		
		vadBosPreference = (EditTextPreference) findPreference("iat_vadbos_preference");
		vadBosPreference.getEditText().addTextChangedListener(
				new PreferenceTextWatcher(this, vadBosPreference));
		
		vadEosPreference = (EditTextPreference) findPreference("iat_vadeos_preference");
		vadEosPreference.getEditText().addTextChangedListener(
				new PreferenceTextWatcher(this, vadEosPreference));
		
	}

	private EditTextPreference vadBosPreference;
	private EditTextPreference vadEosPreference;

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		// Returning true accepts every new value unchanged.
		return true;
	}
	
}
