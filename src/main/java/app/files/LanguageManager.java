/*
 * Holds the app-wide language choice in a lazily created singleton. init reads the saved language
 * index from private preferences and records the startup locale. setLanguage then saves a new
 * index and asks the application for the matching Locale. It rewrites the resource configuration
 * only when that locale differs from the current one, and a null Locale restores the startup
 * locale. Both setLanguage and restoreLanguage return without effect until init has run.
 */
package app.files;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

public final class LanguageManager {
    public String localeName;
    public int languageIndex = 0;
    public Locale locale;
    private boolean initialized = false;
    private static LanguageManager instance;

    private LanguageManager(){
        this.localeName = null;
    }
    public static LanguageManager getInstance(){
        if(instance == null){
            instance = new LanguageManager();
        }
        return instance;
    }
    /**
     * Sets the JVM default locale and the application's resource configuration together, so
     * Locale.getDefault() and resource lookups follow the same language. localeName tracks the
     * display name of the applied locale.
     */
    private void applyLocale(MediaApplication application, Locale locale){
        Locale.setDefault(locale);
        this.localeName = locale.getDisplayName();
        Configuration config = application.getApplicationContext().getResources().getConfiguration();
        config.locale = locale;
        application.getApplicationContext().getResources().updateConfiguration(config,
                application.getApplicationContext().getResources().getDisplayMetrics());
    }
    void init(MediaApplication application){
        SharedPreferences prefs = application.getSharedPreferences("MeobuLanguage",
                Context.MODE_PRIVATE);
        this.languageIndex = prefs.getInt("languageIndex", 0);
        // The locale captured here is the fallback that setLanguage restores whenever the
        // application maps an index to null.
        this.locale = application.getApplicationContext().getResources().getConfiguration().locale;
        this.localeName = this.locale.getDisplayName();
        this.initialized = true;
    }

    public void setLanguage(MediaApplication application, int languageIndex){
        if (!this.initialized) return;
        this.languageIndex = languageIndex;
        SharedPreferences prefs = application.getSharedPreferences("MeobuLanguage",
                Context.MODE_PRIVATE);
        // commit writes synchronously, so the new index is stored before the locale is switched.
        prefs.edit().putInt("languageIndex", this.languageIndex).commit();
        Locale l = application.getLocale(languageIndex);
        Configuration config = application.getApplicationContext().getResources()
                .getConfiguration();
        if(l == null){//restore to default language
            if(!config.locale.equals(this.locale)){
                this.applyLocale(application, this.locale);
            }
        }
        else {
            if(!config.locale.equals(l)){
                this.applyLocale(application, l);
            }
        }
    }
    public void restoreLanguage(MediaApplication application){
        if (!this.initialized) return;
        this.setLanguage(application, this.languageIndex);
    }
}
