/*
 * The item as the marketing server returns it. MarketingDialogFragment shows its title and text,
 * and shows a link button only for a non-empty linkUrl.
 */
package com.naver.plug.ui.popup;

import com.naver.plug.core.api.Response;

/**
 * A marketing popup, banner or survey as the marketing server gives it.
 */
public class MarketingItem extends Response {
    public int id;
    public String title;
    public String text;
    public String linkUrl;
}
