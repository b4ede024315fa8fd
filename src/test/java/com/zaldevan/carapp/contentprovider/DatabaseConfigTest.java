package com.zaldevan.carapp.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.zaldevan.carapp.model.common.BrandSeries;
import com.zaldevan.carapp.model.mine.Coupon;
import com.zaldevan.carapp.model.mine.LocalScanRecord;
import com.zaldevan.carapp.search.SearchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The database CarApp sets up (DatabaseConfig + ActiveAndroid.initialize) has a table for every
 * registered model, with the columns the app's queries name, and models read back as saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseConfigTest {

    @Test
    public void registeredTablesExistAndModelsRoundTrip() {
        // The app's clock under Robolectric restarts near 1970 after the first test of a run;
        // coupon start times are compared with it.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Configuration configuration = DatabaseConfig.create(RuntimeEnvironment.getApplication());
        ActiveAndroid.initialize(configuration);

        // Every registered model class that has rows of its own has its (empty) table.
        for (Class<? extends Model> type : configuration.getModelClasses()) {
            if (!Modifier.isAbstract(type.getModifiers())) {
                assertEquals(type.getName(), 0, new Select().from(type).count());
            }
        }

        // Coupons: the count UserRepository runs and the order CouponListFragment loads and sorts.
        Coupon available = coupon("c1", "availables", "1500000000");
        Coupon used = coupon("c2", "used", "1600000000");
        Coupon availableLater = coupon("c3", "availables", "1700000000");
        assertTrue(available.save() > 0);
        assertTrue(used.save() > 0);
        assertTrue(availableLater.save() > 0);
        assertEquals(2, new Select().from(Coupon.class).where("colume_name=?", "availables").count());
        List<Coupon> coupons = new Select().from(Coupon.class).orderBy("colume_name, start_time desc").execute();
        Collections.sort(coupons);
        assertEquals("c3", coupons.get(0).id);
        assertEquals("c1", coupons.get(1).id);
        assertEquals("c2", coupons.get(2).id);
        assertEquals("500元", coupons.get(0).value);
        assertTrue(coupons.get(0).isEffective());
        assertTrue(coupons.get(2).isUsed());
        assertFalse(coupons.get(2).isAvailable());

        // Local browse records: deleted by car_id as ScanRecordDisplay does, read newest first.
        localRecord("car-1").save();
        localRecord("car-2").save();
        localRecord("car-3").save();
        new Delete().from(LocalScanRecord.class).where("car_id = ?", "car-2").execute();
        List<LocalScanRecord> records = new Select().from(LocalScanRecord.class).orderBy("_id DESC").execute();
        assertEquals(2, records.size());
        assertEquals("car-3", records.get(0).id);
        assertEquals("car-1", records.get(1).id);

        // Brand series: the city rows CitySelectFragment loads by brand_type, ordered by brand_name.
        BrandSeries north = new BrandSeries("B", "北京");
        north.setBrandType("city");
        BrandSeries hot = new BrandSeries("A", "上海");
        hot.setBrandType("city");
        BrandSeries brand = new BrandSeries("宝马", "3系");
        brand.setBrandType("brand_type_common");
        north.save();
        hot.save();
        brand.save();
        List<BrandSeries> cities = new Select().from(BrandSeries.class).where("brand_type=?", "city")
                .orderBy("brand_name").execute();
        assertEquals(2, cities.size());
        assertEquals("A", cities.get(0).getBrand());
        assertEquals("上海", cities.get(0).getSeries());
        assertEquals("city", cities.get(1).getBrandType());

        // Search words keep their filter as JSON after addExtraInfo.
        SearchInfo info = new SearchInfo();
        info.name = "宝马";
        info.filter = new HashMap<>();
        info.filter.put("brand", "宝马");
        info.type = 2;
        info.addExtraInfo();
        info.save();
        SearchInfo read = new Select().from(SearchInfo.class).<SearchInfo>execute().get(0);
        assertEquals("宝马", read.name);
        assertEquals(2, read.type);
        assertEquals("{\"brand\":\"宝马\"}", read.filterInfo);
    }

    private static Coupon coupon(String id, String column, String startTime) {
        Coupon coupon = new Coupon();
        coupon.id = id;
        coupon.title = "优惠券" + id;
        coupon.value = "500元";
        coupon.colume_name = column;
        coupon.start_time = startTime;
        coupon.end_time = "4000000000";
        return coupon;
    }

    private static LocalScanRecord localRecord(String carId) {
        LocalScanRecord record = new LocalScanRecord();
        record.id = carId;
        return record;
    }
}
