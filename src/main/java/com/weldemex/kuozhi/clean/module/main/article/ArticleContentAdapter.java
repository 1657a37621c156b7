/*
 * Binds a list of articles to RecyclerView rows showing title, relative update time and a
 * thumbnail. Tapping a row opens ArticleDetailActivity with that article's id. The list is the
 * single source of rows: clear and add change it and redraw the whole list, and getAll hands out
 * that same list.
 */
package com.weldemex.kuozhi.clean.module.main.article;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.model.bal.article.Article;
import com.weldemex.kuozhi.v3.util.AppUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ArticleContentAdapter extends RecyclerView.Adapter<ArticleContentAdapter.ViewHolder> {

    protected List<Article> mList;
    Context mContext;

    public ArticleContentAdapter(Context context) {
        this(context, new ArrayList<Article>());
    }


    /**
     * Keeps the caller's list itself, so later clear and add change that list too.
     */
    public ArticleContentAdapter(Context context, List<Article> list) {
        mList = list;
        this.mContext = context;
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the end; ArticleTabContentFragment calls clear before a refresh so rows are not
     * repeated.
     */
    public void add(List<Article> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public List<Article> getAll() {
        return mList;
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_article, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Article article = mList.get(position);
        holder.mTvTitle.setText(article.title);
        holder.mTvTime.setText(AppUtil.getPostDaysZero(article.updatedTime));
        // A null or empty thumb shows the default drawable. Setting it in this branch also
        // replaces any image a recycled holder still shows from an earlier row.
        if (article.thumb != null && !article.thumb.isEmpty()) {
            ImageLoader.getInstance().displayImage(
                    article.thumb,
                    holder.mIvPic,
                    WeldemexApp.app.mOptions
            );
        } else {
            holder.mIvPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_classroom));
        }
        // A new listener is set on each bind so the tap opens the article bound now, not one the
        // recycled holder showed before.
        holder.mLlArticleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleDetailActivity.launch(mContext, article.id);
            }
        });
    }


    /**
     * Looks the row views up once per inflated row so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        TextView mTvTime;
        ImageView mIvPic;
        LinearLayout mLlArticleLayout;

        public ViewHolder(View view) {
            super(view);
            mTvTitle = view.findViewById(R.id.article_title);
            mTvTime = view.findViewById(R.id.article_time);
            mIvPic = view.findViewById(R.id.article_pic);
            mLlArticleLayout = view.findViewById(R.id.ll_article);
        }
    }
}
