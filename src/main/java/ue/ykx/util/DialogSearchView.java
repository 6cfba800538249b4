/*
 * A search bar whose text box reports every change of its text to one DialogSearchViewListener and
 * shows a clear button only while there is text. Tapping clear empties the box, hides the button
 * and reports an empty query.
 */
package ue.ykx.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ue.ykx.R;

public class DialogSearchView extends LinearLayout implements View.OnClickListener{
    private Context mContext;

    private EditText searchEditText;
    private ImageView clearButton;

    /**
     * Optional; with none set, text changes still toggle the clear button.
     */
    private DialogSearchViewListener listener;

    public interface DialogSearchViewListener {
        /**
         * The returned boolean is not read by this view.
         */
        boolean onQueryTextChange(String newText);
    }

    public DialogSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflating into this view makes the layout's children part of this LinearLayout, so
        // initViews, which must come after, can find them by id.
        LayoutInflater.from(mContext).inflate(R.layout.view_search_layout, this);
        initViews();
    }

    private void initViews(){
        searchEditText = (EditText) findViewById(R.id.et_search_text);
        clearButton = (ImageView) findViewById(R.id.imb_search_clear);

        clearButton.setOnClickListener(this);

        searchEditText.addTextChangedListener(new EditChangedListener());

        // The text box shares onClick, but onClick acts only on the clear button's id, so taps on
        // the text box do nothing here.
        searchEditText.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imb_search_clear:
                // Clearing fires onTextChanged with empty text; the listener is also told about
                // "" here.
                searchEditText.setText("");
                // Since setText("") has already reported "", a listener sees the empty query twice
                // for one clear and must tolerate the repeat.
                if(listener != null){
                    listener.onQueryTextChange("");
                }
                clearButton.setVisibility(GONE);
                break;
        }
    }

    public void setDialogSearchViewListener(DialogSearchViewListener listener) {
        this.listener = listener;
    }

    private class EditChangedListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Every change of text reaches the listener, including deleting to empty by typing.
            if (!"".equals(s.toString())) {
                clearButton.setVisibility(View.VISIBLE);
                if(listener != null){
                    // Concatenating with "" converts the CharSequence to a String.
                    listener.onQueryTextChange("" + s);
                }
            } else {
                clearButton.setVisibility(View.GONE);
                if(listener != null){
                    listener.onQueryTextChange("");
                }
            }
        }

    }
}
