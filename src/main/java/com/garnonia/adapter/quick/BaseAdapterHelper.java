package com.garnonia.adapter.quick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garnonia.adapter.quick.interfaces.ImageLoad;

/**
 * View holder for one list row. It inflates the layout once, stores itself in the root view's tag,
 * and caches child views by id, so recycled rows skip repeated findViewById calls.
 */
public class BaseAdapterHelper {
    /**
     * mView Holder for listView datas
     */
    private final SparseArray<View> mViews;
    private final Context mContext;
    private int mPosition;
    private View mConvertView;
    /**
     * get() compares this value to decide whether a recycled view can be reused.
     */
    private int mLayoutId;
    /**
     * Package-private. Written by setAssociatedObject and read by getAssociatedObject; nothing
     * else in this class uses it.
     */
    Object mAssociatedObject;
    private ImageLoad mImageLoad;

    /**
     * Inflates with attachToRoot false, so the view is not added to parent here. The parent still
     * supplies the layout params.
     */
    protected BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.mContext = context;
        this.mPosition = position;
        this.mLayoutId = layoutId;
        this.mViews = new SparseArray<View>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get() reads this tag back. Replacing the root view's tag breaks later reuse of this
        // view.
        mConvertView.setTag(this);
    }

    /**
     * This method is the only entry point to get a BaseAdapterHelper.
     *
     * @param context     The current context.
     * @param convertView The convert view, most of the time an app don't want to change null.
     * @param parent      The parent used to inflate the view.
     * @param layoutId    The layout id.
     * @return The unique instance of BaseAdapterHelper for this view.
     */
    public static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent,
                                        int layoutId) {
        // Passes position -1, so getPosition() throws for helpers obtained through this overload.
        return get(context, convertView, parent, layoutId, -1);
    }

    /**
     * This method is the only entry point to get a BaseAdapterHelper.
     *
     * @param context     The current context.
     * @param convertView The convert view, may be not null.
     * @param parent      The parent used to inflate the view.
     * @param layoutId    The layout id.
     * @param position    The position in the list, -1 means not considered.
     * @return The unique instance of BaseAdapterHelper for this view.
     */
    public static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent,
                                        int layoutId, int position) {
        BaseAdapterHelper existingHelper = null;

        if (convertView == null) {
            existingHelper = new BaseAdapterHelper(context, parent, layoutId, position);
        } else {
            // convertView must have been created by this class. Another tag type throws
            // ClassCastException, and a null tag throws NullPointerException on the next line.
            existingHelper = (BaseAdapterHelper) convertView.getTag();
            // A view inflated from a different layout is not reused; a fresh view is inflated
            // instead.
            if (existingHelper.mLayoutId != layoutId)
                existingHelper = new BaseAdapterHelper(context, parent, layoutId, position);
            else
                existingHelper.mPosition = position;
        }

        return existingHelper;
    }

    /**
     * Will retrieve the view in the layout according to its id.
     *
     * @param id The id of the view to retrieve.
     * @return The view belonging to the layout. return null view if the view is not found by the id.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return retrieveView(id);
    }

    /// About text


    /**
     * Will set the text of a TextView.
     *
     * @param viewId The view id.
     * @param text   The text to put in the text view.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setText(int viewId, String text) {
        final TextView view = retrieveView(viewId);
        // Null and "" both show as empty text.
        view.setText(replaceEmpty(text));
        return this;
    }

    /// About image view
    /**
     * Will set the image of an ImageView from a resource id.
     *
     * @param viewId The view id.
     * @param resId  The image resource id.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setImageResource(int viewId, int resId) {
        final ImageView view = retrieveView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * Will set background color of a view.
     *
     * @param viewId The view id.
     * @param color  A color, not a resource id.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setBackgroundColor(int viewId, int color) {
        final View view = retrieveView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    /**
     * Will set background of a view.
     *
     * @param viewId The view id.
     * @param resId  A resource to use as a background.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setBackgroundRes(int viewId, int resId) {
        final View view = retrieveView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    /**
     * Will set text color of a TextView.
     *
     * @param viewId    The view id.
     * @param textColor The text color (not a resource id).
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setTextColor(int viewId, int textColor) {
        final TextView view = retrieveView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    /**
     * Will set text color of a TextView.
     *
     * @param viewId       The view id.
     * @param textColorRes The text color resource id.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setTextColorRes(int viewId, int textColorRes) {
        final TextView view = retrieveView(viewId);
        // Resolves the resource first, because a resource id passed straight to setTextColor would
        // be read as a color value.
        view.setTextColor(mContext.getResources().getColor(textColorRes));
        return this;
    }

    /**
     * Will set the image of an ImageView from a drawable.
     *
     * @param viewId   The view id.
     * @param drawable The image drawable.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setImageDrawable(int viewId, Drawable drawable) {
        // A null drawable is ignored, so a recycled row keeps its previous image.
        if (null != drawable) {
            final ImageView view = retrieveView(viewId);
            view.setImageDrawable(drawable);
        }
        return this;
    }

    /**
     * Will download a image from url into an ImageView.
     *
     * @param viewId The view id.
     * @param imgUrl The image url.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setImageUrl(int viewId, String imgUrl) {
        final ImageView view = retrieveView(viewId);
        // Without setImageLoad nothing is loaded, and the view keeps its current image.
        if (null != mImageLoad)
            mImageLoad.load(mContext, view, imgUrl);
        return this;
    }

    /**
     * Sets the loader used by setImageUrl.
     */
    public BaseAdapterHelper setImageLoad(ImageLoad imageLoad) {
        this.mImageLoad = imageLoad;
        return this;
    }

    /**
     * Will set a bitmap into an ImageView.
     *
     * @param viewId The view id.
     * @param bitmap The image bitmap.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setImageBitmap(int viewId, Bitmap bitmap) {
        // A null bitmap is ignored, as with drawables.
        if (null != bitmap) {
            final ImageView view = retrieveView(viewId);
            view.setImageBitmap(bitmap);
        }
        return this;
    }


    /**
     * Will set transparency on a View.
     *
     * @param viewId The view id.
     * @param value  A value between 0 (fully transparent) and 1 (fully opaque).
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setAlpha(int viewId, float value) {
        // On API 11 and later, View.setAlpha is used directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            retrieveView(viewId).setAlpha(value);
        } else {
            // Pre-honeycomb hack to set Alpha value
            AlphaAnimation alpha = new AlphaAnimation(value, value);
            // Zero duration with fillAfter holds the alpha value after the animation ends.
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            retrieveView(viewId).startAnimation(alpha);
        }
        return this;
    }


    /**
     * Will set the a View visible or gone.
     *
     * @param viewId  The view id.
     * @param visible True for VISIBLE, false for GONE.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        final View view = retrieveView(viewId);
        // false gives GONE, which also frees the view's layout space. INVISIBLE is not offered.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }


    /**
     * Add links into a TextView.
     *
     * @param viewId The id of the TextView to linkify.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper linkify(int viewId) {
        final TextView view = retrieveView(viewId);
        // Linkify.ALL covers web URLs, email addresses, phone numbers and map addresses.
        Linkify.addLinks(view, Linkify.ALL);
        return this;
    }

    /**
     * Add the links of the given mask into a TextView.
     */
    public BaseAdapterHelper addLinks(int viewId, int mask) {
        final TextView view = retrieveView(viewId);
        Linkify.addLinks(view, mask);
        return this;
    }


    /**
     * Apply the typeface to the given viewId, and enable subpixel rendering.
     */
    public BaseAdapterHelper setTypeface(int viewId, Typeface typeface) {
        TextView view = retrieveView(viewId);
        view.setTypeface(typeface);
        // ORs the flag in, so the other paint flags stay set.
        view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        return this;
    }

    /**
     * Apply the typeface to all the given viewIds, and enable subpixel rendering.
     */
    public BaseAdapterHelper setTypeface(Typeface typeface, int... viewIds) {
        for (int viewId : viewIds) {
            TextView view = retrieveView(viewId);
            view.setTypeface(typeface);
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }


    /// About progressbar

    /**
     * Updates the progress bar (horizontal or indeterminate) with the current progress.
     *
     * @param viewId   The view id.
     * @param progress The current progress.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setProgress(int viewId, int progress) {
        final ProgressBar view = retrieveView(viewId);
        view.setProgress(progress);
        return this;
    }

    /**
     * Updates the progress bar (horizontal or indeterminate) with the current progress.
     *
     * @param viewId   The view id.
     * @param progress The current progress.
     * @param max      The maximum value that the progress can have.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setProgress(int viewId, int progress, int max) {
        final ProgressBar view = retrieveView(viewId);
        // Max is set before progress because ProgressBar clamps progress to the current max. For
        // example, with max 100, progress 150 and new max 200, setting progress first would leave
        // 100.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    /**
     * Updates the progress bar (horizontal or indeterminate) with the maximum progress.
     *
     * @param viewId The view id.
     * @param max    The maximum value that the progress can have.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setMax(int viewId, int max) {
        final ProgressBar view = retrieveView(viewId);
        view.setMax(max);
        return this;
    }

    /// About rating bar

    /**
     * Updates the rating bar with the rating.
     *
     * @param viewId The view id.
     * @param rating The current progress.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setRating(int viewId, float rating) {
        final RatingBar view = retrieveView(viewId);
        view.setRating(rating);
        return this;
    }

    /**
     * Updates the rating bar with the rating.
     *
     * @param viewId    The view id.
     * @param rating    The current progress.
     * @param maxRating The maximum value that the progress can have.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setRating(int viewId, float rating, int maxRating) {
        final RatingBar view = retrieveView(viewId);
        // Uses the same order as setProgress, so the rating is not clamped by the old max.
        view.setMax(maxRating);
        view.setRating(rating);
        return this;
    }


    /// About listeners

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = retrieveView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public BaseAdapterHelper setOnTouchListener(int viewId, View.OnTouchListener listener) {
        View view = retrieveView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    public BaseAdapterHelper setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        View view = retrieveView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }

    public BaseAdapterHelper setOnItemClickListener(int viewId, AdapterView.OnItemClickListener listener) {
        AdapterView view = retrieveView(viewId);
        view.setOnItemClickListener(listener);
        return this;
    }

    public BaseAdapterHelper setOnItemLongClickListener(int viewId, AdapterView.OnItemLongClickListener listener) {
        AdapterView view = retrieveView(viewId);
        view.setOnItemLongClickListener(listener);
        return this;
    }

    public BaseAdapterHelper setOnItemSelectedClickListener(int viewId, AdapterView.OnItemSelectedListener listener) {
        AdapterView view = retrieveView(viewId);
        view.setOnItemSelectedListener(listener);
        return this;
    }


    /**
     * Sets a tag on a view. A null tag is ignored.
     *
     * @param viewId The view id.
     * @param tag    The tag holder to set.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setTag(int viewId, Object tag) {
        // A null tag is ignored. If viewId is the root view's own id, findViewById returns the
        // root, and this replaces the helper tag that get() relies on.
        if (null != tag) {
            View view = retrieveView(viewId);
            view.setTag(tag);
        }
        return this;
    }

    /**
     * Sets a keyed tag on a view. A null tag is ignored.
     *
     * @param viewId The view id.
     * @param key    The key identifying the tag.
     * @param tag    The tag holder to set.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setTag(int viewId, int key, Object tag) {
        if (null != tag) {
            View view = retrieveView(viewId);
            // View.setTag(int, Object) throws IllegalArgumentException unless key is an
            // application-defined resource id.
            view.setTag(key, tag);
        }
        return this;
    }

    /**
     * Will set a view checked. Works with CompoundButton and CheckedTextView.
     *
     * @param viewId  The view id.
     * @param checked The checked state.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setChecked(int viewId, boolean checked) {
        final View view = retrieveView(viewId);
        // CheckedTextView is not a CompoundButton, so both types are tested. Any other view type
        // is left unchanged.
        if (view instanceof CompoundButton) {
            CompoundButton checkable = (CompoundButton) view;
            checkable.setChecked(checked);
        } else if (view instanceof CheckedTextView) {
            CheckedTextView checkedTextView = (CheckedTextView) view;
            checkedTextView.setChecked(checked);
        }
        return this;
    }

    public BaseAdapterHelper setAdapter(int viewId, Adapter adapter) {
        // A null adapter is ignored, so the view keeps its previous adapter.
        if (null != adapter) {
            AdapterView view = retrieveView(viewId);
            view.setAdapter(adapter);
        }
        return this;
    }

    public View getView() {
        return mConvertView;
    }


    public int getPosition() {
        // -1 comes from the four-argument get().
        if (mPosition == -1)
            throw new IllegalStateException("Use BaseAdapterHelper constructor with mPosition if you need to retrieve the mPosition.");
        return mPosition;
    }

    /*
     * Retrieve the over view from the mView Holder. If the view is not yet created, this method will take care to create it.
     *
     * @param viewId The view id.
     * @return The view.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T retrieveView(int viewId) {
        // All lookups go through this cache, so each id is searched only once per row.
        View childView = mViews.get(viewId);
        if (null == childView) {
            // A missing id yields null, which is cached, so the next call searches again. The
            // setters then throw NullPointerException.
            childView = mConvertView.findViewById(viewId);
            mViews.put(viewId, childView);
        }
        // The cast is unchecked, so a view of another type fails with ClassCastException in the
        // caller, not here.
        return (T) childView;
    }

    public Object getAssociatedObject() {
        return mAssociatedObject;
    }

    public void setAssociatedObject(Object associatedObject) {
        this.mAssociatedObject = associatedObject;
    }

    /// Utils methods

    private String replaceEmpty(String strText) {
        // TextUtils.isEmpty is true for both null and "".
        return TextUtils.isEmpty(strText) ? "" : strText;
    }


}
