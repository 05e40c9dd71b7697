/*
 * Keeps an ordered, duplicate-free list of base domains and rotates through it when callers ask
 * for the next one, plus a separate rotating list of activity domains. The main list starts with
 * the sdk_domain resource, then server-supplied or persisted domains, then sdk_assist_domain. It
 * is loaded lazily from encrypted preferences on first use and saved encrypted on each update. The
 * synchronized blocks and synchronized static methods all take the same DomainUtils class lock.
 */
package com.renlano.global.core.utils;

import android.text.TextUtils;

import com.renlano.global.base.AppContext;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 地址域名管理
 */

public class DomainUtils {
    /**
     * Insertion order sets the rotation order, and a duplicate keeps its first position: sdk "a",
     * server ["b","a"] and assist "c" give [a, b, c].
     */
    private static LinkedHashSet<String> domains = new LinkedHashSet<>();
    private static List<String> activityDomains = new ArrayList<>();
    /**
     * Not reset by updateActivityDomains, so rotation continues from the old position into the new
     * list.
     */
    private static int activityIndex = 0;
    /**
     * Starts at 0 and is set back to 0 whenever it reaches or passes the end of the current set.
     */
    private static int currentIndex;

    /**
     * 外部获取当前的域名
     *
     * @return 当前域名
     */
    public static String getCurrentDomain() {
        synchronized (DomainUtils.class) {
            initDomains();
            int index = 0;
            // Clamps the index when the set shrank since the last call, e.g. index 3 with only 2
            // domains returns the first domain.
            currentIndex = currentIndex >= domains.size() ? 0 : currentIndex;
            String currentDomain = "";
            // LinkedHashSet has no index access, so the set is walked while counting positions; ""
            // is returned only if the set is empty.
            for (String domain : domains) {
                if (index == currentIndex) {
                    currentDomain = domain;
                    break;
                }
                index++;
            }
            Logger.debug("---DomainUtils--- currentDomain : " + currentDomain + " sIndex : " + currentIndex);
            return currentDomain;
        }
    }

    /**
     * 加密
     *
     * @param domains LinkedHashSet<String>
     * @return LinkedHashSet<String>
     */
    private static Set<String> encryptDomains(Set<String> domains) {
        // Null or empty input yields an empty set rather than null, so the preference write always
        // receives a set.
        if (domains == null || domains.isEmpty()) {
            return new LinkedHashSet<>(1);
        }
        Set<String> encryptSet = new LinkedHashSet<>(domains.size());
        for (String item : domains) {
            if (!TextUtils.isEmpty(item)) {
                // Each domain is encrypted with DeviceUtil's persisted key, so decryptDomains can
                // read it back only while that same key is stored.
                encryptSet.add(DeviceUtil.encrypt(item));
            }
        }
        return encryptSet;
    }

    /**
     * 更新域名列表
     *
     * @param domainList 域名列表
     */
    public static void updateDomains(List<String> domainList) {
        synchronized (DomainUtils.class) {
            // The list is rebuilt, not merged, and currentIndex is kept; getCurrentDomain and
            // getNextDomain clamp it if it is now out of range.
            domains.clear();
            domains.add(getSdkDomain());
            if (domainList != null && !domainList.isEmpty()) {
                for (String domain : domainList) {
                    if (!TextUtils.isEmpty(domain)) {
                        domains.add(domain);
                    }
                }
            }
            domains.add(getSdkAssistDomain());
            // Stores the encrypted copy, including both resource domains, which initDomains later
            // decrypts.
            PreferenceUtil.putStringSet(AppContext.getContext(), "preference_param_domain_list", encryptDomains(domains));
            Logger.debug("---DomainUtils---sDomains : " + domains);
        }
    }

    /**
     * 外部获取下一个域名
     *
     * @return 下个域名
     */
    public static String getNextDomain() {
        synchronized (DomainUtils.class) {
            initDomains();
            String nextDomain = "";
            int index = 0;
            // Advances before reading and wraps to 0, so with 3 domains and index 2 the next call
            // returns the first domain.
            currentIndex += 1;
            currentIndex = currentIndex >= domains.size() ? 0 : currentIndex;
            for (String domain : domains) {
                if (index == currentIndex) {
                    nextDomain = domain;
                    break;
                }
                index++;
            }
            Logger.debug("---DomainUtils--- nextDomain : " + nextDomain + " sIndex : " + currentIndex);
            return nextDomain;
        }
    }

