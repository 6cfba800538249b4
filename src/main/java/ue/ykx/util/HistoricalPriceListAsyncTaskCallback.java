/*
 * Handles the result of a historical price list load. On success it stores the minimum price from
 * the result and shows a no-data or no-more-data toast when the list is empty and errors are
 * shown. It then passes the list on through callback, with a flag of 1 when there is data and 0
 * when there is none. Every other outcome ends with callback(null, 0).
 */
package ue.ykx.util;

import android.content.Context;

import java.math.BigDecimal;
import java.util.List;

import ue.core.biz.asynctask.result.LoadHistoryPriceListAsyncTaskResult;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;

public abstract class HistoricalPriceListAsyncTaskCallback<Result extends AsyncTaskResult, T> extends ListAsyncTaskCallback<Result, T> {
    private BigDecimal minPrice;
    public HistoricalPriceListAsyncTaskCallback(Context context, int loadMode) {
        super(context, loadMode);
    }

    @Override
    public void action(Result result) {
       if(result!=null){
           switch(result.getStatus()){
               case AsyncTaskResult.SUCCESS:
                   List<T> list = extractList(result);
                   // The result is cast to LoadHistoryPriceListAsyncTaskResult, so Result must be
                   // that type at runtime.
                   minPrice=((LoadHistoryPriceListAsyncTaskResult)result).getMinPrice();
                   int hasData = 0;
                   if(list==null || list.size()==0){
                       if(isShowError){
                           // loadMode 0 picks the no-data message; any other value picks the
                           // no-more-data message.
                           if (loadMode==0){
                               ToastUtils.showShort(AsyncTaskUtils.getMessageString(mContext, result, R.string.no_data));
                           }else{
                               ToastUtils.showShort(AsyncTaskUtils.getMessageString(mContext, result, R.string.no_more_data));
                           }
                       }
                   }else{
                       hasData = 1;
                   }
                   callback(list, hasData);
                   return;
                // Errors reach loadError only when loadMode is 0. Afterwards control leaves the
                // switch and reaches callback(null, 0).
                default:
                   AsyncTaskUtils.handleMessage(mContext, result,
                           6,
                           new AsyncTaskUtils.ErrorCallback() {
                               @Override
                               public void loadError(String msg) {
                                   if (loadMode==0){
                                       HistoricalPriceListAsyncTaskCallback.this.loadError(msg);
                                   }
                               }
                           });
           }
       }else if (loadMode==0){
           loadError(AsyncTaskUtils.getMessageString(mContext, R.string.loading_fail));
       }
        callback(null, 0);
    }

    public BigDecimal getMinPrice() {
        return minPrice;
    }
}
