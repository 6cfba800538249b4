/*
 * Builds fixed groups of ZXing barcode formats in static initializers: retail product codes, a
 * one-dimensional group that copies the product group and adds four more symbologies, and
 * single-entry QR Code and Data Matrix groups. The groups are package-visible static fields read
 * by other decoding classes, and the private constructor keeps the class from being instantiated.
 */
package ue.ykx.qrcodescan.decoding;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;
import java.util.regex.Pattern;

/**
 * 扫描产品格式
 */
final class DecodeFormatManager {

	private static final Pattern commaPattern = Pattern.compile(",");

	static final Vector<BarcodeFormat> productFormats;
	static {
		productFormats = new Vector<BarcodeFormat>(5);
		productFormats.add(BarcodeFormat.UPC_A);
		productFormats.add(BarcodeFormat.UPC_E);
		productFormats.add(BarcodeFormat.EAN_13);
		productFormats.add(BarcodeFormat.EAN_8);
		productFormats.add(BarcodeFormat.RSS_14);
	}
	
	static final Vector<BarcodeFormat> oneDFormats;
	static {
		// Capacity is the product count plus the four formats added below; this block relies on
		// productFormats already being filled, which holds because static initializers run in
		// source order.
		oneDFormats = new Vector<BarcodeFormat>(productFormats.size() + 4);
		oneDFormats.addAll(productFormats);
		oneDFormats.add(BarcodeFormat.CODE_39);
		oneDFormats.add(BarcodeFormat.CODE_93);
		oneDFormats.add(BarcodeFormat.CODE_128);
		oneDFormats.add(BarcodeFormat.ITF);
	}
	
	static final Vector<BarcodeFormat> qrCodeFormats;
	static {
		qrCodeFormats = new Vector<BarcodeFormat>(1);
		qrCodeFormats.add(BarcodeFormat.QR_CODE);
	}
	
	static final Vector<BarcodeFormat> dataMatrixFormats;
	static {
		dataMatrixFormats = new Vector<BarcodeFormat>(1);
		dataMatrixFormats.add(BarcodeFormat.DATA_MATRIX);
	}
	
	private DecodeFormatManager() {
	}

}