    /**
     * 解密
     *
     * @param domains Set<String>
     * @return LinkedHashSet<String>
     */
    private static Set<String> decryptDomains(Set<String> domains) {
        if (domains == null || domains.isEmpty()) {
            return new LinkedHashSet<>(1);
        }
        Set<String> decryptSet = new LinkedHashSet<>(domains.size());
        for (String item : domains) {
            if (!TextUtils.isEmpty(item)) {
                // Items are decrypted in iteration order; empty entries are dropped.
                decryptSet.add(DeviceUtil.decrypt(item));
            }
        }
        return decryptSet;
    }

    /**
     * 辅助SDK动态域名
     *
     * @param domains 域名列表
     */
    public static void updateActivityDomains(List<String> domains) {
        synchronized (DomainUtils.class) {
            activityDomains.clear();
            if (domains != null) {
                for (String domain : domains) {
                    if (!TextUtils.isEmpty(domain)) {
                        activityDomains.add(domain);
                    }
                }
            }
            Logger.debug("---DomainUtils---updateActivityDomains : " + activityDomains);
        }
    }

    /**
     * 是否有辅助SDK动态域名
     *
     * @return boolean
     */
    public static boolean hasActivityDomains() {
        // Reads the list without taking the class lock.
        return !activityDomains.isEmpty();
    }

    /**
     * 获取下一个动态域名
     *
     * @return 动态域名
     */
    public static synchronized String getActivityNextDomain() {
        if (activityDomains.isEmpty()) {
            return "";
        }
        // Increments before reading, so with [x, y] and index 0 the first call returns y.
        activityIndex++;
        if (activityIndex >= activityDomains.size()) {
            activityIndex = 0;
        }
        String nextDomain = activityDomains.get(activityIndex);
        Logger.debug("---DomainUtils---activityNextDomain : " + nextDomain);
        return nextDomain;
    }

    /**
     * 获取当前的动态域名
     *
     * @return 动态域名
     */
    public static synchronized String getActivityCurrentDomain() {
        if (activityDomains.isEmpty()) {
            return "";
        }
        // Clamps a stale index after the list was replaced by a shorter one.
        activityIndex = activityIndex >= activityDomains.size() ? 0 : activityIndex;
        String currentDomain = activityDomains.get(activityIndex);
        Logger.debug("---DomainUtils---getActivityCurrentDomain : " + currentDomain);
        return currentDomain;
    }

    /**
     * 源生域名
     *
     * @return Domain string
     */
    public static String getSdkDomain() {
        return ResourceUtil.getString(AppContext.getContext(), "sdk_domain");
    }

    /**
     * 备用域名
     *
     * @return Domain string
     */
    public static String getSdkAssistDomain() {
        return ResourceUtil.getString(AppContext.getContext(), "sdk_assist_domain");
    }

    /**
     * 网关域名
     *
     * @return Domain string
     */
    public static String getGatewayDomains() {
        return ResourceUtil.getString(AppContext.getContext(), "gateway_domains");
    }

    /**
     * dfga-client埋点域名
     * key -> dfga_client_domains
     *
     * @return Domain string
     */
    public static String getDfgaClientDomains() {
        return ResourceUtil.getString(AppContext.getContext(), "dfga_client_domains");
    }

    /**
     * 域名 dfga-logx埋点域名
     * key -> dfga_logx_domains
     *
     * @return Domain strings
     */
    public static String[] getDfgaLogxDomains() {
        return ResourceUtil.getStringArray(AppContext.getContext(), "dfga_logx_domains");
    }

    /**
     * 初始化默认的域名
     */
    private static void initDomains() {
        // Loads only while the set is empty, so once updateDomains has filled it the persisted
        // copy is not reread; both callers already hold the class lock.
        if (domains.isEmpty()) {
            domains.add(getSdkDomain());
            Set<String> currentObtainDomainList = PreferenceUtil.getStringSet(AppContext.getContext(), "preference_param_domain_list");
            Set<String>  decryptList = decryptDomains(currentObtainDomainList);
            domains.addAll(decryptList);
            domains.add(getSdkAssistDomain());
        }
    }
}
