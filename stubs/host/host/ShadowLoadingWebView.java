// Stand-in for the web engine behind android.webkit.WebView (Robolectric's WebView loads and lays out
// nothing): each URL loaded counts as a page that loads at once, so it becomes the current history entry and
// the clients get their page-started and page-finished callbacks; the view takes the frame its parent gives and
// paints its page background.
package host;

import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {
    @RealObject
    private WebView view;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url, additionalHttpHeaders);
        pushEntryToHistory(url);
    }

    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        view.setWillNotDraw(false);
        ReflectionHelpers.callInstanceMethod(View.class, view, "setMeasuredDimension",
                ClassParameter.from(int.class, View.MeasureSpec.getSize(widthMeasureSpec)),
                ClassParameter.from(int.class, View.MeasureSpec.getSize(heightMeasureSpec)));
    }

    @Implementation
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(getBackgroundColor());
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return Shadow.directlyOn(view, View.class, "setFrame", ClassParameter.from(int.class, left),
                ClassParameter.from(int.class, top), ClassParameter.from(int.class, right),
                ClassParameter.from(int.class, bottom));
    }
}
