/*
 * Retries a GoodsAnalysisEfficiencyFragment load from its error view, showing the loading
 * indicator and then calling loadData again.
 */
package ue.ykx.report;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

   final GoodsAnalysisEfficiencyFragment fragment;

   ReloadClickListener(GoodsAnalysisEfficiencyFragment fragment){
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view){
      this.fragment.showLoading();
      this.fragment.loadData();
   }
}
