/*
 * A Drawable that renders one line of text. It takes its default size, typeface, style and colour
 * from the theme's textAppearance. Setting the text, size or typeface calls updateLayout, which
 * rebuilds a single-line StaticLayout. The layout's size becomes the intrinsic width and height
 * that callers use to position the drawable. draw translates to the bounds origin and paints the
 * layout, or draws the text along textPath if one is set. The colour follows the drawable state
 * through a ColorStateList.
 */
package com.alvavia.cointrade.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * 详细：继承Drawable类，完成自定义文字的绘制，
 */
public class TextDrawable extends Drawable
{
    /**
     * TypedArray.getIndex returns positions in this array, so the switch cases 0 to 3 below follow
     * this order.
     */
    private static final int[] TEXT_ATTRS = {
            android.R.attr.textSize,
            android.R.attr.typeface,
            android.R.attr.textStyle,
            android.R.attr.textColor,
    };
    private static final int[] APPEARANCE_ATTRS = {
            android.R.attr.textAppearance,
    };
    /**
     * Holds the measured text size after updateLayout, and the assigned bounds after
     * onBoundsChange; the intrinsic sizes are read from it.
     */
    private final Rect bounds;
    private final TextPaint paint;
    private final Resources resources;

    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private CharSequence text = "";
    private StaticLayout staticLayout;
    private Path textPath;
    private ColorStateList textColors;

