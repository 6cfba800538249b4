/*
 * Shows a confirmation panel for a move order handed in through the intent, and returns it to the
 * caller. onCreate runs initView before initData, because initData writes totals, money, handler
 * or operator name and move date into views that findViews has just looked up. The confirm button,
 * reused from the shared tv_all view, copies the typed remark onto the order. It then returns the
 * order, its detail list, the inside type and the signature checkbox state with RESULT_OK, and
 * closes.
 */
package ue.ykx.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.biz.entity.MoveDtl;
import ue.core.biz.vo.MoveVo;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ScreenInfo;

public class EditMoveOrderFinishActivity extends BaseActivity implements View.OnClickListener {
	private TextView blockPiecesView, middleWareView, scatteredView, orderDateView, operatorView, moneyView;
	private LinearLayout finishLayout;
	private EditText remarksEdit;
	private MoveVo move;
	private TextView  confirmButton;
	private List<MoveDtl> moveDtls;
	private int insideType;
	private CheckBox signatureCheckBox;

	/**
	 * Unchecks the signature box whenever a different button sharing this listener becomes
	 * checked; changes reported by the signature box itself never touch it.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked && !buttonView.equals(signatureCheckBox)) {
				signatureCheckBox.setChecked(false);
			}
		}
	};

	private void initClick() {
		setViewClickListener(R.id.tv_all, this);
	}

	private void initData(){
		// All three extras come from the launching intent: the order and its detail list may be
		// null, and insideType falls back to 0 when absent, so views keep their layout text if no
		// order was passed.
		move = (MoveVo) getIntent().getSerializableExtra("move");
		moveDtls = (List<MoveDtl>) getIntent().getSerializableExtra("move_dtls");
		insideType = getIntent().getIntExtra("inside_type", 0);
		if(move != null){
			blockPiecesView.setText(NumberFormatUtils.formatToInteger(move.getTotalLuQty()));
			middleWareView.setText(NumberFormatUtils.formatToInteger(move.getTotalMidQty()));
			scatteredView.setText(NumberFormatUtils.formatToInteger(move.getTotalQty()));
			// Money is shown with digit grouping plus the "元" suffix, while the three quantity
			// totals are formatted as integers.
			moneyView.setText(NumberFormatUtils.formatToGroupDecimal(move.getTotalMoney()) + "元");
			if(StringUtils.isNotBlank(move.getHandlersName())){//经手人不为空，显示经手人
				operatorView.setText(move.getHandlersName());
			}else {
				operatorView.setText(move.getOperatorName());
			}
			// With no move date the date view is left unset rather than showing an empty or
			// placeholder date.
			if(move.getMoveDate() != null){
				SimpleDateFormat  dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String date = dateFormat.format(move.getMoveDate());
				orderDateView.setText(date);
			}
		}
	}

	private void initView(){
		// The panel must be found before initWindow, which replaces its layout params.
		finishLayout = (LinearLayout) findViewById(R.id.ll_finish_new);
		findViews();
		showBackKey();
		initWindow();
		setTitle("订单确认");
		initSignatureCheckBox();
		initClick();
	}

	/**
	 * The width is the screen width in pixels minus 40dp converted by ScreenInfo; for example, a
	 * 1080-pixel screen where 40dp is 120 pixels gives a 960-pixel panel, with wrap-content
	 * height.
	 */
	private void initWindow(){
		// 设置面板的宽度为屏幕宽度减去40dp
		finishLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenInfo.getScreenWidth(this)
				- ScreenInfo.dpCpx(40), LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void findViews(){
		blockPiecesView = (TextView) findViewById(R.id.txt_block_pieces);
		middleWareView = (TextView) findViewById(R.id.txt_middle_ware);
		scatteredView = (TextView) findViewById(R.id.txt_scattered);
		moneyView = (TextView) findViewById(R.id.txt_money);
		remarksEdit = (EditText) findViewById(R.id.et_remarks);
		orderDateView = (TextView) findViewById(R.id.txt_order_date);
		operatorView = (TextView) findViewById(R.id.txt_operator);
		// tv_all is made visible and relabelled "确认" here, and initClick later sends its clicks to
		// onClick.
		confirmButton = (TextView) findViewById(R.id.tv_all);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setText("确认");
	}

	private void initSignatureCheckBox(){
		signatureCheckBox = (CheckBox)findViewById(R.id.cb_finish_signature);
		signatureCheckBox.setOnCheckedChangeListener(checkedChangeListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_all:
				String remarks = remarksEdit.getText().toString();
				// The remark is only written when an order was received; an empty field stores an
				// empty remark on it.
				if(remarks != null && move != null){
					move.setRemark(remarks);
				}
				Intent intent = new Intent();
				intent.putExtra("move", move);
				// The cast selects the Serializable overload of putExtra, so the list goes back
				// under the same key it arrived with.
				intent.putExtra("move_dtls", (Serializable) moveDtls);
				intent.putExtra("type", insideType);
				intent.putExtra("is_signature", signatureCheckBox.isChecked());
				// The result is set before finish so the calling screen receives these extras.
				setResult(RESULT_OK, intent);
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_move_order_finish);
		initView();
		initData();
	}
}
