/*
 * Draws a horizontal bar chart on a ListView's canvas, with one coloured bar per Item and the bars
 * stacked top to bottom. setData stores the list and requests layout, and onMeasure then sizes the
 * view's height from the item count. start runs a 0–100 animator whose value scales every bar's
 * length, and each frame triggers onDraw. onDraw scales each bar against the largest data value
 * and writes the value with a "%" suffix at the bar's end. It draws the label in the gap below the
 * bar in three clipped pieces, with the middle piece in red. Until start is called,
 * animatedPercent is 0 and every bar has zero length.
 */
package ue.ykx.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ue.ykx.util.Item;

public class HorizontalBarChart extends ListView {
	private final String TAG = getClass().getSimpleName();

	/**
	 * These hold dp until the constructor converts them, and pixels after that; widthRatio is the
	 * share of the padded width that the longest bar may take.
	 */
	private float barThickness = 20;
	private float barSpacing = 30;
	private float widthRatio = 0.8f; 

	/**
	 * Taken from the width spec in onMeasure, so it is 0 until the first measure pass.
	 */
	private int viewWidth;
	private int measuredHeight; 

	private int[] barColors;
	private Paint barPaint;
	private Paint valuePaint; 
	private Paint labelPaint; 
	private Paint highlightPaint;
	/**
	 * Runs from 0 to 100 and is divided by 100 in onDraw, so 50 draws every bar at half its full
	 * length.
	 */
	private float animatedPercent; 

	private List<Item> items = new ArrayList<Item>(); 
	private Context mContext;
	/**
	 * Shared scratch rect: onDraw sets it for each label piece, and drawTextClipped overwrites it
	 * with text bounds after clipping.
	 */
	private Rect rect = new Rect();

	public HorizontalBarChart(Context context) {
		this(context, null);
	}

	public HorizontalBarChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// Converted once here: 20dp at density 2.0 becomes 40px, and the fields hold pixels from
		// then on.
		barThickness = dip2px(mContext, barThickness);
		barSpacing = dip2px(mContext, barSpacing);
		// onDraw picks a colour by item index modulo this length, so the seventh item reuses the
		// first colour.
		barColors = new int[]{
				Color.parseColor("#FF6347"),
				Color.parseColor("#00BFFF"),
				Color.parseColor("#FFA500"),
				Color.parseColor("#FFFF00"),
				Color.parseColor("#70AD46"),
				Color.parseColor("#FF00FF")
		};

		//bar
		barPaint = new Paint();
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setColor(Color.RED);
		// set bar style
		barPaint.setStrokeWidth(barThickness);

		//数值
		valuePaint = new Paint();
		valuePaint.setAntiAlias(true);
		valuePaint.setColor(Color.BLACK);
		// 设置文字大小
		valuePaint.setTextSize(sp2px(mContext, 12));

		//普通文字
		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(Color.parseColor("#999999"));
		labelPaint.setTextSize(sp2px(mContext, 12));

