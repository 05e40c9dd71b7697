/*
 * Builds the content of the purchase options dialog in code, as a vertical stack of four parts: a
 * title bar with the app name, a header holding a menu button, a line naming the item and its
 * price, and a list of option labels. Tapping a row passes its label to
 * PurchaseOptionsUIManager.simulatePurchaseClick. The labels are the keys of one of two
 * PurchaseOptions maps, picked by whether a pending purchase exists. Every size comes from
 * ResolutionHandler, which turns percentages into pixels of a dialog size derived from the display
 * metrics and the orientation.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsalor.sdk.billing.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PurchaseOptionsView extends LinearLayout {

    private static final int DIALOG_BACKGROUND_COLOR = -789517;
    private static final int HEADER_BACKGROUND_COLOR = -2204881;
    private static final int LIST_VIEW_DIVIDER_COLOR = 268435456;
    private static final int LIST_VIEW_TEXT_COLOR = -8224897;

    private final ResolutionHandler resolutionHandler;

    PurchaseOptionsView(final Context context, Item item,
                        final PurchaseOptionsUIManager purchaseOptionsUIManager, boolean hasPendingPurchase) {
        super(context);
        // Must be assigned before the children are built, because every builder below sizes its
        // padding or rows through it.
        resolutionHandler = getResolutionHandler(context);
        setBackgroundColor(DIALOG_BACKGROUND_COLOR);
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        setLayoutParams(params);
        addView(getTitleBar(context));
        // Only the header gets an explicit height, which is 20% of the base dialog height; the
        // other children use default layout params.
        addView(getHeader(context), new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, resolutionHandler.getHeaderHeight()));
        addView(getItemTextView(context, item));
        // Rows appear in the iteration order of the chosen map's key set.
        addView(getListViewBody(context, purchaseOptionsUIManager, getPurchaseOptions(hasPendingPurchase)));
    }

    private ImageButton createBurger(final Context context) {
        ImageButton burgerButton = new ImageButton(context);
        burgerButton.setBackgroundColor(Color.TRANSPARENT);
        // The image is read as a class-path resource rather than through Android resource ids.
        Drawable drawable = Drawable.createFromStream(getClass().getResourceAsStream("/burger.png"), null);
        burgerButton.setImageDrawable(drawable);
        burgerButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        burgerButton.setPadding(0, 0, 0, 0);
        // The click only shows a toast.
        burgerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Burger menu clicked!", Toast.LENGTH_SHORT).show();
            }
        });
        return burgerButton;
    }

    private String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // A labelRes of 0 means the label is not a string resource, so the literal
        // nonLocalizedLabel is used instead.
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    private RelativeLayout getHeader(final Context context) {
        RelativeLayout headerBar = new RelativeLayout(getContext());
        // Horizontal padding is 5% and vertical padding 1% of the dialog width. For example, a
        // 1080 px wide portrait screen gives an 885 px dialog, so 44 px and 8 px.
        headerBar.setPadding(resolutionHandler.width(5), resolutionHandler.width(1), resolutionHandler.width(5), resolutionHandler.width(1));
        headerBar.setBackgroundColor(HEADER_BACKGROUND_COLOR);
        ImageButton burgerButton = createBurger(context);
        // The button is square, 10% of the dialog width on each side (88 px in that example).
        RelativeLayout.LayoutParams burgerParams = new RelativeLayout.LayoutParams(resolutionHandler.width(10), resolutionHandler
                .width(10));
        // -1 is RelativeLayout.TRUE, so the button is centred vertically in the header.
        burgerParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        headerBar.addView(burgerButton, burgerParams);
        return headerBar;
    }

    private TextView getItemTextView(Context context, Item item) {
        TextView view = new TextView(context);
        // setTextSize(float) takes scaled pixels, so the size follows the user's font scale.
        view.setTextSize(17);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setText("You are about to buy: " + item.getTitle() + " for: " + item.getPrice());
        view.setTextColor(Color.BLACK);
        view.setTypeface(null, Typeface.BOLD);
        // Vertical padding is also taken from the dialog width, at 10% (88 px in the example
        // above).
        view.setPadding(resolutionHandler.width(5), resolutionHandler.width(10), resolutionHandler.width(5), resolutionHandler.width(10));
        return view;
    }

    private RelativeLayout getListViewBody(final Context context, final PurchaseOptionsUIManager purchaseOptionsUIManager,
                                           Set<String> purchaseOptions) {
        RelativeLayout listViewBody = new RelativeLayout(context);
        listViewBody.setPadding(resolutionHandler.width(5), resolutionHandler.width(1), resolutionHandler.width(5), resolutionHandler.width(1));
        ListView purchaseOptionsListView = new ListView(context);
        ShapeDrawable divider = new ShapeDrawable(new RectShape());
        divider.getPaint().setColor(Color.GRAY);
        purchaseOptionsListView.setDivider(divider);
        purchaseOptionsListView.setDividerHeight(1);
        purchaseOptionsListView.setDrawSelectorOnTop(true);
        ShapeDrawable selector = new ShapeDrawable(new RectShape());
        selector.getPaint().setColor(LIST_VIEW_DIVIDER_COLOR);
        purchaseOptionsListView.setSelector(selector);
        purchaseOptionsListView.setVerticalScrollBarEnabled(false);
        // ArrayAdapter needs a List; copying the set keeps its iteration order.
        List<String> purchaseOptionList = new ArrayList<String>(purchaseOptions);
        purchaseOptionsListView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                purchaseOptionList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Captured as final so the click listener set below refers to this row's label.
                final String item = getItem(position);
                ViewHolder holder;
                // A row is only built when the list offers none to recycle. Its TextView is kept
                // in a ViewHolder tag, so recycled rows reuse it instead of building a new one.
                if (convertView == null) {
                    convertView = new LinearLayout(getContext());
                    // The minimum row height is 10% of the dialog height, for example 76 px for a
                    // 768 px portrait dialog.
                    convertView.setMinimumHeight(resolutionHandler.height(10));
                    convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    convertView.setPadding(resolutionHandler.width(5), resolutionHandler.width(5), resolutionHandler.width(5), resolutionHandler
                            .width(5));
                    convertView.setBackgroundColor(Color.WHITE);
                    holder = new ViewHolder();
                    holder.textView = new TextView(getContext());
                    ((LinearLayout) convertView).addView(holder.textView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // The listener is set again on every bind, recycled or not. A recycled row may
                // have shown another label, and keeping its old listener would fire the wrong
                // option.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        purchaseOptionsUIManager.simulatePurchaseClick(item);
                    }
                });
                holder.textView.setText(item);
                holder.textView.setBackgroundColor(Color.WHITE);
                holder.textView.setTextColor(LIST_VIEW_TEXT_COLOR);
                holder.textView.setTextSize(18);
                return convertView;
            }
        });
        listViewBody.addView(purchaseOptionsListView);
        return listViewBody;
    }

    private Set<String> getPurchaseOptions(boolean hasPendingPurchase) {
        // Only the keys are used, as row labels; the map values are ignored here.
        Map<String, ?> purchaseActions = hasPendingPurchase ? PurchaseOptions.INSTANCE.getPendingOptions() : PurchaseOptions.INSTANCE
                .getOptions();
        return purchaseActions.keySet();
    }

    /**
     * Metrics are those of the default display, meaning the whole screen rather than the dialog
     * window.
     */
    private ResolutionHandler getResolutionHandler(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // The cast means this view can only be built with an Activity context; any other Context
        // throws ClassCastException.
        return new ResolutionHandler((Activity) context, metrics);
    }

    private TextView getTitleBar(final Context context) {
        TextView titleBar = new TextView(context);
        titleBar.setTextSize(25);
        titleBar.setPadding(resolutionHandler.width(5), resolutionHandler.width(5), resolutionHandler.width(5), resolutionHandler.width(5));
        titleBar.setText(getApplicationName(context));
        titleBar.setTextColor(Color.WHITE);
        titleBar.setBackgroundColor(Color.BLACK);
        return titleBar;
    }

    /**
     * Turns percentages into pixels of a computed dialog size. A portrait dialog is 82% of screen
     * width and 40% of screen height, raised by a factor of 1.3 when the screen is under 600 px
     * tall. In landscape the height is 75% of screen height, and the width is the larger of 48% of
     * screen width and 75% of screen height. useMaxHeight raises the height to 80% (portrait) or
     * 85% (landscape), but header and footer heights stay on the base size.
     */
    static class ResolutionHandler {

        public static final float BODY_HEIGHT = 60.0F;

        private static final double DIALOG_HEIGHT_LANDSCAPE = 0.75D;

        private static final double DIALOG_HEIGHT_PORTRAIT = 0.4D;

        private static final double DIALOG_MAX_HEIGHT_LANDSCAPE = 0.85D;

        private static final double DIALOG_MAX_HEIGHT_PORTRAIT = 0.8D;

        private static final double DIALOG_WIDTH_LANDSCAPE = 0.48D;

        private static final double DIALOG_WIDTH_PORTRAIT = 0.82D;

        public static final float FOOTER_HEIGHT = 20.0F;

        private static final int FULL = 100;

        public static final float HEADER_HEIGHT = 20.0F;

        private static final double LOW_RESOLUTION_ADJUSTMENT_FACTOR = 1.3D;

        private static final int LOW_RESOLUTION_HEIGHT_THRESHOLD = 600;

        public static final float TEXT_SIZE_LARGE = 18.0F;

        public static final float TEXT_SIZE_NORMAL = 15.0F;

        public static final float TEXT_SIZE_SMALL = 12.0F;

        private final DisplayMetrics displayMetrics;

        private final int orientation;

        /**
         * False until useMaxHeight() is called, and nothing sets it back.
         */
        private boolean useMaxHeight;

        public ResolutionHandler(Activity activity, DisplayMetrics metrics) {
            displayMetrics = metrics;
            // Read once here, so only a new instance reflects a later rotation.
            orientation = activity.getResources().getConfiguration().orientation;
        }

        private int basicDialogHeightPortrait() {
            return (int) (DIALOG_HEIGHT_PORTRAIT * displayMetrics.heightPixels);
        }

        /**
         * Example: a 480 px tall portrait screen gives 192 px, raised to 249 px, while a 1920 px
         * screen gives 768 px unchanged.
         */
        private int getAdjustedHeight() {
            int adjustedHeight = basicDialogHeightPortrait();
            if (displayMetrics.heightPixels < LOW_RESOLUTION_HEIGHT_THRESHOLD) {
                adjustedHeight = (int) (adjustedHeight * LOW_RESOLUTION_ADJUSTMENT_FACTOR);
            }
            return adjustedHeight;
        }

        private int getAmountOfPixelsFromPercentage(int pixels, float percentage) {
            // The arithmetic is done in float and the cast truncates toward zero, so 20% of 768 is
            // 153.6 and gives 153.
            return (int) (percentage * pixels / FULL);
        }

        public int getBodyHeight() {
            // Header and footer stay on the base height even with useMaxHeight, so the body gets
            // all the extra space. A 1920 px portrait screen with max height gives 1536 - 153 -
            // 153 = 1230.
            return getDialogHeight() - getHeaderHeight() - getFooterHeight();
        }

        public int getDialogHeight() {
            return isPortrait() ? (useMaxHeight ? (int) (DIALOG_MAX_HEIGHT_PORTRAIT * displayMetrics.heightPixels) : getAdjustedHeight()) : (int) (displayMetrics.heightPixels * (useMaxHeight ? DIALOG_MAX_HEIGHT_LANDSCAPE : DIALOG_HEIGHT_LANDSCAPE));
        }

        public int getDialogWidth() {
            // Landscape example, 1920 x 1080: max(921, 810) = 921. The dialog is never narrower
            // than its base landscape height.
            return isPortrait() ? (int) (DIALOG_WIDTH_PORTRAIT * displayMetrics.widthPixels) : Math.max((int) (DIALOG_WIDTH_LANDSCAPE * displayMetrics.widthPixels), (int) (DIALOG_HEIGHT_LANDSCAPE * displayMetrics.heightPixels));
        }

        public int getFooterHeight() {
            // The landscape base is 75% of screen height whether or not useMaxHeight is set; 1080
            // px gives 810, and so a 162 px footer.
            return isPortrait() ? getAmountOfPixelsFromPercentage(getAdjustedHeight(), FOOTER_HEIGHT) : getAmountOfPixelsFromPercentage((int) (DIALOG_HEIGHT_LANDSCAPE * displayMetrics.heightPixels), FOOTER_HEIGHT);
        }

        public int getHeaderHeight() {
            return isPortrait() ? getAmountOfPixelsFromPercentage(getAdjustedHeight(), HEADER_HEIGHT) : getAmountOfPixelsFromPercentage((int) (DIALOG_HEIGHT_LANDSCAPE * displayMetrics.heightPixels), HEADER_HEIGHT);
        }

        public int height(float percentage) {
            return getAmountOfPixelsFromPercentage(getDialogHeight(), percentage);
        }

        public boolean isPortrait() {
            // Any other orientation value, including undefined, takes the landscape branches.
            return orientation == Configuration.ORIENTATION_PORTRAIT;
        }

        public void useMaxHeight() {
            useMaxHeight = true;
        }

        public int width(float percentage) {
            return getAmountOfPixelsFromPercentage(getDialogWidth(), percentage);
        }
    }

    static class ViewHolder {
        /**
         * Kept per recycled row through the view tag.
         */
        TextView textView;
    }
}
