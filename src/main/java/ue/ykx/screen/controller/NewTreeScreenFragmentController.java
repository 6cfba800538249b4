/*
 * Connects the tree screening fragment's view to two processors. The adapter processor hands back
 * a list adapter and an item click listener through its callback, which passes both to the view
 * and keeps the adapter. The data processor hands back loaded rows, which go into that adapter,
 * and the chosen result parameters, which are stored here.
 * createAndSetListViewAdapterAndItemClickListener must run before any data arrives or
 * setSelectedBean is called, since colonAdapter is null until the adapter callback fires.
 */
package ue.ykx.screen.controller;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.query.FieldFilterParameter;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.adapter.NewTreeScreenFragmentColonAdapter;
import ue.ykx.screen.bean.NewScreenBean;
import ue.ykx.screen.processor.NewTreeScreenFragmentAdapterAndOnClickListenerProcessor;
import ue.ykx.screen.processor.NewTreeScreenFragmentGetDataProcessor;
import ue.ykx.screen.view.INewTreeScreenFragment;

public class NewTreeScreenFragmentController {
	BaseActivity activity;
	INewTreeScreenFragment fragmentView;
	private List<FieldFilterParameter> fieldFilterParameters = new ArrayList<FieldFilterParameter>();
	private Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass;

	private NewTreeScreenFragmentAdapterAndOnClickListenerProcessor adapterProcessor;
	private NewTreeScreenFragmentGetDataProcessor dataProcessor;
	private NewTreeScreenFragmentColonAdapter colonAdapter;
	private List<NewScreenBean> resultParams;
	NewScreenBean selectedBean;

	private FieldFilterParameter[] oldParams;

	public NewTreeScreenFragmentController(BaseActivity activity,
			INewTreeScreenFragment fragmentView) {
		this.activity = activity;
		this.fragmentView = fragmentView;

		//初始化两个主要的处理器
		initProcessors(activity);
	}

	private void initProcessors(BaseActivity activity) {
		adapterProcessor = new NewTreeScreenFragmentAdapterAndOnClickListenerProcessor(
				activity, this,
				new NewTreeScreenFragmentAdapterAndOnClickListenerProcessor.Callback() {
					@Override
					public void returnListViewAdapter(BaseAdapter adapter) {
						// The cast needs the processor to supply a
						// NewTreeScreenFragmentColonAdapter; any other adapter type throws
						// ClassCastException here.
						colonAdapter = (NewTreeScreenFragmentColonAdapter) adapter;
						fragmentView.setListViewAdapter(adapter);
					}

					@Override
					public void returnListViewOnItemClickListener(
							AdapterView.OnItemClickListener itemClickListener) {
						fragmentView.setListViewOnItemClickListener(itemClickListener);
					}
				});

		dataProcessor = new NewTreeScreenFragmentGetDataProcessor(activity,new NewTreeScreenFragmentGetDataProcessor.Callback() {
			
			@Override
			public void returnScreenResult(List<NewScreenBean> screenResult) {
				colonAdapter.setDateList(screenResult);
			}
			@Override
			public void setResultParams(List<NewScreenBean> resultParams) {
				// Qualified with the outer class because an unqualified call would resolve to this
				// callback's own setResultParams and call itself.
				NewTreeScreenFragmentController.this.setResultParams(resultParams);
			}
		});
	}

	public void setResultParams(List<NewScreenBean> resultParams) {
		this.resultParams = resultParams;
	}

	public void setAsyncTaskClass(
			Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass) {
		this.asyncTaskClass = asyncTaskClass;
		dataProcessor.setAsyncTaskClass(asyncTaskClass);
	}

	public void setOldParams(FieldFilterParameter[] screenParames) {
		this.oldParams = screenParames;
		dataProcessor.setParames(screenParames);
	}

	public void setSelectedBean(NewScreenBean screen) {
		selectedBean = screen;

		screen.getClassCode();
		colonAdapter.notifyDataSetChanged();
	}

	public void createAndSetListViewAdapterAndItemClickListener() {
		adapterProcessor.createAdapter();
		adapterProcessor.createOnItemClickListener();
	}

	public void loadingClassOneDate() {
		dataProcessor.getInitialData();
	}

	public List<NewScreenBean> getResultParams() {
		return resultParams;
	}

	public NewScreenBean getSelectedBean() {
		return selectedBean;
	}

	public ScreenResult getFinalScreenResult() {
		// Passes the list last reported by the data processor, which is null until that callback
		// first fires.
		return dataProcessor.getFinalScreenResult(getResultParams());
	}

	public void cleanScreenResult() {
		// Clears the old parameters here and in the data processor, then reloads the first level
		// from scratch.
		this.oldParams = null;
		setOldParams(oldParams);
		
		loadingClassOneDate();
	}
}
