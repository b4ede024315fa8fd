/*
 * Single entry point for sharing. showShareMenu rebuilds the shared menu list for the share type
 * and shows a ShareMenuDialog over it. When an item is picked, the adapter calls back into share,
 * which creates a new channel for the target and runs it with the common URL parameters. The menu
 * list is one instance, cleared and refilled on every showShareMenu, and it is also held by any
 * adapter built from it.
 */
package com.zaldevan.carapp.business.share.shareService;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.share.channel.MessageChannel;
import com.zaldevan.carapp.business.share.channel.MoreChannel;
import com.zaldevan.carapp.business.share.channel.QqChannel;
import com.zaldevan.carapp.business.share.channel.ShareChannel;
import com.zaldevan.carapp.business.share.channel.WeiboChannel;
import com.zaldevan.carapp.business.share.channel.WeixinCircleChannel;
import com.zaldevan.carapp.business.share.channel.WeixinFriendChannel;
import com.zaldevan.carapp.business.share.menu.ShareMenuDialog;
import com.zaldevan.carapp.business.share.menu.ShareMenuItem;
import com.zaldevan.carapp.storage.UrlHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享服务管理类<br>
 * 负责展示分享界面和处理分享的逻辑
 *
 */
public class ShareService implements ShareAction {

    /**
     * 一个ShareService的实例
     */
    private static ShareService instance;

    /**
     * 分享菜单显示数据
     */
    private volatile List<ShareMenuItem> items = new ArrayList<>();

    private ShareService() {
    }

    /**
     * 获得share service的实例
     *
     * @return 返回一个ShareService
     */
    public static ShareService getInstance() {
        // Lazily creates the single instance. The second null check inside the lock stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ShareService.class) {
                if (instance == null) {
                    instance = new ShareService();
                }
            }
        }
        return instance;
    }

    /**
     * 构建分享的菜单项
     *
     * @param type 分享的类型, TRADE 类型的分享不需要短信和其它项
     */
    private void buildItems(ShareType type) {
        // Clears the same list an earlier dialog's adapter may still show, then refills it: four
        // entries for TRADE, six for any other type.
        items.clear();
        items.add(new ShareMenuItem(ShareTarget.WEIXIN_CIRCLE,
                R.drawable.weixin_circle_drawable, R.string.mine_c1_share_friendcircle));
        items.add(new ShareMenuItem(ShareTarget.WEIXIN_FRIEND,
                R.drawable.weixin_drawable, R.string.mine_c1_share_weixin));
        items.add(new ShareMenuItem(ShareTarget.WEIBO,
                R.drawable.weibo_drawable, R.string.mine_c1_share_weibo));
        items.add(new ShareMenuItem(ShareTarget.QQ_FRIEND,
                R.drawable.qq_drawable, R.string.mine_c1_share_QQ));
        // TRADE类型的分享只显示四个渠道，不需要短信和更多的选项
        if (type != ShareType.TRADE) {
            items.add(new ShareMenuItem(ShareTarget.MESSAGE,
                    R.drawable.message_drawable, R.string.mine_c1_share_message));
            items.add(new ShareMenuItem(ShareTarget.MORE,
                    R.drawable.more_drawable, R.string.mine_c1_share_more));
        }
    }

    /**
     * 显示分享菜单
     *
     * @param context   分享需要显示的上下文
     * @param shareInfo 分享的数据参考 {@link ShareInfo}
     */
    public void showShareMenu(Context context, @NonNull ShareInfo shareInfo) {
        // Passes the shared list itself to the dialog, not a copy.
        buildItems(shareInfo.getType());
        ShareMenuDialog menuDialog = new ShareMenuDialog(context, R.style.share_dialog,
                items, shareInfo);
        menuDialog.showMenu();

        // show() returns without waiting for a choice, so whenever an image callback is set it is
        // told onShareCancel as soon as the menu appears.
        if (null != shareInfo.getImage()) {
            shareInfo.getImage().onShareCancel();
        }
    }

    @Override
    public void share(ShareTarget target, Context context, @NonNull ShareInfo shareInfo) {
        // Each of the six targets gets a new channel object, so channel state never carries over
        // between shares. A null target throws NullPointerException at the switch.
        ShareChannel channel = null;
        switch (target) {
            case WEIXIN_CIRCLE:
                channel = new WeixinCircleChannel();
                break;
            case WEIXIN_FRIEND:
                channel = new WeixinFriendChannel();
                break;
            case WEIBO:
                channel = new WeiboChannel();
                break;
            case QQ_FRIEND:
                channel = new QqChannel();
                break;
            case MESSAGE:
                channel = new MessageChannel();
                break;
            case MORE:
                channel = new MoreChannel();
                break;
            default:
                break;
        }
        if (channel != null) {
            // Adds the common URL parameters to every share. The channel then appends its own code
            // and logs its event.
            channel.share(context, shareInfo, UrlHelper.commonParams());
        }
    }
}
