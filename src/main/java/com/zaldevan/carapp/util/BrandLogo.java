/*
 * Maps brand name strings to bundled drawable resource ids, and loads those drawables on demand. A
 * static map is filled once when the class loads, and both lookups read from it.
 * getBrandDrawableId answers with a resource id and falls back to a default logo. getBrandDrawable
 * answers with a loaded Drawable or null, and keeps loaded drawables in a static LruCache keyed by
 * brand name. Nothing refills the map, so clearing it empties both lookups for the rest of the
 * process.
 */
package com.zaldevan.carapp.util;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.LruCache;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.ui.CarApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Brand logo picture cache.
 */
public class BrandLogo {
    /**
     * The LruCache here does not override sizeOf, so each entry counts as one and this value caps
     * the cache at twelve brands. Loading a thirteenth evicts whichever entry was least recently
     * read or written.
     */
    private static final int cacheSize = 12;
    /**
     * Keyed by the brand name as the caller passed it, not by resource id. Two alias names that
     * point at one logo therefore occupy two separate cache entries.
     */
    private static LruCache<String, Drawable> drawableCache = new LruCache<String, Drawable>(cacheSize);
    // brand logo resource map
    private static Map<String, Integer> brandLogoIds = new HashMap<String, Integer>();

    static {
        // Keys are matched exactly by HashMap equality, so case, spacing and punctuation must
        // match the caller's string. A name that differs by one character falls back to the
        // default id, or to null.
        brandLogoIds.put("Apollo", R.drawable.apollo);
        brandLogoIds.put("阿尔法罗密欧", R.drawable.aerfaluomiou);
        brandLogoIds.put("奥迪", R.drawable.aodi);
        brandLogoIds.put("安凯客车", R.drawable.ankaikeche);
        // These three keys differ only in the separator between the two halves and all point at
        // the same resource, so each of those spellings finds a logo.
        brandLogoIds.put("阿斯顿马丁", R.drawable.asidunmading);
        brandLogoIds.put("阿斯顿·马丁", R.drawable.asidunmading);
        brandLogoIds.put("阿斯顿.马丁", R.drawable.asidunmading);
        brandLogoIds.put("巴博斯", R.drawable.babosi);
        brandLogoIds.put("宝骏", R.drawable.baojun);
        brandLogoIds.put("保时捷", R.drawable.baoshijie);
        brandLogoIds.put("北京", R.drawable.beijing);
        brandLogoIds.put("北汽绅宝", R.drawable.beiqishenbao);
        brandLogoIds.put("北汽幻速", R.drawable.beiqihuansu);
        brandLogoIds.put("北汽威旺", R.drawable.beiqiweiwang);
        brandLogoIds.put("北汽制造", R.drawable.beiqizhizao);
        // Shares its resource with an earlier key, so both names show one logo.
        brandLogoIds.put("北汽新能源", R.drawable.beijing);
        brandLogoIds.put("奔驰", R.drawable.benchi);
        brandLogoIds.put("奔腾", R.drawable.benteng);
        brandLogoIds.put("本田", R.drawable.bentian);
        brandLogoIds.put("标致", R.drawable.biaozhi);
        brandLogoIds.put("别克", R.drawable.bieke);
        brandLogoIds.put("宾利", R.drawable.binli);
        brandLogoIds.put("比亚迪", R.drawable.biyadi);
        brandLogoIds.put("宝马", R.drawable.baoma);
        brandLogoIds.put("布加迪", R.drawable.bujiadi);
        brandLogoIds.put("长安", R.drawable.changan);
        brandLogoIds.put("长安商用", R.drawable.changanshangyong);
        brandLogoIds.put("长城", R.drawable.changcheng);
        brandLogoIds.put("昌河", R.drawable.changhe);
        brandLogoIds.put("成功汽车", R.drawable.chenggong);
        brandLogoIds.put("Dacia", R.drawable.dacia);
        brandLogoIds.put("大发", R.drawable.dafa);
        brandLogoIds.put("道奇", R.drawable.daoqi);
        brandLogoIds.put("大众", R.drawable.dazhong);
        brandLogoIds.put("东风", R.drawable.dongfeng);
        brandLogoIds.put("东南", R.drawable.dongnan);
        brandLogoIds.put("DS", R.drawable.ds);
        brandLogoIds.put("法拉利", R.drawable.falali);
        brandLogoIds.put("菲亚特", R.drawable.feiyate);
        brandLogoIds.put("丰田", R.drawable.fengtian);
        brandLogoIds.put("福汽启腾", R.drawable.fuqiqiteng);
        brandLogoIds.put("福特", R.drawable.fute);
        brandLogoIds.put("福田", R.drawable.futian);
        brandLogoIds.put("Fisker", R.drawable.fisker);
        brandLogoIds.put("福迪", R.drawable.fudi);
        brandLogoIds.put("Gumpert", R.drawable.gumpert);
        brandLogoIds.put("GMC", R.drawable.gmc);
        brandLogoIds.put("广汽传祺", R.drawable.guangqichuanqi);
        brandLogoIds.put("广汽吉奥", R.drawable.guangqijiao);
        brandLogoIds.put("观致", R.drawable.guanzhi);
        brandLogoIds.put("光冈", R.drawable.guanggang);
        brandLogoIds.put("哈飞", R.drawable.hafei);
        brandLogoIds.put("哈弗", R.drawable.hafu);
        brandLogoIds.put("海格", R.drawable.haige);
        brandLogoIds.put("海马", R.drawable.haima);
        brandLogoIds.put("红旗", R.drawable.hongqi);
        brandLogoIds.put("黄海", R.drawable.huanghai);
        brandLogoIds.put("华普", R.drawable.huapu);
        brandLogoIds.put("华颂", R.drawable.huasong);
        brandLogoIds.put("华泰", R.drawable.huatai);
        brandLogoIds.put("哈雷戴维森", R.drawable.haleidaiweisen);
        brandLogoIds.put("悍马", R.drawable.hanma);
        brandLogoIds.put("豪华快艇", R.drawable.haohuakuaiting);
        brandLogoIds.put("恒天", R.drawable.hengtian);
        brandLogoIds.put("Hennessey", R.drawable.hennessey);
        brandLogoIds.put("华骐", R.drawable.huaqi);
        brandLogoIds.put("江铃集团轻汽", R.drawable.jianglingjituanqingqi);
        // This key and a shorter key later in the block both point at R.drawable.jili.
        brandLogoIds.put("吉利汽车", R.drawable.jili);
        brandLogoIds.put("Jeep", R.drawable.jeep);
        brandLogoIds.put("江淮", R.drawable.jianghuai);
        brandLogoIds.put("江铃", R.drawable.jiangling);
        brandLogoIds.put("捷豹", R.drawable.jiebao);
        brandLogoIds.put("吉利", R.drawable.jili);
        brandLogoIds.put("金杯", R.drawable.jinbei);
        brandLogoIds.put("金旅", R.drawable.jinlv);
        brandLogoIds.put("九龙", R.drawable.jiulong);
        brandLogoIds.put("金龙", R.drawable.jinlong);
        brandLogoIds.put("凯迪拉克", R.drawable.kaidilake);
        brandLogoIds.put("卡尔森", R.drawable.kaersen);
        brandLogoIds.put("科尼赛克", R.drawable.kenisaike);
        brandLogoIds.put("开瑞", R.drawable.kairui);
        brandLogoIds.put("凯翼", R.drawable.kaiyi);
        brandLogoIds.put("凯佰赫", R.drawable.kaibaihe);
        brandLogoIds.put("卡威", R.drawable.kawei);
        brandLogoIds.put("克莱斯勒", R.drawable.kelaisile);
        brandLogoIds.put("KTM", R.drawable.ktm);
        brandLogoIds.put("朗世", R.drawable.langshi);
        brandLogoIds.put("劳伦士", R.drawable.laolunshi);
        brandLogoIds.put("兰博基尼", R.drawable.lanbojini);
        brandLogoIds.put("劳斯莱斯", R.drawable.laosilaisi);
        brandLogoIds.put("猎豹汽车", R.drawable.liebaoqiche);
        brandLogoIds.put("雷克萨斯", R.drawable.leikesasi);
        brandLogoIds.put("雷诺", R.drawable.leinuo);
        brandLogoIds.put("莲花汽车", R.drawable.lianhuaqiche);
        brandLogoIds.put("力帆", R.drawable.lifan);
        brandLogoIds.put("铃木", R.drawable.lingmu);
        brandLogoIds.put("理念", R.drawable.linian);
        brandLogoIds.put("林肯", R.drawable.linken);
        brandLogoIds.put("陆风", R.drawable.lufeng);
        brandLogoIds.put("路虎", R.drawable.luhu);
        brandLogoIds.put("路特斯", R.drawable.lutesi);
        brandLogoIds.put("如虎", R.drawable.ruhu);
        brandLogoIds.put("玛莎拉蒂", R.drawable.mashaladi);
        brandLogoIds.put("马自达", R.drawable.mazida);
        brandLogoIds.put("MG", R.drawable.mingjue);
        brandLogoIds.put("MINI", R.drawable.mini);
        brandLogoIds.put("迈巴赫", R.drawable.maibahe);
        brandLogoIds.put("迈凯伦", R.drawable.maikailun);
        brandLogoIds.put("摩根", R.drawable.mogen);
        brandLogoIds.put("摩托艇", R.drawable.motuoting);
        brandLogoIds.put("南京金龙", R.drawable.nanjingjinlong);
        brandLogoIds.put("Noble", R.drawable.noble);
        brandLogoIds.put("纳智捷", R.drawable.nazhijie);
        brandLogoIds.put("欧宝", R.drawable.oubao);
        brandLogoIds.put("讴歌", R.drawable.ouge);
        brandLogoIds.put("欧朗", R.drawable.oulang);
        brandLogoIds.put("帕加尼", R.drawable.pajiani);
        brandLogoIds.put("佩奇奥", R.drawable.peiqiao);
        brandLogoIds.put("启辰", R.drawable.qichen);
        brandLogoIds.put("奇瑞", R.drawable.qirui);
        brandLogoIds.put("起亚", R.drawable.qiya);
        brandLogoIds.put("Rinspeed", R.drawable.rinspeed);
        brandLogoIds.put("日产", R.drawable.richan);
        brandLogoIds.put("荣威", R.drawable.rongwei);
        brandLogoIds.put("瑞麒", R.drawable.ruilinqiche);
        brandLogoIds.put("萨博", R.drawable.sabo);
        brandLogoIds.put("三菱", R.drawable.sanling);
        brandLogoIds.put("上汽大通", R.drawable.shangqidatong);
        brandLogoIds.put("双环", R.drawable.shuanghuan);
        brandLogoIds.put("双龙", R.drawable.shuanglong);
        brandLogoIds.put("斯巴鲁", R.drawable.sibalu);
        brandLogoIds.put("斯柯达", R.drawable.sikeda);
        brandLogoIds.put("思铭", R.drawable.siming);
        // This key is lowercase, so an uppercase spelling of it is not found.
        brandLogoIds.put("smart", R.drawable.smart);
        brandLogoIds.put("SSC", R.drawable.ssc);
        brandLogoIds.put("上海", R.drawable.shanghai);
        brandLogoIds.put("SPIRRA", R.drawable.spirra);
        brandLogoIds.put("世爵", R.drawable.shijue);
        brandLogoIds.put("Scion", R.drawable.scion);
        brandLogoIds.put("赛麟", R.drawable.sailin);
        brandLogoIds.put("特斯拉", R.drawable.tesila);
        brandLogoIds.put("腾势", R.drawable.tengshi);
        brandLogoIds.put("泰卡特", R.drawable.taikate);
        brandLogoIds.put("威麟", R.drawable.weilin);
        brandLogoIds.put("威兹曼", R.drawable.weiziman);
        brandLogoIds.put("五十铃", R.drawable.wushiling);
        brandLogoIds.put("沃克斯豪尔", R.drawable.wokesihaoer);
        brandLogoIds.put("沃尔沃", R.drawable.woerwo);
        brandLogoIds.put("五菱汽车", R.drawable.wulingqiche);
        brandLogoIds.put("现代", R.drawable.xiandai);
        brandLogoIds.put("陕汽通家", R.drawable.shanqitongjia);
        brandLogoIds.put("西雅特", R.drawable.xiyate);
        brandLogoIds.put("雪佛兰", R.drawable.xuefulan);
        brandLogoIds.put("雪铁龙", R.drawable.xuetielong);
        brandLogoIds.put("新凯汽车", R.drawable.xinkaiqiche);
        // This key and the longer key two entries below both point at R.drawable.yemaqiche, so
        // either name resolves to the same logo.
        brandLogoIds.put("野马", R.drawable.yemaqiche);
        brandLogoIds.put("亚琛施纳泽", R.drawable.yachenshinaze);
        brandLogoIds.put("野马汽车", R.drawable.yemaqiche);
        brandLogoIds.put("英菲尼迪", R.drawable.yingfeinidi);
        brandLogoIds.put("英致", R.drawable.yingzhi);
        brandLogoIds.put("一汽", R.drawable.yiqi);
        brandLogoIds.put("依维柯", R.drawable.yiweike);
        brandLogoIds.put("永源", R.drawable.yongyuan);
        brandLogoIds.put("知豆", R.drawable.zhidou);
        brandLogoIds.put("中华", R.drawable.zhonghua);
        brandLogoIds.put("众泰", R.drawable.zhongtai);
        brandLogoIds.put("中兴", R.drawable.zhongxing);
        brandLogoIds.put("之诺", R.drawable.zhinuo);
    }

