/*
 * Shows a list of strings in a dialog with a search field that can be toggled, and passes the
 * tapped item to a caller's listener before closing. The Builder inflates the layout and finds its
 * views once, in its constructor. Callers then set the title, list data and selection listener,
 * and show() wires every handler through createDialog before displaying. Typing filters the stored
 * list by substring and swaps in a new adapter via updateLayout.
 */
package ue.ykx.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ue.ykx.R;

public class SerachSelectDialog extends Dialog {

	public SerachSelectDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Both arguments are fractions of the screen size; if either lies outside 0 to 1, the window
	 * is left unchanged. For example, on a 1080 by 1920 display, width 0.8 and hight 0.5 give 864
	 * by 960 pixels, with the cast dropping any fraction of a pixel.
	 */
	public void setDialogWindowAttr(double width, double hight, Activity act) {
		if (width < 0 || width > 1 || hight < 0 || hight > 1)
			return;

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		WindowManager manager = act.getWindowManager(); // 获取窗口管理器
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm); // 获取宽高
		int width1 = dm.widthPixels;
		int hight1 = dm.heightPixels;

		lp.gravity = Gravity.CENTER; // 设置重力
		lp.width = (int) (width1 * width);
		lp.height = (int) (hight1 * hight);
		window.setAttributes(lp);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private View.OnClickListener positiveButtonListener;
		private View.OnClickListener negativeButtonListener;
		/**
		 * The dialog is created in the constructor, so every setter called before show configures
		 * this same instance, and show returns it.
		 */
		private SerachSelectDialog dialog;
		private List<String> listData;
		private View dialogView;
		private boolean searchVisible = false;
		ListView listView;
		DialogSearchView searchView;
		ImageButton searchButton;
		ImageButton closeButton;
		TextView titleView;
		private OnSelectedListiner selectedListener;

		public Builder(Context context) {
			this.context = context;
			dialog = new SerachSelectDialog(context, R.style.selectDialog);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialogView = inflater.inflate(R.layout.dialog_select_search, null);
			listView = (ListView) dialogView.findViewById(R.id.listview);
			searchView = (DialogSearchView) dialogView
					.findViewById(R.id.searchView);
			searchButton = (ImageButton) dialogView
					.findViewById(R.id.btn_dialog_select_search);
			closeButton = (ImageButton) dialogView
					.findViewById(R.id.imb_dialog_select_close);
			titleView = (TextView) dialogView
					.findViewById(R.id.tv_dialog_select_title);
			dialog.addContentView(dialogView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		}

		/**
		 * Must run after the title, list data and selection listener are set, because it reads
		 * them here and inside the click handlers; show calls it just before displaying. The first
		 * adapter wraps the full list.
		 */
		private SerachSelectDialog createDialog() {
			titleView.setText(title);
			final SearchSelectAdapter adapter = new SearchSelectAdapter(context,
					listData);
			listView.setAdapter(adapter);
			listView.invalidate();
			searchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!searchVisible) {
						searchView.setVisibility(View.VISIBLE);
						searchVisible = true;
					} else {

						searchView.setVisibility(View.GONE);
						searchVisible = false;
					}

				}
			});
			searchView
					.setDialogSearchViewListener(new DialogSearchView.DialogSearchViewListener() {

						@Override
						public boolean onQueryTextChange(String text) {
							List<String> tempList = searchItem(text);
							// Each change rebuilds the visible list from the full listData, so
							// deleting characters widens the results again.
							updateLayout(tempList);

							return false;
						}
					});
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}

			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			// A tap hands the chosen string to selectedListener before dismissing, so the listener
			// runs while the dialog is still showing.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String item = adapter.getItem(position);
					selectedListener.onSelected(item);
					dialog.dismiss();
				}
			});
			dialog.setContentView(dialogView);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}

		/**
		 * Returns, in their original order, the items that contain constraint as a case-sensitive
		 * substring; an empty constraint matches all of them. For example, with Apple, Banana and
		 * pineapple, the text apple matches only pineapple.
		 */
		public List<String> searchItem(String constraint) {
			List<String> searchList = new ArrayList<String>();
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i).indexOf(constraint) != -1) {
					searchList.add(listData.get(i));
				}
			}
			return searchList;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Stores the caller's list itself, so later searches see any changes the caller makes to
		 * it.
		 */
		public void setListData(List<String> data) {
			this.listData = data;
		}

		public Builder setNegativeButton(String text,
				android.view.View.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text,
				android.view.View.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonListener = listener;
			return this;
		}

		public void setSelectedListiner(OnSelectedListiner l) {
			this.selectedListener = l;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public SerachSelectDialog show() {
			createDialog();
			dialog.show();
			return dialog;
		}

		/**
		 * A new adapter replaces the old one, so the click listener is bound again to read from
		 * it; a position then refers to the filtered list, not to listData.
		 */
		public void updateLayout(List<String> list) {
			final SearchSelectAdapter adapter = new SearchSelectAdapter(context,
					list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String item = adapter.getItem(position);
					selectedListener.onSelected(item);
					dialog.dismiss();
				}
			});
		}

		public static abstract class OnSelectedListiner {
			public abstract void onSelected(String text);
		}
	}
}
