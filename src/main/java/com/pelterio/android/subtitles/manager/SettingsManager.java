package com.pelterio.android.subtitles.manager;

import android.content.Context;
import android.util.SparseArray;

import com.pelterio.android.manager.AbstractSettingsManager;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.items.SubtitleLanguageItem;
import com.pelterio.android.subtitles.model.network.NetworkShare;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFileOrigin;
import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class manage the settings of the application.
 */
public class SettingsManager extends AbstractSettingsManager {

    // <editor-fold defaultstate="collapsed" desc="CONSTANTS">

    // Main settings keys
    private static final String SETTINGS_KEY_LANGUAGES_DEFAULT = "DefaultLanguages";
    /**
     * These strings are the stored preference names. Renaming one makes values saved under the old
     * name unreachable, and the matching setting falls back to its default.
     */
    private static final String SETTINGS_KEY_LOCAL_FOLDERS = "Folders";
    private static final String SETTINGS_KEY_NETWORK_FOLDERS = "NetworkFolders";
    private static final String SETTINGS_KEY_AUTO_DOWNLOAD_MATCH = "OpenSubtitlesAutoDownloadMatch";
    private static final String SETTINGS_KEY_INTERNAL_PAGE_POSITION = "PagePositionId";
    // Display settings keys
    private static final String SETTINGS_KEY_DISPLAY_THEMES = "Themes";
    private static final String SETTINGS_KEY_DISPLAY_VIDEOS_GROUPING_FOLDERS = "VideosFoldersGrouping";
    private static final String SETTINGS_KEY_DISPLAY_VIDEOS_GROUPING_TYPES = "VideosTypesGrouping";
    private static final String SETTINGS_KEY_DISPLAY_VIDEOS_SORTING_SUBTITLES = "VideosSortingSubtitles";
    private static final String SETTINGS_KEY_DISPLAY_VIDEOS_THUMBNAILS = "VideosThumbnailsShow";
    private static final String SETTINGS_KEY_DISPLAY_SUBTITLES_SORTING = "SubtitlesSorting";
    private static final String SETTINGS_KEY_DISPLAY_SUBTITLES_HIDDEN = "SubtitlesHiding";
    private static final String SETTINGS_KEY_DISPLAY_SUBTITLES_LOCALISED = "SubtitlesLocalised";
    // Provider settings keys
    private static final String SETTINGS_KEY_ACTIVATION_PODNAPISI = "PodnapisiProviderActivation";
    public static final String SETTINGS_KEY_ACTIVATION_OPENSUBTITLES = "OpenSubtitlesProviderActivation";
    public static final String SETTINGS_KEY_ACCOUNT_LOGIN_OPENSUBTITLES = "OpenSubtitlesProviderLogin";
    public static final String SETTINGS_KEY_ACCOUNT_PASSWORD_OPENSUBTITLES = "OpenSubtitlesProviderPassword";
    public static final String SETTINGS_KEY_ACCOUNT_CREATION_OPENSUBTITLES = "OpenSubtitlesCreateAccount";
    public static final String SETTINGS_KEY_ACTIVATION_BETASERIES = "BetaSeriesProviderActivation";
    public static final String SETTINGS_KEY_ACCOUNT_LOGIN_BETASERIES = "BetaSeriesProviderLogin";
    public static final String SETTINGS_KEY_ACCOUNT_PASSWORD_BETASERIES = "BetaSeriesProviderPassword";
    public static final String SETTINGS_KEY_ACCOUNT_CREATION_BETASERIES = "BetaSeriesCreateAccount";
    // Recents searches settings keys
    public static final String SETTINGS_SEARCHES_HISTORY_CLEAN_ALL = "SearchesHistoryCleanAll";
    private static final String SETTINGS_SEARCHES_HISTORY_ALL_DATA = "SearchesHistoryWhichData";
    private static final String SETTINGS_KEY_DEFAULT_SEARCH = "SubtitlesDefaultSearch";
    // Thanks labels
    public static final Object SETTINGS_KEY_THANKS_ICONS = "IconsThanks";
    public static final String SETTINGS_KEY_THANKS_PODNAPISI = "PodnapisiThanks";
    public static final String SETTINGS_KEY_THANKS_OPENSUBTITLES = "OpenSubtitlesThanks";
    public static final String SETTINGS_KEY_THANKS_BETASERIES = "BetaSeriesThanks";
    public static final String SETTINGS_KEY_THANKS_IMDBAPI = "ImdbAPIThanks";
    public static final String SETTINGS_KEY_THANKS_TVDBAPI = "TVDBAPIThanks";
    public static final Object SETTINGS_KEY_THANKS_AXMLRPC = "aXMLRPCThanks";
    public static final Object SETTINGS_KEY_THANKS_JCIFS = "JcifsThanks";
    
    
    /** 
     * Constant to group the video objects by types with all together.
     */
    public static final Integer VIDEOS_TYPES_GROUP_ALL = Integer.valueOf(1);
    
