/*
 * Loads the channel list from an asset JSON file, creates each listed class by reflection and
 * keeps the ones that start, by name and in config order. Callers call init for the singleton,
 * then loadAllChannels, then loadChannel, which picks the first configured entry as the game's
 * channel; getChannel(name) reaches any other loaded channel.
 */
package soltetec.anysdk.common.channel;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import soltetec.anysdk.common.base.utils.LogUtils;

/**
 * 读取 assets 中的渠道配置 anysdk_channels.json（渠道的数组），按 className 创建各渠道并调用 initChannel。
 * 配置中的第一个渠道是游戏的渠道；其它渠道按 name 取得
 */
public class ChannelManager {

    private static final String TAG = "ChannelManager";
    private static final String CONFIG = "anysdk_channels.json";
    private static ChannelManager sInstance;

    private final Context mContext;
    private final Map<String, Channel> mChannels = new LinkedHashMap<>();
    private List<ChannelBean> mChannelBeans = new ArrayList<>();
    private Channel mChannel;

    private ChannelManager(Context context) {
        mContext = context;
    }

    /**
     * Each call replaces the singleton, and getInstance returns null until the first call.
     */
    public static ChannelManager init(Context context) {
        sInstance = new ChannelManager(context);
        return sInstance;
    }

    public static ChannelManager getInstance() {
        return sInstance;
    }

    /**
     * A channel whose class is not in the build, or that fails to start, is logged and left out.
     */
    public void loadAllChannels() {
        // Clearing first lets a reload drop channels that are no longer in the config.
        mChannels.clear();
        try (Reader reader = new InputStreamReader(mContext.getAssets().open(CONFIG), StandardCharsets.UTF_8)) {
            List<ChannelBean> beans = new Gson().fromJson(reader, new TypeToken<List<ChannelBean>>() {
            }.getType());
            // Gson gives null for an empty file, and that becomes an empty list, so the loop below
            // does nothing.
            mChannelBeans = beans == null ? new ArrayList<ChannelBean>() : beans;
        } catch (Exception e) {
            LogUtils.e(TAG, "can't read the channel config " + CONFIG + ": " + e);
            mChannelBeans = new ArrayList<>();
        }
        for (ChannelBean bean : mChannelBeans) {
            try {
                // Needs an accessible no-argument constructor; a null className throws and lands
                // in the generic catch.
                Channel channel = (Channel) Class.forName(bean.getClassName()).getDeclaredConstructor().newInstance();
                channel.setChannelBean(bean);
                // initChannel runs before the put, so a channel whose setup throws is never
                // stored; a repeated name replaces the earlier channel.
                channel.initChannel(bean.getSDKInfo());
                mChannels.put(bean.getName(), channel);
                LogUtils.d(TAG, "channel " + bean.getName() + " loaded");
            } catch (ClassNotFoundException e) {
                LogUtils.e(TAG, "channel " + bean.getName() + ": class " + bean.getClassName() + " is not in the build");
            } catch (Exception e) {
                LogUtils.e(TAG, "channel " + bean.getName() + " failed to load: " + e);
            }
        }
    }

    public void loadChannel() {
        // If the first entry failed to load, the game channel is null even when later channels
        // loaded.
        mChannel = mChannelBeans.isEmpty() ? null : mChannels.get(mChannelBeans.get(0).getName());
        if (mChannel == null) {
            LogUtils.e(TAG, "the game's channel is not loaded");
        }
    }

    public Channel getChannel() {
        return mChannel;
    }

    public Channel getChannel(String name) {
        return mChannels.get(name);
    }
}
