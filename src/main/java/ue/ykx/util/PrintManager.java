package ue.ykx.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.CustomerVo;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.HandOverPayAccounts;
import ue.core.biz.entity.Move;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.MoveDtlVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.report.vo.CarInOutStockVo;
import ue.core.report.vo.ReceiptTotalOrderVo;
import ue.core.report.vo.SaleGoodsVo;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.core.report.vo.TruckSaleReportVo;
import ue.ykx.R;
import ue.ykx.print.BluetoothService;

public class PrintManager {
    /**
     * Set only by a successful loadSalesmanData. The template foot's orderOperatorAndMobile key
     * prints this user's mobile when the network is available and the value is non-null; otherwise
     * it falls back to the logged-in mobile from PrincipalUtils.
     */
    private static EnterpriseUserVo salesmanUser;
    /**
     * Written only by bluetoothHandler: true on STATE_CONNECTED, false on MESSAGE_CONNECTION_LOST.
     * Every print method checks it before sending, and while it is false the body text stays in
     * mMsg instead of going out.
     */
    private static boolean bluetoothConnected;
    // 蓝牙请求码
    public static final int REQUEST_CONNECT_DEVICE = 10;
    /**
     * isEnable passes this code to startActivityForResult, so the calling Activity receives it in
     * onActivityResult after the system enable-Bluetooth dialog closes.
     */
    public static final int REQUEST_ENABLE_BT = 20;
    /**
     * Stored by init and used for every string resource, preference read, PrincipalUtils lookup
     * and async task in this class, so init must be called before any print or load method.
     */
    private static Context context;
    /**
     * Created by init and set to null by release. The print methods null-check it before sending,
     * but connect, isEnable and the cached-image branches call it directly, so those need init
     * first and no release in between.
     */
    private static BluetoothService bluetoothService;
    /**
     * Body text of the latest print job that has not gone out yet. Each sender clears it right
     * after a send. When the printer is not connected the text stays here, and bluetoothHandler
     * sends it on the next STATE_CONNECTED. Only the body is kept this way; the head is not
     * resent.
     */
    private static String mMsg;
    /**
     * One-shot listener stored by connect. bluetoothHandler calls it with true on the first
     * connected message, or with false on a lost or unable-to-connect message, and then clears it
     * so later state changes do not call it again.
     */
    private static PrintCallback printCallback;
    /**
     * Filled by loadCustomerDetails on success and read by the template's customer keys. A null
     * value makes those keys print nothing, and a failed load keeps whatever customer was loaded
     * before.
     */
    private static CustomerVo customer;
    /**
     * File handle for the cached first template image; reassigned on each template print and used
     * only to test whether the cache file exists.
     */
    private static File file;
    /**
     * File handle for the cached second template image, used the same way as file.
     */
    private static File secondImageFile;
    /**
     * Download address for the first template image, built from the first brace-wrapped picture
     * entry. It is reset to null before each picture list is parsed, and the download thread reads
     * it when it starts.
     */
    private static String firstImageUrl = null;
    private static String secondImageUrl = null;
    /**
     * Last path segment of firstImageUrl plus .jpg. It names the local cache file, and mHandler
     * compares it with msg.obj to decide which text block to print after a save.
     */
    private static String firstImageName = null;
    private static String secondImageName = null;
    private static Bitmap firstBitmap; // 存储第一张打印图片
    private static Bitmap secondBitmap; // 存储第二张打印图片
    private static StringBuilder firstPageBuffer = null; // 存储图片之前第一段打印文字
    private static StringBuilder secondPageBuffer = null; // 存储图片之前第二段打印文字
    /**
     * Counts the plain-text picture entries in order; the first goes to firstPageBuffer, the
     * second to secondPageBuffer, and any later ones are dropped.
     */
    private static int pictureTextCount = 0; // 打印模板中所配置的文本数量

    /**
     * Raw template JSON from the appPrintTemplate setting, replaced on each successful load. An
     * empty value makes both template callers fall back to defaultPrintOrderMode.
     */
    private static String printTemplate;
    /**
     * 处理图片保存结果
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //存储图片成功
                case 0:
                //存储图片失败: the text block still prints, without its image
                case 1:
                    ToastUtils.showLong(msg.what == 0 ? "图片保存成功" : "图片保存失败");
                    // msg.obj carries the image's file name. A match with firstImageName prints
                    // firstBitmap with the first text block, and a match with secondImageName
                    // prints secondBitmap with the second.
                    if (firstImageName != null && firstImageName.equals(msg.obj)) {
                        // firstBitmap was set by the download thread before saveBitmapToFile
                        // posted this message, so it already holds the decoded image here.
                        if (msg.what == 0) {
                            bluetoothService.sendMessageImage(firstBitmap);
                        }
                        // 打印第一段文字
                        firstPageBuffer.append("\n");
                        firstPageBuffer.append("\n");
                        mMsg = firstPageBuffer.toString();
                        // If the printer has dropped in the meantime, the text stays in mMsg and
                        // bluetoothHandler sends it on reconnect.
                        if (bluetoothConnected && bluetoothService != null) {
                            bluetoothService.sendMessage(mMsg, "GBK");
                            mMsg = null;
                        }
                    } else if (secondImageName != null && secondImageName.equals(msg.obj)) {
                        // Same sequence as the first image: the image first, and only on a
                        // successful save, then the second text block.
                        if (msg.what == 0) {
                            bluetoothService.sendMessageImage(secondBitmap);
                        }
                        // 打印第二段文字
                        secondPageBuffer.append("\n");
                        secondPageBuffer.append("\n");
                        mMsg = secondPageBuffer.toString();
                        if (bluetoothConnected && bluetoothService != null) {
                            bluetoothService.sendMessage(mMsg, "GBK");
                            mMsg = null;
                        }
                    }
                    break;

                // Posted by each download thread just before it starts fetching, only to show a
                // toast.
                case 2:
                    ToastUtils.showLong("开始保存图片...");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Private because every member is static; the class is used only through its static methods.
     */
    private PrintManager() {
    }

    /**
     * Closes the image streams without letting a failure escape. An IOException is only printed,
     * so callers go on with whatever bitmap they already decoded, and a null argument is ignored.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins name and spec with a slash and right-pads the result to printNum columns as counted by
     * calculatePlaces. Example: 可乐 and 500ml give 可乐/500ml, which is 10 columns; with printNum 14
     * four spaces are added. When the text is already printNum columns or wider, a single space is
     * added instead, so a printNum of 1 always yields one trailing space.
     */
    private static String formatNameWithSpec(String goodsName,
                                             String specName, int printNum) {
        String format = "";
        format = goodsName + "/" + specName;
        int length = calculatePlaces(format);//获取打印字符长度
        if (length >= printNum) {
            format += " ";
        } else {
            for (int i = length; i < printNum; i++) {
                format += " ";
            }
        }
        return format;
    }

    /**
     * 格式化打印数字
     */
    private static String formatAmountColumn(BigDecimal amount, String unit, int... scales) {
        // The amount is formatted with the given scales (none for quantities) and the unit text is
        // appended. Width here is String.length, not calculatePlaces, so a two-column CJK unit
        // counts as one.
        String result = NumberFormatUtils.formatToGroupDecimal(amount, scales) + unit;
        // A one-character result such as 3 with no unit becomes 3 plus a space before padding.
        if (result.length() <= 1) {
            result += " ";
        }
        // Nine characters is the column width. Example: 3 becomes "3 ", so strLength is 7 and
        // seven spaces follow, giving nine characters. A negative strLength, from text longer than
        // nine, also passes the strLength < 9 test, and the loop then adds nothing, so long values
        // come back as they are.
        int strLength = 9 - result.length();
        if (strLength != 0) {
            if (strLength < 9) {
                for (int i = 0; i < strLength; i++) {
                    result += " ";
                }
            } else if (strLength < 0) {
                result += " ";
            } else {
                result = "0.00  ";
            }
        }
        return result;
    }

    /**
     * 与订单打印一致的商品条码优先级
     */
    private static String getMoveBarcode(MoveDtlVo dtl) {
        // 因若商品单位和调拨单位有一致情况，则优先打印跟商品单位一致的条码
        // 若大单位不存在，则看中单位、小单位
        if (StringUtils.isNotEmpty(dtl.getLuBarcode())
                && StringUtils.isNotEmpty(dtl.getLuUnit())
                && StringUtils.isNotEmpty(dtl.getMoveUnit())
                && dtl.getLuUnit().equals(dtl.getMoveUnit())) {
            // Both the lu barcode and the matching lu unit must be non-empty; equal units with an
            // empty lu barcode fall through to the mid check.
            return dtl.getLuBarcode();
        } else if (StringUtils.isNotEmpty(dtl.getMidBarcode())
                && StringUtils.isNotEmpty(dtl.getMidUnit())
                && StringUtils.isNotEmpty(dtl.getMoveUnit())
                && dtl.getMidUnit().equals(dtl.getMoveUnit())) {
            return dtl.getMidBarcode();
        } else {
            // Used when neither the lu nor the mid unit equals the move unit, or the matching
            // barcode is empty. The goods barcode may itself be null, and callers wrap the result
            // in ObjectUtils.toString.
            return dtl.getGoodsBarcode();
        }
    }

    /**
     * 车销商品库存和打印的条码优先级
     * 商品对应的大单位条码或中单位条码，优先打印大单位条码，其次打印中单位条码，最后打印散装单位条码。
     * 若无以上规定的条码，则打印商品条码
     */
    private static String getStockBarcode(CarInOutStockVo stock) {
        // Unlike getMoveBarcode, no unit is compared: the first non-empty of lu barcode, mid
        // barcode and barcode is returned, then the goods code. Example: empty lu and mid barcodes
        // with a barcode set return that barcode. A null stock yields the empty string.
        return stock != null ? (StringUtils.isNotEmpty(stock.getLuBarcode())//大单位条码
                ? stock.getLuBarcode() : StringUtils.isNotEmpty(stock.getMidBarcode())//中单位条码
                ? stock.getMidBarcode() : StringUtils.isNotEmpty(stock.getBarcode())//商品条码
                ? stock.getBarcode() : stock.getCode()) : "";//商品编号
    }

    /**
     * 保存图片到本地存储
     */
    private static void saveBitmapToFile(final Context context, Bitmap bitmap, String filename) {
        // A null bitmap, from a failed download, is reported as a failed save under the same file
        // name, so mHandler still prints the text block that belongs to it.
        if (bitmap == null) {
            mHandler.obtainMessage(1, filename).sendToTarget();
            return;
        }
        File muluFile;
        File muluFiles;
        // The cache folder sits under the external storage root. mkdir creates a single directory
        // level, and if the file then cannot be opened the FileNotFoundException is only printed.
        muluFiles = new File(Environment.getExternalStorageDirectory(), "/YiKuaiXiao/images/");//创建本地文件存储路径
        if (!muluFiles.exists()){
            muluFiles.mkdir();
        }
        muluFile = new File(muluFiles, filename);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(muluFile);
            // Quality 100 JPEG, which matches the .jpg file name built from the picture path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Posted after the try block, so mHandler gets what 0 even when the write threw. It prints
        // the bitmap held in memory either way; a later print finds the cached file only if the
        // write worked.
        mHandler.obtainMessage(0, filename).sendToTarget();
    }

