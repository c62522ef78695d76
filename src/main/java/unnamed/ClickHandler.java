package unnamed;

import android.view.View;

import app.compat.NetworkUtils;

import com.sensetime.heze.ar.UnityActivity;
import com.sensetime.heze.home.MainActivity;
import com.sensetime.heze.home.model.Spot;
import com.sensetime.heze.network.NoneNetworkActivity;
import com.sensetime.heze.webview.WebViewActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * One class serves two click handlers selected by id. In both, target must be a MainActivity, and
 * null adapter or view fails through Intrinsics.checkNotNullParameter.
 */
public final class ClickHandler implements com.chad.library.adapter.base.listener.OnItemClickListener {
    public final int id;
    public final Object target;

    public ClickHandler(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> recyclerAdapter, View view, int position) {
        // Any id other than 0 or 1 throws a NullPointerException.
        switch (this.id) {
            case 0:
                if (recyclerAdapter == null) {
                    Intrinsics.checkNotNullParameter(recyclerAdapter, "adapter");
                    throw null;
                }
                if (view == null) {
                    Intrinsics.checkNotNullParameter(view, "view");
                    throw null;
                }
                UnityActivity.jumpToARBarrage((MainActivity) this.target, "main");
                return;
            case 1:
                if (recyclerAdapter == null) {
                    Intrinsics.checkNotNullParameter(recyclerAdapter, "adapter");
                    throw null;
                }
                if (view == null) {
                    Intrinsics.checkNotNullParameter(view, "view");
                    throw null;
                }
                // position indexes the spot adapter's list, so it must be a valid position there.
                Spot spot = MainActivity.getSpotAdapter((MainActivity) this.target).data.get(position);
                // The web page opens only when the network is available. Otherwise NoneNetworkActivity
                // starts.
                if (NetworkUtils.isNetworkAvailable()) {
                    WebViewActivity.start((MainActivity) this.target, spot.getName(), "http://guide.example:8313/voice-h5/?code=" + spot.getCode(), 0);
                } else {
                    NoneNetworkActivity.start((MainActivity) this.target);
                }
                // Runs after either branch, with the clicked position.
                MainActivity.getSpotAdapter((MainActivity) this.target).notifyItemRangeChanged(position, 1);
                return;
            default:
                throw null;
        }
    }
}
