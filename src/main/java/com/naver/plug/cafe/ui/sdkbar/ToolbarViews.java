package com.naver.plug.cafe.ui.sdkbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.configure.ViewSizer;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.cafe.util.ClickListener;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.PrefUtils;
import com.naver.plug.cafe.util.ViewUtils;

public class ToolbarViews {

    private static final Logger log = Logger.getLogger(ToolbarViews.class.getSimpleName());

    private final View closeButton;
    private final View collapseButton;
    private final TextView versionText;
    final TextView channelNameText;
    final ImageView channelCafeIcon;
    private final ImageView copyrightImage;
    private final View glinkView;
    final View blackOverlay;
    private final TextView cafeInfoText;
    private final View viewDivider;

    /**
     * Each view is looked up by id in root.
     */
    public ToolbarViews(View root) {
        closeButton = root.findViewById(R.id.close);
        collapseButton = root.findViewById(R.id.collapse);
        versionText = root.findViewById(R.id.version);
        channelNameText = root.findViewById(R.id.channel_name);
        channelCafeIcon = root.findViewById(R.id.channel_cafe_icon);
        copyrightImage = root.findViewById(R.id.copyright);
        glinkView = root.findViewById(R.id.glink);
        blackOverlay = root.findViewById(R.id.black_overlay_for_video_viewer);
        cafeInfoText = root.findViewById(R.id.cafe_info);
        viewDivider = root.findViewById(R.id.view_divider);
    }

    private boolean canShowChannelButton(Context context) {
        return SdkConfig.getConfig().hasChannels() && PrefUtils.isChannelChangeable(context);
    }

    /**
     * Builds "V" plus the configured version. Outside the release stage, a dash and the stage
     * name's first letter follow, so a stage named QA adds "-Q".
     */
    private String buildVersionText() {
        String text = String.format("V%s", SdkConfig.getConfig().version);
        if (!SdkConfig.isReleaseStage())
            text += "-" + SdkConfig.getConfig().stage.name().charAt(0);
        return text;
    }

    private void showCopyright(Context context, ViewSizer viewSizer) {
        if (SdkConfig.isSimpleMode()) {
            copyrightImage.setVisibility(View.VISIBLE);
            viewSizer.setSize(copyrightImage, 102, 14);

            // Consumes clicks on the copyright image without any action
            copyrightImage.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                }
            });

            cafeInfoText.setVisibility(View.GONE);
            versionText.setVisibility(View.GONE);
            channelNameText.setVisibility(View.GONE);
            viewDivider.setVisibility(View.GONE);

            Glide.with(context)
                    .load("http://cafe-images.example/plug/default_image/with_cafe.png")
                    .into(copyrightImage);
        }
    }

    @SuppressLint("SetTextI18n")
    public void bindToolbar(Context context, ViewSizer viewSizer) {

        // The glink view takes the full ViewSizer width and height.
        ViewUtils.setLayoutSize(glinkView, viewSizer.width, viewSizer.height);

        viewSizer.setSize(closeButton, 24, 24);
        closeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                JackpotLogger.log(JackpotEvent.CLICK.TOOLBAR_CLOSE);
                SdkConfig.close(context);
            }
        });

        // Sizing and the click listener are set even when the collapsible preference hides the
        // button.
        collapseButton.setVisibility(PrefUtils.isCollapsible(context) ? View.VISIBLE : View.GONE);
        viewSizer.setSize(collapseButton, 24, 24);
        collapseButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                JackpotLogger.log(JackpotEvent.CLICK.TOOLBAR_COLLAPSE);
                MainFragmentController.collapse();
            }
        });

        versionText.setText(buildVersionText());

        // The channel name is clickable only when channels exist and the preference allows
        // changing them. The click opens the channel dialog, which requests the lounge list first.
        if (canShowChannelButton(context)) {
            channelNameText.setVisibility(View.VISIBLE);
            channelNameText.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    log.debug("onSingleClick");
                    JackpotLogger.log(JackpotEvent.CLICK.TOOLBAR_CHANGE_CHANNEL);
                    MainFragmentController.showChannelsDialog(context);
                }
            });
        } else {
            channelNameText.setVisibility(View.GONE);
        }

        // Shows the plug text or the cafe text depending on SdkConfig.isPlug.
        cafeInfoText.setText("" + context.getResources().getString(
                SdkConfig.isPlug() ? R.string.plug_info : R.string.cafe_info));
        cafeInfoText.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                MediaTabs.showCafeInfo();
            }
        });
        // Must stay last: in simple mode it hides the channel name and version text even after the
        // lines above made them visible.
        showCopyright(context, viewSizer);
    }

}
