/*
 * Each constant pairs a profile list tab with the fixed string naming its list kind, held in the
 * public final query field.
 */
package com.naver.plug.cafe.ui.profile.articles;

/**
 * 프로필 화면의 글 목록 탭입니다. 탭마다 회원의 글 목록을 서버에서 받는 종류(type)가 다릅니다.
 */
public class ProfileTab {

    public enum Type {
        /** 회원이 쓴 글 */
        ARTICLES("articles"),
        /** 회원이 댓글을 단 글 */
        COMMENTED("commented");

        /** 서버에 보내는 목록 종류 */
        public final String query;

        Type(String query) {
            this.query = query;
        }
    }
}
