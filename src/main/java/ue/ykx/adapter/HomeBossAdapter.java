/*
 * RecyclerView adapter that shows a list of HomeBoss entries as image-and-name rows inflated from
 * item_home_boss. It keeps the list it is given rather than a copy, so the caller's changes appear
 * once the adapter is notified. A click listener set on the adapter is handed to each holder when
 * that holder is created. The holder then forwards row clicks with the position read at click
 * time.
 */
package ue.ykx.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ue.ykx.R;
import ue.ykx.util.HomeBoss;

/** 老板首页*/
public class HomeBossAdapter extends RecyclerView.Adapter<HomeBossAdapter.ViewHolder> {

    private List<HomeBoss> bosses;
    private OnItemClickListener itemClickListener;//声明定义的响应点击事件的接口

    public HomeBossAdapter(List<HomeBoss> books) {
        // The list is kept by reference, and it must not be null because getItemCount calls size
        // on it.
        this.bosses = books;
    }

    @Override
    public int getItemCount() {
        return bosses.size();
    }

    @Override
    public void onBindViewHolder(HomeBossAdapter.ViewHolder holder, final int position) {
        HomeBoss book = bosses.get(position);
        // getImageView supplies a drawable resource id for setImageResource.
        holder.bossImage.setImageResource(book.getImageView());
        holder.bossName.setText(book.getName());

    }


    @Override
    public  HomeBossAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_boss, parent, false);
        // Each holder receives the listener value at creation time, so it keeps that value for its
        // whole life.
        return new  HomeBossAdapter.ViewHolder(itemView, itemClickListener);
    }



    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{//实现onclick接口
        ImageView bossImage;
        TextView bossName;
        private OnItemClickListener itemClickListener;//声明定义的响应点击事件的接口

        public ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            bossImage = (ImageView) itemView.findViewById(R.id.id_book_image);
            bossName = (TextView) itemView.findViewById(R.id.id_book_name);
            this.itemClickListener = listener;//保存点击接口
            // The whole row view is the click target.
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // Does nothing unless a listener was present when this holder was created. The position is
            // read at click time, not at bind time.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v,getPosition());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        // Only holders created after this call get the new listener. Holders that already exist
        // keep the one they were given.
        this.itemClickListener = listener;
    }

    //创建interface 实现响应点击事件
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
}
