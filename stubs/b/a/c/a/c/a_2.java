/* Stand-in for the unserved Baidu OCR SDK: OCRError. */
package b.a.c.a.c;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
