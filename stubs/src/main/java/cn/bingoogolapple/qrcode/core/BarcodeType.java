package cn.bingoogolapple.qrcode.core;

/** Stand-in for BGAQRCode's BarcodeType (the value the app uses). */
public enum BarcodeType {
    ONLY_QR_CODE
}