    public TextDrawable(Context context)
    {
        resources = context.getResources();
        bounds = new Rect();

        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = resources.getDisplayMetrics().density;
        paint.setDither(true);

        // The fallback is 15 pixels, because it is applied through setTextSizePx with no unit
        // conversion.
        int textSize = 15;
        int typefaceIndex = -1;
        int style = -1;
        Typeface face = null;
        ColorStateList textColor = null;

        TypedArray a = context.getTheme()
                .obtainStyledAttributes(APPEARANCE_ATTRS);
        // A result of -1 means the theme defines no text appearance, so all the defaults above are
        // kept.
        int appearanceId = a.getResourceId(0, -1);
        a.recycle();

        if (appearanceId != -1) {
            a = context.obtainStyledAttributes(appearanceId, TEXT_ATTRS);
        } else {
            a = null;
        }

        if (a != null) {
            int N = a.getIndexCount();
            for (int i = 0; i < N; i++) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case 0:
                        textSize = a.getDimensionPixelSize(attr, textSize);
                        break;

                    case 1:
                        typefaceIndex = a.getInt(attr, typefaceIndex);
                        break;

                    case 2:
                        style = a.getInt(attr, style);
                        break;

                    case 3:
                        textColor = a.getColorStateList(attr);
                        break;
                }
            }
            a.recycle();
        }

        // Falls back to black when the appearance gives no colour.
        if (textColor == null) {
            textColor = ColorStateList.valueOf(Color.BLACK);
        }
        setTextColor(textColor);

        setTextSizePx(textSize);

        // Indices 1 to 3 select sans-serif, serif and monospace; any other value leaves face null,
        // which means the default typeface.
        switch (typefaceIndex) {
            case 1:
                face = Typeface.SANS_SERIF;
                break;

            case 2:
                face = Typeface.SERIF;
                break;

            case 3:
                face = Typeface.MONOSPACE;
                break;
        }

        setTypeface(face, style);
    }

    /**
     * 设置要绘制的文字，更改文字属性后都需要重新进行Layout
     */
    public void setText(CharSequence text)
    {
        // A null value is stored as an empty string, so updateLayout and draw always have text to
        // measure.
        this.text = (text != null) ? text : "";
        updateLayout();
    }

    /*
     * 设置文字大小，typedValue 为 TypedValue 中的单位
     */
    public void setTextSize(int typedValue, float p)
    {
        // Converts from any TypedValue unit. Example: COMPLEX_UNIT_DIP with 14 at density 3 gives
        // 42px.
        setTextSizePx(TypedValue.applyDimension(typedValue, p,
                resources.getDisplayMetrics()));
    }

    private void setTextSizePx(float textSizePx)
    {
        //判断是否相同，不相同才会去更新大小
        if (textSizePx != paint.getTextSize()) {
            // Rebuilds the layout only when the size actually changed, since a StaticLayout is
            // costly to rebuild.
            paint.setTextSize(textSizePx);

            updateLayout();
        }
    }

    public void setTypefaceOnly(Typeface tf)
    {
        if (paint.getTypeface() != tf) {
            paint.setTypeface(tf);

            updateLayout();
        }
    }

    public void setTypeface(Typeface tf, int style)
    {
        // When a style is requested, the typeface is derived in that style; parts the font cannot
        // supply are faked.
        if (style > 0) {
            if (tf == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(tf, style);
            }

            setTypefaceOnly(tf);

            // now compute what (if any) algorithmic styling is needed
            int typefaceStyle = tf != null ? tf.getStyle() : 0;
            // Style bits the typeface lacks. Example: BOLD_ITALIC (3) on a bold-only face (1)
            // gives 3 & ~1 = 2, so italic is faked with a -0.25 skew and bold is not faked.
            int need = style & ~typefaceStyle;
            paint.setFakeBoldText((need & Typeface.BOLD) != 0);
            paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0.0f);

        } else {
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0.0f);
            setTypefaceOnly(tf);
        }
    }

    /**
     * Sets the text color to be used for the text.
     */
    public void setTextColor(int color)
    {
        setTextColor(ColorStateList.valueOf(color));
    }

    public void setTextColor(ColorStateList colors)
    {
        textColors = colors;

        final int[] drawableState = getState();
        // Repaints only when the colour for the current state actually changed.
        if (applyStateColor(drawableState)) {
            invalidateSelf();
        }
    }

    private void updateLayout()
    {
        // With a path set, no layout is built and the bounds are emptied, so both intrinsic sizes
        // report -1.
        if (textPath != null) {
            staticLayout = null;
            bounds.setEmpty();

        } else {
            //约束文字所占宽度,这里规定所占宽度就是字符串的原始宽度，不进行换行
            int desiredWidth = (int) Math.ceil(Layout.getDesiredWidth(text, paint));

            // The width is the text's own measured width rounded up, so the text stays on one line
            // with no wrapping.
            StaticLayout layout = new StaticLayout(text, paint,
                    desiredWidth, alignment, 1.0f, 0.0f, false);
            staticLayout = layout;
            // These bounds give the intrinsic size that callers such as the tab strip use to
            // centre the text.
            bounds.set(0, 0, layout.getWidth(), layout.getHeight());
        }

        invalidateSelf();
    }

    /**
     * 判断当前颜色是否变化，变化重新绘制
     *
     * @param state 颜色状态
     * @return true：颜色更改
     */
    private boolean applyStateColor(int[] state)
    {
        // White is used when the list has no colour for the given state.
        int color = textColors.getColorForState(state, Color.WHITE);
        if (paint.getColor() != color) {
            paint.setColor(color);
            return true;
        }
        return false;
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        // The assigned bounds overwrite the measured size; the next updateLayout replaces them
        // again.
        this.bounds.set(bounds);
    }

    @Override
    public boolean isStateful()
    {
        return textColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state)
    {
        return applyStateColor(state);
    }

    @Override
    public int getIntrinsicHeight()
    {
        return bounds.isEmpty() ? -1 : bounds.bottom - bounds.top;
    }

    @Override
    public int getIntrinsicWidth()
    {
        return bounds.isEmpty() ? -1 : bounds.right - bounds.left;
    }

    @Override
    public void draw(Canvas canvas)
    {
        Rect rect = getBounds();
        int saveCount = canvas.save();

        // StaticLayout draws from 0,0, so the canvas is shifted to the top-left of the bounds.
        canvas.translate(rect.left, rect.top);

        if (textPath == null) {
            staticLayout.draw(canvas);
        } else {
            canvas.drawTextOnPath(text.toString(), textPath, 0.0f, 0.0f, paint);
        }

        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha)
    {
        // Only the paint changes; nothing is invalidated here.
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
        }
    }

    @Override
    public int getOpacity()
    {
        // Text leaves transparent pixels around its glyphs, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        if (paint.getColorFilter() != cf) {
            paint.setColorFilter(cf);
        }
    }
}
