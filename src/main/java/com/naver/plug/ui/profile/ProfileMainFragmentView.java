/*
 * Shows one lounge member's nickname and post counts. On each attach it resolves the member key,
 * replacing "-1" with the logged-in user's id. It then requests that member from the lounge API
 * and fills the nickname and two count buttons. Each button opens the matching profile article
 * list. The request is kept in a field so detach can cancel it.
 */
package com.naver.plug.ui.profile;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.core.PlugCore;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestBuilder;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.base.FragmentView;

/**
 * 회원의 프로필 화면입니다: 별명과 글 수, 댓글 단 글 수. 수를 누르면 그 글 목록을 엽니다.
 * 회원 키 "-1" 은 로그인한 자신입니다.
 */
public class ProfileMainFragmentView extends FragmentView {

    private static final String MYSELF = "-1";

    private final String userKey;
    /**
     * Comes from the caller, not from userKey, and is passed unchanged to showProfileArticles.
     */
    private final boolean isMyself;
    private final TextView nicknameView;
    private final TextView messageView;
    private final Button articlesButton;
    private final Button commentedButton;
    /**
     * Null before the first request, after detach, and when the login check stops the load.
     */
    private Request<MemberResponse> request;

    public static ProfileMainFragmentView newInstance(Context context, boolean showBackButton, String userKey, boolean isMyself) {
        return new ProfileMainFragmentView(context, showBackButton, userKey, isMyself);
    }

    private ProfileMainFragmentView(Context context, boolean showBackButton, String userKey, boolean isMyself) {
        super(context);
        this.userKey = userKey;
        this.isMyself = isMyself;
        LayoutInflater.from(context).inflate(R.layout.plug_fragment_profile_main, this, true);
        View back = findViewById(R.id.profile_back);
        back.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
        back.setOnClickListener(v -> PlugFragmentManager.getInstance().popBackStack());
        nicknameView = findViewById(R.id.profile_nickname);
        messageView = findViewById(R.id.profile_message);
        articlesButton = findViewById(R.id.profile_articles);
        commentedButton = findViewById(R.id.profile_commented);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String key = userKey;
        if (MYSELF.equals(userKey)) {
            // Without a login, no request is made and only the login-needed message shows.
            if (!SdkConfig.isLoggedIn()) {
                showMessage(getContext().getString(R.string.plug_profile_login_needed));
                return;
            }
            // The "-1" key is replaced by the logged-in user's id, so the request asks for a real
            // member.
            key = PlugCore.getUserId();
        }
        // A final copy, so the listener and the click handlers use the resolved key rather than
        // "-1".
        final String memberKey = key;
        request = new RequestBuilder<MemberResponse>()
                .method(com.android.volley.Request.Method.GET)
                .host(SdkConfig.getInstance().hosts.mootHost)
                .path("/moot/lounges/" + SdkConfig.getLounge().getLoungeId() + "/members/" + Uri.encode(memberKey))
                .responseClass(MemberResponse.class)
                .toRequest();
        request.execute(getContext(), new RequestListener<MemberResponse>() {
            @Override
            public void onSuccess(@NonNull MemberResponse member) {
                // Clears an error message left by an earlier failed attach.
                showMessage(null);
                nicknameView.setText(member.nickname);
                bindButton(articlesButton, R.string.plug_profile_articles, member.postCount, memberKey, ProfileTab.Type.ARTICLES);
                bindButton(commentedButton, R.string.plug_profile_commented, member.commentedPostCount, memberKey, ProfileTab.Type.COMMENTED);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                showMessage(error.errorMessage);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // The request is null when the login check returned early, hence the check.
        if (request != null) {
            request.cancel();
            request = null;
        }
        super.onDetachedFromWindow();
    }

    private void bindButton(Button button, int textRes, int count, final String memberKey, final ProfileTab.Type type) {
        // The count is formatted into the resource's text. For example, 12 fills the resource's
        // number slot.
        button.setText(getContext().getString(textRes, count));
        button.setVisibility(View.VISIBLE);
        // The resolved memberKey is passed here, never "-1".
        button.setOnClickListener(v -> MediaTabs.showProfileArticles(memberKey, isMyself, type));
    }

    private void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    public static class MemberResponse extends Response {
        public String userKey;
        public String nickname;
        public int postCount;
        public int commentedPostCount;
    }
}