    /** 
     * Constant to group the video objects by types with movies first and tv show next.
     */
    public static final Integer VIDEOS_TYPES_GROUP_MOVIES_FIRST = Integer.valueOf(2);
    
    /** 
     * Constant to group the video objects by types with tv show first and movies next.
     */
    public static final Integer VIDEOS_TYPES_GROUP_TVSHOW_FIRST = Integer.valueOf(3);
    
    /**
     * Constant for displaying the tv show tab by default for the manual search
     */
    public static final Integer MANUAL_SEARCH_TV_SHOW = Integer.valueOf(2);
    
    /**
     * Constant for subtitles sort by number of downloads.
     */
    public static final Integer SUBTITLE_SORT_DOWNLOADS = Integer.valueOf(1);
    
    /**
     * Constant for subtitles sort by date.
     */
    public static final Integer SUBTITLE_SORT_DATE = Integer.valueOf(2);
    
    /**
     * Constant for subtitles sort by +-.
     */
    public static final Integer SUBTITLE_SORT_FLAGS = Integer.valueOf(3);
    
    /**
     * Constant for displaying the movie tab by default for the manual search
     */
    private static final Integer MANUAL_SEARCH_MOVIE = Integer.valueOf(1);
    // </editor-fold>
            
        
    private final AndroidManager _manager;
    
    public SettingsManager(AndroidManager manager) {
        _manager = manager;
    }

    // <editor-fold defaultstate="collapsed" desc="Settings File.GetName()">
    
    /** 
     * This method load the default style theme for the activities without action bar defined in settings and 
     * return it.
     * 
     * @param context The context on the application
     * 
     * @return This method return the integer theme style id
     */
    public Integer loadStyleThemeNoActionBar(Context context) {
        Integer theme = R.style.GMT_Blue;
        
        // The default is a resource id written as a string. It matches neither "Green" nor "Red",
        // so an unset or unknown value gives the Blue theme.
        String value = loadPreferenceString(context, SettingsManager.SETTINGS_KEY_DISPLAY_THEMES, 
                String.valueOf(R.style.GMT_Blue));
        if("Green".compareTo(value) == 0) theme = R.style.GMT_Green;
        else if("Red".compareTo(value) == 0) theme = R.style.GMT_Red;
        
        return theme;
    }
    
    /** 
     * This method load the default style theme for the preferences acivities defined in settings and return it.
     * 
     * @param context The context on the application
     * 
     * @return This method return the integer theme style id
     */
    public Integer loadStyleThemePreferences(Context context) {
        Integer theme = R.style.GMT_Blue_Preferences;
        
        // Same rule as loadStyleThemeNoActionBar: only "Green" and "Red" change the theme, and
        // anything else yields Blue preferences.
        String value = loadPreferenceString(context, SettingsManager.SETTINGS_KEY_DISPLAY_THEMES, 
                String.valueOf(R.style.GMT_Blue_Preferences));
        if("Green".compareTo(value) == 0) theme = R.style.GMT_Green_Preferences;
        else if("Red".compareTo(value) == 0) theme = R.style.GMT_Red_Preferences;
        
        return theme;
    }
    
    /** 
     * This method save into the application settings the current id of the position where is the application.
     * 
     * @param context The context on the application
     * @param position The new position to store
     */
    public void saveCurrentPagePosition(Context context, int position) {
        savePreference(context, SettingsManager.SETTINGS_KEY_INTERNAL_PAGE_POSITION, position);
    }
    
    /** 
     * This method load from the application settings the last id of the position where was the application.
     * 
     * @param context The context on the application
     * 
     * @return This method return the current position.
     */
    public int loadCurrentPagePosition(Context context) {
        // Returns 0 when no position has been saved yet.
        return loadPreferenceInt(context, SettingsManager.SETTINGS_KEY_INTERNAL_PAGE_POSITION, 0);
    }
    