    /**
     * Get brand drawable resource id, if no exists, return default logo picture
     *
     * @param brand brand name
     * @return brand drawable resource id
     */
    public static int getBrandDrawableId(String brand) {
        // A name not in the map gets R.drawable.brand_default, and so does null, because
        // containsKey(null) on this HashMap is false. Every value put in the static block is a
        // resource id, so the unboxing of get only runs on a real id.
        return brandLogoIds.containsKey(brand) ? brandLogoIds.get(brand) : R.drawable.brand_default;
    }

    /**
     * Get brand drawable, using inner LruCache, if the brand exists.
     *
     * @param brand brand name
     * @return brand drawable
     */
    @Nullable
    public static Drawable getBrandDrawable(String brand) {
        // Stays null for a null, empty or unmapped name, which is what callers then receive.
        // getBrandDrawableId substitutes a default id in those cases instead.
        Drawable brandDrawable = null;

        // The emptiness test comes first because LruCache.get throws on a null key. The map check
        // keeps unmapped names out of the cache. After clearBrandLogoIds, it also hides drawables
        // that are still held in the cache.
        if (!TextUtils.isEmpty(brand) && brandLogoIds.keySet().contains(brand)) {
            // A hit returns the Drawable instance stored earlier, so callers asking for the same
            // name get that same object while it stays cached.
            brandDrawable = drawableCache.get(brand);
            if (brandDrawable == null) {
                // On a miss, the drawable is loaded through the Resources of the CarApp instance
                // and stored under the brand name. The id comes from the map entry checked just
                // above.
                brandDrawable = CarApp.getInstance().getResources().getDrawable(brandLogoIds.get(brand));
                drawableCache.put(brand, brandDrawable);
            }
        }

        return brandDrawable;
    }


    /**
     * Empties the shared map for the whole process, and the static block does not run again.
     * Afterwards getBrandDrawableId returns R.drawable.brand_default and getBrandDrawable returns
     * null for every name. Drawables already in the cache stay there but can no longer be reached
     * through getBrandDrawable.
     */
    public static void clearBrandLogoIds() {
        brandLogoIds.clear();
    }
}
