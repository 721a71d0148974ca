/*
 * Settings screen that loads its entries from an XML resource and lets the user pick a theme, a
 * language and three sound or vibration switches. The theme and language choices share one dialog
 * with two spinners. Saving writes only the changed values to the shared settings and marks the
 * matching manager dirty. When the screen regains focus with either manager dirty, it closes. The
 * three check boxes mirror boolean settings and write their state on each click.
 */
package pelsanor.memorix.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import pelsanor.memorix.R;
import pelsanor.memorix.VARIABLE;
import pelsanor.memorix.util.LocaleManager;

public class Preferences extends PreferenceActivity
{
    private Spinner themes = null;
    private Spinner languages = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Theme and language are applied before super.onCreate so the views the activity builds
        // use them.
        VARIABLE.themeManager.applyTheme(this);
        VARIABLE.localeManager.applyLanguage(this);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Setup button "Interface"
        findPreference("interface").setTitle(getString(R.string.theme) + " + " + getString(R.string.language));
        // The summary indexes each name array with the stored index, so a stored index past the
        // array's end would throw here.
        findPreference("interface").setSummary(VARIABLE.themeManager.getAllThemeNames()[VARIABLE.themeManager.getThemeIndex()]
                                               + " + " + VARIABLE.localeManager.getAllLanguageNames()[VARIABLE.localeManager.getLanguageIndex()]);
        findPreference("interface").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // The layout is inflated anew on every click and the spinner fields are
                // reassigned, so setInterfaceVariables always reads the spinners of the latest
                // dialog.
                LinearLayout sinterface = (LinearLayout) getLayoutInflater().inflate(R.layout.sinterface, null);

                themes = sinterface.findViewById(R.id.themes);
                ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(sinterface.getContext(),
                        android.R.layout.simple_spinner_item,
                        VARIABLE.themeManager.getAllThemeNames());
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                themes.setAdapter(adapter);
                themes.setSelection(VARIABLE.themeManager.getThemeIndex());

                languages = sinterface.findViewById(R.id.languages);
                // The language spinner comes from a resource array, yet its positions are compared
                // with getLanguageIndex and used to index LANGUAGE_KEYS, so all three must list
                // languages in the same order.
                adapter = ArrayAdapter.createFromResource(sinterface.getContext(), R.array.languages, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                languages.setAdapter(adapter);
                languages.setSelection(VARIABLE.localeManager.getLanguageIndex());

                AlertDialog.Builder builder = new AlertDialog.Builder(preference.getContext());
                builder.setTitle(R.string.sinterface)
                .setView(sinterface)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        setInterfaceVariables();
                    }
                })
                .setNeutralButton(R.string.reset, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Reset selects position 0 in both spinners and then saves, so the first
                        // entry of each list serves as the default.
                        themes.setSelection(0);
                        languages.setSelection(0);
                        setInterfaceVariables();
                    }
                }).setNegativeButton(android.R.string.cancel, null)
                .create().show();

                return false;
            }
        });

        String[] keys = {"playMusic", "playSoundEffects", "enableVibration"};
        for (String key : keys)
        {
            ((CheckBoxPreference) findPreference(key)).setChecked(VARIABLE.settings.getBoolean(key, true));
            ((CheckBoxPreference) findPreference(key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    SharedPreferences.Editor editor = VARIABLE.settings.edit();
                    try
                    {
                        // The value stored is whatever isChecked returns when this listener runs.
                        editor.putBoolean(preference.getKey(), ((CheckBoxPreference) preference).isChecked());
                    }
                    catch (Exception e) {}
                    editor.commit();
                    return true;
                }
            });
        }
    }

    /**
     * Saving closes the dialog, and the screen then gets focus back. This check then finishes it,
     * so the caller can apply the new theme or language.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && (VARIABLE.themeManager.isDirty() || VARIABLE.localeManager.isDirty()))
            finish();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Finishing on every pause means the screen is never resumed; it is always rebuilt with
        // the current theme and language.
        finish();
    }

    private void setInterfaceVariables()
    {
        SharedPreferences.Editor editor = VARIABLE.settings.edit();

        int newThemeIndex = themes.getSelectedItemPosition();
        // The value is written and the manager marked dirty only when the selection differs. For
        // example, with stored index 2 and spinner position 2, nothing changes and the screen
        // stays open.
        if (VARIABLE.themeManager.getThemeIndex() != newThemeIndex)
        {
            editor.putInt("themeIndex", newThemeIndex);
            VARIABLE.themeManager.setDirty();
        }

        int newLanguageIndex = languages.getSelectedItemPosition();
        if (newLanguageIndex != VARIABLE.localeManager.getLanguageIndex())
        {
            // The locale is stored as its key string, not as the spinner position.
            editor.putString("locale", LocaleManager.LANGUAGE_KEYS[newLanguageIndex]);
            VARIABLE.localeManager.setDirty();
        }

        editor.commit();
    }
}
