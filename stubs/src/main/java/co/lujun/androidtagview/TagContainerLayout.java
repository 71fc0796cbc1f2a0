// Stand-in for the tag-view library co.lujun:androidtagview, which no registry here serves:
// only the members the app calls, written from those calls.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tags in the colours set on it; a tap on a tag reports its position and text.
 */
public class TagContainerLayout extends LinearLayout {
    private int tagBackgroundColor;
    private int tagTextColor = 0xFF000000;
    private int tagBorderColor;
    private boolean tagViewClickable;
    private TagView.OnTagClickListener onTagClickListener;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Tags sit in one unwrapped row in this stub, unlike the library, which flows them onto
        // new lines.
        setOrientation(HORIZONTAL);
    }

    /**
     * This stub ignores the theme, while the library applies preset tag colours for any theme but
     * ColorFactory.NONE.
     */
    public void setTheme(int theme) {
    }

    public void setTagBackgroundColor(int color) {
        tagBackgroundColor = color;
    }

    public void setTagTextColor(int color) {
        tagTextColor = color;
    }

    public void setTagBorderColor(int color) {
        tagBorderColor = color;
    }

    public void setIsTagViewClickable(boolean clickable) {
        tagViewClickable = clickable;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void addTag(String text) {
        final TagView tag = new TagView(getContext(), text);
        GradientDrawable background = new GradientDrawable();
        background.setColor(tagBackgroundColor);
        background.setStroke(1, tagBorderColor);
        background.setCornerRadius(12 * getResources().getDisplayMetrics().density);
        tag.setBackground(background);
        tag.setTextColor(tagTextColor);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(4, 4, 4, 4);
        addView(tag, params);
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagViewClickable && onTagClickListener != null) {
                    onTagClickListener.onTagClick(indexOfChild(tag), tag.getText());
                }
            }
        });
    }
}
