// Stand-in for the Daum Ad@m SDK (net.daum.adam.publisher.AdView), not the real SDK.
// Shows nothing (measures to 0 x 0). The older files (NoteSearch, BackupList) find it in a layout,
// hence the (Context, AttributeSet) constructor. a(Object) takes one of the app's ad listener objects:
// the SDK has one setter per listener type, and which one each of those objects was given to is not
// known; it is ignored.
// Nothing is ever loaded; calls are only logged.
package net.daum.adam.publisher;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private static final String TAG = "AdamStandIn";

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setRequestInterval(int seconds) {
    }

    public void setClientId(String clientId) {
        Log.d(TAG, "client id " + clientId + ": no ads in this build");
    }

    public void setAnimationType(AnimationType animationType) {
    }

    public void a(Object listener) {
    }

    public void destroy() {
    }

    public enum AnimationType {
        FLIP_HORIZONTAL
    }
}
