package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.DecodeHintType;

import java.util.Map;

/**
 * Stand-in for BGAQRCode's QRCodeView (a camera scanner). There is no camera here: codes arrive
 * through decodeQRCode(picture), whose result goes to the delegate on the main thread as a scanned
 * frame would: only while spotting, and a code read ends spotting until startSpot is called again.
 */
public abstract class QRCodeView extends FrameLayout {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected BarcodeType mBarcodeType;
    protected Map<DecodeHintType, Object> mHintMap;
    private Delegate mDelegate;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mSpotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(BarcodeType barcodeType, Map<DecodeHintType, Object> hintMap) {
        mBarcodeType = barcodeType;
        mHintMap = hintMap;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {}

    public void stopCamera() {
        mSpotting = false;
    }

    public void startSpot() {
        mSpotting = true;
    }

    public void startSpotAndShowRect() {
        startSpot();
    }

    public void openFlashlight() {}

    public void closeFlashlight() {}

    public void onDestroy() {
        mDelegate = null;
    }

    public void decodeQRCode(String picturePath) {
        decodeQRCode(BitmapFactory.decodeFile(picturePath));
    }

    /** A picture without a readable code delivers nothing, like a camera frame without one. */
    public void decodeQRCode(Bitmap bitmap) {
        String result = !mSpotting || bitmap == null ? null : processBitmapData(bitmap);
        if (result == null) return;
        mSpotting = false;
        mMainHandler.post(() -> {
            if (mDelegate != null) mDelegate.onScanQRCodeSuccess(result);
        });
    }

    protected abstract String processBitmapData(Bitmap bitmap);
}
