/*
 * Tree node at the PATH level, named by one path string and told which URI path segment it stands
 * for.
 */
package com.zaldevan.carapp.route.engine;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.route.CustomURI;

/**
 * Description: path层路由策略
 */
public class PathRoutingPolicy extends AbstractRoutingPolicy {
    private String path;
    //路由要取得的path片段下标
    protected int segmentIndex = 0;

    public PathRoutingPolicy(String path) {
        this.level = Level.PATH;
        this.path = path;
    }

    public PathRoutingPolicy(String path, int segmentIndex) {
        this.level = Level.PATH;
        this.path = path;
        this.segmentIndex = segmentIndex;
    }

    @Override
    protected boolean accepts(@NonNull RoutingPolicy policy) {
        // Because it rejects every level, addPolicy stores only EXTEND policies here, and the
        // child map stays empty unless a subclass fills it.
        return false;
    }

    @Nullable
    @Override
    protected RoutingPolicy findNext(CustomURI uri) {
        // Looks one segment past its own: with segmentIndex 0, the child key is segment 1.
        return policies.get(uri.getPathSegment(segmentIndex + 1));
    }

    @Override
    public String[] getPaths() {
        return new String[]{path};
    }
}