    /** 
     * This method load the videos grouping by folders setting and return it.
     * 
     * @param context The context on the application
     * 
     * @return This method return If the videos are grouped or not
     */
    public Boolean loadVideosGroupingByFolders(Context context) {
        return loadPreferenceBoolean(context, SettingsManager.SETTINGS_KEY_DISPLAY_VIDEOS_GROUPING_FOLDERS, false);
    }

    /** 
     * This method save the videos grouping by folders setting.
     * 
     * @param context The context on the application
     * @param value Display folders 
     */
    public void saveVideosGroupingByFolders(Context context, Boolean value) {
        savePreference(context, SettingsManager.SETTINGS_KEY_DISPLAY_VIDEOS_GROUPING_FOLDERS, value);
    }
    
    /** 
     * This method load the videos sorting on subtitles missing setting and return it.
     * 
     * @param context The context on the application
     * 
     * @return This method return If the videos are sorted or not
     */
    public Boolean loadVideosSortingByMissingSubtitles(Context context) {
        return loadPreferenceBoolean(context, SettingsManager.SETTINGS_KEY_DISPLAY_VIDEOS_SORTING_SUBTITLES, false);
    }

    /** 
     * This method save the videos sorting on subtitles missing setting.
     * 
     * @param context The context on the application
     * @param value Sort on subtitles state
     */
    public void saveVideosSortingByMissingSubtitles(Context context, Boolean value) {
        savePreference(context, SettingsManager.SETTINGS_KEY_DISPLAY_VIDEOS_SORTING_SUBTITLES, value);
    }
    
