package com.zaldevan.carapp.collection;

import android.support.annotation.NonNull;

import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.LinkedList;

/**
 * 限制最大数量的集合
 */
public class LimitedLinkedList<E> extends LinkedList<E> {

    /**
     * 最大的数量
     */
    private int mMaxSize = 1;
    /**
     * false：添加前删除已有的相同元素，新元素替换旧元素
     * true: 容器不会删除已有元素
     */
    private boolean mUnique = true;

    /**
     * 使用最大值初始化
     */
    public LimitedLinkedList(int maxSize, boolean isUnique) {
        // maxSize of zero or less throws InvalidParameterException.
        if (maxSize > 0) {
            mMaxSize = maxSize;
            mUnique = isUnique;
        } else {
            throw new InvalidParameterException("The maxSize must be > 0!");
        }
    }

    @Override
    public void add(int index, E element) {
        // When mUnique is false, an equal element already in the list is removed first, so the new
        // one takes its place and no duplicate stays. The index counts the list before that removal.
        if (!mUnique) {
            int oldIndex = indexOf(element);
            if (oldIndex >= 0) {
                remove(oldIndex);
                if (oldIndex < index) {
                    index--;
                }
            }
        }
        // Trimming after the insert means an element added at index 0 to a full list is removed
        // right away.
        super.add(index, element);
        trimToMaxSize();
    }

    @Override
    public boolean add(E object) {
        if (!mUnique) {
            remove(object);
        }
        boolean result = super.add(object);
        trimToMaxSize();
        return result;
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends E> collection) {
        // addAll never removes duplicates, whatever mUnique is; only the size limit applies.
        boolean result = super.addAll(index, collection);
        trimToMaxSize();
        return result;
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends E> collection) {
        boolean result = super.addAll(collection);
        trimToMaxSize();
        return result;
    }

    /**
     * 裁剪队列，从头部删除元素直到不超过最大数量
     */
    private void trimToMaxSize() {
        int size = size();
        // 当前数量大于阈值时删除第一个元素
        if (size > mMaxSize) {
            // Removes from the head, so the oldest entries go first. For example, size 7 with
            // mMaxSize 5 removes two.
            for (int i = 0; i < size - mMaxSize; i++) {
                remove(0);
            }
        }
    }
}
