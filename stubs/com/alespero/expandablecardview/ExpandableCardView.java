package com.alespero.expandablecardview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ExpandableCardView library: a card whose header shows an icon and a title.
 * The children given in layout XML form its content, which a tap on the header shows or hides.
 */
public class ExpandableCardView extends LinearLayout {
    private final LinearLayout header;
    private final ImageView icon;
    private final TextView title;
    private final LinearLayout content;

    public ExpandableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setVisibility(GONE);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        icon = new ImageView(context);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setPadding(padding, 0, 0, 0);
        header.addView(icon, new LayoutParams(padding * 4, padding * 4));
        header.addView(title);
        // Shows or hides the content at once, with no animation, while the library animates the
        // card as it expands and collapses.
        header.setOnClickListener(v -> content.setVisibility(content.getVisibility() == VISIBLE ? GONE : VISIBLE));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            content.addView(child);
        }
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }
}
