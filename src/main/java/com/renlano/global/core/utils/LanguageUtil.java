/*
 * Resolves which locale the game should use and converts between Locale objects and the language
 * strings the SDK stores. getGameLanguage tries, in order, a language the game saved, the system
 * locale if it is in the session's list, a session-provided default, then English. applyLocale
 * saves the chosen code to preferences and applies it through LocaleUtils. The tag helpers keep
 * mainland and traditional Chinese apart and reduce other languages to their bare code.
 */
package com.renlano.global.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.renlano.global.base.utils.LocaleUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.PreferenceUtil;
import com.renlano.global.core.cache.SdkSessionState;

import java.util.List;
import java.util.Locale;

public class LanguageUtil {

    /**
     * @return Locale
     */
    public static Locale getSystemLocale() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        Locale systemLanguage;
        // From Android N the first entry of the locale list is the primary system locale; older
        // releases expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            systemLanguage = configuration.getLocales().get(0);
        } else {
            systemLanguage = configuration.locale;
        }
        return systemLanguage;
    }

    /**
     * 解析locale
     *
     * @param stringLocale String Locale
     * @return Locale
     */
    public static Locale parseLocale(String stringLocale) {
        return LocaleUtils.parseLocale(stringLocale);
    }

    /**
     * @param locale Locale
     * @return 语言代码
     */
    public static String getLanguageCode(Locale locale) {
        return LocaleUtils.toLanguageCode(locale);
    }

    /**
     * 游戏语言
     *
     * @param context 上下文
     * @return 游戏语言
     */
    public static Locale getGameLanguage(Context context) {

        // 1、查看游戏是否设置语言
        String language = PreferenceUtil.getString(context, "preference_param_game_set_language");
        if (!TextUtils.isEmpty(language)) {
            // 游戏设置语言
            return parseLocale(language);
        }
        Logger.debug("---LanguageUtil---game developer not set language");

        // 2、查看系统语言是否在服务器配置的语言列表中
        Locale systemLanguageLocale = getSystemLocale();
        // The session list is matched against the system language; a null or empty list skips this
        // step.
        List<String> languageList = SdkSessionState.getInstance().getEventList();
        if (languageList != null && languageList.size() > 0) {
            String systemLanguage;
            for (String eventLanguage : languageList) {
                // Chinese keeps the full code from LocaleUtils so mainland and traditional
                // variants stay distinct; other languages compare by bare language, e.g. en_US
                // compares as "en".
                systemLanguage = LanguageUtil.getLanguageCode(systemLanguageLocale);
                if (!systemLanguage.trim().startsWith("zh")) {
                    systemLanguage = systemLanguageLocale.getLanguage();
                }
                if (systemLanguage.equals(eventLanguage)) {
                    // 系统语言包含在配置语言列表中
                    return systemLanguageLocale;
                }
            }
        }
        Logger.debug("---LanguageUtil---server language list not found");

        // 3、检查服务器配置语言
        String languageConfig = SdkSessionState.getInstance().getUid();
        // When non-empty, the session's getUid value is parsed as the fallback locale.
        if (!TextUtils.isEmpty(languageConfig)) {
            return parseLocale(languageConfig);
        }
        Logger.debug("---LanguageUtil---server default language not config, user english");

        // 4、默认英文
        return Locale.ENGLISH;
    }

    /**
     * 比对当前系统语言是否符合入参
     *
     * @param config         系统配置 当前
     * @param compareLocale 服务端配置语言
     * @return 是否符合服务端配置语言
     */
    public static boolean isLocaleMatched(Configuration config, String compareLocale) {
        // An empty tag or a null configuration counts as no match.
        if (TextUtils.isEmpty(compareLocale)||config==null) {
            return false;
        }
        Locale locale = parseLocale(compareLocale);
        String systemLocaleCode = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            systemLocaleCode = getLanguageCode(config.getLocales().get(0));
        } else {
            systemLocaleCode = getLanguageCode(config.locale);
        }
        String compareLocaleCode = getLanguageCode(locale);
        // Both sides go through getLanguageCode, the same format saveLanguage stores.
        return systemLocaleCode.equals(compareLocaleCode);
    }

    /**
     * 切换语言
     *
     * @param context 上下文
     * @param locale  locale
     * @return context
     */
    public static Context applyLocale(Context context, Locale locale) {
        // Null arguments return the context unchanged and save nothing.
        if (locale == null || null == context) {
            return context;
        }
        // The code is stored first; LocaleUtils then supplies the context the caller should use
        // from now on.
        saveLanguage(context, locale);
        return LocaleUtils.updateLocale(context, locale);
    }

    /**
     * 保存切换的语言
     *
     * @param locale Locale
     */
    private static void saveLanguage(Context context, Locale locale) {
        PreferenceUtil.putString(context, "preference_param_current_language", getLanguageCode(locale));
    }

    /**
     * 标准化语言标记
     *
     * @param languageTag 语言标记
     * @return 标准语言: zh_CN, zh_TW, 其他为语言代码 (如 en)
     */
    public static String normalizeLanguageTag(String languageTag) {
        // Null maps to "en".
        if (languageTag == null) {
            return Locale.ENGLISH.getLanguage();
        }
        if (languageTag.trim().startsWith("zh")) {
            // Only the hyphen forms zh-HK and zh-TW map to zh_TW; any other tag starting with zh,
            // including plain "zh", becomes zh_CN.
            if (languageTag.trim().equals("zh-HK") || languageTag.trim().equals("zh-TW")) {
                return Locale.TAIWAN.toString().replace("-", "_");
            } else {
                return Locale.CHINA.toString().replace("-", "_");
            }
        }
        // Other tags keep the trimmed part before the first hyphen, e.g. " pt-BR " gives "pt".
        return languageTag.trim().split("[-]")[0];
    }

    /**
     * 获取语言标签
     * <p>
     * 区分台湾和中国大陆的中文语言标签.
     *
     * @param locale 输入的语言
     * @return 语言标签
     */
    public static String getLanguageTag(Locale locale) {
        if (locale == null) {
            return Locale.ENGLISH.getLanguage();
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Mainland Chinese and Chinese with no country both return "zh"; any other country, e.g.
        // HK, returns "zh-TW".
        if ("zh".equals(language)) {
            if (!TextUtils.isEmpty(country)) {
                if ("CN".equals(country)) {
                    return language;
                } else {
                    return language + "-" + Locale.TRADITIONAL_CHINESE.getCountry();
                }
            }
        }
        return language;
    }
}
