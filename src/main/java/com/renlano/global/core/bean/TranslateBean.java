/*
 * Nested read-only holders for a translate reply, walked as
 * getData().getTranslations().get(i).getTranslatedText(); toString prints the whole tree.
 */
package com.renlano.global.core.bean;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

/**
 * The Google Translate v2 reply: data.translations[].translatedText.
 */
@Getter
@ToString
public class TranslateBean {
    private Data data;

    @Getter
    @ToString
    public static class Data {
        private List<Translation> translations;
    }

    @Getter
    @ToString
    public static class Translation {
        private String translatedText;
    }
}
