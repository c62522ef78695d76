package unnamed;

import android.view.View;

import c.b.a.z;

import com.sensetime.heze.ar.UnityActivity;
import com.sensetime.heze.home.MainActivity;
import com.sensetime.heze.home.model.Spot;
import com.sensetime.heze.network.NoneNetworkActivity;
import com.sensetime.heze.webview.WebViewActivity;

import f.e.b.h_2;

/**
 * One class serves two click handlers selected by id. In both, target must be a MainActivity, and
 * null adapter or view fails through h_2.a.
 */
public final class ClickHandler implements d.d.a.a.a.c.d_2 {
    public final int id;
    public final Object target;

    public ClickHandler(int i, Object obj) {
        this.id = i;
        this.target = obj;
    }

    @Override
    public final void a(d.d.a.a.a.c_2<?, ?> recyclerAdapter, View view, int i) {
        // Any id other than 0 or 1 throws a NullPointerException.
        switch (this.id) {
            case 0:
                if (recyclerAdapter == null) {
                    h_2.a("adapter");
                    throw null;
                }
                if (view == null) {
                    h_2.a("view");
                    throw null;
                }
                UnityActivity.jumpToARBarrage((MainActivity) this.target, "main");
                return;
            case 1:
                if (recyclerAdapter == null) {
                    h_2.a("adapter");
                    throw null;
                }
                if (view == null) {
                    h_2.a("view");
                    throw null;
                }
                // i indexes the spot adapter's list, so it must be a valid position there.
                Spot spot = MainActivity.getSpotAdapter((MainActivity) this.target).d.get(i);
                // The web page opens only when z.b() returns true. Otherwise NoneNetworkActivity
                // starts.
                if (z.b()) {
                    WebViewActivity.start((MainActivity) this.target, spot.getName(), "http://guide.example:8313/voice-h5/?code=" + spot.getCode(), 0);
                } else {
                    NoneNetworkActivity.start((MainActivity) this.target);
                }
                // Runs after either branch, with the clicked position.
                MainActivity.getSpotAdapter((MainActivity) this.target).a.a(i, 1);
                return;
            default:
                throw null;
        }
    }
}
