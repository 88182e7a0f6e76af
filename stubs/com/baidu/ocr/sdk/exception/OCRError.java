/* Stand-in for the unserved Baidu OCR SDK: OCRError. */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}