    /**
     * Renders one order, optionally paired with a return order and its lines, from a JSON template
     * and sends it. The template sections title, head, detail, foot and picture are token arrays:
     * known keys are replaced by order values, entries equal to n become line breaks, and other
     * text is printed as literal labels in the title, head and foot. When a return order is given,
     * most head and foot totals add its figures, and its lines are printed as a second detail
     * list. A null or empty template object falls back to defaultPrintOrderMode with the main
     * order only.
     */
    private static void printTemplateOrderPair(String template, OrderVo orders, List<OrderDtlVo> ordersDtlsVos, OrderVo returnOrders, List<OrderDtlVo> returnDtlVos) {
        // The shared picture buffers and counter are reset on each call, because the printNum loop
        // in the callers calls this method several times in a row.
        firstPageBuffer = new StringBuilder();
        secondPageBuffer = new StringBuilder();
        mMsg = null;
        pictureTextCount = 0;
        ue.core.common.util.LogUtils.i("printMode--", template);
        // parseObject returns a JSONObject, which implements Map, so each section can be read with
        // get.
        Map<String, Object> printMap = JSONObject.parseObject(template);

        Map<String, Object> map = new HashMap<>();
        if (printMap != null && printMap.size() != 0) {
            // The loop overwrites map on every key, so only the value of the last key visited is
            // used. Each value must itself be a JSON object string holding the sections.
            for (String eachKey : printMap.keySet()) {
                map = JSONObject.parseObject(printMap.get(eachKey).toString());
            }
            StringBuilder head = new StringBuilder();
            head.append(PrintFormatUtils.getFontSizeCmd(1));//设置字号
            head.append(PrintFormatUtils.getFontBoldCmd(0));//设置是否加粗
            head.append(PrintFormatUtils.getAlignCmd(1));//设置居中
            // title, head, detail and foot must be present as arrays, because their size is read
            // without a null check.
            JSONArray titleString = (JSONArray) map.get("title");
            // Every title entry, not only the last, is followed by the order-type label and a
            // newline. Example: a title of one shop name on a return order prints the shop name,
            // the returned-order label and a newline.
            for (int i = 0; i < titleString.size(); i++) {
                // 进行换行
                if (titleString.get(i).equals("n")) {
                    titleString.set(i, "\n");
                }
                // The finished oweGoodsOrder test must stay before the plain oweGoodsOrder test;
                // in the other order, finished owe-goods orders would get the owe-goods label
                // instead of the deliver-goods one.
                if (orders != null && orders.getType() != null && orders.getType().equals(Order.Type.returnOrder)) {
                    head.append(titleString.get(i)).append(context.getString(R.string.order_category_returned)).append("\n");
                } else if (orders != null && orders.getType() != null && orders.getType().equals(Order.Type.oweGoodsOrder) && orders.getStatus() != null && orders.getStatus().equals(Order.Status.finished)) {
                    head.append(titleString.get(i)).append(context.getString(R.string.order_deliver_goods)).append("\n");
                } else if (orders != null && orders.getType() != null && orders.getType().equals(Order.Type.deliveryGoodsOrder)) {
                    head.append(titleString.get(i)).append(context.getString(R.string.order_deliver_goods)).append("\n");
                } else if (orders != null && orders.getType() != null && orders.getType().equals(Order.Type.oweGoodsOrder)) {
                    head.append(titleString.get(i)).append(context.getString(R.string.order_category_oweGoods)).append("\n");
                } else if (orders != null && orders.getType() != null && orders.getType().equals(Order.Type.allowancesOrder)) {
                    head.append(titleString.get(i)).append(context.getString(R.string.order_category_allowanced)).append("\n");
                } else {
                    head.append(titleString.get(i)).append(context.getString(R.string.salesman_order)).append("\n");
                }
            }
            StringBuilder secondMsg = new StringBuilder();
            secondMsg.append(PrintFormatUtils.getFontSizeCmd(0));//设置字号
            secondMsg.append(PrintFormatUtils.getFontBoldCmd(1));//设置是否加粗
            secondMsg.append(PrintFormatUtils.getAlignCmd(0));//左对齐
            // Head values print without labels, so the template supplies its own labels as literal
            // entries next to the keys.
            JSONArray headString = (JSONArray) map.get("head");
            for (int i = 0; i < headString.size(); i++) {
                // 进行换行
                if (headString.get(i).equals("n")) {
                    headString.set(i, "\n");
                }
                if (headString.get(i).equals("orderCode")) {
                    // With a return order, both codes print as main/return and the line is ended
                    // here; a single code relies on a following n entry for its line break.
                    if (returnOrders != null) {
                        secondMsg.append(StringUtils.trimToEmpty(orders.getCode()) + "/" + returnOrders.getCode()).append("\n");
                    } else {
                        secondMsg.append(StringUtils.trimToEmpty(orders.getCode()));
                    }
                } else if (headString.get(i).equals("orderCustomer")) {
                    secondMsg.append(StringUtils.trimToEmpty(orders.getCustomerName()));
                } else if (headString.get(i).equals("orderCustomerCode")) {
                    // The customer keys print nothing until loadCustomerDetails has stored a
                    // customer.
                    if (customer != null) {
                        secondMsg.append(StringUtils.trimToEmpty(customer.getCode()));
                    }
                } else if (headString.get(i).equals("orderCustomerMobile")) {
                    if (customer != null) {
                        secondMsg.append(StringUtils.trimToEmpty(customer.getMobile()));
                    }
                } else if (headString.get(i).equals("orderCustomerPhone")) {
                    if (customer != null) {
                        secondMsg.append(StringUtils.trimToEmpty(customer.getPhone()));
                    }
                } else if (headString.get(i).equals("orderCustomerAddress")) {
                    if (customer != null) {
                        secondMsg.append(StringUtils.trimToEmpty(customer.getAddress()));
                    }
                } else if (headString.get(i).equals("orderDate")) {
                    secondMsg.append(DateFormatUtils.format(orders.getOrderDate()));
                } else if (headString.get(i).equals("orderDateTime")) {
                    // orderDateTime adds hours and minutes; orderDate uses the default pattern of
                    // DateFormatUtils.
                    secondMsg.append(DateFormatUtils.format(orders.getOrderDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm")));
                } else if (headString.get(i).equals("outDate")) {
                    secondMsg.append(DateFormatUtils.format(orders.getShipDate()));
                } else if (headString.get(i).equals("orderOperator")) {
                    secondMsg.append(StringUtils.trimToEmpty(orders.getOperatorName()));
                } else if (headString.get(i).equals("orderOperatorAndMobile")) {
                    // In the head this key always shows the logged-in user's mobile; the foot
                    // version prefers salesmanUser.
                    secondMsg.append(StringUtils.trimToEmpty(orders.getOperatorName()))
                            .append("(")
                            .append(StringUtils.trimToEmpty(PrincipalUtils.getMobile(context)))
                            .append(")")
                            .append("  ");
                } else if (headString.get(i).equals("operatorDepartment")) {
                    // 部门不打印
                } else if (headString.get(i).equals("orderDeliveryWarehouse")) {
                    secondMsg.append(StringUtils.trimToEmpty(orders.getDeliveryWarehouse()));
                } else if (headString.get(i).equals("orderRemark")) {
                    secondMsg.append(StringUtils.trimToEmpty(orders.getRemark()));
                } else if (headString.get(i).equals("billMaker")) {
                    secondMsg.append(StringUtils.trimToEmpty(orders.getOperatorName()));
                } else if (headString.get(i).equals("totalMoney")) {
                    if (returnOrders != null) {
                        // When paired, totals are the sum of both orders as computed by
                        // NumberUtils.add.
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(orders.getTotalMoney(), returnOrders.getTotalMoney()), FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(orders.getTotalMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                } else if (headString.get(i).equals("totalQty")) {
                    if (returnOrders != null) {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(orders.getTotalQty(), returnOrders.getTotalQty())));
                    } else {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(orders.getTotalQty()));
                    }
                } else if (headString.get(i).equals("receivableMoney")) {
                    if (returnOrders != null) {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(orders.getReceivableMoney(), returnOrders.getReceivableMoney()), FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(orders.getReceivableMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                } else if (headString.get(i).equals("receiptMoney")) {
                    if (returnOrders != null) {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(orders.getReceiptMoney(), returnOrders.getReceiptMoney()), FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(orders.getReceiptMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                } else if (headString.get(i).equals("debtMoney")) {
                    if (returnOrders != null) {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(orders.getDebtMoney(), returnOrders.getDebtMoney()), FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(orders.getDebtMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                } else if (headString.get(i).equals("receivableRMBMoney") || headString.get(i).equals("preferential") || headString.get(i).equals("discount")) {
                    // 表头不打印这些字段
                } else {
                    // Any other entry, such as a label or separator text, is appended verbatim.
                    secondMsg.append(headString.get(i));
                }
            }
            // Running totals filled by both detail loops and read only by the foot. totalPreAmount
            // sums salePrice times saleQty over every row, gifts included; giftPreAmount does the
            // same for gift rows only; luQty and midQty add up the sale quantities whose sale unit
            // is the lu unit or the unit.
            BigDecimal totalPreAmount = BigDecimal.ZERO;
            BigDecimal giftPreAmount = BigDecimal.ZERO;
            BigDecimal luQty = BigDecimal.ZERO;
            BigDecimal midQty = BigDecimal.ZERO;
            // In a paired print the first list gets a heading chosen from the main order's type:
            // salesOrder gives the sales-detail heading, anything else the return-detail heading.
            // The main order's type must be non-null on this path.
            if (returnDtlVos != null && returnDtlVos.size() > 0) {
                if (orders.getType().equals(Order.Type.salesOrder)) {
                    secondMsg.append("\n          商品销售单明细          \n");
                } else {
                    secondMsg.append("\n          商品退货单明细          \n");
                }
            } else if (orders != null && orders.getType() != null && orders.getType().equals(Order.Type.oweGoodsOrder) && orders.getStatus() != null && orders.getStatus().equals(Order.Status.finished)) {
                // Finished owe-goods orders get a delivery date line, but only when no return list
                // is printed.
                secondMsg.append(context.getString(R.string.deliver_goods_date_colon)).append(DateFormatUtils.format(orders.getOutDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm"))).append("\n");
            }
            if (ordersDtlsVos != null && ordersDtlsVos.size() > 0) {
                // The detail array holds column labels, then the marker for, then the per-row
                // tokens. This first pass prints the labels up to for, each followed by a space,
                // and a newline entry is followed by a separator rule.
                JSONArray detailString = (JSONArray) map.get("detail");
                for (int j = 0; j < detailString.size(); j++) {
                    // 进行换行
                    if (detailString.get(j).equals("n")) {
                        detailString.set(j, "\n");
                    }
                    if (detailString.get(j).equals("for")) {
                        break;
                    } else if (detailString.get(j).equals("\n")) {
                        secondMsg.append(detailString.get(j)).append("-----------------------------------------\n");
                        detailString.set(j, "\n");
                    } else {
                        secondMsg.append(detailString.get(j)).append(" ");
                    }
                }
                // m is the 1-based row number used in the Num tokens and to choose the barcode
                // indent.
                int m = 0;
                for (OrderDtlVo dtlVo : ordersDtlsVos) {
                    m++;
                    String saleUnit;
                    String luUnit;
                    String unit;
                    if (StringUtils.isEmpty(dtlVo.getSaleUnit())) {
                        saleUnit = "";
                    } else {
                        saleUnit = "/" + dtlVo.getSaleUnit();
                    }
                    if (StringUtils.isEmpty(dtlVo.getLuUnit())) {
                        luUnit = "";
                    } else {
                        luUnit = "/" + dtlVo.getLuUnit();
                    }
                    if (StringUtils.isEmpty(dtlVo.getUnit())) {
                        unit = "";
                    } else {
                        unit = "/" + dtlVo.getUnit();
                    }
                    // A row's quantity goes to luQty when its sale unit equals the lu unit,
                    // otherwise to midQty when it equals the unit; rows in any other unit add to
                    // neither. Example: one row of 3 in the lu unit and one of 5 in the unit print
                    // as 3整5散 in the foot.
                    if (StringUtils.isNotEmpty(dtlVo.getLuUnit()) && StringUtils.isNotEmpty(dtlVo.getSaleUnit()) && dtlVo.getLuUnit().equals(dtlVo.getSaleUnit())) {
                        luQty = NumberUtils.add(luQty, dtlVo.getSaleQty());
                    } else if (StringUtils.isNotEmpty(dtlVo.getUnit()) && StringUtils.isNotEmpty(dtlVo.getSaleUnit()) && dtlVo.getUnit().equals(dtlVo.getSaleUnit())) {
                        midQty = NumberUtils.add(midQty, dtlVo.getSaleQty());
                    }
                    // 优惠前销售总额
                    totalPreAmount = NumberUtils.add(totalPreAmount, NumberUtils.multiply(dtlVo.getSalePrice(), dtlVo.getSaleQty()));
                    // Gift rows are counted in totalPreAmount as well, which is why preTotalMoney
                    // later subtracts giftPreAmount again.
                    if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                        giftPreAmount = NumberUtils.add(giftPreAmount, NumberUtils.multiply(dtlVo.getSalePrice(), dtlVo.getSaleQty()));
                    }
                    // Each row walks the whole detail array, labels included. Entries that match
                    // no key add nothing here, so labels appear only in the header pass, while
                    // newline entries before for still add a line break on every row.
                    for (int j = 0; j < detailString.size(); j++) {
                        // 进行换行
                        if (detailString.get(j).equals("n")) {
                            detailString.set(j, "\n");
                        }
                        if (detailString.get(j).equals("for")) {
                            // At the for marker the last character of the buffer is deleted; when
                            // a newline entry comes just before the marker, this removes the break
                            // that entry added for this row.
                            secondMsg.delete(secondMsg.length() - 1, secondMsg.length());
                        }
                        // A token of the form key#width selects the padded variant. Example: qty#8
                        // splits into qty and 8 and pads the quantity to 8 columns. Tokens without
                        // exactly one # use the unpadded branch below.
                        String[] splits = detailString.get(j).toString().split("#");
                        if (splits == null || splits.length != 2) {
                            if (detailString.get(j).equals("Num/goodsName/goodsSpec")) {
                                // A width of 1 makes formatNameWithSpec add just one trailing
                                // space after name/spec.
                                secondMsg.append(m + ".").append(formatNameWithSpec(StringUtils.trimToEmpty(dtlVo.getGoodsName()), StringUtils.trimToEmpty(dtlVo.getSpec()), 1));
                            } else if (detailString.get(j).equals("Num/goodsName")) {
                                secondMsg.append(m + ".").append(StringUtils.trimToEmpty(dtlVo.getGoodsName()));
                            } else if (detailString.get(j).equals("goodsCode")) {
                                secondMsg.append(StringUtils.trimToEmpty(dtlVo.getGoodsCode())).append(" ");
                            } else if (detailString.get(j).equals("goodsBarcode")) {
                                secondMsg.append(StringUtils.trimToEmpty(getOrderDtlBarcode(dtlVo))).append(" ");
                            } else if (detailString.get(j).equals("goodsName")) {
                                secondMsg.append(StringUtils.trimToEmpty(dtlVo.getGoodsName())).append(" ");
                            } else if (detailString.get(j).equals("goodsSpec")) {
                                secondMsg.append(StringUtils.trimToEmpty(dtlVo.getSpec())).append(" ");
                            } else if (detailString.get(j).equals("preMoney")) {
                                // Gift rows show the gift tag instead of an amount in both money
                                // columns.
                                if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                                    secondMsg.append(context.getString(R.string.gift_tag));
                                } else {
                                    secondMsg.append(formatAmountColumn(NumberUtils.multiply(dtlVo.getSalePrice(), dtlVo.getSaleQty()), "", FieldLengthLimit.UNIT_PRICE_SCALE));
                                }
                            } else if (detailString.get(j).equals("money")) {
                                if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                                    secondMsg.append(context.getString(R.string.gift_tag));
                                } else {
                                    secondMsg.append(formatAmountColumn(dtlVo.getMoney(), "", FieldLengthLimit.UNIT_PRICE_SCALE));
                                }
                            } else if (detailString.get(j).equals("qty")) {
                                secondMsg.append(formatAmountColumn(dtlVo.getSaleQty(), ""));
                            } else if (detailString.get(j).equals("unit")) {
                                secondMsg.append(StringUtils.trimToEmpty(dtlVo.getUnit()));
                            } else if (detailString.get(j).equals("qtyUnit")) {
                                secondMsg.append(StringUtils.trimToEmpty(dtlVo.getSaleQty() + dtlVo.getSaleUnit()));
                            } else if (detailString.get(j).equals("luQty")) {
                                secondMsg.append(formatAmountColumn(dtlVo.getLuQty(), ""));
                            } else if (detailString.get(j).equals("luUnit")) {
                                secondMsg.append(StringUtils.trimToEmpty(dtlVo.getLuUnit()));
                            } else if (detailString.get(j).equals("luQtyUnit")) {
                                secondMsg.append(StringUtils.trimToEmpty(dtlVo.getLuQty() + dtlVo.getLuUnit()));
                            } else if (detailString.get(j).equals("salePrice")) {
                                secondMsg.append(formatAmountColumn(dtlVo.getPrice(), unit, FieldLengthLimit.UNIT_PRICE_SCALE));
                            } else if (detailString.get(j).equals("luSalePrice")) {
                                secondMsg.append(formatAmountColumn(dtlVo.getLuPrice(), luUnit, FieldLengthLimit.UNIT_PRICE_SCALE));
                            } else if (detailString.get(j).equals("price")) {
                                secondMsg.append(formatAmountColumn(dtlVo.getSalePrice(), saleUnit, FieldLengthLimit.UNIT_PRICE_SCALE));
                            } else if (detailString.get(j).equals("disPrice")) {
                                // A null rate or one equal to 100 prints the sale price unchanged;
                                // otherwise price times rate divided by 100. Example: 20 at rate
                                // 85 prints 17. BigDecimal.equals also compares scale, so 100.00
                                // fails the test and takes the multiply path, which gives the same
                                // value.
                                if (dtlVo.getDiscountRate() == null || dtlVo.getDiscountRate().equals(BigDecimal.valueOf(100))) {
                                    secondMsg.append(formatAmountColumn(dtlVo.getSalePrice(), saleUnit, FieldLengthLimit.UNIT_PRICE_SCALE));
                                } else {
                                    secondMsg.append(formatAmountColumn(NumberUtils.multiply(dtlVo.getSalePrice(), dtlVo.getDiscountRate()).divide(BigDecimal.valueOf(100)), saleUnit, FieldLengthLimit.UNIT_PRICE_SCALE));
                                }
                            } else if (detailString.get(j).equals("retailPrice")) {
                                secondMsg.append(formatAmountColumn(dtlVo.getRetailPrice(), unit, FieldLengthLimit.UNIT_PRICE_SCALE));
                            } else if (detailString.get(j).equals("baseQty") || detailString.get(j).equals("baseUnit")) {
                                // 基本单位数量不打印
                            } else if (detailString.get(j).equals("isGift")) {
                                if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                                    secondMsg.append(context.getString(R.string.gift_tag));
                                } else {
                                    // Non-gift rows get four spaces in place of the gift tag.
                                    secondMsg.append("    ");
                                }
                            } else if (detailString.get(j).equals("giftType")) {
                                if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                                    if (StringUtils.isNotEmpty(dtlVo.getGiftType())) {
                                        // The gift type goes on its own line, right-aligned to 44
                                        // columns by padStartSpaced.
                                        secondMsg.append("\n").append(padStartSpaced(ObjectUtils.toString(dtlVo.getGiftType()), 44));
                                    }
                                }
                            } else if (detailString.get(j).equals("remark")) {
                                secondMsg.append(ObjectUtils.toString(dtlVo.getRemark()));
                            } else if (detailString.get(j).equals("\n")) {
                                secondMsg.append(detailString.get(j));
                            }
                        } else {
                            if (splits[0].equals("goodsName/goodsSpec")) {
                                secondMsg.append(formatNameWithSpec(StringUtils.trimToEmpty(dtlVo.getGoodsName()), StringUtils.trimToEmpty(dtlVo.getSpec()), Integer.parseInt(splits[1])));
                            } else if (splits[0].equals("Num/goodsName/goodsSpec")) {
                                secondMsg.append(formatNameWithSpec(StringUtils.trimToEmpty(m + "." + dtlVo.getGoodsName()), StringUtils.trimToEmpty(dtlVo.getSpec()), Integer.parseInt(splits[1])));
                            } else if (splits[0].equals("goodsBarcode")) {
                                // The row number printed before the barcode takes two columns for
                                // rows 1 to 9 and three from 10, so that much is indented and
                                // taken off the width. Example: goodsBarcode#18 on row 3 prints
                                // two spaces and the barcode padded to 16 columns; on row 12 three
                                // spaces and 15 columns. padEnd wraps to a new line when the
                                // barcode is wider.
                                int preRemoveSpace = Integer.parseInt(splits[1]);
                                if (m < 10) {
                                    secondMsg.append("  ");
                                    preRemoveSpace = preRemoveSpace - 2;
                                } else {
                                    secondMsg.append("   ");
                                    preRemoveSpace = preRemoveSpace - 3;
                                }
                                secondMsg.append(padEnd(StringUtils.trimToEmpty(getOrderDtlBarcode(dtlVo)), preRemoveSpace));
                            } else if (splits[0].equals("price")) {
                                if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                                    // Gift rows print a zero price in the padded price columns.
                                    secondMsg.append(padStartSpaced(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO), Integer.parseInt(splits[1])));
                                } else {
                                    secondMsg.append(padStartSpaced(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(dtlVo.getSalePrice()), Integer.parseInt(splits[1])));
                                }
                            } else if (splits[0].equals("priceUnit")) {
                                if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                                    secondMsg.append(padStartSpaced(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO), Integer.parseInt(splits[1])));
                                } else {
                                    // priceUnit keeps the unit-price scale and appends the /unit
                                    // suffix before padding.
                                    secondMsg.append(padStartSpaced(NumberFormatUtils.formatToGroupDecimal(dtlVo.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE) + saleUnit, Integer.parseInt(splits[1])));
                                }
                            } else if (splits[0].equals("disPrice")) {
                                if (dtlVo.getDiscountRate() == null || dtlVo.getDiscountRate().equals(BigDecimal.valueOf(100))) {
                                    if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                                        secondMsg.append(padStartSpaced(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO), Integer.parseInt(splits[1])));
                                    } else {
                                        secondMsg.append(padStartSpaced(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(dtlVo.getSalePrice()), Integer.parseInt(splits[1])));
                                    }
                                } else {
                                    if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                                        secondMsg.append(padStartSpaced(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO), Integer.parseInt(splits[1])));
                                    } else {
                                        secondMsg.append(padStartSpaced(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.multiply(dtlVo.getSalePrice(), dtlVo.getDiscountRate()).divide(BigDecimal.valueOf(100))), Integer.parseInt(splits[1])));
                                    }
                                }
                            } else if (splits[0].equals("retailPrice")) {
                                secondMsg.append(padStartSpaced(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(dtlVo.getRetailPrice()), Integer.parseInt(splits[1])));
                            } else if (splits[0].equals("qty")) {
                                secondMsg.append(padStartSpaced(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(dtlVo.getSaleQty()), Integer.parseInt(splits[1])));
                            } else if (splits[0].equals("qtyUnit")) {
                                secondMsg.append(padStartSpaced(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(dtlVo.getSaleQty()) + dtlVo.getSaleUnit(), Integer.parseInt(splits[1])));
                            } else if (splits[0].equals("preMoney")) {
                                if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                                    // The padded money columns use padStart, which pads to width
                                    // minus one with no trailing space, while the price and
                                    // quantity columns use padStartSpaced.
                                    secondMsg.append(padStart(context.getString(R.string.gift_tag), Integer.parseInt(splits[1])));
                                } else {
                                    secondMsg.append(padStart(NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(dtlVo.getSalePrice(), dtlVo.getSaleQty()), FieldLengthLimit.UNIT_PRICE_SCALE), Integer.parseInt(splits[1])));
                                }
                            } else if (splits[0].equals("money")) {
                                if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                                    secondMsg.append(padStart(context.getString(R.string.gift_tag), Integer.parseInt(splits[1])));
                                } else {
                                    secondMsg.append(padStart(NumberFormatUtils.formatToGroupDecimal(dtlVo.getMoney(), FieldLengthLimit.UNIT_PRICE_SCALE), Integer.parseInt(splits[1])));
                                }
                            } else if (splits[0].equals("goodsSpec")) {
                                // trim removes both the padding and any newline padEnd adds, so
                                // only the spec text itself is printed.
                                secondMsg.append(padEnd(StringUtils.trimToEmpty(dtlVo.getSpec()), Integer.parseInt(splits[1])).trim());
                            } else if (splits[0].equals("goodsDiscount")) {
                                // goodsDiscount always prints the rate with a percent sign;
                                // goodsDiscounts prints it only when the rate is non-zero and not
                                // 100. compareTo ignores scale, so 100.00 is also hidden.
                                secondMsg.append(padStart(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(dtlVo.getDiscountRate()) + "%", Integer.parseInt(splits[1])));
                            } else if (splits[0].equals("goodsDiscounts")) {
                                if (NumberUtils.isNotZero(dtlVo.getDiscountRate()) && dtlVo.getDiscountRate().compareTo(new BigDecimal(100)) != 0) {
                                    secondMsg.append(padStart(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(dtlVo.getDiscountRate()) + "%", Integer.parseInt(splits[1])));
                                }
                            }
                        }
                    }
                }
            }
            // Closes the first list, or the only list when no return lines are given.
            secondMsg.append("-----------------------------------------\n");
            // returnOrders must be non-null whenever return lines are passed, since its type picks
            // this heading.
            if (returnDtlVos != null && returnDtlVos.size() > 0) {
                if (returnOrders.getType().equals(Order.Type.returnOrder)) {
                    secondMsg.append("\n          商品退货单明细          \n");
                } else {
                    secondMsg.append("\n          商品销售单明细          \n");
                }
                // The same detail array is read again; its n entries were already turned into
                // newlines during the first list.
                JSONArray detailString = (JSONArray) map.get("detail");
                for (int k = 0; k < detailString.size(); k++) {
                    // 进行换行
                    if (detailString.get(k).equals("n")) {
                        detailString.set(k, "\n");
                    }
                    if (detailString.get(k).equals("for")) {
                        break;
                    } else if (detailString.get(k).equals("\n")) {
                        secondMsg.append(detailString.get(k)).append("-----------------------------------------\n");
                        detailString.set(k, "\n");
                    } else {
                        secondMsg.append(detailString.get(k)).append(" ");
                    }
                }
                // n restarts at 1, so the second list is numbered on its own.
                int n = 0;
                for (OrderDtlVo dtlVo : returnDtlVos) {
                    n++;
                    String saleUnit;
                    String luUnit;
                    String unit;
                    if (StringUtils.isEmpty(dtlVo.getSaleUnit())) {
                        saleUnit = "";
                    } else {
                        saleUnit = "/" + dtlVo.getSaleUnit();
                    }
                    if (StringUtils.isEmpty(dtlVo.getLuUnit())) {
                        luUnit = "";
                    } else {
                        luUnit = "/" + dtlVo.getLuUnit();
                    }
                    if (StringUtils.isEmpty(dtlVo.getUnit())) {
                        unit = "";
                    } else {
                        unit = "/" + dtlVo.getUnit();
                    }
                    if (StringUtils.isNotEmpty(dtlVo.getLuUnit()) && StringUtils.isNotEmpty(dtlVo.getSaleUnit()) && dtlVo.getLuUnit().equals(dtlVo.getSaleUnit())) {
                        luQty = NumberUtils.add(luQty, dtlVo.getSaleQty());
                    } else if (StringUtils.isNotEmpty(dtlVo.getUnit()) && StringUtils.isNotEmpty(dtlVo.getSaleUnit()) && dtlVo.getUnit().equals(dtlVo.getSaleUnit())) {
                        midQty = NumberUtils.add(midQty, dtlVo.getSaleQty());
                    }
                    // 优惠前销售总额
                    totalPreAmount = NumberUtils.add(totalPreAmount, NumberUtils.multiply(dtlVo.getSalePrice(), dtlVo.getSaleQty()));
                    if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                        giftPreAmount = NumberUtils.add(giftPreAmount, NumberUtils.multiply(dtlVo.getSalePrice(), dtlVo.getSaleQty()));
                    }
                    // Same token handling as the first list, with these differences: disPrice,
                    // giftType and goodsSpec#width print nothing, and the unpadded preMoney and
                    // money values are formatted without the unit-price scale.
                    for (int l = 0; l < detailString.size(); l++) {
                        // 进行换行
                        if (detailString.get(l).equals("n")) {
                            detailString.set(l, "\n");
                        }
                        if (detailString.get(l).equals("for")) {
                            secondMsg.delete(secondMsg.length() - 1, secondMsg.length());
                        }
                        String[] splits = detailString.get(l).toString().split("#");
                        if (splits == null || splits.length != 2) {
                            if (detailString.get(l).equals("Num/goodsName/goodsSpec")) {
                                secondMsg.append(n + ".").append(formatNameWithSpec(StringUtils.trimToEmpty(dtlVo.getGoodsName()), StringUtils.trimToEmpty(dtlVo.getSpec()), 1));
                            } else if (detailString.get(l).equals("Num/goodsName")) {
                                secondMsg.append(n + ".").append(StringUtils.trimToEmpty(dtlVo.getGoodsName()));
                            } else if (detailString.get(l).equals("goodsCode")) {
                                secondMsg.append(StringUtils.trimToEmpty(dtlVo.getGoodsCode())).append(" ");
                            } else if (detailString.get(l).equals("goodsBarcode")) {
                                secondMsg.append(StringUtils.trimToEmpty(getOrderDtlBarcode(dtlVo))).append(" ");
                            } else if (detailString.get(l).equals("goodsName")) {
                                secondMsg.append(StringUtils.trimToEmpty(dtlVo.getGoodsName())).append(" ");
                            } else if (detailString.get(l).equals("goodsSpec")) {
                                secondMsg.append(StringUtils.trimToEmpty(dtlVo.getSpec())).append(" ");
                            } else if (detailString.get(l).equals("preMoney")) {
                                if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                                    secondMsg.append(context.getString(R.string.gift_tag));
                                } else {
                                    secondMsg.append(formatAmountColumn(NumberUtils.multiply(dtlVo.getSalePrice(), dtlVo.getSaleQty()), ""));
                                }
                            } else if (detailString.get(l).equals("money")) {
                                if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                                    secondMsg.append(context.getString(R.string.gift_tag));
                                } else {
                                    secondMsg.append(formatAmountColumn(dtlVo.getMoney(), ""));
                                }
                            } else if (detailString.get(l).equals("qty")) {
                                secondMsg.append(formatAmountColumn(dtlVo.getSaleQty(), ""));
                            } else if (detailString.get(l).equals("unit")) {
                                secondMsg.append(StringUtils.trimToEmpty(dtlVo.getUnit()));
                            } else if (detailString.get(l).equals("qtyUnit")) {
                                secondMsg.append(StringUtils.trimToEmpty(dtlVo.getSaleQty() + dtlVo.getSaleUnit()));
                            } else if (detailString.get(l).equals("luQty")) {
                                secondMsg.append(formatAmountColumn(dtlVo.getLuQty(), ""));
                            } else if (detailString.get(l).equals("luUnit")) {
                                secondMsg.append(StringUtils.trimToEmpty(dtlVo.getLuUnit()));
                            } else if (detailString.get(l).equals("luQtyUnit")) {
                                secondMsg.append(StringUtils.trimToEmpty(dtlVo.getLuQty() + dtlVo.getLuUnit()));
                            } else if (detailString.get(l).equals("salePrice")) {
                                secondMsg.append(formatAmountColumn(dtlVo.getPrice(), unit, FieldLengthLimit.UNIT_PRICE_SCALE));
                            } else if (detailString.get(l).equals("luSalePrice")) {
                                secondMsg.append(formatAmountColumn(dtlVo.getLuPrice(), luUnit, FieldLengthLimit.UNIT_PRICE_SCALE));
                            } else if (detailString.get(l).equals("price")) {
                                secondMsg.append(formatAmountColumn(dtlVo.getSalePrice(), saleUnit, FieldLengthLimit.UNIT_PRICE_SCALE));
                            } else if (detailString.get(l).equals("retailPrice")) {
                                secondMsg.append(formatAmountColumn(dtlVo.getRetailPrice(), unit, FieldLengthLimit.UNIT_PRICE_SCALE));
                            } else if (detailString.get(l).equals("baseQty") || detailString.get(l).equals("baseUnit")) {
                                // 基本单位数量不打印
                            } else if (detailString.get(l).equals("isGift")) {
                                if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                                    secondMsg.append(context.getString(R.string.gift_tag));
                                } else {
                                    secondMsg.append("    ");
                                }
                            } else if (detailString.get(l).equals("remark")) {
                                secondMsg.append(ObjectUtils.toString(dtlVo.getRemark()));
                            } else if (detailString.get(l).equals("\n")) {
                                secondMsg.append(detailString.get(l));
                            }
                        } else {
                            if (splits[0].equals("goodsName/goodsSpec")) {
                                secondMsg.append(formatNameWithSpec(StringUtils.trimToEmpty(dtlVo.getGoodsName()), StringUtils.trimToEmpty(dtlVo.getSpec()), Integer.parseInt(splits[1])));
                            } else if (splits[0].equals("Num/goodsName/goodsSpec")) {
                                secondMsg.append(formatNameWithSpec(StringUtils.trimToEmpty(n + "." + dtlVo.getGoodsName()), StringUtils.trimToEmpty(dtlVo.getSpec()), Integer.parseInt(splits[1])));
                            } else if (splits[0].equals("goodsBarcode")) {
                                int preRemoveSpace = Integer.parseInt(splits[1]);
                                if (n < 10) {
                                    secondMsg.append("  ");
                                    preRemoveSpace = preRemoveSpace - 2;
                                } else {
                                    secondMsg.append("   ");
                                    preRemoveSpace = preRemoveSpace - 3;
                                }
                                secondMsg.append(padEnd(StringUtils.trimToEmpty(getOrderDtlBarcode(dtlVo)), preRemoveSpace));
                            } else if (splits[0].equals("price")) {
                                if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                                    secondMsg.append(padStartSpaced(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO), Integer.parseInt(splits[1])));
                                } else {
                                    secondMsg.append(padStartSpaced(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(dtlVo.getSalePrice()), Integer.parseInt(splits[1])));
                                }
                            } else if (splits[0].equals("priceUnit")) {
                                if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                                    secondMsg.append(padStartSpaced(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO), Integer.parseInt(splits[1])));
                                } else {
                                    secondMsg.append(padStartSpaced(NumberFormatUtils.formatToGroupDecimal(dtlVo.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE) + saleUnit, Integer.parseInt(splits[1])));
                                }
                            } else if (splits[0].equals("retailPrice")) {
                                secondMsg.append(padStartSpaced(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(dtlVo.getRetailPrice()), Integer.parseInt(splits[1])));
                            } else if (splits[0].equals("qty")) {
                                secondMsg.append(padStartSpaced(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(dtlVo.getSaleQty()), Integer.parseInt(splits[1])));
                            } else if (splits[0].equals("qtyUnit")) {
                                secondMsg.append(padStartSpaced(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(dtlVo.getSaleQty()) + dtlVo.getSaleUnit(), Integer.parseInt(splits[1])));
                            } else if (splits[0].equals("preMoney")) {
                                if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                                    secondMsg.append(padStart(context.getString(R.string.gift_tag), Integer.parseInt(splits[1])));
                                } else {
                                    secondMsg.append(padStart(NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(dtlVo.getSalePrice(), dtlVo.getSaleQty()), FieldLengthLimit.UNIT_PRICE_SCALE), Integer.parseInt(splits[1])));
                                }
                            } else if (splits[0].equals("money")) {
                                if (dtlVo.getIsGift() != null && dtlVo.getIsGift()) {
                                    secondMsg.append(padStart(context.getString(R.string.gift_tag), Integer.parseInt(splits[1])));
                                } else {
                                    secondMsg.append(padStart(NumberFormatUtils.formatToGroupDecimal(dtlVo.getMoney(), FieldLengthLimit.UNIT_PRICE_SCALE), Integer.parseInt(splits[1])));
                                }
                            } else if (splits[0].equals("goodsDiscount")) {
                                secondMsg.append(padStart(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(dtlVo.getDiscountRate()) + "%", Integer.parseInt(splits[1])));
                            } else if (splits[0].equals("goodsDiscounts")) {
                                if (NumberUtils.isNotZero(dtlVo.getDiscountRate()) && dtlVo.getDiscountRate().compareTo(new BigDecimal(100)) != 0) {
                                    secondMsg.append(padStart(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(dtlVo.getDiscountRate()) + "%", Integer.parseInt(splits[1])));
                                }
                            }
                        }
                    }
                }
                // Separator after the second list, printed only when return lines were given.
                secondMsg.append("-----------------------------------------\n");
            }
            // The foot uses the same keys as the head plus totals built from the detail loops.
            // Several hide variants with a plural key delete text already in the buffer when their
            // value is zero.
            JSONArray foot = (JSONArray) map.get("foot");
            for (int b = 0; b < foot.size(); b++) {
                // 进行换行
                if (foot.get(b).equals("n")) {
                    foot.set(b, "\n");
                }
                if (foot.get(b).equals("orderCode")) {
                    secondMsg.append(StringUtils.trimToEmpty(orders.getCode()));
                } else if (foot.get(b).equals("orderCustomer")) {
                    secondMsg.append(StringUtils.trimToEmpty(orders.getCustomerName()));
                } else if (foot.get(b).equals("orderCustomerCode")) {
                    if (customer != null) {
                        secondMsg.append(StringUtils.trimToEmpty(customer.getCode()));
                    }
                } else if (foot.get(b).equals("orderCustomerMobile")) {
                    if (customer != null) {
                        secondMsg.append(StringUtils.trimToEmpty(customer.getMobile()));
                    }
                } else if (foot.get(b).equals("orderCustomerPhone")) {
                    if (customer != null) {
                        secondMsg.append(StringUtils.trimToEmpty(customer.getPhone()));
                    }
                } else if (foot.get(b).equals("orderCustomerAddress")) {
                    if (customer != null) {
                        secondMsg.append(StringUtils.trimToEmpty(customer.getAddress()));
                    }
                } else if (foot.get(b).equals("orderDate")) {
                    secondMsg.append(DateFormatUtils.format(orders.getOrderDate()));
                } else if (foot.get(b).equals("outDate")) {
                    secondMsg.append(DateFormatUtils.format(orders.getShipDate()));
                } else if (foot.get(b).equals("orderOperator")) {
                    secondMsg.append(StringUtils.trimToEmpty(orders.getOperatorName()));
                } else if (foot.get(b).equals("orderOperatorAndBossMobile")) {
                    secondMsg.append(StringUtils.trimToEmpty(orders.getOperatorName()))
                            .append("(")
                            .append(StringUtils.trimToEmpty(PrincipalUtils.getMobile(context)))
                            .append(")")
                            .append("  ");
                } else if (foot.get(b).equals("orderOperatorAndMobile")) {
                    // Uses the mobile of the order's operator only when the network is up and
                    // loadSalesmanData has finished; loadSalesmanData runs alongside the template
                    // load, so the result depends on which finishes first.
                    if (NetworkUtils.isAvailable(context) && salesmanUser != null) {
                        secondMsg.append(StringUtils.trimToEmpty(orders.getOperatorName()))
                                .append("(")
                                .append(StringUtils.trimToEmpty(salesmanUser.getMobile()))
                                .append(")")
                                .append("  ");
                    } else {
                        secondMsg.append(StringUtils.trimToEmpty(orders.getOperatorName()))
                                .append("(")
                                .append(StringUtils.trimToEmpty(PrincipalUtils.getMobile(context)))
                                .append(")")
                                .append("  ");
                    }
                } else if (foot.get(b).equals("operatorDepartment")) {
                    // 部门不打印
                } else if (foot.get(b).equals("orderDeliveryWarehouse")) {
                    secondMsg.append(StringUtils.trimToEmpty(orders.getDeliveryWarehouse()));
                } else if (foot.get(b).equals("orderRemark")) {
                    secondMsg.append(StringUtils.trimToEmpty(orders.getRemark()));
                } else if (foot.get(b).equals("billMaker")) {
                    secondMsg.append(StringUtils.trimToEmpty(orders.getOperatorName()));
                } else if (foot.get(b).equals("totalMoney")) {
                    if (returnOrders != null) {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(orders.getTotalMoney(), returnOrders.getTotalMoney()), FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(orders.getTotalMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                } else if (foot.get(b).equals("totalQty")) {
                    if (returnOrders != null) {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(orders.getTotalQty(), returnOrders.getTotalQty())));
                    } else {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(orders.getTotalQty()));
                    }
                } else if (foot.get(b).equals("totalLuQtyQty")) {
                    if (returnOrders != null) {
                        // The paired and single branches print the same text; luQty and midQty
                        // already cover both lists.
                        secondMsg.append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(luQty)).append("整").append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQty)).append("散");
                    } else {
                        secondMsg.append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(luQty)).append("整").append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQty)).append("散");
                    }
                } else if (foot.get(b).equals("preTotalMoney")) {
                    // Pre-discount total without gifts. Example: rows of 10 times 3 and a gift of
                    // 5 times 2 give totalPreAmount 40 and giftPreAmount 10, so 30 prints here and
                    // 40 for preTotalMoneyAddGift.
                    secondMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(totalPreAmount, giftPreAmount), FieldLengthLimit.UNIT_PRICE_SCALE));
                } else if (foot.get(b).equals("preTotalMoneyAddGift")) {
                    secondMsg.append(NumberFormatUtils.formatToGroupDecimal(totalPreAmount, FieldLengthLimit.UNIT_PRICE_SCALE));
                } else if (foot.get(b).equals("receivableMoney")) {
                    if (returnOrders != null) {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(orders.getReceivableMoney(), returnOrders.getReceivableMoney()), FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(orders.getReceivableMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                } else if (foot.get(b).equals("receivableMoneys")) {
                    if (returnOrders != null) {
                        // When receivable equals the pre-discount total, gifts included, the ratio
                        // is exactly one and the last nine characters of the buffer are deleted
                        // instead of printing a value, so the template's preceding text must be
                        // nine characters long for this to remove just its label. Example:
                        // receivable 40 over total 40 hides the entry.
                        BigDecimal plusReceivableMoney = NumberUtils.add(orders.getReceivableMoney(), returnOrders.getReceivableMoney());
                        BigDecimal divide = NumberUtils.divide(plusReceivableMoney, totalPreAmount);
                        if (divide.compareTo(BigDecimal.ONE) == 0) {
                            secondMsg.delete(secondMsg.length() - 9, secondMsg.length());
                        } else {
                            secondMsg.append(NumberFormatUtils.formatToGroupDecimal(plusReceivableMoney, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    } else {
                        BigDecimal divide = NumberUtils.divide(orders.getReceivableMoney(), totalPreAmount);
                        if (divide.compareTo(BigDecimal.ONE) == 0) {
                            secondMsg.delete(secondMsg.length() - 9, secondMsg.length());
                        } else {
                            secondMsg.append(NumberFormatUtils.formatToGroupDecimal(orders.getReceivableMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    }
                } else if (foot.get(b).equals("receiptMoney")) {
                    if (returnOrders != null) {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(orders.getReceiptMoney(), returnOrders.getReceiptMoney()), FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(orders.getReceiptMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                } else if (foot.get(b).equals("debtMoney")) {
                    if (returnOrders != null) {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(orders.getDebtMoney(), returnOrders.getDebtMoney()), FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(orders.getDebtMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                } else if (foot.get(b).equals("receivableRMBMoney")) {
                    // 不打印
                } else if (foot.get(b).equals("preferential")) {
                    if (returnOrders != null) {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(orders.getPreferential(), returnOrders.getPreferential()), FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(orders.getPreferential(), FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                } else if (foot.get(b).equals("preferentials")) {//优惠
                    if (returnOrders != null) {
                        // When both preferential amounts are null or zero, the last four
                        // characters of the buffer are deleted instead, so the preceding label
                        // must be four characters long.
                        if ((orders.getPreferential() == null || orders.getPreferential().compareTo(BigDecimal.ZERO) == 0) && (returnOrders.getPreferential() == null || returnOrders.getPreferential().compareTo(BigDecimal.ZERO) == 0)) {
                            secondMsg.delete(secondMsg.length() - 4, secondMsg.length());
                        } else {
                            secondMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(orders.getPreferential(), returnOrders.getPreferential()), FieldLengthLimit.UNIT_PRICE_SCALE)).append(" ");
                        }
                    } else {
                        if (orders.getPreferential() == null || orders.getPreferential().compareTo(BigDecimal.ZERO) == 0) {
                            secondMsg.delete(secondMsg.length() - 4, secondMsg.length());
                        } else {
                            secondMsg.append(NumberFormatUtils.formatToGroupDecimal(orders.getPreferential(), FieldLengthLimit.UNIT_PRICE_SCALE)).append(" ");
                        }
                    }
                } else if (foot.get(b).equals("discount")) {
                    // Receivable over the gift-free total, times 100, with a percent sign.
                    // Example: receivable 27 against rows of 40 with 10 in gifts gives 27 / 30 =
                    // 0.9, printed as 90%.
                    secondMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.divide(orders.getReceivableMoney(), NumberUtils.subtract(totalPreAmount, giftPreAmount)).multiply(new BigDecimal(100)), FieldLengthLimit.UNIT_PRICE_SCALE)).append("%");
                } else if (foot.get(b).equals("discounts")) {
                    // The hide test divides by totalPreAmount with gifts, while the printed
                    // percentage divides by the gift-free total. When hidden, nothing is deleted,
                    // so the template's label stays.
                    BigDecimal divide = NumberUtils.divide(orders.getReceivableMoney(), totalPreAmount);
                    if (divide.compareTo(BigDecimal.ONE) != 0) {
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(NumberUtils.divide(orders.getReceivableMoney(), NumberUtils.subtract(totalPreAmount, giftPreAmount)).multiply(new BigDecimal(100)), FieldLengthLimit.UNIT_PRICE_SCALE)).append("%");
                    }
                } else if (foot.get(b).equals("preReceiptMoney")) {
                    if (returnOrders != null) {
                        // A null sum is replaced by zero so the formatter gets a value.
                        BigDecimal bigDecimal = NumberUtils.add(orders.getPreReceiptMoney(), returnOrders.getPreReceiptMoney());
                        if (bigDecimal == null) {
                            bigDecimal = BigDecimal.ZERO;
                        }
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(bigDecimal)).append("  ");
                    } else {
                        BigDecimal value = orders.getPreReceiptMoney() == null ? BigDecimal.ZERO : orders.getPreReceiptMoney();
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(value)).append("  ");
                    }
                } else if (foot.get(b).equals("preReceiptMoneys")) {
                    if (returnOrders != null) {
                        BigDecimal bigDecimal = NumberUtils.add(orders.getPreReceiptMoney(), returnOrders.getPreReceiptMoney());
                        // A zero or null pre-receipt sum deletes the last three characters of the
                        // buffer instead of printing.
                        if (NumberUtils.isNotZero(bigDecimal)) {
                            if (bigDecimal == null) {
                                bigDecimal = BigDecimal.ZERO;
                            }
                            secondMsg.append(NumberFormatUtils.formatToGroupDecimal(bigDecimal)).append("  ");
                        } else {
                            secondMsg.delete(secondMsg.length() - 3, secondMsg.length());
                        }
                    } else {
                        if (NumberUtils.isNotZero(orders.getPreReceiptMoney())) {
                            BigDecimal value = orders.getPreReceiptMoney() == null ? BigDecimal.ZERO : orders.getPreReceiptMoney();
                            secondMsg.append(NumberFormatUtils.formatToGroupDecimal(value)).append("  ");
                        } else {
                            secondMsg.delete(secondMsg.length() - 3, secondMsg.length());
                        }
                    }
                } else if (foot.get(b).equals("discountMoney")) {
                    if (returnOrders != null) {
                        BigDecimal bigDecimal = NumberUtils.add(orders.getDiscountMoney(), returnOrders.getDiscountMoney());
                        if (bigDecimal == null) {
                            bigDecimal = BigDecimal.ZERO;
                        }
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(bigDecimal)).append("  ");
                    } else {
                        BigDecimal value = orders.getDiscountMoney() == null ? BigDecimal.ZERO : orders.getDiscountMoney();
                        secondMsg.append(NumberFormatUtils.formatToGroupDecimal(value)).append("  ");
                    }
                } else if (foot.get(b).equals("discountMoneys")) {
                    if (returnOrders != null) {
                        BigDecimal bigDecimal = NumberUtils.add(orders.getDiscountMoney(), returnOrders.getDiscountMoney());
                        // In the paired case only the main order's discount money decides whether
                        // the combined sum prints; otherwise three characters are deleted.
                        if (NumberUtils.isNotZero(orders.getDiscountMoney())) {
                            if (bigDecimal == null) {
                                bigDecimal = BigDecimal.ZERO;
                            }
                            secondMsg.append(NumberFormatUtils.formatToGroupDecimal(bigDecimal)).append("  ");
                        } else {
                            secondMsg.delete(secondMsg.length() - 3, secondMsg.length());
                        }
                    } else {
                        if (NumberUtils.isNotZero(orders.getDiscountMoney())) {
                            BigDecimal value = orders.getDiscountMoney() == null ? BigDecimal.ZERO : orders.getDiscountMoney();
                            secondMsg.append(NumberFormatUtils.formatToGroupDecimal(value)).append("  ");
                        } else {
                            secondMsg.delete(secondMsg.length() - 3, secondMsg.length());
                        }
                    }
                } else if (foot.get(b).equals("actualReceiptMoney")) {
                    if (returnOrders != null) {
                        // Actual receipt is receipt minus preferential minus pre-receipt minus
                        // discount, each summed over both orders when paired. Example: receipt
                        // 100, preferential 5, pre-receipt 20 and discount 2 give 73.
                        secondMsg.append(
                                NumberFormatUtils.formatToGroupDecimal(
                                        NumberUtils.subtract(
                                                NumberUtils.subtract(
                                                        NumberUtils.subtract(
                                                                NumberUtils.add(orders.getReceiptMoney(), returnOrders.getReceiptMoney())
                                                                , NumberUtils.add(orders.getPreferential(), returnOrders.getPreferential()))
                                                        , NumberUtils.add(orders.getPreReceiptMoney(), returnOrders.getPreReceiptMoney()))
                                                , NumberUtils.add(orders.getDiscountMoney(), returnOrders.getDiscountMoney())
                                        ), FieldLengthLimit.UNIT_PRICE_SCALE));
                    } else {
                        secondMsg.append(
                                NumberFormatUtils.formatToGroupDecimal(
                                        NumberUtils.subtract(
                                                NumberUtils.subtract(
                                                        NumberUtils.subtract(
                                                                orders.getReceiptMoney()
                                                                , orders.getPreferential())
                                                        , orders.getPreReceiptMoney())
                                                , orders.getDiscountMoney()
                                        ), FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                } else {
                    secondMsg.append(foot.get(b));
                }
            }
            // Two trailing newlines end the body.
            secondMsg.append("\n");
            secondMsg.append("\n");
            mMsg = secondMsg.toString();
            // The head and body go out now; when not connected the body stays in mMsg and is sent
            // alone on the next connection.
            if (bluetoothConnected && bluetoothService != null) {
                bluetoothService.sendMessage(head.toString(), "GBK");
                bluetoothService.sendMessage(mMsg, "GBK");
                mMsg = null;
            }
            //解析打印图片
            if (map.get("picture") != null) {
                List<String> pictures = JSONUtils.parseArray(map.get("picture").toString(), String.class);
                // Cleared so a template without images does not reuse names or addresses from a
                // previous print.
                firstImageName = null;
                secondImageName = null;
                firstImageUrl = null;
                secondImageUrl = null;
                // Example: picture entries {/a/logo}, Thanks, {/b/qr}, Scan give firstImageName
                // logo.jpg, secondImageName qr.jpg, first text Thanks and second text Scan.
                for (int j = 0; j < pictures.size(); j++) {
                    // 进行换行
                    if (pictures.get(j).equals("n")) {
                        pictures.set(j, "\n");
                    }
                    // A brace-wrapped entry is an image path: the braces are stripped and the
                    // fixed host prefix is added. The first such entry becomes the first image and
                    // every later one overwrites the second.
                    if (pictures.get(j).startsWith("{")) {
                        String oriPathTemp = pictures.get(j);
                        if (firstImageName != null) {
                            secondImageUrl = "https://images.example:443" + oriPathTemp.substring(1, oriPathTemp.length() - 1);
                            int lastIndex = secondImageUrl.lastIndexOf("/");
                            secondImageName = secondImageUrl.substring(lastIndex + 1) + ".jpg";
                        } else {
                            firstImageUrl = "https://images.example:443" + oriPathTemp.substring(1, oriPathTemp.length() - 1);
                            int lastIndex = firstImageUrl.lastIndexOf("/");
                            firstImageName = firstImageUrl.substring(lastIndex + 1) + ".jpg";
                        }
                    } else if (!pictures.get(j).equals("\n") && !pictures.get(j).startsWith("{")) {
                        pictureTextCount++;
                        if (pictureTextCount == 1) {
                            firstPageBuffer.append(pictures.get(j));
                        } else if (pictureTextCount == 2) {
                            secondPageBuffer.append(pictures.get(j));
                        }
                    }
                }
                if (StringUtils.isNotEmpty(firstImageName)) {
                    String path = Environment.getExternalStorageDirectory() + "/YiKuaiXiao/images/" + firstImageName;
                    file = new File(path);
                    // Without a cached file, a worker thread downloads and saves the image, and
                    // mHandler then prints the image and the first text block. Without a network
                    // connection a failed-save message is posted so the text still prints.
                    if (!file.exists()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mHandler.obtainMessage(2).sendToTarget();
                                if (NetworkUtil.isNetworkAvailable(context)) {
                                    firstBitmap = returnBitMap(firstImageUrl);
                                    saveBitmapToFile(context, firstBitmap, firstImageName);
                                } else {
                                    ToastUtils.showLong("没有网络");
                                    mHandler.obtainMessage(1, firstImageName).sendToTarget();
                                }
                            }
                        }).start();
                    } else {
                        // The cached file is decoded here; a decode failure leaves firstBitmap
                        // null and only the text is sent.
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(Environment.getExternalStorageDirectory() + "/YiKuaiXiao/images/" + firstImageName);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        firstBitmap = BitmapFactory.decodeStream(fis);
                        closeQuietly(fis);
                        if (firstBitmap != null) {
                            bluetoothService.sendMessageImage(firstBitmap);
                        }
                        // 打印第一段文字
                        firstPageBuffer.append("\n");
                        firstPageBuffer.append("\n");
                        Log.i("mMsg1", firstPageBuffer.toString());
                        // The text after a cached first image is sent here; for a downloaded image
                        // mHandler sends it after the save.
                        mMsg = firstPageBuffer.toString();
                        if (bluetoothConnected && bluetoothService != null) {
                            bluetoothService.sendMessage(mMsg, "GBK");
                            mMsg = null;
                        }
                    }
                }
                // Second image, handled like the first; its download runs on a separate thread, so
                // the two blocks can print in either order when both are downloaded.
                if (StringUtils.isNotEmpty(secondImageName)) {
                    String path = Environment.getExternalStorageDirectory() + "/YiKuaiXiao/images/" + secondImageName;
                    secondImageFile = new File(path);
                    if (!secondImageFile.exists()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mHandler.obtainMessage(2).sendToTarget();
                                if (NetworkUtil.isNetworkAvailable(context)) {
                                    secondBitmap = returnBitMap(secondImageUrl);
                                    saveBitmapToFile(context, secondBitmap, secondImageName);
                                } else {
                                    ToastUtils.showLong("没有网络");
                                    mHandler.obtainMessage(1, secondImageName).sendToTarget();
                                }
                            }
                        }).start();
                    } else {
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(Environment.getExternalStorageDirectory() + "/YiKuaiXiao/images/" + secondImageName);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        secondBitmap = BitmapFactory.decodeStream(fis);
                        closeQuietly(fis);
                        bluetoothService.sendMessageImage(secondBitmap);
                        // 打印第二段文字
                        secondPageBuffer.append("\n");
                        secondPageBuffer.append("\n");
                        mMsg = secondPageBuffer.toString();
                        if (bluetoothConnected && bluetoothService != null) {
                            bluetoothService.sendMessage(mMsg, "GBK");
                            mMsg = null;
                        }
                    }
                }
            }
        } else {
            // An empty or unparseable template object falls back to the fixed layout for the main
            // order only.
            defaultPrintOrderMode(orders, ordersDtlsVos);
        }
    }

    /**
     * 订单打印
     */
    private static void printOrderWithTemplateSetting(final OrderVo orders, final List<OrderDtlVo> ordersDetails) {
        // Loads the appPrintTemplate setting asynchronously and, in its callback, prints printNum
        // copies read from the user preferences, default 1. Each copy uses the template when it is
        // non-empty and the fixed layout otherwise.
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(context, Setting.Code.appPrintTemplate);
        loadSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // The setting value is stored in printTemplate before the copies are
                            // printed.
                            printTemplate = result.getSetting().getStringValue();
                            int printNum = SharedPreferencesUtils.getInt(context, "user", "print_num", 1);
                            for (int i = 0; i < printNum; i++) {
                                if (StringUtils.isNotEmpty(printTemplate)) {
                                    //根据打印模板生成打印内容
                                    printTemplateOrderPair(printTemplate, orders, ordersDetails, null, null);
                                } else {
                                    defaultPrintOrderMode(orders, ordersDetails);
                                }
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(context, result, 6);
                            break;
                    }
                } else {
                    // A null result shows the generic loading-failure message and prints nothing.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(context, null, R.string.loading_fail));
                }
            }
        });
        loadSettingDetailAsyncTask.execute();
    }

    /**
     * 组合订单打印
     */
    private static void printMixOrderWithTemplateSetting(final OrderVo orders, final List<OrderDtlVo> ordersDetails, final OrderVo returnOrders, final List<OrderDtlVo> returnOrderDtlsVos) {
        // Same flow as printOrderWithTemplateSetting, passing the return order and its lines to
        // the template renderer.
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(context, Setting.Code.appPrintTemplate);
        loadSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            printTemplate = result.getSetting().getStringValue();
                            int printNum = SharedPreferencesUtils.getInt(context, "user", "print_num", 1);
                            for (int i = 0; i < printNum; i++) {
                                if (StringUtils.isNotEmpty(printTemplate)) {
                                    //根据打印模板生成打印内容
                                    printTemplateOrderPair(printTemplate, orders, ordersDetails, returnOrders, returnOrderDtlsVos);
                                } else {
                                    // Without a template, the two orders print as two separate
                                    // fixed-layout receipts, each with its own head.
                                    defaultPrintOrderMode(orders, ordersDetails);
                                    defaultPrintOrderMode(returnOrders, returnOrderDtlsVos);
                                }
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(context, result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(context, null, R.string.loading_fail));
                }
            }
        });
        loadSettingDetailAsyncTask.execute();
    }

    /**
     * 计数某字符串的长度
     */
    public static int calculatePlaces(String str) {
        // Counts print columns: characters from U+0391 to U+FFE5 count two, those up to U+00FF
        // count one, and any others count zero. Example: 可乐/500ml gives 2 + 2 + 6 = 10.
        char[] chars = str.toCharArray();
        int length = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= 0x0391 && chars[i] <= 0xFFE5) {
                length += 2;
            } else if (chars[i] >= 0x0000 && chars[i] <= 0x00ff) {
                //半角字符
                length++;
            }
        }

        return length;
    }

    /**
     * 计数某字符串的长度，以两个英文字符作基准
     */
    public static int calculatePlacesLength(String str, int maxLength) {
        // Counts columns like calculatePlaces and returns how many remain up to maxLength, or 0
        // when the text is wider. Example: ——现金:50.00 counts 4 + 4 + 1 + 5 = 14, so with maxLength
        // 27 the result is 13.
        char[] chars = str.toCharArray();
        int length = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= 0x0391 && chars[i] <= 0xFFE5) {
                length += 2;
            } else if (chars[i] >= 0x0000 && chars[i] <= 0x00ff) {
                //半角字符
                length++;
            }
        }

        if (length <= maxLength) {
            return maxLength - length;
        }
        return 0;
    }

    /**
     * 车销要货单打印
     */
    public static void carRequireOrderPrint(String moveInfo, String warehouse, boolean isPrintPrice) {
        // Prints a transfer request from a JSON string with a salemainfo object and a goodsInfo
        // array. Every key read with get must be present, because toString is called on each value
        // without a null check.
        String userName = PrincipalUtils.getName(context);
        StringBuilder head = new StringBuilder();
        head.append("\n");
        head.append(PrintFormatUtils.getFontSizeCmd(1));
        head.append(PrintFormatUtils.getFontBoldCmd(0));
        head.append(PrintFormatUtils.getAlignCmd(1));
        head.append(PrincipalUtils.getEnterpriseName(context)).append("调拨单").append("\n");
        StringBuilder bodyMsg = new StringBuilder();
        bodyMsg.append(PrintFormatUtils.getFontSizeCmd(0));
        bodyMsg.append(PrintFormatUtils.getFontBoldCmd(1));
        bodyMsg.append(PrintFormatUtils.getAlignCmd(0));

        Map<String, Object> moveMap = JSONObject.parseObject(moveInfo);
        if (moveMap != null && moveMap.size() != 0) {
            // Without salemainfo the code, date and warehouse lines and the totals are skipped,
            // but the goods list still prints.
            JSONObject mainVo = (JSONObject) moveMap.get("salemainfo");
            if (mainVo != null) {
                if (StringUtils.isNotEmpty(mainVo.get("code").toString())) {
                    bodyMsg.append("要货单号：").append(padEnd(mainVo.get("code").toString(), 14));
                }
                if (StringUtils.isNotEmpty(mainVo.get("moveDate").toString())) {
                    bodyMsg.append("要货日期：").append(padEnd(mainVo.get("moveDate").toString(), 11)).append("\n");
                }
                // The warehouse line prints only when a source warehouse is given and the user has
                // a last warehouse, which is shown as the receiving one.
                if (StringUtils.isNotEmpty(warehouse) && StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(context))) {
                    bodyMsg.append("调出仓：").append(padEnd(warehouse, 16));
                    bodyMsg.append("调入仓：").append(PrincipalUtils.getLastWarehouse(context)).append("\n");
                }
                bodyMsg.append("-----------------------------------------\n");
            }
            // With prices each item takes three lines (name, barcode and spec, then price,
            // quantity and money); without them, two lines.
            if (isPrintPrice) {
                bodyMsg.append(" 品名").append("\n");
                bodyMsg.append(" 单价                    订量         金额").append("\n");
            } else {
                bodyMsg.append(" 品名                  规格           订量").append("\n");
            }
            bodyMsg.append("-----------------------------------------\n");
            JSONArray goodsArray = (JSONArray) moveMap.get("goodsInfo");
            int num = 0;
            for (int i = 0; i < goodsArray.size(); i++) {
                String result = "";
                String price = "";
                JSONObject goodsVo = (JSONObject) goodsArray.get(i);
                if (goodsVo != null) {
                    num++;
                    // The quantity and price texts join the lu part and the unit part with no
                    // separator. Example: luMoveQty 2 箱, moveQty 3 瓶, luPrice 10 and price 1 give
                    // 2箱3瓶 and 10元/箱1元/瓶. An empty price prints as 0.
                    if (StringUtils.isNotEmpty(goodsVo.get("luMoveQty").toString()) && StringUtils.isNotEmpty(goodsVo.get("goodsLuUnit").toString())) {
                        result += goodsVo.get("luMoveQty").toString() + goodsVo.get("goodsLuUnit").toString();
                        price += (StringUtils.isEmpty(goodsVo.get("luPrice").toString()) ? "0" : goodsVo.get("luPrice").toString()) + "元/" + goodsVo.get("goodsLuUnit").toString();
                    }
                    String moveQty = goodsVo.get("moveQty").toString();
                    String goodsUnit = goodsVo.get("goodsUnit").toString();
                    String salePrice = goodsVo.get("price").toString();
                    if (StringUtils.isNotEmpty(goodsVo.get("moveQty").toString()) && StringUtils.isNotEmpty(goodsVo.get("goodsUnit").toString())) {
                        result += goodsVo.get("moveQty").toString() + goodsVo.get("goodsUnit").toString();
                        price += (StringUtils.isEmpty(goodsVo.get("price").toString()) ? "0" : goodsVo.get("price").toString()) + "元/" + goodsVo.get("goodsUnit").toString();
                    }
                    // An item with no quantity in either unit prints 0.
                    if (StringUtils.isEmpty(result)) {
                        result = "0";
                    }
                    if (isPrintPrice) {
                        bodyMsg.append(num + ".").append(goodsVo.get("goodsName").toString()).append("\n");
                        // The row number takes two columns for 1 to 9 and three from 10, so the
                        // barcode width shrinks from 18 to 17 to keep the spec column aligned.
                        if (num < 10) {
                            bodyMsg.append("  ").append(padEnd(ObjectUtils.toString(goodsVo.get("goodsBarcode").toString()), 18)).append(" ");
                        } else {
                            bodyMsg.append("   ").append(padEnd(ObjectUtils.toString(goodsVo.get("goodsBarcode").toString()), 17)).append(" ");
                        }
                        bodyMsg.append(padEnd(ObjectUtils.toString(goodsVo.get("goodsSpec").toString()), 11)).append(" ").append("\n");
                        if (num < 10) {
                            bodyMsg.append("  ").append(padEnd(price, 18));
                        } else {
                            bodyMsg.append("   ").append(padEnd(price, 17));
                        }
                        bodyMsg.append(padStart(result, 12));
                        bodyMsg.append(padStart(ObjectUtils.toString(goodsVo.get("moveMoney").toString()), 12)).append("\n\n");
                    } else {
                        bodyMsg.append(num + ".").append(goodsVo.get("goodsName").toString()).append("\n");
                        if (num < 10) {
                            bodyMsg.append("  ").append(padEnd(ObjectUtils.toString(goodsVo.get("goodsBarcode").toString()), 18)).append(" ");
                        } else {
                            bodyMsg.append("   ").append(padEnd(ObjectUtils.toString(goodsVo.get("goodsBarcode").toString()), 17)).append(" ");
                        }
                        bodyMsg.append(padEnd(ObjectUtils.toString(goodsVo.get("goodsSpec").toString()), 11)).append(" ");
                        bodyMsg.append(padStart(result, 10)).append("\n\n");
                    }
                }
            }
            bodyMsg.append("-----------------------------------------\n");
            if (mainVo != null) {
                String totalQtyUnit = "";
                // Totals read as lu quantity with 整 and unit quantity with 散, each only when its
                // value is non-empty.
                if (StringUtils.isNotEmpty(mainVo.get("totalLuQty").toString())) {
                    totalQtyUnit += ObjectUtils.toString(mainVo.get("totalLuQty").toString()) + "整";
                }
                if (StringUtils.isNotEmpty(mainVo.get("totalQty").toString())) {
                    totalQtyUnit += ObjectUtils.toString(mainVo.get("totalQty").toString()) + "散";
                }
                bodyMsg.append(context.getString(R.string.total_colon)).append(totalQtyUnit).append("         ");
                if (isPrintPrice) {
                    bodyMsg.append(context.getString(R.string.amount_colon)).append(ObjectUtils.toString(mainVo.get("totalMoney").toString())).append("\n");
                } else {
                    bodyMsg.append("\n");
                }
            }

            // The salesman line uses the logged-in user's name and mobile, not a value from the
            // JSON.
            bodyMsg.append(context.getString(R.string.salesman_colon)).append(userName)
                    .append("(")
                    .append(StringUtils.trimToEmpty(PrincipalUtils.getMobile(context)))
                    .append(")")
                    .append("\n");
            mMsg = bodyMsg.toString();
            if (bluetoothConnected && bluetoothService != null) {
                bluetoothService.sendMessage(head.toString(), "GBK");
                bluetoothService.sendMessage(mMsg, "GBK");
                mMsg = null;
            }
        } else {
            // Null or empty JSON prints nothing and only shows an error toast.
            ToastUtils.showLong("数据错误，打印失败！");
        }
    }

    /**
     * 连接蓝牙打印机
     */
    public static void connect(String macAddress, PrintCallback printCallback) {
        // The callback is stored before connecting so bluetoothHandler can report the outcome; a
        // second connect before that replaces it.
        PrintManager.printCallback = printCallback;
        BluetoothDevice dev = bluetoothService.getDevByMac(macAddress);
        bluetoothService.connect(dev);
    }

    /**
     * Fixed receipt layout used when no template is configured. It sends a title with the
     * enterprise name and order-type label, then customer, code, dates, one block per line item,
     * money totals and the operator. With a null order only a blank head is built, and mMsg is
     * left as it was before being sent.
     */
    public static void defaultPrintOrderMode(OrderVo orders, List<OrderDtlVo> ordersDtlsVos) {
        StringBuilder head = new StringBuilder();
        head.append("\n");
        if (orders != null) {
            head.append(PrintFormatUtils.getFontSizeCmd(1));//设置字号
            head.append(PrintFormatUtils.getFontBoldCmd(0));//设置是否加粗
            head.append(PrintFormatUtils.getAlignCmd(1));//设置居中
            // The type checks follow the same order as the template title, so finished owe-goods
            // orders get the deliver-goods label.
            if (orders != null && orders.getType() != null && orders.getType().equals(Order.Type.returnOrder)) {
                head.append(PrincipalUtils.getEnterpriseName(context)).append(context.getString(R.string.order_category_returned)).append("\n");
            } else if (orders != null && orders.getType() != null && orders.getType().equals(Order.Type.oweGoodsOrder) && orders.getStatus() != null && orders.getStatus().equals(Order.Status.finished)) {
                head.append(PrincipalUtils.getEnterpriseName(context)).append(context.getString(R.string.order_deliver_goods)).append("\n");
            } else if (orders != null && orders.getType() != null && orders.getType().equals(Order.Type.deliveryGoodsOrder)) {
                head.append(PrincipalUtils.getEnterpriseName(context)).append(context.getString(R.string.order_deliver_goods)).append("\n");
            } else if (orders != null && orders.getType() != null && orders.getType().equals(Order.Type.oweGoodsOrder)) {
                head.append(PrincipalUtils.getEnterpriseName(context)).append(context.getString(R.string.order_category_oweGoods)).append("\n");
            } else if (orders != null && orders.getType() != null && orders.getType().equals(Order.Type.allowancesOrder)) {
                head.append(PrincipalUtils.getEnterpriseName(context)).append(context.getString(R.string.order_category_allowanced)).append("\n");
            } else {
                head.append(PrincipalUtils.getEnterpriseName(context)).append(context.getString(R.string.salesman_order)).append("\n");
            }
            StringBuilder secondMsg = new StringBuilder();
            secondMsg.append(PrintFormatUtils.getFontSizeCmd(0));//设置字号
            secondMsg.append(PrintFormatUtils.getFontBoldCmd(1));//设置是否加粗
            secondMsg.append(PrintFormatUtils.getAlignCmd(0));//左对齐
            secondMsg.append(context.getString(R.string.customer_colon)).append(StringUtils.trimToEmpty(orders.getCustomerName())).append("\n");
            secondMsg.append(context.getString(R.string.no_colon)).append(StringUtils.trimToEmpty(orders.getCode())).append("\n");
            secondMsg.append(context.getString(R.string.order_date_colon)).append(DateFormatUtils.format(orders.getOrderDate())).append("\n");
            if (orders != null && orders.getType() != null && orders.getType().equals(Order.Type.oweGoodsOrder) && orders.getStatus() != null && orders.getStatus().equals(Order.Status.finished)) {
                secondMsg.append(context.getString(R.string.deliver_goods_date_colon)).append(DateFormatUtils.format(orders.getOutDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm"))).append("\n");
            }
            if (ordersDtlsVos != null && ordersDtlsVos.size() > 0) {
                // Column captions for the item rows; each row below uses formatAmountColumn, which
                // pads every value to nine characters under them.
                secondMsg.append(context.getString(R.string.price)).append("      ")
                        .append(context.getString(R.string.bind_num_not_colon)).append("      ")
                        .append(context.getString(R.string.discount_rate)).append("      ")
                        .append(context.getString(R.string.money)).append("\n");
                secondMsg.append("-----------------------------------------\n");
                for (OrderDtlVo orderDtlVo : ordersDtlsVos) {
                    BigDecimal salePrice = BigDecimal.ZERO;
                    String money = "";
                    // Gift rows print a zero price and the gift tag instead of the money.
                    if (orderDtlVo.getIsGift() != null && orderDtlVo.getIsGift()) {
                        money += context.getString(R.string.gift_tag);
                    } else {
                        salePrice = orderDtlVo.getSalePrice();
                        money = NumberFormatUtils.formatToGroupDecimal(orderDtlVo.getMoney(), FieldLengthLimit.UNIT_PRICE_SCALE);
                    }
                    String unit = StringUtils.isEmpty(orderDtlVo.getSaleUnit()) ? "" : "/" + orderDtlVo.getSaleUnit();
                    secondMsg.append(StringUtils.trimToEmpty(orderDtlVo.getGoodsName()))
                            .append("  ")
                            .append(StringUtils.trimToEmpty(orderDtlVo.getSpec()))
                            .append("\n")
                            .append(StringUtils.isEmpty(orderDtlVo.getBarcode()) ? StringUtils.trimToEmpty(orderDtlVo.getGoodsCode()) : orderDtlVo.getBarcode())
                            .append("\n")
                            .append(formatAmountColumn(salePrice, unit, FieldLengthLimit.UNIT_PRICE_SCALE))
                            .append(formatAmountColumn(orderDtlVo.getSaleQty(), ""))
                            .append(formatAmountColumn(orderDtlVo.getDiscountRate(), "%"))
                            .append(money)
                            .append("\n");
                }
            }
            secondMsg.append("-----------------------------------------\n");
            // Money totals are printed two per line, each right-aligned by padStart to nine
            // columns.
            secondMsg.append(context.getString(R.string.order_total_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(orders.getTotalMoney(), FieldLengthLimit.UNIT_PRICE_SCALE), 9)).append("    ");
            secondMsg.append("  ").append(context.getString(R.string.turnover_amount_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(orders.getReceivableMoney(), FieldLengthLimit.UNIT_PRICE_SCALE), 9)).append("\n");
            secondMsg.append(context.getString(R.string.customer_fee_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(orders.getPreferential(), FieldLengthLimit.UNIT_PRICE_SCALE), 9)).append("    ");
            secondMsg.append(context.getString(R.string.pre_receipt_deduction_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(orders.getPreReceiptMoney(), FieldLengthLimit.UNIT_PRICE_SCALE), 9)).append("\n");
            // The receipt-discount line appears only when the discount is non-zero.
            if (NumberUtils.isNotZero(orders.getDiscountMoney())) {
                secondMsg.append(context.getString(R.string.receipt_discount_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(orders.getDiscountMoney(), FieldLengthLimit.UNIT_PRICE_SCALE), 9)).append("\n");
            }
            // Received money is receipt minus preferential minus pre-receipt minus discount, the
            // same formula as the template's actualReceiptMoney.
            BigDecimal rec_money = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.subtract(orders.getReceiptMoney(), orders.getPreferential()), orders.getPreReceiptMoney()), orders.getDiscountMoney());
            secondMsg.append("    ").append(context.getString(R.string.rec_money_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(rec_money, FieldLengthLimit.UNIT_PRICE_SCALE), 9)).append("    ");
            secondMsg.append("    ").append(context.getString(R.string.arrears_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(orders.getDebtMoney(), FieldLengthLimit.UNIT_PRICE_SCALE), 9)).append("\n");
            secondMsg.append("-----------------------------------------\n");
            secondMsg.append(context.getString(R.string.salesman_colon)).append(StringUtils.trimToEmpty(orders.getOperatorName()))
                    .append("(")
                    .append(StringUtils.trimToEmpty(PrincipalUtils.getMobile(context)))
                    .append(")")
                    .append("\n");
            // The remarks line appears only when the order has a remark.
            if (StringUtils.isNotEmpty(orders.getRemark())) {
                secondMsg.append(context.getString(R.string.remarks_colon)).append(StringUtils.trimToEmpty(orders.getRemark()));
            }
            secondMsg.append("\n\n");
            mMsg = secondMsg.toString();
        }

        if (bluetoothConnected && bluetoothService != null) {
            bluetoothService.sendMessage(head.toString(), "GBK");
            bluetoothService.sendMessage(mMsg, "GBK");
            mMsg = null;
        }
    }

    /**
     * 商品订单明细与商品退货订单明细优先级：与打印保持一致
     */
    private static String getOrderDtlBarcode(OrderDtlVo dtl) {
        // 因若商品单位和订单单位有一致情况，则优先打印跟商品单位一致的条码
        // 若大单位不存在，则看中单位、小单位
        if (StringUtils.isNotEmpty(dtl.getLuBarcode())
                && StringUtils.isNotEmpty(dtl.getLuUnit())
                && StringUtils.isNotEmpty(dtl.getSaleUnit())
                && dtl.getLuUnit().equals(dtl.getSaleUnit())) {
            // Same priority as getMoveBarcode but compared against the sale unit; when neither
            // unit matches, the detail's own barcode is returned.
            return dtl.getLuBarcode();
        } else if (StringUtils.isNotEmpty(dtl.getMidBarcode())
                && StringUtils.isNotEmpty(dtl.getMidUnit())
                && StringUtils.isNotEmpty(dtl.getSaleUnit())
                && dtl.getMidUnit().equals(dtl.getSaleUnit())) {
            return dtl.getMidBarcode();
        } else {
            return dtl.getBarcode();
        }
    }

    /**
     * Must run before any other method and again after release. The service reports its state to
     * bluetoothHandler, which exists by then because static fields are initialised when the class
     * loads.
     */
    public static void init(Context cxt) {
        context = cxt;
        //蓝牙打印服务类
        bluetoothService = new BluetoothService(cxt, bluetoothHandler);
    }

    /**
     * 是否连接蓝牙设备
     */
    public static boolean isBluetoothConnection() {
        // Reflects the last state reported to bluetoothHandler.
        return bluetoothConnected;
    }

    /**
     * 蓝牙是否可用
     */
    public static boolean isEnable(Activity activity) {
        // When Bluetooth is off, asks the system to turn it on and returns false right away; the
        // caller learns the outcome in onActivityResult under REQUEST_ENABLE_BT.
        boolean enable = true;
        if (!bluetoothService.isBTopen()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            enable = false;
        }
        return enable;
    }

    /**
     * Runs asynchronously and stores the customer only on success; a print started before it
     * finishes uses the previous customer or none.
     */
    public static void loadCustomerDetails(String customerId) {
        LoadCustomerDetailAsyncTask loadCustomerDetailAsyncTask = new LoadCustomerDetailAsyncTask(context, customerId);
        loadCustomerDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            customer = result.getCustomer();
                            break;
                        default:
                            ue.core.common.util.LogUtils.i("customerDetail", ObjectUtils.toString(result.getStatus()));
                            break;
                    }
                }
            }
        });
        loadCustomerDetailAsyncTask.execute();
    }

    /**
     * Receives BluetoothService state messages on the looper of the thread that loads this class,
     * and is the only writer of bluetoothConnected.
     */
    private static final Handler bluetoothHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 连接状态变化
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        // 已连接
                        case BluetoothService.STATE_CONNECTED:
                            bluetoothConnected = true;
                            ToastUtils.showShort(R.string.connect_successful);
                            // On connecting, the body left in mMsg by a print made while
                            // disconnected goes out now, without its head.
                            if (StringUtils.isNotEmpty(mMsg)) {
                                bluetoothService.sendMessage(mMsg, "GBK");
                                mMsg = null;
                            }
                            // The callback fires once and is cleared so it cannot report again.
                            if (printCallback != null) {
                                printCallback.callback(true);
                                printCallback = null;
                            }
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            ue.core.common.util.LogUtils.d("蓝牙调试", "正在连接.....");
                            break;
                        case BluetoothService.STATE_LISTEN:
                        case BluetoothService.STATE_NONE:
                            ue.core.common.util.LogUtils.d("蓝牙调试", "等待连接.....");
                            break;
                    }
                    break;
                // 连接断开
                case BluetoothService.MESSAGE_CONNECTION_LOST: {
                    // A lost connection marks the printer disconnected, so later prints keep their
                    // body in mMsg until the next connection.
                    bluetoothConnected = false;
                    if (printCallback != null) {
                        printCallback.callback(false);
                        printCallback = null;
                    }
                    ToastUtils.showShort(R.string.device_connection_was_lost);
                }
                break;
                // 无法连接
                case BluetoothService.MESSAGE_UNABLE_CONNECT: {
                    // A failed connection attempt reports false but leaves bluetoothConnected
                    // unchanged.
                    if (printCallback != null) {
                        printCallback.callback(false);
                        printCallback = null;
                    }
                    ToastUtils.showShort(R.string.unable_to_connect_device);
                }
                break;
            }
        }
    };

    /**
     * Runs asynchronously and stores the salesman only on success; failures are ignored, so an
     * earlier salesman may remain.
     */
    public static void loadSalesmanData(String salesmanId) {
        LoadEnterpriseUserDetailAsyncTask loadEnterpriseUserDetailAsyncTask = new LoadEnterpriseUserDetailAsyncTask(context, salesmanId);
        loadEnterpriseUserDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            salesmanUser = result.getEnterpriseUser();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        loadEnterpriseUserDetailAsyncTask.execute();
    }

    /**
     * Right-aligns text to minLength columns with one trailing space; empty text counts as one
     * space. Example: 12 with minLength 6 gets three leading spaces and one trailing space, six
     * columns in all. Text at or over the width just gets the trailing space.
     */
    private static String padStartSpaced(final String string, final int minLength) {
        String temp = string;
        if (StringUtils.isEmpty(temp))
            temp = " ";
        int tLength = calculatePlaces(temp);
        if (tLength >= minLength)
            return temp + " ";
        for (int i = tLength; i < minLength - 1; i++)
            temp = " " + temp;
        temp = temp + " ";
        return temp;
    }

    /**
     * 左边填充字符串
     *
     * @param str 字符串
     * @param i   字符串长度
     */
    private static String padStart(final String str, final int i) {
        // Right-aligns text to i minus one columns, with no trailing space; empty text becomes one
        // space. Example: 8.00 with i 9 gets four leading spaces and fills eight columns. Text
        // already i columns or wider is returned unchanged.
        String tempString = str;
        if (StringUtils.isEmpty(tempString)) {
            tempString = " ";
        }
        int l = calculatePlaces(tempString);
        if (l < i) {
            for (int y = l; y < i - 1; y++) {
                tempString = " " + tempString;
            }
        }
        return tempString;
    }

    /**
     * 车销要货单打印
     */
    public static void newCarRequireOrderPrint(Move move, List<MoveDtlVo> moveDtlVos, boolean isPrintPrice) {
        // Prints a transfer request from a Move and its detail lines, with the same layout as
        // carRequireOrderPrint. moveDtlVos must be non-null, and a null move skips only the header
        // fields and totals.
        String userName = PrincipalUtils.getName(context);
        StringBuilder head = new StringBuilder();
        head.append("\n");
        head.append(PrintFormatUtils.getFontSizeCmd(1));
        head.append(PrintFormatUtils.getFontBoldCmd(0));
        head.append(PrintFormatUtils.getAlignCmd(1));
        head.append(PrincipalUtils.getEnterpriseName(context)).append("调拨单").append("\n");
        StringBuilder bodyMsg = new StringBuilder();
        bodyMsg.append(PrintFormatUtils.getFontSizeCmd(0));
        bodyMsg.append(PrintFormatUtils.getFontBoldCmd(1));
        bodyMsg.append(PrintFormatUtils.getAlignCmd(0));
        if (move != null) {
            if (StringUtils.isNotEmpty(move.getCode())) {
                bodyMsg.append("要货单号：").append(padEnd(move.getCode(), 14));
            }
            if (move.getMoveDate() != null) {
                Date date = move.getMoveDate();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // A new SimpleDateFormat is created for each call, so no formatter instance is
                // shared between threads.
                String yqrq = sdf.format(date);
                bodyMsg.append("要货日期：").append(padEnd(yqrq, 11)).append("\n");
            }
            if (StringUtils.isNotEmpty(move.getWarehouseIn()) && StringUtils.isNotEmpty(move.getWarehouseOut())) {
                bodyMsg.append("调出仓：").append(padEnd(move.getWarehouseOut(), 16));
                bodyMsg.append("调入仓：").append(padEnd(move.getWarehouseIn(), 16)).append("\n");
            }
            bodyMsg.append("-----------------------------------------\n");
        }
        if (isPrintPrice) {
            bodyMsg.append(" 品名").append("\n");
            bodyMsg.append(" 单价                    订量         金额").append("\n");
        } else {
            bodyMsg.append(" 品名                  规格           订量").append("\n");
        }
        bodyMsg.append("-----------------------------------------\n");
        int num = 0;
        for (int i = 0; i < moveDtlVos.size(); i++) {
            String result = "";
            String price = "";
            MoveDtlVo dtl = moveDtlVos.get(i);
            if (dtl != null) {
                num++;
                // With both quantity and unit, the quantity text is the quantity plus the unit and
                // the price is price 元/unit. With a quantity but no unit, the unit is left out.
                // With no quantity, the item prints 0.
                if (dtl.getMoveQty() != null && dtl.getMoveUnit() != null) {
                    String moveQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(dtl.getMoveQty());
                    String moveUnit = dtl.getMoveUnit();
                    if (StringUtils.isNotEmpty(moveQty) && StringUtils.isNotEmpty(moveUnit)) {
                        result += moveQty + moveUnit;
                    }
                    String moveprice = NumberFormatUtils.format(dtl.getMovePrice());
                    if (StringUtils.isNotEmpty(moveprice)) {
                        price += moveprice + "元/" + moveUnit;
                    }
                }
                if (dtl.getMoveQty() != null && dtl.getMoveUnit() == null) {
                    result += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(dtl.getMoveQty());
                    price += NumberFormatUtils.format(dtl.getMovePrice()) + "元";
                }
                if (StringUtils.isEmpty(result)) {
                    result = "0";
                }
                if (isPrintPrice) {
                    bodyMsg.append(num + ".").append(dtl.getGoodsName()).append("\n");
                    if (num < 10) {
                        // Barcodes come from getMoveBarcode, so the unit-matched lu or mid barcode
                        // wins over the goods barcode.
                        bodyMsg.append("  ").append(padEnd(ObjectUtils.toString(getMoveBarcode(dtl)), 18)).append(" ");
                    } else {
                        bodyMsg.append("   ").append(padEnd(ObjectUtils.toString(getMoveBarcode(dtl)), 17)).append(" ");
                    }
                    bodyMsg.append(padEnd(ObjectUtils.toString(dtl.getSpec()), 11)).append(" ").append("\n");
                    if (num < 10) {
                        bodyMsg.append("  ").append(padEnd(price, 18));
                    } else {
                        bodyMsg.append("   ").append(padEnd(price, 17));
                    }
                    bodyMsg.append(padStart(result, 12));
                    bodyMsg.append(padStart(NumberFormatUtils.format(dtl.getMoveMoney()), 12)).append("\n\n");
                } else {
                    bodyMsg.append(num + ".").append(dtl.getGoodsName()).append("\n");
                    if (num < 10) {
                        bodyMsg.append("  ").append(padEnd(ObjectUtils.toString(getMoveBarcode(dtl)), 18)).append(" ");
                    } else {
                        bodyMsg.append("   ").append(padEnd(ObjectUtils.toString(getMoveBarcode(dtl)), 17)).append(" ");
                    }
                    bodyMsg.append(padEnd(ObjectUtils.toString(dtl.getSpec()), 11)).append(" ");
                    bodyMsg.append(padStart(result, 10)).append("\n\n");
                }
            }
        }
        bodyMsg.append("-----------------------------------------\n");
        if (move != null) {
            String totalQtyUnit = "";
            // Totals list only non-zero amounts, with 整, 中 and 散 suffixes for the lu, mid and base
            // quantities.
            if (NumberUtils.isNotZero(move.getTotalLuQty())) {
                totalQtyUnit += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(move.getTotalLuQty()) + "整";
            }
            if (NumberUtils.isNotZero(move.getTotalMidQty())) {
                totalQtyUnit += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(move.getTotalMidQty()) + "中";
            }
            if (NumberUtils.isNotZero(move.getTotalQty())) {
                totalQtyUnit += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(move.getTotalQty()) + "散";
            }
            bodyMsg.append(context.getString(R.string.total_colon)).append(totalQtyUnit).append("          ");
            if (isPrintPrice) {
                String totalMoney = NumberFormatUtils.format(move.getTotalMoney());
                bodyMsg.append(context.getString(R.string.amount_colon)).append(totalMoney).append("\n");
            } else {
                bodyMsg.append("\n");
            }
        }
        bodyMsg.append(context.getString(R.string.salesman_colon)).append(userName)
                .append("(")
                .append(StringUtils.trimToEmpty(PrincipalUtils.getMobile(context)))
                .append(")")
                .append("\n");
        // Unlike the JSON version, the body ends with a separator rule after the salesman line.
        mMsg = bodyMsg.append("-----------------------------------------\n").toString();
        if (bluetoothConnected && bluetoothService != null) {
            bluetoothService.sendMessage(head.toString(), "GBK");
            bluetoothService.sendMessage(mMsg, "GBK");
            mMsg = null;
        }
    }

    /**
     * Left-aligns text to i columns by adding trailing spaces; empty text becomes one space.
     * Example: ABC123 with i 18 gets 12 spaces. Text already i columns or wider is returned with a
     * newline instead, so the next column starts on a fresh line.
     */
    private static String padEnd(final String str, final int i) {
        String tempString = str;
        if (StringUtils.isEmpty(tempString)) {
            tempString = " ";
        }
        String resultStr = tempString;
        int l = calculatePlaces(tempString);
        if (l >= i)
            return tempString + "\n";
        for (int y = l; y < i; y++)
            resultStr += " ";
        return resultStr;
    }

    /**
     * 预收款清单打印
     */
    public static void preReceiptPrint(List<PreReceiptVo> preReceipts, String startDate, String endDate) {
        // An empty or null list prints nothing and shows a toast.
        if (CollectionUtils.isEmpty(preReceipts)) {
            ToastUtils.showLong("数据错误，无法打印。");
            return;
        }
        String userName = PrincipalUtils.getName(context);
        StringBuilder head = new StringBuilder();
        head.append("\n");
        head.append(PrintFormatUtils.getFontSizeCmd(1));
        head.append(PrintFormatUtils.getFontBoldCmd(0));
        head.append(PrintFormatUtils.getAlignCmd(1));
        head.append("预收款清单").append("\n");
        StringBuilder bodyMsg = new StringBuilder();
        bodyMsg.append(PrintFormatUtils.getFontSizeCmd(0));
        bodyMsg.append(PrintFormatUtils.getFontBoldCmd(1));
        bodyMsg.append(PrintFormatUtils.getAlignCmd(0));
        String currentTime = DateFormatUtils.format(DateUtils.now(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss"));
        bodyMsg.append(context.getString(R.string.pre_receipt_date_colon)).append(startDate + "至" + endDate).append("\n");
        bodyMsg.append(context.getString(R.string.print_time_colon)).append(currentTime).append("\n");
        bodyMsg.append(context.getString(R.string.receipt_person_colon)).append(PrincipalUtils.getName(context)).append("\n");
        bodyMsg.append("-----------------------------------------\n");
        bodyMsg.append("客户             预收日期          预收金额  ").append("\n");
        bodyMsg.append("-----------------------------------------\n");
        int a = 0;
        for (int i = 0; i < preReceipts.size(); i++) {
            PreReceiptVo moveVo = preReceipts.get(i);
            if (moveVo != null) {
                a++;
                // Each entry shows its number and customer in 17 columns, the date in 11 and the
                // amount right-aligned in 13; null entries are skipped and do not use up a number.
                bodyMsg.append(padEnd(ObjectUtils.toString(a + "." + moveVo.getCustomerName()), 17));
                bodyMsg.append(padEnd(DateFormatUtils.format(moveVo.getPreReceiptDate(), FastDateFormat.getInstance("yyyy-MM-dd")), 11)).append(" ");
                bodyMsg.append(padStart(NumberFormatUtils.formatToGroupDecimal(moveVo.getPreReceiptMoney()), 13)).append("\n");
            }
        }
        bodyMsg.append("-----------------------------------------\n");
        bodyMsg.append(context.getString(R.string.salesman_colon)).append(userName)
                .append("(")
                .append(StringUtils.trimToEmpty(PrincipalUtils.getMobile(context)))
                .append(")")
                .append("\n\n");
        mMsg = bodyMsg.toString();
        if (bluetoothConnected && bluetoothService != null) {
            bluetoothService.sendMessage(head.toString(), "GBK");
            bluetoothService.sendMessage(mMsg, "GBK");
            mMsg = null;
        }
    }

    /**
     * 组合订单打印
     */
    public static void printMixOrder(OrderVo orders, List<OrderDtlVo> ordersDtlsVos, OrderVo returnOrders, List<OrderDtlVo> returnOrderDtlsVos) {
        // Both orders must be non-null; otherwise nothing is printed. The salesman load and the
        // template load run side by side.
        if ((orders != null) & (returnOrders != null)) {
            loadSalesmanData(orders.getOperator());
            //采用网络获取订单打印模版，打印相关的订单信息
            printMixOrderWithTemplateSetting(orders, ordersDtlsVos, returnOrders, returnOrderDtlsVos);
        }
    }

    /**
     * 销售、退货、欠货、补货订单打印。
     */
    public static void printOrder(final OrderVo orders, final List<OrderDtlVo> ordersDtlsVos) {
        // Starts the salesman load and the template load together; only the template callback
        // prints.
        if (orders != null) {
            loadSalesmanData(orders.getOperator());
            //采用网络获取订单打印模版，打印相关的订单信息
            printOrderWithTemplateSetting(orders, ordersDtlsVos);
        }
    }


    /**
     * 车销日报打印
     */
    public static void printOverdueFor(boolean isAmend, String salesmanName, String startDate, String endDate, TruckSaleReportVo truckSaleReport,
                                       BigDecimal innerFee, List<HandOverPayAccounts> handovers, List<SaleTotalOrderVo> saleTotalOrder, List<ReceiptTotalOrderVo> receiptTotalOrder,
                                       List<SaleGoodsVo> saleGoods, List<SaleGoodsVo> saleGiftGoods, List<PreReceiptVo> preReceipts) {
        // Prints the daily truck-sale report, or the settlement title when isAmend is set. A null
        // truckSaleReport leaves the body unbuilt, so only the head and whatever was already in
        // mMsg are sent. startDate must be non-null, since it is compared with endDate.
        StringBuilder head = new StringBuilder();
        head.append("\n");
        head.append(PrintFormatUtils.getFontSizeCmd(1));
        head.append(PrintFormatUtils.getFontBoldCmd(0));
        head.append(PrintFormatUtils.getAlignCmd(1));
        if (isAmend) {
            head.append(PrincipalUtils.getEnterpriseName(context)).append("交账单").append("\n");
        } else {
            head.append(PrincipalUtils.getEnterpriseName(context)).append("车销日报").append("\n");
        }
        if (truckSaleReport != null) {
            String currentTime = DateFormatUtils.format(DateUtils.now(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss"));
            StringBuilder bodyMsg = new StringBuilder();
            bodyMsg.append(PrintFormatUtils.getFontSizeCmd(0));
            bodyMsg.append(PrintFormatUtils.getFontBoldCmd(1));
            bodyMsg.append(PrintFormatUtils.getAlignCmd(0));
            // Equal dates print once; otherwise the range is printed with 至 between the dates.
            if (startDate.equals(endDate)) {
                bodyMsg.append(context.getString(R.string.date_colon)).append(startDate).append("\n");
            } else {
                bodyMsg.append(context.getString(R.string.date_colon)).append(startDate + "至" + endDate).append("\n");
            }
            bodyMsg.append(context.getString(R.string.print_time_colon)).append(currentTime).append("\n");
            // Sales by customer: customer name in 18 columns, deal amount in 13 and receipt in 12.
            if (CollectionUtils.isNotEmpty(saleTotalOrder)) {
                bodyMsg.append("-------------------销售清单-----------------").append("\n");
                bodyMsg.append("客户                    成交额         收款").append("\n");
                bodyMsg.append("-----------------------------------------\n");
                for (SaleTotalOrderVo saleTotalOrderVo : saleTotalOrder) {
                    bodyMsg.append(padEnd(StringUtils.trimToEmpty(saleTotalOrderVo.getCustomerName()), 18)).append(" ");
                    bodyMsg.append(padStart(NumberFormatUtils.formatToGroupDecimal(saleTotalOrderVo.getReceivableMoney()), 13)).append(" ");
                    bodyMsg.append(padStart(NumberFormatUtils.formatToGroupDecimal(saleTotalOrderVo.getReceiptMoney()), 12)).append("\n");
                }
            }
            // Debt-clearing receipts by customer, with the order date in place of the deal amount.
            if (CollectionUtils.isNotEmpty(receiptTotalOrder)) {
                bodyMsg.append("\n").append("-------------------清欠清单-----------------").append("\n");
                bodyMsg.append("客户                     欠款日期       收款").append("\n");
                bodyMsg.append("-----------------------------------------\n");
                for (ReceiptTotalOrderVo receiptTotalOrderVo : receiptTotalOrder) {
                    bodyMsg.append(padEnd(StringUtils.trimToEmpty(receiptTotalOrderVo.getCustomerName()), 18)).append(" ");
                    bodyMsg.append(padEnd(receiptTotalOrderVo.getOrderDate(), 11)).append(" ");
                    bodyMsg.append(padStart(NumberFormatUtils.formatToGroupDecimal(receiptTotalOrderVo.getReceiptMoney()), 13)).append("\n");
                }
            }
            // The four goods sections need a non-empty goods list and the is_print_goods_info
            // preference, which defaults to true.
            if (CollectionUtils.isNotEmpty(saleGoods) && SharedPreferencesUtils.getBoolean(context, "user", "is_print_goods_info", true)) {
                bodyMsg.append("\n").append("-----------------商品销售清单---------------").append("\n");
                bodyMsg.append("商品                   规格           销售").append("\n");
                bodyMsg.append("-----------------------------------------\n");
                int a = 0;
                for (SaleGoodsVo saleGoodsVo : saleGoods) {
                    // Goods with a null or zero sold quantity are skipped, so numbering counts
                    // only printed rows.
                    if (saleGoodsVo.getSaleQty() != null && saleGoodsVo.getSaleQty().compareTo(BigDecimal.ZERO) != 0) {
                        a++;
                        String saleQty = OrderUtils.getQtyUnitText(saleGoodsVo.getSaleMode(), saleGoodsVo.getSaleQty(), saleGoodsVo.getLuUnitQty(), saleGoodsVo.getMidUnitQty(), saleGoodsVo.getLuUnit(), saleGoodsVo.getMidUnit(), saleGoodsVo.getUnit());
                        bodyMsg.append(a + ".").append(saleGoodsVo.getName()).append("\n");
                        if (a < 10) {
                            bodyMsg.append("  ").append(padEnd(ObjectUtils.toString(saleGoodsVo.getBarcode()), 18)).append(" ");
                        } else {
                            bodyMsg.append("   ").append(padEnd(ObjectUtils.toString(saleGoodsVo.getBarcode()), 17)).append(" ");
                        }
                        bodyMsg.append(padEnd(ObjectUtils.toString(saleGoodsVo.getSpec()), 11)).append(" ");
                        bodyMsg.append(padStart(saleQty, 10)).append("\n");
                    }
                }
                // Gifts continue the same numbering after the sold goods and are tagged 赠 with
                // their gift type.
                if (CollectionUtils.isNotEmpty(saleGiftGoods)) {
                    for (SaleGoodsVo gift : saleGiftGoods) {
                        if (gift.getSaleGiftQty() != null && gift.getSaleGiftQty().compareTo(BigDecimal.ZERO) != 0) {
                            a++;
                            String saleQty = OrderUtils.getQtyUnitText(gift.getSaleMode(), gift.getSaleGiftQty(), gift.getLuUnitQty(), gift.getMidUnitQty(), gift.getLuUnit(), gift.getMidUnit(), gift.getUnit());
                            String unit = gift.getGiftType();
                            bodyMsg.append(a + ".").append(gift.getName()).append("\n");
                            if (a < 10) {
                                bodyMsg.append("  ").append(padEnd(ObjectUtils.toString(gift.getBarcode()), 18)).append(" ");
                            } else {
                                bodyMsg.append("   ").append(padEnd(ObjectUtils.toString(gift.getBarcode()), 17)).append(" ");
                            }
                            bodyMsg.append(padEnd(ObjectUtils.toString(gift.getSpec()), 10)).append(" ");
                            bodyMsg.append(padStart(saleQty + "[赠](" + unit + ")", 12)).append("\n");
                        }
                    }
                }
            }
            // Returned goods reuse the goods list with the return quantities and restart the
            // numbering at 1.
            if (CollectionUtils.isNotEmpty(saleGoods) && SharedPreferencesUtils.getBoolean(context, "user", "is_print_goods_info", true)) {
                bodyMsg.append("\n").append("-----------------商品退货清单---------------").append("\n");
                bodyMsg.append("商品                   规格           退货").append("\n");
                bodyMsg.append("-----------------------------------------\n");
                int a = 0;
                for (SaleGoodsVo saleGoodsVo : saleGoods) {
                    if (saleGoodsVo.getSaleBackQty() != null && saleGoodsVo.getSaleBackQty().compareTo(BigDecimal.ZERO) != 0) {
                        a++;
                        String saleQty = OrderUtils.getQtyUnitText(saleGoodsVo.getSaleMode(), saleGoodsVo.getSaleBackQty(), saleGoodsVo.getLuUnitQty(), saleGoodsVo.getMidUnitQty(), saleGoodsVo.getLuUnit(), saleGoodsVo.getMidUnit(), saleGoodsVo.getUnit());
                        bodyMsg.append(a + ".").append(saleGoodsVo.getName()).append("\n");
                        if (a < 10) {
                            bodyMsg.append("  ").append(padEnd(ObjectUtils.toString(saleGoodsVo.getBarcode()), 18)).append(" ");
                        } else {
                            bodyMsg.append("   ").append(padEnd(ObjectUtils.toString(saleGoodsVo.getBarcode()), 17)).append(" ");
                        }
                        bodyMsg.append(padEnd(ObjectUtils.toString(saleGoodsVo.getSpec()), 11)).append(" ");
                        bodyMsg.append(padStart(saleQty, 10)).append("\n");
                    }
                }
                // Returned gifts come from the separate gift list, like the sold gifts.
                if (CollectionUtils.isNotEmpty(saleGiftGoods)) {
                    for (SaleGoodsVo gift : saleGiftGoods) {
                        if (gift.getSaleBackGiftQty() != null && gift.getSaleBackGiftQty().compareTo(BigDecimal.ZERO) != 0) {
                            a++;
                            String saleQty = OrderUtils.getQtyUnitText(gift.getSaleMode(), gift.getSaleBackGiftQty(), gift.getLuUnitQty(), gift.getMidUnitQty(), gift.getLuUnit(), gift.getMidUnit(), gift.getUnit());
                            String unit = gift.getGiftType();
                            bodyMsg.append(a + ".").append(gift.getName()).append("\n");
                            if (a < 10) {
                                bodyMsg.append("  ").append(padEnd(ObjectUtils.toString(gift.getBarcode()), 18)).append(" ");
                            } else {
                                bodyMsg.append("   ").append(padEnd(ObjectUtils.toString(gift.getBarcode()), 17)).append(" ");
                            }
                            bodyMsg.append(padEnd(ObjectUtils.toString(gift.getSpec()), 10)).append(" ");
                            bodyMsg.append(padStart(saleQty + "[赠](" + unit + ")", 12)).append("\n");
                        }
                    }
                }
            }
            // Owed goods use the owe quantities with numbering from 1.
            if (CollectionUtils.isNotEmpty(saleGoods) && SharedPreferencesUtils.getBoolean(context, "user", "is_print_goods_info", true)) {
                bodyMsg.append("\n").append("-----------------商品欠货清单---------------").append("\n");
                bodyMsg.append("商品                   规格           欠货").append("\n");
                bodyMsg.append("-----------------------------------------\n");
                int a = 0;
                for (SaleGoodsVo saleGoodsVo : saleGoods) {
                    if (saleGoodsVo.getOweQty() != null && saleGoodsVo.getOweQty().compareTo(BigDecimal.ZERO) != 0) {
                        a++;
                        String saleQty = OrderUtils.getQtyUnitText(saleGoodsVo.getSaleMode(), saleGoodsVo.getOweQty(), saleGoodsVo.getLuUnitQty(), saleGoodsVo.getMidUnitQty(), saleGoodsVo.getLuUnit(), saleGoodsVo.getMidUnit(), saleGoodsVo.getUnit());
                        bodyMsg.append(a + ".").append(saleGoodsVo.getName()).append("\n");
                        if (a < 10) {
                            bodyMsg.append("  ").append(padEnd(ObjectUtils.toString(saleGoodsVo.getBarcode()), 18)).append(" ");
                        } else {
                            bodyMsg.append("   ").append(padEnd(ObjectUtils.toString(saleGoodsVo.getBarcode()), 17)).append(" ");
                        }
                        bodyMsg.append(padEnd(ObjectUtils.toString(saleGoodsVo.getSpec()), 11)).append(" ");
                        bodyMsg.append(padStart(saleQty, 10)).append("\n");
                    }
                }
                // Owed gift quantities are read from the goods list itself, not from
                // saleGiftGoods, and carry only the 赠 tag.
                for (SaleGoodsVo gift : saleGoods) {
                    if (gift.getOweGiftQty() != null && gift.getOweGiftQty().compareTo(BigDecimal.ZERO) != 0) {
                        a++;
                        String saleQty = OrderUtils.getQtyUnitText(gift.getSaleMode(), gift.getOweGiftQty(), gift.getLuUnitQty(), gift.getMidUnitQty(), gift.getLuUnit(), gift.getMidUnit(), gift.getUnit());
                        bodyMsg.append(a + ".").append(gift.getName()).append("\n");
                        if (a < 10) {
                            bodyMsg.append("  ").append(padEnd(ObjectUtils.toString(gift.getBarcode()), 18)).append(" ");
                        } else {
                            bodyMsg.append("   ").append(padEnd(ObjectUtils.toString(gift.getBarcode()), 17)).append(" ");
                        }
                        bodyMsg.append(padEnd(ObjectUtils.toString(gift.getSpec()), 10)).append(" ");
                        bodyMsg.append(padStart(saleQty + "[赠]", 12)).append("\n");
                    }
                }
            }
            // Delivered goods follow the same pattern, and their gift quantities also come from
            // the goods list.
            if (CollectionUtils.isNotEmpty(saleGoods) && SharedPreferencesUtils.getBoolean(context, "user", "is_print_goods_info", true)) {
                bodyMsg.append("\n").append("-----------------商品还货清单---------------").append("\n");
                bodyMsg.append("商品                   规格           还货").append("\n");
                bodyMsg.append("-----------------------------------------\n");
                int a = 0;
                for (SaleGoodsVo saleGoodsVo : saleGoods) {
                    if (saleGoodsVo.getDeliverQty() != null && saleGoodsVo.getDeliverQty().compareTo(BigDecimal.ZERO) != 0) {
                        a++;
                        String saleQty = OrderUtils.getQtyUnitText(saleGoodsVo.getSaleMode(), saleGoodsVo.getDeliverQty(), saleGoodsVo.getLuUnitQty(), saleGoodsVo.getMidUnitQty(), saleGoodsVo.getLuUnit(), saleGoodsVo.getMidUnit(), saleGoodsVo.getUnit());
                        bodyMsg.append(a + ".").append(saleGoodsVo.getName()).append("\n");
                        if (a < 10) {
                            bodyMsg.append("  ").append(padEnd(ObjectUtils.toString(saleGoodsVo.getBarcode()), 18)).append(" ");
                        } else {
                            bodyMsg.append("   ").append(padEnd(ObjectUtils.toString(saleGoodsVo.getBarcode()), 17)).append(" ");
                        }
                        bodyMsg.append(padEnd(ObjectUtils.toString(saleGoodsVo.getSpec()), 11)).append(" ");
                        bodyMsg.append(padStart(saleQty, 10)).append("\n");
                    }
                }
                for (SaleGoodsVo gift : saleGoods) {
                    if (gift.getDeliverGiftQty() != null && gift.getDeliverGiftQty().compareTo(BigDecimal.ZERO) != 0) {
                        a++;
                        String saleQty = OrderUtils.getQtyUnitText(gift.getSaleMode(), gift.getDeliverGiftQty(), gift.getLuUnitQty(), gift.getMidUnitQty(), gift.getLuUnit(), gift.getMidUnit(), gift.getUnit());
                        bodyMsg.append(a + ".").append(gift.getName()).append("\n");
                        if (a < 10) {
                            bodyMsg.append("  ").append(padEnd(ObjectUtils.toString(gift.getBarcode()), 18)).append(" ");
                        } else {
                            bodyMsg.append("   ").append(padEnd(ObjectUtils.toString(gift.getBarcode()), 17)).append(" ");
                        }
                        bodyMsg.append(padEnd(ObjectUtils.toString(gift.getSpec()), 10)).append(" ");
                        bodyMsg.append(padStart(saleQty + "[赠]", 12)).append("\n");
                    }
                }
            }
            // Pre-receipts list the customer, date and amount with no numbering.
            if (CollectionUtils.isNotEmpty(preReceipts)) {
                bodyMsg.append("\n").append("---------------客户预收款清单---------------").append("\n");
                bodyMsg.append("客户                   日期           金额").append("\n");
                bodyMsg.append("-----------------------------------------\n");
                for (int i = 0; i < preReceipts.size(); i++) {
                    PreReceiptVo preReceiptVo = preReceipts.get(i);
                    bodyMsg.append(padEnd(StringUtils.trimToEmpty(preReceiptVo.getCustomerName()), 18)).append(" ");
                    bodyMsg.append(padEnd(DateFormatUtils.format(preReceiptVo.getPreReceiptDate(), FastDateFormat.getInstance("yyyy-MM-dd")), 11)).append(" ");
                    bodyMsg.append(padStart(NumberFormatUtils.formatToGroupDecimal(preReceiptVo.getPreReceiptMoney()), 13)).append("\n");
                }
            }
            bodyMsg.append("-----------------------------------------\n");
            // Report totals print two per line; the first three rows right-align amounts in 16
            // columns and the rest in 12.
            bodyMsg.append(context.getString(R.string.order_money_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getTodayOrderMoney()), 16)).append("   ");
            bodyMsg.append(context.getString(R.string.allowance_money_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getAllowancesMoney()), 16)).append("\n");
            bodyMsg.append(context.getString(R.string.return_goods_money_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getReturnMoney()), 16)).append("   ");
            bodyMsg.append(context.getString(R.string.automatic_money_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getCashReceiptMoney()), 16)).append("\n");
            bodyMsg.append(context.getString(R.string.instead_money_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getClearReceiptMoney()), 16)).append("   ");
            bodyMsg.append(context.getString(R.string.credit_money_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getDebtOrderMoney()), 16)).append("\n");
            bodyMsg.append(context.getString(R.string.customer_fee_deduction_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getFeeMoney()), 12)).append("   ");
            bodyMsg.append(context.getString(R.string.inner_fee_deduction_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(innerFee), 12)).append("\n");
            bodyMsg.append(context.getString(R.string.order_receipts_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getTodayReceiptMoney()), 12)).append("   ");
            bodyMsg.append(context.getString(R.string.receipt_discount_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getDiscountMoney()), 12)).append("\n");
            bodyMsg.append(context.getString(R.string.pre_receipt_money_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getPreReceiptReceiptMoney()), 12)).append("   ");
            bodyMsg.append(context.getString(R.string.pre_receipt_deduction_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getPreReceiptMoney()), 12)).append("\n");
            // Without handovers, the received amount is today's receipts plus pre-receipt receipts
            // minus the internal fee, and the cash line shows the sum before that subtraction.
            // Example: 500, 100 and 30 print 570 and 600.
            if (CollectionUtils.isEmpty(handovers)) {
                bodyMsg.append(context.getString(R.string.rec_money_colon))
                        .append(padStart(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(NumberUtils.add(truckSaleReport.getTodayReceiptMoney(), truckSaleReport.getPreReceiptReceiptMoney()), innerFee)), 16)).append("   ")
                        .append("——" + context.getString(R.string.cash_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(truckSaleReport.getTodayReceiptMoney(), truckSaleReport.getPreReceiptReceiptMoney())), 11)).append("\n");
            } else {
                bodyMsg.append(context.getString(R.string.rec_money_colon)).append(padStart(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(NumberUtils.add(truckSaleReport.getTodayReceiptMoney(), truckSaleReport.getPreReceiptReceiptMoney()), innerFee)), 16)).append("\n");
                // Each handover is printed as ——name: amount, with the amount padded so that label
                // and amount together count 27 columns as computed by calculatePlacesLength.
                for (int a = 0; a < handovers.size(); a++) {
                    if (a == 0) {
                        bodyMsg.append("——" + handovers.get(a).getName() + ":").append(padStart(NumberFormatUtils.formatToGroupDecimal(handovers.get(a).getPayMoney()), calculatePlacesLength("——" + handovers.get(a).getName() + ":" + NumberFormatUtils.formatToGroupDecimal(handovers.get(a).getPayMoney()), 27))).append("\n");
                    } else {
                        bodyMsg.append("——" + handovers.get(a).getName() + ":").append(padStart(NumberFormatUtils.formatToGroupDecimal(handovers.get(a).getPayMoney()), calculatePlacesLength("——" + handovers.get(a).getName() + ":" + NumberFormatUtils.formatToGroupDecimal(handovers.get(a).getPayMoney()), 27))).append("\n");
                    }
                }
            }
            bodyMsg.append("-----------------------------------------\n");
            bodyMsg.append(context.getString(R.string.salesman_colon)).append(StringUtils.trimToEmpty(salesmanName)).append("\n")
                    .append(context.getString(R.string.finance_sign_colon)).append("\n\n");
            mMsg = bodyMsg.toString();
        }
        // The head is sent even when the report was null; the body then is whatever mMsg already
        // held.
        if (bluetoothConnected && bluetoothService != null) {
            bluetoothService.sendMessage(head.toString(), "GBK");
            bluetoothService.sendMessage(mMsg, "GBK");
            mMsg = null;
        }
    }

    /**
     * Stops the service and drops it; init must be called again before the next connect or print.
     */
    public static void release() {
        if (bluetoothService != null) {
            bluetoothService.stop();
        }
        bluetoothService = null;
    }

    /**
     * 获取网络图片
     */
    public static final Bitmap returnBitMap(String url) {
        // Fetches and decodes an image over HTTP. Any URL, network or decode failure returns null,
        // and the stream and connection are closed in every case. It blocks, so it is called only
        // from the download threads.
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL myFileUrl = new URL(url);
            Log.i("url", url);
            conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * 车销仓库库存清单
     */
    public static void thisCarQtyPrint(List<CarInOutStockVo> carInOutStockVos) {
        // An empty or null list prints nothing and shows a toast.
        if (CollectionUtils.isEmpty(carInOutStockVos)) {
            ToastUtils.showLong("数据错误，无法打印。");
            return;
        }
        String userName = PrincipalUtils.getName(context);
        StringBuilder head = new StringBuilder();
        head.append("\n");
        head.append(PrintFormatUtils.getFontSizeCmd(1));
        head.append(PrintFormatUtils.getFontBoldCmd(0));
        head.append(PrintFormatUtils.getAlignCmd(1));
        head.append("车销仓库库存清单").append("\n");
        StringBuilder bodyMsg = new StringBuilder();
        bodyMsg.append(PrintFormatUtils.getFontSizeCmd(0));
        bodyMsg.append(PrintFormatUtils.getFontBoldCmd(1));
        bodyMsg.append(PrintFormatUtils.getAlignCmd(0));
        String currentTime = DateFormatUtils.format(DateUtils.now(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss"));
        bodyMsg.append("仓库：").append(PrincipalUtils.getLastWarehouse(context)).append("\n");
        bodyMsg.append("日期：").append(ObjectUtils.toString(currentTime)).append("\n");
        bodyMsg.append("-----------------------------------------\n");
        bodyMsg.append(" 品名/规格                        库存  ").append("\n");
        bodyMsg.append("-----------------------------------------\n");
        int a = 0;
        for (int i = 0; i < carInOutStockVos.size(); i++) {
            CarInOutStockVo carInOutStockVo = carInOutStockVos.get(i);
            // Only items with a non-zero quantity are printed and numbered.
            if (carInOutStockVo != null && carInOutStockVo.getQty() != null && NumberUtils.isNotZero(carInOutStockVo.getQty())) {
                a++;
                bodyMsg.append(a + ".").append(ObjectUtils.toString(carInOutStockVo.getName()));
                if (StringUtils.isNotEmpty(carInOutStockVo.getSpec())) {
                    bodyMsg.append("/").append(ObjectUtils.toString(carInOutStockVo.getSpec()));
                }
                bodyMsg.append("\n");
                if (a < 10) {
                    // Barcodes follow getStockBarcode's order and get 23 columns for rows 1 to 9
                    // and 22 from row 10, offsetting the wider row number.
                    bodyMsg.append("  ").append(padEnd(ObjectUtils.toString(getStockBarcode(carInOutStockVo)), 23)).append(" ");
                } else {
                    bodyMsg.append("   ").append(padEnd(ObjectUtils.toString(getStockBarcode(carInOutStockVo)), 22)).append(" ");
                }
                // OrderUtils.getQtyUnitText builds the stock quantity text from the sale mode and
                // the lu, mid and base quantities and units; it is right-aligned in 14 columns.
                String qtyUnit = OrderUtils.getQtyUnitText(carInOutStockVo.getSaleMode(), carInOutStockVo.getQty(), carInOutStockVo.getLuQty(), carInOutStockVo.getMidQty(),
                        carInOutStockVo.getLuUnit(), carInOutStockVo.getMidUnit(), carInOutStockVo.getUnit());
                bodyMsg.append(padStart(qtyUnit, 14)).append("\n");
            }
        }
        bodyMsg.append("-----------------------------------------\n");
        bodyMsg.append(context.getString(R.string.salesman_colon)).append(userName)
                .append("(")
                .append(StringUtils.trimToEmpty(PrincipalUtils.getMobile(context)))
                .append(")")
                .append("\n\n");
        mMsg = bodyMsg.toString();
        if (bluetoothConnected && bluetoothService != null) {
            bluetoothService.sendMessage(head.toString(), "GBK");
            bluetoothService.sendMessage(mMsg, "GBK");
            mMsg = null;
        }
    }

    /**
     * Receives true once a connection is made, or false when it is lost or cannot be made;
     * bluetoothHandler calls it at most once per connect.
     */
    public interface PrintCallback {
        void callback(boolean success);
    }
}
