/*
 * Keeps the current navigation menu list in memory. Push first strips the entries that
 * ValidationUtil rejects, then emits the list through a BehaviorSubject. Each subscriber of
 * observe gets the latest pushed list at once, then every later one.
 */
package com.zaldevan.carapp.business.menuitem;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.zaldevan.carapp.util.ValidationUtil;

import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * 导航栏缓存（内存）
 */
public class MenuItemCache {
    /**
     * 使用RxJavaSubject记录当前生效的导航栏数据
     */
    private BehaviorSubject<List<MenuItemResponse>> subject;

    public MenuItemCache() {
        subject = BehaviorSubject.create();
    }

    public static MenuItemCache getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * This holder class is loaded only on the first getInstance call, so the shared cache is
     * created lazily under the class-initialization lock.
     */
    private static final class Holder {
        private static final MenuItemCache INSTANCE = new MenuItemCache();
    }

    /**
     * 存入导航栏数据
     */
    @UiThread
    public void push(@NonNull List<MenuItemResponse> data) {
        ValidationUtil.removeInvalidModels(data);
        subject.onNext(data);
    }

    /**
     * 通过Subscribe方法注册监听器，监听导航栏信息
     */
    @NonNull
    @UiThread
    public Observable<List<MenuItemResponse>> observe() {
        return subject.asObservable().onTerminateDetach();
    }
}
