/*
 * Base list adapter that keeps its items in one list and calls the matching notify method after
 * each change. getData creates an empty list on demand, so getItem, addItem and both remove
 * methods never see null, while getCount reports 0 without creating one. setData keeps the
 * caller's list itself, so changes made to that list outside the adapter are not notified.
 */
package com.pridalin.thickness.app;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 数据列表适配器基类
 */
public abstract class AppAdapter<T> extends BaseAdapter<BaseAdapter<?>.ViewHolder> {

    /** 列表数据 */
    private List<T> mDataSet;

    public AppAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    /**
     * 获取数据总数
     */
    public int getCount() {
        if (mDataSet == null) {
            return 0;
        }
        return mDataSet.size();
    }

    /**
     * 设置新的数据（使用传入的列表本身）
     */
    public void setData(@Nullable List<T> data) {
        mDataSet = data;
        notifyDataSetChanged();
    }

    /**
     * 获取当前数据，没有时为空列表
     */
    @NonNull
    public List<T> getData() {
        if (mDataSet == null) {
            mDataSet = new ArrayList<>();
        }
        return mDataSet;
    }

    /**
     * 获取某个位置上的数据
     */
    public T getItem(int position) {
        return getData().get(position);
    }

    /**
     * 在末尾添加单条数据
     */
    public void addItem(T item) {
        getData().add(item);
        // The new item sits at the end, so its position is size minus one: with 2 items before the
        // add, position 2 is reported as inserted.
        notifyItemInserted(getData().size() - 1);
    }

    /**
     * 删除单条数据，不在列表中时不处理
     */
    public void removeItem(T item) {
        int index = getData().indexOf(item);
        if (index != -1) {
            removeItem(index);
        }
    }

    public void removeItem(int position) {
        getData().remove(position);
        notifyItemRemoved(position);
    }

    /**
     * 清空当前数据
     */
    public void clearData() {
        getData().clear();
        notifyDataSetChanged();
    }
}
