/*
 * Runs saves and deletes of AbstractModel lists through ActiveAndroid, either inside one
 * transaction or item by item. executeBatch pairs a list with an InsertAction or DeleteAction,
 * calls addExtraInfo on each item first, and counts results above zero. runInTransaction provides
 * the same begin, commit and end bracket for arbitrary work.
 */
package com.zaldevan.carapp.storage;

import android.database.sqlite.SQLiteConstraintException;
import android.support.annotation.NonNull;

import com.activeandroid.ActiveAndroid;
import com.zaldevan.carapp.model.AbstractModel;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.List;

/**
 * 操作数据库的批量工具类
 */
public class ModelBatchWriter {

    /**
     * A result greater than zero marks the item as counted toward the batch total.
     */
    private static interface BatchOperation {
        public long execute(AbstractModel item);
    }

    private static class InsertAction implements BatchOperation {
        @Override
        public long execute(AbstractModel item) {
            long id;
            try {
                // A constraint violation, such as a duplicate unique key, counts as a miss instead
                // of aborting the batch, so the other rows still commit.
                id = item.save();
            } catch (SQLiteConstraintException e) {
                id = -1;
            }
            return id;
        }
    }

    private static class DeleteAction implements BatchOperation {
        @Override
        public long execute(AbstractModel item) {
            item.delete();
            return 0;
        }
    }

    /**
     * All items share one transaction, which is committed only if the loop finishes without an
     * uncaught exception. Otherwise everything rolls back and 0 is returned.
     */
    private static <T extends AbstractModel> int executeBatch(List<T> items, BatchOperation objOperation) {
        int success = 0;
        ActiveAndroid.beginTransaction();
        try {
            // A null or empty list skips setTransactionSuccessful, so ending the transaction
            // commits nothing and 0 is returned.
            if ((items != null) && (items.size() != 0)) {
                for (T item : items) {
                    item.addExtraInfo();
                    long id = objOperation.execute(item);
                    if (id > 0) {
                        success++;
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = 0;
        } finally {
            // Runs on every path, so the transaction opened above is always closed.
            ActiveAndroid.endTransaction();
        }
        return success;
    }

    /**
     * 批量保存到数据库
     *
     * @return 成功保存的对象个数
     */
    public static <T extends AbstractModel> int saveAll(List<T> items) {
        return executeBatch(items, new InsertAction());
    }

    /**
     * 批量从数据库删除
     */
    public static <T extends AbstractModel> int deleteAll(List<T> items) {
        return executeBatch(items, new DeleteAction());
    }

    /**
     * 校验并批量插入到数据库
     *
     * @param items 待校验的对象列表
     * @return 成功保存的对象个数
     */
    public static <T extends AbstractModel> int validateAndSave(List<T> items) {
        // 校验
        ValidationUtil.removeInvalidModels(items);
        // The list saved here is the same list object that was passed to
        // ValidationUtil.removeInvalidModels.
        return ModelBatchWriter.saveAll(items);
    }

    /**
     * 保存到数据库
     *
     * @return 成功保存的对象个数
     */
    public static <T extends AbstractModel> int saveEach(@NonNull List<T> items) {
        // There is no transaction and no exception handling here. A failing save stops the loop,
        // and the items saved before it stay saved.
        int success = 0;
        for (T item : items) {
            item.addExtraInfo();
            if (item.save() > 0) {
                success++;
            }
        }
        return success;
    }

    /**
     * 将操作事务化
     *
     * @param runnable 操作
     */
    public static void runInTransaction(Runnable runnable) {
        ActiveAndroid.beginTransaction();
        try {
            // An exception from the runnable prevents the commit, so its writes roll back and the
            // exception is passed on to the caller.
            runnable.run();
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Runtime exceptions are rethrown unchanged, and any other exception is wrapped in a
            // RuntimeException.
            if (e instanceof RuntimeException) throw (RuntimeException) e;
            throw new RuntimeException(e);
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
