/*
 * A dialog-style fragment that splits a fixed pay-in amount across payment accounts and reports
 * the chosen accounts to a callback. The caller sets the amount, the account list, any preselected
 * accounts, print visibility and the callback through the setters before the view is created;
 * onCreateView then builds the views. The id-keyed selection map is shared by the row tap handler,
 * the adapter's convert, the keyboard callback and calculateTotal. calculateTotal always makes the
 * account named "现金" take whatever the other selected accounts leave unpaid. Finish calls back
 * only when the selected amounts add up exactly to the pay-in amount.
 */
package ue.ykx.me.accountfor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.entity.HandOverPayAccounts;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.NumberKeyboardFragment;

/**
 * 选择缴款账户
 */
public class SelectAccountFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    /**
     * 自定义回调接口
     */
    public interface SelectAccountCallback {
        /**
         * Receives the values view of the selection map, not a separate list.
         */
        public void callback(Collection<HandOverPayAccounts> accounts);
    }

    private List<HandOverPayAccounts> dataList;
    /**
     * Adding an account whose id is already a key replaces the earlier entry, so each id appears
     * once.
     */
    private Map<String, HandOverPayAccounts> selectedAccounts;      // 已选的账户，以账户id为键，账户为值
    private PullToRefreshSwipeMenuListView listView;
    private TextView actualPayInMoneyView;                          // 实际缴款金额
    private TextView totalMoneyView;
    /**
     * Its sign matters: when it is negative, keyboard input is negated and the upper-bound check
     * is reversed.
     */
    private BigDecimal actualPayInMoney;                            // 实际应支付的金额
    private NumberKeyboardManager keyboardManager;
    private CheckBox printCheckBox;
    private CommonAdapter<HandOverPayAccounts> adapter;
    private SelectAccountCallback callback;                         // 自定义回调
    /**
     * Only read once, in initViews, so it must be set before the view is created.
     */
    private boolean printingButtonVisible;                          // 打印选项的可见性

    /**
     * 初始化页面
     * @param view
     */
    private void initViews(View view) {
        // actualPayInMoney must already be set, because it is formatted here and compared in
        // calculateTotal.
        keyboardManager = new NumberKeyboardManager(getActivity());
        actualPayInMoneyView = (TextView) view.findViewById(R.id.txt_actual_pay_in_money);
        actualPayInMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(actualPayInMoney));
        totalMoneyView = (TextView) view.findViewById(R.id.txt_total_money);
        setTitle(view, R.string.pay_in_mode);
        showBackKey(view, this);
        goneOrder(view);
        setSize(view, 0.85f, 0.65f);
        initPrintCheckBox(view);
        // The adapter must exist before initListView attaches it, and totalMoneyView must be found
        // before initListView runs calculateTotal.
        initAdapter();
        initListView(view);
        initClickListeners(view);
        updatePrintCheckBoxVisibility();
    }

    /**
     * 初始化列表
     * @param view
     */
    private void initListView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_select_account);
        adapter.notifyDataSetChanged(dataList);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        calculateTotal();
    }

    /**
     * 初始化点击事件
     * @param view
     */
    private void initClickListeners(View view) {
        setViewClickListener(R.id.iv_finish, view, this);
    }

    // 合计金额
    private void calculateTotal() {
        // First pass: add up the selected accounts not named "现金"; the cash account then gets the
        // remainder. Nothing happens here when no account is selected, so no cash account is
        // picked automatically in that case.
        Collection<HandOverPayAccounts> accounts = selectedAccounts.values();
        BigDecimal decimal = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(accounts)) {
            for (HandOverPayAccounts account : accounts) {
                decimal = (account != null && StringUtils.isNotEmpty(account.getName()) && !account.getName().equals("现金")) ? NumberUtils.add(decimal,account.getPayMoney()) : decimal;
            }
            boolean isCash = false;
            for (HandOverPayAccounts account : accounts) {
                if (account != null && StringUtils.isNotEmpty(account.getName()) && account.getName().equals("现金")) {
                    // Example: amount 100, bank 30 and card 20 selected, so decimal is 50 and the
                    // selected cash account is set to 50.
                    account.setPayMoney(NumberUtils.subtract(actualPayInMoney, decimal));
                    isCash = true;
                }
            }
            // 未选现金账户且仍有差额时，自动选中现金账户补足差额
            if (!isCash && NumberUtils.isNotZero(NumberUtils.subtract(actualPayInMoney,decimal)) && CollectionUtils.isNotEmpty(dataList)) {
                for (HandOverPayAccounts Acc : dataList) {
                    if (Acc != null && StringUtils.isNotEmpty(Acc.getName()) && Acc.getName().equals("现金")) {
                        Acc.setPayMoney(NumberUtils.subtract(actualPayInMoney, decimal));
                        selectedAccounts.put(Acc.getId(), Acc);
                        break;
                    }
                }
            }

        }
        // The map is read again after the possible cash insertion, so the shown total includes
        // every selected account, cash as well.
        Collection<HandOverPayAccounts> accounts1 = selectedAccounts.values();
        BigDecimal decimal1 = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(accounts1)) {
            for (HandOverPayAccounts account1 : accounts1) {
                decimal1 = account1 != null ? NumberUtils.add(decimal1, account1.getPayMoney()) : decimal1;
            }
        }
        totalMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(decimal1));
        // compareTo ignores scale, so 100.0 and 100.00 count as equal and the total turns to the
        // matching color.
        if (decimal1.compareTo(actualPayInMoney) == 0) {
            totalMoneyView.setTextColor(getColor(R.color.report_num03));
        } else {
            totalMoneyView.setTextColor(getColor(R.color.num_text));
        }
    }

    /**
     * 打印CheckBox初始化
     * @param view view
     */
    private void initPrintCheckBox(View view) {
        printCheckBox = (CheckBox) view.findViewById(R.id.cb_finish_print);
        // The print choice is kept under key "is_account_print" in the "user" preferences and
        // defaults to checked.
        printCheckBox.setChecked(SharedPreferencesUtils.getBoolean(getActivity(),
                "user", "is_account_print", true));
        printCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                printCheckBox.setChecked(isChecked);
                SharedPreferencesUtils.putBoolean(getActivity(), "user", "is_account_print", printCheckBox.isChecked());
            }
        });
    }

    /**
     * 列表项点击事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping toggles selection. Deselecting also resets the amount to zero. Selecting
            // keeps the current amount, which may be zero; a zero-amount, non-cash account is then
            // dropped again when its row is drawn.
            HandOverPayAccounts overPayAccounts = adapter.getItem(position);
            if (selectedAccounts.containsKey(overPayAccounts.getId())) {
                overPayAccounts.setPayMoney(BigDecimal.ZERO);
                adapter.setItem(position,overPayAccounts);
                selectedAccounts.remove(overPayAccounts.getId());
            } else {
                selectedAccounts.put(overPayAccounts.getId(), overPayAccounts);
            }
            calculateTotal();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 初始化列表适配器
     */
    private void initAdapter() {
        adapter = new CommonAdapter<HandOverPayAccounts>(getActivity(), R.layout.item_select_account) {
            @Override
            public void convert(final int position, ViewHolder holder, final HandOverPayAccounts account) {
                holder.setText(R.id.txt_account_name, account.getName());
                if(StringUtils.isNotEmpty(account.getName()) && account.getName().equals("现金")){
                    holder.getView(R.id.txt_money).setBackgroundResource(R.drawable.bind_num_back);
                }else {
                    holder.getView(R.id.txt_money).setBackgroundResource(R.drawable.bind_num_back_white);
                }
                holder.setText(R.id.txt_money, NumberFormatUtils.formatToGroupDecimal(account.getPayMoney()));
                holder.setPadding(12, getCount());

                // Drawing a row can change the selection: a selected account with a zero amount is
                // removed here and shown unchecked.
                if (selectedAccounts.containsKey(account.getId())) {
                    if (NumberUtils.isNotZero(account.getPayMoney())) {
                        holder.setImageResource(R.id.iv_check, R.mipmap.checkbox_checked);
                    } else {
                        selectedAccounts.remove(account.getId());
                        holder.setImageResource(R.id.iv_check, R.mipmap.checkbox_unchecked);
                    }
                } else {
                    holder.setImageResource(R.id.iv_check, R.mipmap.checkbox_unchecked);
                }
                // Tapping the amount field opens the number keyboard for this row's account.
                holder.getView(R.id.txt_money).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 监听小键盘
                        SharedPreferencesUtils.putInt(getActivity(), "num",
                                "discount",0);
                        // The keyboard opens at zero. The callback returns false only after
                        // showing a limit toast; empty input is ignored and returns true.
                        keyboardManager.show(BigDecimal.ZERO, new NumberKeyboardFragment.KeyboardCallback() {
                            @Override
                            public boolean callback(int inputKey, String inputMoney) {
                                if (StringUtils.isNotEmpty(inputMoney)) {
                                    BigDecimal money = NumberUtils.toBigDecimal(ObjectUtils.toString(inputMoney));
                                    // With a negative pay-in amount, the typed value is turned
                                    // negative so that all amounts share one sign.
                                    if (actualPayInMoney.compareTo(BigDecimal.ZERO) == -1) {
                                        money = NumberUtils.toMinusBigDecimal(inputMoney);
                                    }
                                    Collection<HandOverPayAccounts> accounts = selectedAccounts.values();
                                    BigDecimal decimal = BigDecimal.ZERO;
                                    // Adds up the other selected non-cash accounts; the edited
                                    // account is left out by matching its name, not its id.
                                    for (HandOverPayAccounts acc : accounts) {
                                       decimal = acc != null && StringUtils.isNotEmpty(acc.getName()) && !acc.getName().equals("现金")  && !acc.getName().equals(account.getName()) ? NumberUtils.add(decimal,acc.getPayMoney()) : decimal;
                                    }
                                    // Example: amount 100, other accounts 70, input 40 gives 110,
                                    // which is above 100, so the input is rejected. Negative case:
                                    // amount -100, others -70, input 40 becomes -40, giving -110,
                                    // which is below -100, so it is also rejected.
                                    if (actualPayInMoney.compareTo(BigDecimal.ZERO) == 1 && actualPayInMoney.compareTo(NumberUtils.add(decimal, money)) == -1) {
                                        ToastUtils.showLong("输入的缴款金额不能大于实际缴款金额。");
                                        return false;
                                    } else if (actualPayInMoney.compareTo(BigDecimal.ZERO) == -1 && actualPayInMoney.compareTo(NumberUtils.add(decimal, money)) == 1) {
                                        ToastUtils.showLong("输入的缴款金额不能大于实际缴款金额。");
                                        return false;
                                    }

                                    account.setPayMoney(money);
                                    // Assumes the adapter's rows line up with dataList, since the
                                    // adapter position is used as the list index.
                                    dataList.set(position, account);
                                    adapter.notifyDataSetChanged(dataList);
                                    // Remove and put again so the entry points at the updated
                                    // account object.
                                    if (selectedAccounts.containsKey(account.getId())) {      // 如果已存在，就用新的金额替换它
                                        selectedAccounts.remove(account.getId());
                                        selectedAccounts.put(account.getId(),account);
                                    }

                                    // An unselected account is always selected here, even at zero.
                                    // An account that was already selected is dropped if its new
                                    // amount is zero. calculateTotal then recomputes the cash
                                    // remainder.
                                    if (!selectedAccounts.containsKey(account.getId())) {
                                        selectedAccounts.put(account.getId(), account);
                                    } else if (!NumberUtils.isNotZero(account.getPayMoney())) {
                                        selectedAccounts.remove(account.getId());
                                    }
                                    calculateTotal();
                                    adapter.notifyDataSetChanged();
                                }
                                return true;
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * 更新checkbox的可见性
     */
    private void updatePrintCheckBoxVisibility() {
        // GONE rather than INVISIBLE, so a hidden checkbox takes up no layout space.
        if (printingButtonVisible) {
            printCheckBox.setVisibility(View.VISIBLE);
        } else {
            printCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back closes the fragment without calling the callback.
                hideFragment(true);
                break;
            case R.id.iv_finish:
                if (callback != null) {
                    // The sum includes the cash account, so after calculateTotal it matches
                    // whenever the non-cash amounts do not go past the pay-in amount.
                    Collection<HandOverPayAccounts> accounts = selectedAccounts.values();
                    BigDecimal decimal = BigDecimal.ZERO;
                    if (CollectionUtils.isNotEmpty(accounts)) {
                        for (HandOverPayAccounts account : accounts) {
                            decimal = NumberUtils.add(decimal, account.getPayMoney());
                        }
                    }
                    // On a mismatch the fragment stays open and the toast asks for a correction.
                    if (decimal.compareTo(actualPayInMoney) != 0) {
                        ToastUtils.showLong("实际缴款金额与各账户金额的和不一致，请修改。");
                        return;
                    }
                    // Hands over the live values view of the selection map.
                    callback.callback(accounts);
                    hideFragment(false);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_account, container, false);
        // Keeps a map set earlier by setSelectDatas; otherwise selection starts empty.
        if (selectedAccounts == null) {
            selectedAccounts = new HashMap<String, HandOverPayAccounts>();
        }
        initViews(view);
        return view;
    }

    /**
     * @param actualPayInMoney the actualPayInMoney to set
     */
    public void setActualPayInMoney(BigDecimal actualPayInMoney) {
        this.actualPayInMoney = actualPayInMoney;
    }

    /**
     * 设置列表的数据源
     * @param customerList 列表的数据源
     */
    public void setDatas(List<HandOverPayAccounts> customerList) {
        this.dataList = customerList;
    }

    /**
     * 设置打印选项的可见性
     * @param printingButtonVisible 打印选项的可见性
     */
    public void setPrintingButtonVisibility(boolean printingButtonVisible) {
        this.printingButtonVisible = printingButtonVisible;
    }



    /**
     * 根据参数设置已选的账户
     * @param selectedAccounts 已选的账户
     */
    public void setSelectDatas(Collection<HandOverPayAccounts> selectedAccounts) {
        // Always builds a new map. Null accounts and null ids are skipped, and a later account
        // with the same id overwrites an earlier one.
        this.selectedAccounts = new HashMap<String, HandOverPayAccounts>();
        if (CollectionUtils.isNotEmpty(selectedAccounts)) {
            for (HandOverPayAccounts account : selectedAccounts) {
                if (account != null && account.getId() != null) {
                    this.selectedAccounts.put(account.getId(), account);
                }
            }
        }
    }

    /**
     * @param customCallback the customCallback to set
     */
    public void setCallback(SelectAccountCallback customCallback) {
        // If no callback is set, finish does nothing.
        this.callback = customCallback;
    }

}
