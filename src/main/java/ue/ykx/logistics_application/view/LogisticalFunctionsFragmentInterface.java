package ue.ykx.logistics_application.view;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * View side of the functions drawer: its grid and the back action.
 */
public interface LogisticalFunctionsFragmentInterface {

    void setGirdViewAdapter(BaseAdapter functionsAdapter);

    void setGirdViewOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);

    void processBackPress();
}