    /** 
     * This method load the videos grouping by types setting and return it.
     * 
     * @param context The context on the application
     * 
     * @return This method return the way the videos are grouped by types
     */
    public Integer loadVideosGroupingByTypes(Context context) {
        Integer result = SettingsManager.VIDEOS_TYPES_GROUP_ALL;
        
        // The setting is stored as a string, so it is parsed here. An unparsable value is logged
        // and leaves the default ALL in place.
        String value = loadPreferenceString(context, SettingsManager.SETTINGS_KEY_DISPLAY_VIDEOS_GROUPING_TYPES, 
                String.valueOf(SettingsManager.VIDEOS_TYPES_GROUP_ALL));
        if(value.length() > 0) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                _manager.getLogger().warn("Can not get the settings for the videos types comparator with value " + 
                        value, e);
            }
        }
        
        // Fall back to all for other value than all, movies first or tv show first types grouping
        if(!result.equals(SettingsManager.VIDEOS_TYPES_GROUP_ALL) 
                && !result.equals(SettingsManager.VIDEOS_TYPES_GROUP_MOVIES_FIRST)
                && !result.equals(SettingsManager.VIDEOS_TYPES_GROUP_TVSHOW_FIRST)) {
            // Any integer outside 1 to 3 also falls back to ALL. For example, a stored "5" returns
            // 1.
            return SettingsManager.VIDEOS_TYPES_GROUP_ALL;
        } else {
            return result;
        }
    }

    /** 
     * This method save the videos grouping by types setting.
     * 
     * @param context The context on the application
     * @param value Way of types grouping 
     */
    public void saveVideosGroupingByTypes(Context context, Integer value) {
        // Stored as a string to match the string read in loadVideosGroupingByTypes. The value must
        // not be null.
        savePreference(context, SettingsManager.SETTINGS_KEY_DISPLAY_VIDEOS_GROUPING_TYPES, value.toString());
    }
    
    /**
     * This method return the previous selected way to sort in subtitles lists.
     * 
     * @param context The current context of application
     *      
     * @return The Integer value which wil be used by Collections to sort.
     */
    public Integer loadSubtitlesSorting(Context context) {
        Integer result = SettingsManager.SUBTITLE_SORT_DOWNLOADS;
        
        String value = loadPreferenceString(context, SettingsManager.SETTINGS_KEY_DISPLAY_SUBTITLES_SORTING, 
                String.valueOf(SettingsManager.SUBTITLE_SORT_DOWNLOADS));
        if(value != null && value.length() > 0) {
            try {
                // Any integer that parses is returned as it is, with no range check against the
                // SUBTITLE_SORT constants. For example, "7" returns 7. Text that does not parse
                // keeps the downloads sort.
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                _manager.getLogger().warn("Can not get the settings for the video comparator with value " + 
                        value, e);
            }
        }
        
        return result;
    }

    /**
     * This method save the last selected sort state in subtitles lists.
     * 
     * @param context The current context of application
     * @param value The value to sort in subtitles lists (downloads, date or rank)
     */
    public void saveSubtitlesSorting(Context context, Integer value) {
        // Stored as a string because loadSubtitlesSorting parses a string. The value must not be
        // null.
        savePreference(context, SettingsManager.SETTINGS_KEY_DISPLAY_SUBTITLES_SORTING, value.toString());
    }
    
    /**
     * This method return the last selected hidding state in subtitles lists.
     * 
     * @param context The current context of application
     *      
     * @return If the subtitle items with a score less or equals to 0, are hidden or not
     */
    public Boolean loadSubtitlesHidden(Context context) {
        return loadPreferenceBoolean(context, SettingsManager.SETTINGS_KEY_DISPLAY_SUBTITLES_HIDDEN, false);
    }

    /**
     * This method save the last selected hidding state in subtitles lists.
     * 
     * @param context The current context of application
     * @param value The hidding state of the items with a ranking less or equals to 0
     */
    public void saveSubtitlesHidden(Context context, Boolean value) {
        savePreference(context, SettingsManager.SETTINGS_KEY_DISPLAY_SUBTITLES_HIDDEN, value);
    }
    
    /**
     * This method return the last selected state in subtitles lists.
     * 
     * @param context The current context of application
     *      
     * @return If the subtitle items are displayed as localised
     */
    public Boolean loadSubtitlesLocalised(Context context) {
        return loadPreferenceBoolean(context, SettingsManager.SETTINGS_KEY_DISPLAY_SUBTITLES_LOCALISED, false);
    }

    /**
     * This method save the last selected state in subtitles lists.
     * 
     * @param context The current context of application
     * @param value The value true for displaying the items as localised and false otherwise
     */
    public void saveSubtitlesLocalised(Context context, Boolean value) {
        savePreference(context, SettingsManager.SETTINGS_KEY_DISPLAY_SUBTITLES_LOCALISED, value);
    }
    
    /** 
     * This method load the show videos thumbnails from system media thumbnails setting and return it.
     * 
     * @param context The context on the application
     * 
     * @return This method return the thumbnails display to setting
     */
    public Boolean loadShowVideoThumbnails(Context context) {
        // Thumbnails are shown by default. The other display flags in this class default to false.
        return loadPreferenceBoolean(context, SettingsManager.SETTINGS_KEY_DISPLAY_VIDEOS_THUMBNAILS, true);
    }
    
    /** 
     * This method load the manual languages items (languages objects with check information) 
     * from persistent data and return it.
     * 
     * @param context The context on the application
     * 
     * @return The last check manual languages
     */
    public List<SubtitleLanguageItem> loadManualLanguagesItems(Context context) {
        List<SubtitleLanguageItem> result = new ArrayList<SubtitleLanguageItem>();
        
        Set<String> data = loadPreferenceStringSet(context, SettingsManager.SETTINGS_KEY_LANGUAGES_DEFAULT);
        
        // An empty stored set is read as English only. This default is not written back to the
        // preferences.
        if(data.isEmpty()) data.add(SubtitleLanguage.ENGLISH.getInternalCode());
        
        // Items follow the enum declaration order, not the order in which they were stored.
        for(SubtitleLanguage language : SubtitleLanguage.values()) {
            // JAPANESE2 and CATALAN2 never appear as selectable items. loadManualLanguages does
            // not skip them, so their codes, if stored, are still returned there.
            if(language.compareTo(SubtitleLanguage.JAPANESE2) == 0 || 
                    language.compareTo(SubtitleLanguage.CATALAN2) == 0) continue;
            
            if(data.contains(language.getInternalCode())) {
                result.add(new SubtitleLanguageItem(language, true));
            } else {
                result.add(new SubtitleLanguageItem(language));
            }
        }
        
        return result;
    }
    
    /** 
     * This method load the manual languages from persistent data and return it.
     * 
     * @param context The context on the application
     * 
     * @return The last check manual languages
     */
    public List<SubtitleLanguage> loadManualLanguages(Context context) {
        List<SubtitleLanguage> result = new ArrayList<SubtitleLanguage>();
        
        Set<String> data = loadPreferenceStringSet(context, SettingsManager.SETTINGS_KEY_LANGUAGES_DEFAULT);
        
        // Same English fallback as loadManualLanguagesItems. It applies only when nothing is
        // stored.
        if(data.isEmpty()) data.add(SubtitleLanguage.ENGLISH.getInternalCode());
        
        for(SubtitleLanguage language : SubtitleLanguage.values()) {
            // Results follow enum order. Stored codes that match no language are ignored.
            if(data.contains(language.getInternalCode())) result.add(language);
        }
        
        return result;
    }
    
    /** 
     * This method save the checked manual languages into persistent data.
     * 
     * @param context The context on the application
     * @param items The list of items with the languages to store and the check state
     */
    public void saveManualLanguagesItems(Context context, List<SubtitleLanguageItem> items) {
        Set<String> data = new HashSet<String>();
        
        for(SubtitleLanguageItem item : items) {
            // Only checked items are stored. Saving with nothing checked stores an empty set,
            // which loads back as English.
            if(item.getIsChecked()) {
                data.add(item.getLanguage().getInternalCode());
            }
        }
        
        // A failed save is only logged. The caller gets no signal that the languages were not
        // stored.
        if(!savePreference(context, SettingsManager.SETTINGS_KEY_LANGUAGES_DEFAULT, data)) {
            _manager.getLogger().error("The manual languages were not stored into the application preferences !");
        }
    }
    
    /**
     * This method get the list of local folders to search video files.
     * 
     * @param context The current context of application
     *      
     * @return The list of folders to search video files in the file system.
     */
    public List<AndroidFile> loadLocalFolders(Context context) {
        List<AndroidFile> result = new ArrayList<AndroidFile>();
        Set<String> data = loadPreferenceStringSet(context, SettingsManager.SETTINGS_KEY_LOCAL_FOLDERS);
        
        if(!data.isEmpty()) {
            SparseArray<String> sparse = new SparseArray<String>();
            for(String folder : data) {
                // Each entry is stored as "index#path", for example "0#/sdcard/Movies". Only the
                // first "#" splits, as a path may hold one; entries without it are skipped without
                // logging.
                String[] split = folder.split("#", 2);

                if(split.length == 2) {
                    try {
                        int key = Integer.parseInt(split[0]);
                        sparse.put(key, split[1]);
                    } catch (NumberFormatException e) {
                        _manager.getLogger().error("Can not split the local folders preference value : " + 
                                folder, e);
                    }
                }
            }
            // The values are read in key order, which restores the order the folders were saved
            // in (the Set itself does not keep it), even when a skipped entry left a gap.
            for(int i=0; i<sparse.size(); i++) result.add(new AndroidFile(context, sparse.valueAt(i)));
        } else {
            // An empty stored set triggers auto-detection, and the result is saved at once. If
            // detection finds nothing, an empty set is saved, so detection runs again on every
            // load until something is found.
            result.addAll(_manager.getVideoFolderManager().autoDetectVideoFolders(context));
            saveLocalFolders(context, result);
        }
        
        return result;
    }

    /**
     * This method get the list of local folders to write the subtitles file.
     * 
     * @param context The current context of application
     *      
     * @return The subtitles list of folders where wa can write subtitle files.
     */
    public List<AndroidFile> loadWritableLocalFolders(Context context) {
        List<AndroidFile> result = new ArrayList<AndroidFile>();
        List<AndroidFile> data = loadLocalFolders(context);
        
        for(AndroidFile item : data) {
            // Null entries, non-directories and folders without write permission are dropped. The
            // result can therefore be empty even when local folders are configured.
            if(item != null && item.isDirectory() && item.canWrite()) result.add(item);
        }
        
        return result;
    }
    
    /**
     * This method save the list of folders to search video files into file system.
     * 
     * @param context The current context of application
     * @param folders The list of folders
     */
    public void saveLocalFolders(Context context, List<AndroidFile> folders) {
        Set<String> result = new HashSet<String>();
        int i = 0;
        
        for(AndroidFile folder : folders) {
            // The index prefix records list order, which a HashSet would lose. It also keeps two
            // folders with the same path as two separate entries. For example, [a, b] becomes
            // {"0#a", "1#b"}.
            result.add(i + "#" + folder.toString());
            i++;
        }
        
        if(!savePreference(context, SettingsManager.SETTINGS_KEY_LOCAL_FOLDERS, result)) {
            _manager.getLogger().error("The local folders were not stored into the application preferences !");
        }
     }
    
    /**
     * This method get the list of network folders to search video files.
     * 
     * @param context The current context of application
     *      
     * @return The list of folders to search video files in the network.
     */
    public List<NetworkShare> loadNetworkFolders(Context context) {
        List<NetworkShare> result = new ArrayList<NetworkShare>();
        Set<String> data = loadPreferenceStringSet(context, SettingsManager.SETTINGS_KEY_NETWORK_FOLDERS);
        
        SparseArray<NetworkShare> sparse = new SparseArray<NetworkShare>();
        for(String folder : data) {
            // Network entries use "index§data" rather than "#". An index that does not parse or a
            // failure inside loadFromString is logged, and that entry is dropped; the rest still
            // load.
            String[] split = folder.split("§");

            if(split.length == 2) {
                try {
                    int key = Integer.parseInt(split[0]);
                    NetworkShare value = new NetworkShare();
                    value.loadFromString(split[1]);
                    sparse.put(key, value);
                } catch (Exception e) {
                    _manager.getLogger().error("Can not split the network folders preference value : " + 
                            folder, e);
                }
            }
        }
        // Same ordering rule as the local folders. Unlike the local folders, an empty set gives an
        // empty list, with no detection or write-back.
        for(int i=0; i<sparse.size(); i++) result.add(sparse.valueAt(i));
        
        return result;
    }
    
    /**
     * This method save the list of folders to search video files into the network.
     * 
     * @param context The current context of application
     * @param folders The list of folders
     */
    public void saveNetworkFolders(Context context, List<NetworkShare> folders) {
        Set<String> result = new HashSet<String>();
        int i = 0;
        
        for(NetworkShare folder : folders) {
            // Keep this separator and prefix in step with the split in loadNetworkFolders, or
            // saved shares will no longer load.
            result.add(i + "§" + folder.convertToString());
            i++;
        }
        
        if(!savePreference(context, SettingsManager.SETTINGS_KEY_NETWORK_FOLDERS, result)) {
            _manager.getLogger().error("The network folders were not stored into the application preferences !");
        }
     }
    
    /**
     * This method return the list of activated subtitle providers to use.
     * 
     * @param context The current context of application
     *      
     * @return The list of subtitle providers activated
     */
    public List<SubtitleFileOrigin> loadActivatedOrigins(Context context) {
        List<SubtitleFileOrigin> result = new ArrayList<SubtitleFileOrigin>();
        
        // Defaults differ by provider. Podnapisi is on when never set, while OpenSubtitles and
        // BetaSeries stay off until enabled. The result order is always OpenSubtitles, Podnapisi,
        // BetaSeries.
        if(loadPreferenceBoolean(context, SettingsManager.SETTINGS_KEY_ACTIVATION_OPENSUBTITLES, false)) {
            result.add(SubtitleFileOrigin.OPENSUBTITLES);
        }
        if(loadPreferenceBoolean(context, SettingsManager.SETTINGS_KEY_ACTIVATION_PODNAPISI, true)) {
            result.add(SubtitleFileOrigin.PODNAPISI);
        }
        if(loadPreferenceBoolean(
                context, SettingsManager.SETTINGS_KEY_ACTIVATION_BETASERIES, false)) {
            result.add(SubtitleFileOrigin.BETASERIES);
        }
        
        return result;
    }

    /**
     * This method disables the opensubtitles.org provider if
     * the account information is empty.
     * @param context The current context of application
     * @return true if that opensubtitles.org provider is not enabled.
     */
    public Boolean disableOpenSubtitlesOnStartupIfAccountNotSet(Context context) {
        Boolean providerNotUsed = false;
        if(loadPreferenceBoolean(context, SettingsManager.SETTINGS_KEY_ACTIVATION_OPENSUBTITLES, false)) {
            String login = loadOpenSubtitlesLogin(context);
            String password = loadOpenSubtitlesPassword(context);
            
            // A null or empty login or password both count as missing. The activation flag is then
            // written back as false, so later calls to loadActivatedOrigins leave this provider
            // out.
            if(login==null || login.length()==0
                    || password==null || password.length()==0) {
                providerNotUsed = true;

                // Save the information unset 
                savePreference(context, SETTINGS_KEY_ACTIVATION_OPENSUBTITLES, Boolean.FALSE);
            }
        } else {
            // Returns true both when the provider was already off and when it has just been
            // switched off. A caller cannot tell these two cases apart.
            providerNotUsed = true;
        }
        
        return providerNotUsed;
    }

    /** 
     * This method return the user login for the opensubtitles provider to access to the API.
     * 
     * @param context The context on the application
     *      
     * @return The login string value
     */
    public String loadOpenSubtitlesLogin(Context context) {
        return loadPreferenceString(context, SettingsManager.SETTINGS_KEY_ACCOUNT_LOGIN_OPENSUBTITLES, null);
    }

    /** 
     * This method return the user password for the opensubtitles provider to access to the API.
     * 
     * @param context The context on the application
     *      
     * @return The password string value
     */
    public String loadOpenSubtitlesPassword(Context context) {
        return loadPreferenceString(context, SettingsManager.SETTINGS_KEY_ACCOUNT_PASSWORD_OPENSUBTITLES, null);
    }
    
    /**
     * This method disables the betaseries provider if
     * the account information is empty.
     * @param context The current context of application
     * @return true if that betaseries provider is not enabled.
     */
    public Boolean disableBetaSeriesOnStartupIfAccountNotSet(Context context) {
        Boolean providerNotUsed = false;
        if(loadPreferenceBoolean(context, SettingsManager.SETTINGS_KEY_ACTIVATION_BETASERIES, false)) {
            String login = loadBetaSeriesLogin(context);
            String password = loadBetaSeriesPassword(context);
            
            // Same rule as for OpenSubtitles: a missing login or password turns the BetaSeries
            // activation off in storage.
            if(login==null || login.length()==0
                    || password==null || password.length()==0) {
                providerNotUsed = true;

                // Save the information unset 
                savePreference(context, SETTINGS_KEY_ACTIVATION_BETASERIES, Boolean.FALSE);
            }
        } else {
            providerNotUsed = true;
        }
        
        return providerNotUsed;
    }
    
    /** 
     * This method return the user login for the betaseries provider to access to the API.
     * 
     * @param context The context on the application
     *      
     * @return The login string value
     */
    public String loadBetaSeriesLogin(Context context) {
        return loadPreferenceString(context, SettingsManager.SETTINGS_KEY_ACCOUNT_LOGIN_BETASERIES, null);
    }
    
    /** 
     * This method return the user password for the betaseries provider to access to the API.
     * 
     * @param context The context on the application
     *      
     * @return The password string value
     */
    public String loadBetaSeriesPassword(Context context) {
        return loadPreferenceString(context, SettingsManager.SETTINGS_KEY_ACCOUNT_PASSWORD_BETASERIES, null);
    }
    
    /** 
     * This method return the auto download of subtitles flag (only if match or not, ...)
     * 
     * @param context The context on the application
     *      
     * @return The auto download flag setted
     */
    public Boolean loadAutoDownloadMatchSubtitlesOnly(Context context) {
        // The stored flag has the opposite meaning of this method. An unset key reads as false, so
        // the method returns true and only matching subtitles are downloaded by default.
        return !loadPreferenceBoolean(context, SETTINGS_KEY_AUTO_DOWNLOAD_MATCH, false);
    }
    
    /**
     * This method return the previous selected tab to display in search panel.
     * 
     * @param context The current context of application
     *      
     * @return The Integer value of tab display by default.
     */
    public Integer loadSubtitlesDefaultManualSearch(Context context) {
        Integer result = SettingsManager.MANUAL_SEARCH_MOVIE;
        
        // There is no stored default here, so an unset key keeps MANUAL_SEARCH_MOVIE (1). A parsed
        // value is returned without any range check.
        String value = loadPreferenceString(context, 
                SETTINGS_KEY_DEFAULT_SEARCH, null);
        if(value != null && value.length() > 0) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                _manager.getLogger().warn("Can not get the settings for subtitles default manuel search " + 
                        value, e);
            }
        }
        
        return result;
    }
    
    /** 
     * This method return the recording settings for the searches history.
     * 
     * @param context The context on the application
     *      
     * @return If the history has to record all the searches (weeks, not founds) 
     *         or only the founds searches
     */
    public Boolean loadRecordAllSubtitlesSearches(Context context) {
        // Records all searches by default when the setting has never been changed.
        return loadPreferenceBoolean(context, SettingsManager.SETTINGS_SEARCHES_HISTORY_ALL_DATA, true);
    }

    // </editor-fold>
    
}
