package ue.ykx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.YkxApplication;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.ScreenInfo;

/**
 * Adapter数据适配器的工具类,支持链式接口调用
 */
public class ViewHolder {
    /**
     * Caches child views by id so findViewById runs at most once per found view in a row.
     */
    private Context context;
    private final SparseArray<View> views;
    private int layoutId;
    private View convertView;
    private int position;

    /**
     * 构造器.
     *
     * @param context 当前ViewHolder的上下文
     * @param layoutId 布局ID
     * @param position 索引位置
     */
    public ViewHolder(Context context, LayoutInflater inflater, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.views = new SparseArray<>();
        this.layoutId = layoutId;
        this.position = position;
        // Passing the parent without attaching gives the root the parent's layout params while
        // leaving attachment to the list.
        this.convertView = inflater.inflate(layoutId, parent, false);
        // The holder travels with its view as the tag, which is how get() recovers it when the
        // view is recycled.
        this.convertView.setTag(this);
    }

    /**
     * 获取ViewHolder的实例化.
     *
     * @param context 上下文
     * @param convertView 复用的视图
     * @param parent 父控件
     * @param layoutId 布局ID
     * @param position 索引位置
     * @return a ViewHolder
     */
    public static ViewHolder get(Context context, LayoutInflater inflater, View convertView, ViewGroup parent, int layoutId, int position) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, inflater, parent, layoutId, position);
        } else {
            // Assumes every recycled view came from this class, since the tag is cast straight to
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
            // A view inflated from another layout cannot hold the requested ids, so it is dropped
            // and a fresh one is inflated.
            if (holder.getLayoutId() != layoutId) {
                holder = new ViewHolder(context, inflater, parent, layoutId, position);
            } else {
                // Same layout means the cached child views stay valid, so only the position
                // changes.
                holder.position = position;
            }
        }

        return holder;
    }

    /**
     * Add content to TextView
     */
    public ViewHolder append(int resId, String text) {
        TextView textView = this.getView(resId);
        if (textView != null) {
            // Null appends nothing, and surrounding whitespace is trimmed.
            textView.append(StringUtils.trimToEmpty(text));
        }

        return this;
    }

    // Getter方法

    public View getConvertView() {
        return this.convertView;
    }

    public int getLayoutId() {
        return this.layoutId;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * 通过控件ID获取控件.
     *
     * @param viewId 控件ID
     * @return a ImageView or TextView
     */
    public <T extends View> T getView(int viewId) {
        View view = this.views.get(viewId);
        if (view == null) {
            // Only found views are cached; an id missing from the layout is stored as null and
            // searched again on each call.
            view = this.convertView.findViewById(viewId);
            this.views.put(viewId, view);
        }

        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // result is assigned.
        return (T) view;
    }

    /**
     * 设置TextView的文本颜色,使用颜色资源ID
     *
     * @param viewId 控件ID
     * @param textColorId 文本颜色ID
     * @return 当前ViewHolder
     */
    public ViewHolder newSetTextColor(int viewId, int textColorId) {
        TextView view = this.getView(viewId);
        if (view != null) {
            // Resolves the colour through the application context, not the holder's context.
            view.setTextColor(YkxApplication.getContext().getResources().getColor(textColorId));
        }

        return this;
    }

    /**
     * 给控件设置背景
     *
     * @param viewId 控件ID
     * @param backgroundId 背景资源ID
     * @return 当前ViewHolder
     */
    public ViewHolder setBackground(int viewId, int backgroundId) {
        View view = this.getView(viewId);
        if (view != null) {
            view.setBackgroundResource(backgroundId);
        }

        return this;
    }

    /**
     * 设置控件的点击事件.
     *
     * @param viewId 控件ID
     * @param l OnClickListener
     * @return 当前ViewHolder
     */
    public ViewHolder setClick(int viewId, View.OnClickListener l) {
        View view = this.getView(viewId);
        if (view != null) {
            view.setOnClickListener(l);
        }

        return this;
    }

    /**
     * 设置控件的日期文本.
     *
     * <p>使用工具类DateFormatUtils.format(pTime)来格式化时间</p>
     *
     * @param viewId 控件ID
     * @param pTime 时间date
     * @return 当前ViewHolder
     */
    public ViewHolder setDate(int viewId, Date pTime) {
        TextView view = this.getView(viewId);
        if (view != null) {
            view.setText(DateFormatUtils.format(pTime));
        }

        return this;
    }

    /**
     * 给ImageView设置bitmap
     *
     * @param viewId 控件ID
     * @param bitmap 图片
     * @return 当前ViewHolder
     */
    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = this.getView(viewId);
        // A null bitmap leaves the current image in place, which covers a file that decodeFile
        // cannot read.
        if (view != null && bitmap != null) {
            view.setImageBitmap(bitmap);
        }

        return this;
    }

    /**
     * 根据路径设置本地图片.
     *
     * @param viewId 控件ID
     * @param pPath 图片路径
     * @return 当前ViewHolder
     */
    public ViewHolder setImagePath(int viewId, String pPath) {
        this.setImageBitmap(viewId, BitmapFactory.decodeFile(pPath));//创建图片

        return this;
    }

    /**
     * 给ImageView设置资源图片.
     *
     * @param viewId 控件ID
     * @param resId 图片资源id
     * @return 当前ViewHolder
     */
    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = this.getView(viewId);
        if (view != null) {
            view.setImageResource(resId);
        }

        return this;
    }

    /**
     * 设置控的图片Uri.
     *
     * @param viewId 控件ID
     * @param pImageUri 图片地址Uri
     * @param pDefaultImageUri 默认显示的图片地址Uri
     * @return 当前ViewHolder
     */
    public ViewHolder setImageUri(int viewId, String pImageUri, String pDefaultImageUri) {
        ImageView view = this.getView(viewId);
        if (view != null) {
            ImageLoaderUtils.loadImage(view, pImageUri, pDefaultImageUri);
        }

        return this;
    }

    /**
     * 设置控件的图片Url.
     *
     * <p>加载方式与{@link #setImageUri(int, String, String) setImageUri(int, String, String )}相同.</p>
     *
     * @param viewId 控件ID
     * @param pImageUrl 图片地址
     * @param pDefaultImageUrl 默认显示的图片地址
     * @return 当前ViewHolder
     * @see #setImageUri(int, String, String)
     */
    public ViewHolder setImageUrl(int viewId, String pImageUrl, String pDefaultImageUrl) {
        ImageView view = this.getView(viewId);
        if (view != null) {
            ImageLoaderUtils.loadImage(view, pImageUrl, pDefaultImageUrl);
        }

        return this;
    }

    /**
     * 设置控件的数字.
     *
     * <p>不保留小数,使用工具类NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(pValue)来格式化数字</p>
     *
     * @param viewId 控件的ID
     * @param pValue 数字
     * @return 当前ViewHolder
     */
    public ViewHolder setNumber(int viewId, BigDecimal pValue) {
        TextView view = this.getView(viewId);
        if (view != null) {
            view.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(pValue));
        }

        return this;
    }

    /**
     * 设置item的padding
     * @param dp
     */
    public void setPadding(int dp, int size) {
        // Only the last row gets bottom padding, so rows do not double the gap between them.
        // Example: dp 10, size 5 gives rows 0 to 3 a bottom of 0 and row 4 a bottom of 10.
        int padding = ScreenInfo.dpCpx(dp);
        if (this.position == size -1) {
            convertView.setPadding(padding, padding, padding, padding);
        } else {
            convertView.setPadding(padding, padding, padding, 0);
        }

    }

    /**
     * 设置RecycleView item的padding
     * @param dp
     */
    public void setPaddingRC(int dp, int size) {
        int left = ScreenInfo.dpCpx(dp);
        // Integer division halves the gap so two neighbours add up to about one full gap. Example:
        // dp 10 gives the first row top 10 and bottom 5, the others 5 and 5, so neighbours sit 10
        // apart.
        int top =  ScreenInfo.dpCpx(dp/2);
        if (this.position == 0) {
            convertView.setPadding(left, left, left, top);
        } else {
            if ((size - 1) == this.position) {
                convertView.setPadding(left, top, left, top);
            } else {
                convertView.setPadding(left, top, left, top);
            }
        }

    }

    /**
     * 设置控件的金额值.
     *
     * <p>按单价精度FieldLengthLimit.UNIT_PRICE_SCALE,使用工具类NumberFormatUtils.formatToSmartGroupThousandDecimal(pValue, pScale)来格式化金额.</p>
     *
     * @param viewId 控件ID
     * @param pValue 金额
     * @return 当前ViewHolder
     */
    public ViewHolder setPrice(int viewId, BigDecimal pValue) {
        TextView view = this.getView(viewId);
        if (view != null) {
            view.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(pValue, FieldLengthLimit.UNIT_PRICE_SCALE));
        }

        return this;
    }

    /**
     * 设置控件的金额值.
     *
     * <p>按单价精度FieldLengthLimit.UNIT_PRICE_SCALE,使用工具类NumberFormatUtils.formatToSmartGroupThousandDecimal(pValue, pScale)来格式化金额.</p>
     *
     * @param viewId 控件ID
     * @param pValue 金额
     * @param unit 单位,非空时以"/单位"追加在金额后
     * @return 当前ViewHolder
     */
    public ViewHolder setPrice(int viewId, BigDecimal pValue, String unit) {
        TextView view = this.getView(viewId);
        String unitStr = (StringUtils.isNotEmpty(unit)) ? "/" + unit : "";
        if (view != null) {
            view.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(pValue, FieldLengthLimit.UNIT_PRICE_SCALE) + unitStr);
        }

        return this;
    }

    /**
     * 设置控件的文本.
     *
     * @param viewId 控件ID
     * @param resId 文本的资源ID
     * @return 当前ViewHolder
     */
    public ViewHolder setText(int viewId, int resId) {
        TextView view = this.getView(viewId);
        if (view != null) {
            // 0 is never a valid resource id, so it clears the text instead of being looked up.
            if(resId == 0){
                view.setText("");
            } else {
                view.setText(resId);
            }

        }

        return this;
    }

    /**
     * 设置控件的双精度数字.
     *
     * <p>使用NumberFormatUtils.formatToSmartGroupThousandDecimal(value)来格式化数字</p>
     *
     * @param viewId 控件ID
     * @param value 双精度数字
     * @return 当前ViewHolder
     */
    public ViewHolder setText(int viewId, Double value) {
        TextView view = this.getView(viewId);
        if (view != null) {
            view.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(value));
        }

        return this;
    }

    /**
     * 设置控件的文本
     *
     * <p>SpannableStringBuilder直接设置,其它使用{@link ObjectUtils#toString(Object)}转换.</p>
     *
     * @param viewId 控件ID
     * @param pObject 文本
     * @return 当前ViewHolder
     */
    public ViewHolder setText(int viewId, Object pObject) {
        TextView view = this.getView(viewId);
        if (view != null) {
            // Only a SpannableStringBuilder keeps its spans; any other object is turned into plain
            // text. Because no CharSequence overload exists, a SpannableStringBuilder argument
            // resolves to this method.
            if (pObject instanceof SpannableStringBuilder) {
                view.setText((SpannableStringBuilder) pObject);
            } else {
                view.setText(ObjectUtils.toString(pObject));
            }

        }

        return this;
    }

    /**
     * 设置控件的文本
     *
     * @param viewId 控件ID
     * @param text 文本
     * @return 当前ViewHolder
     */
    public ViewHolder setText(int viewId, String text) {
        TextView view = this.getView(viewId);
        if (view != null) {
            // Null shows as empty text, and leading or trailing whitespace is removed.
            view.setText(StringUtils.trimToEmpty(text));
        }

        return this;
    }

    /**
     * 设置控件的数字
     *
     * <p>使用工具类NumberFormatUtils.formatToSmartGroupThousandDecimal(pValue)来格式化金额.</p>
     *
     * @param viewId 控件的ID
     * @param pValue 数字
     * @return 当前ViewHolder
     */
    public ViewHolder setText(int viewId, BigDecimal pValue) {
        TextView view = this.getView(viewId);
        if (view != null) {
            view.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(pValue));
        }

        return this;
    }

    /**
     * 设置控件的文字颜色,使用颜色值
     *
     * @param viewId 控件ID
     * @param color 颜色值
     * @return 当前ViewHolder
     */
    public ViewHolder setTextColor(int viewId, int color) {
        TextView view = this.getView(viewId);
        if (view != null) {
            // Expects an ARGB colour value; a colour resource id belongs in newSetTextColor.
            view.setTextColor(color);
        }

        return this;
    }

    /**
     * 设置控件的显示或隐藏.
     *
     * @param viewId 控件ID
     * @param visibility 控件的显示或隐藏,支持VISIBLE,INVISIBLE和GONE.
     * @return 当前ViewHolder
     */
    public ViewHolder setVisibility(int viewId, int visibility) {
        View view = this.getView(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }

        return this;
    }
}