		//高亮文字
		highlightPaint = new Paint();
		highlightPaint.setAntiAlias(true);
		highlightPaint.setColor(Color.parseColor("#FF0000"));
		highlightPaint.setTextSize(sp2px(mContext, 12));
	}

	/**
	 * 在指定区域内裁剪绘制文字
	 */
	private void drawTextClipped(String text, Canvas canvas, Paint paint, Rect rect, float centerY) { 

		// The clip is applied before getTextBounds overwrites rect, so it still uses the caller's
		// bounds. The full text is drawn from the left padding each time, and only the characters
		// inside the clip show.
		canvas.save(); 
		canvas.clipRect(rect); 
		// 测量文字宽高

		labelPaint.getTextBounds(text, 0, text.length(), rect); 
		int startX = getPaddingLeft();
		// FontMetricsInt: 和Paint的FontMetricsInt中的内容一致
		Paint.FontMetricsInt fontMetricsInt = valuePaint.getFontMetricsInt();
		// 文字的baseline: 中心y坐标 + 文字高度一半 - 文字的descent
		float baseline = (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.bottom + centerY;
		canvas.drawText(text, startX, baseline, paint);
		canvas.restore(); 
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 20 × 1.5 + 0.5 = 30.5, which
		// becomes 30.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// list为空或者数据为0条，直接返回
		if (items == null || items.size() <= 0) {
			return;
		}


		// The largest value maps to the full itemWidth, and every other bar is a fraction of it.
		float maxDataValue = Collections.max(items, new MyComparator()).getData();

		Log.i(TAG, "value最大值：" + maxDataValue);
		// 计算可用宽度
		float itemWidth = (viewWidth - getPaddingLeft() - getPaddingRight()) * widthRatio;

		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			// A null item is skipped, but its index still reserves a row because centerY is
			// computed from i.
			if (item == null) {
				continue;
			}

			// 数值
			float itemDataValue = item.getData();
			//文字
			String itemText = item.getText();

			// 柱状图的结束坐标
			float progressDataValue = itemWidth * itemDataValue / maxDataValue * animatedPercent / 100;
			// 柱状图中心y坐标
			float centerY = getPaddingTop() + barThickness / 2 + i * (barThickness + barSpacing);

			// 设置bar画笔颜色
			barPaint.setColor(barColors[i % barColors.length]);
			// bar
			canvas.drawLine(getPaddingLeft(), centerY , progressDataValue + getPaddingLeft(), centerY, barPaint);

			//相关的绘制文字的方法第一个参数是线的中心y坐标
			float lineY = centerY + barThickness / 2 + barSpacing / 2;

			//数值
			String dataValueText = itemDataValue + "%";

			// FontMetricsInt: 和Paint的FontMetricsInt中的内容一致
			Paint.FontMetricsInt fontMetricsInt = valuePaint.getFontMetricsInt();
			// 文字的baseline: 中心y坐标 + 文字高度一半 - 文字的descent
			float baseline = (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.bottom + centerY;

			// 在绘制柱状图终点画数值
			canvas.drawText(dataValueText, getPaddingLeft() + progressDataValue + dip2px(mContext, 5) , baseline, valuePaint);

			//分三段绘制文字, 中间一段高亮
			if (!TextUtils.isEmpty(itemText)) {

				//把下标0到第一次出现逗号的值取出来
				String itemText1 = "";
				String itemText3 = "";
				try { 
					// The first piece runs through the first comma, and the comma is included. If
					// there is no comma, indexOf is -1, so the piece is empty and everything but
					// the last character is highlighted. Example: "ab,cd" splits into "ab,", "c"
					// and "d".
					itemText1 = itemText.substring(0, itemText.indexOf(",")+1);
					//把第一次出现逗号之后到倒数第二个字符的值截取出来
					String itemText2 = itemText.substring(itemText1.length(), itemText.length() - 1);
					// The third piece is always the final character. A text too short for the
					// middle substring throws; the catch skips only this label, and the bar and
					// value stay drawn.
					itemText3 = itemText.substring(itemText1.length() + itemText2.length(), itemText.length());
					// Widths are measured with valuePaint, which has the same 12sp size as both
					// label paints. Each width sets the horizontal extent of one clip rect, laid
					// out left to right from the padding.
					float itemText1Width = valuePaint.measureText(itemText1, 0, itemText1.length());
					float itemText2Width = valuePaint.measureText(itemText2, 0, itemText2.length());
					float itemText3Width = valuePaint.measureText(itemText3, 0, itemText3.length());

					// 设置绘制文字区域
					rect.set(getPaddingLeft(),
							(int) (lineY - barSpacing / 2),
							getPaddingLeft() + (int) itemText1Width,
							(int) (lineY + barSpacing / 2));
					// 开始绘制文字
					drawTextClipped(itemText, canvas, labelPaint, rect,lineY);

					// 设置绘制文字区域
					rect.set(getPaddingLeft() + (int) itemText1Width,
							(int) (lineY - barSpacing / 2),
							getPaddingLeft() + (int) itemText1Width + (int) itemText2Width,
							(int) (lineY + barSpacing / 2));
					// 开始绘制文字
					drawTextClipped(itemText, canvas, highlightPaint, rect, lineY);

					// 设置绘制文字区域
					rect.set(getPaddingLeft() + (int) itemText1Width + (int) itemText2Width,
							(int) (lineY - barSpacing / 2),
							getPaddingLeft() + (int) itemText1Width + (int) itemText2Width + (int) itemText3Width,
							(int) (lineY + barSpacing / 2));
					// 开始绘制文字
					drawTextClipped(itemText, canvas, labelPaint, rect, lineY);
				} catch (Exception e) {
					//捕获异常
				}

			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.i(TAG, "测量方法执行了");
		// The spec size is used whatever the mode, so an unspecified width is taken as its raw
		// number.
		viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);

		// Rows are thickness plus spacing, minus one spacing after the last row. Example: 3 items
		// at 40 and 60 give 300 - 60 = 240 plus padding.
		measuredHeight = (int) (getPaddingTop() + getPaddingBottom() + (barSpacing + barThickness) * items.size() - barSpacing);
		setMeasuredDimension(viewWidth, measuredHeight);
	}

	public void setData(List<Item> items) {
		// The caller's list is kept as given, and requestLayout remeasures the height for the new
		// count.
		this.items = items;
		// 请求重新布局
		requestLayout();
	}

	/**
	 * 触发开始执行动画
	 *
	 */
	public void start(long totalTime) {
		// Each call makes a new animator from 0 to 100 over totalTime ms; the decelerating
		// interpolator makes the bars slow down as they near full length.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 100);
		valueAnimator.setDuration(totalTime);
		valueAnimator.setInterpolator(new DecelerateInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				animatedPercent = (Float) animation.getAnimatedValue();
				invalidate(); 
			}
		});
		valueAnimator.start();
	}

	/**
	 * 自定义比较器
	 *
	 */
	private class MyComparator implements Comparator<Item> {
		@Override
		public int compare(Item item1, Item item2) {
			// Orders items by getData ascending, returning -1, 0 or 1.
			return item1.getData() < item2.getData() ? -1 : item1.getData() == item2.getData() ? 0 : 1;
		}
	}

}
